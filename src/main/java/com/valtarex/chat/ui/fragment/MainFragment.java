package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.adapter.GVTodayAdapter;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.util.Util;

/**
 * The main screen: a grid of the server's users in MainActivity.m_ArrayUserInfo, filtered by a
 * search word and paged by offset.
 */
public class MainFragment extends Fragment implements GVTodayAdapter.OnGVTodayListener {

    private MainActivity m_mainActivity = null;
    private ApplicationSetting m_app;
    // The search word; null or "" means everyone.
    private String m_Search;
    private PullToRefreshGridView ptrGridView;
    private GVTodayAdapter gvTodayAdapter;
    // The adapter asks for more each time it binds the last cell; one request runs at a time.
    private boolean m_bLoading = false;

    public static MainFragment newInstance(String p_Search) {
        MainFragment fragment = new MainFragment();
        fragment.m_Search = p_Search;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_main, container, false);
        init(w_view);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }

    private void init(View p_view) {
        m_mainActivity.m_ArrayUserInfo.clear();
        gvTodayAdapter = new GVTodayAdapter(m_mainActivity, m_mainActivity.m_ArrayUserInfo, MainFragment.this);
        ptrGridView = (PullToRefreshGridView) p_view.findViewById(R.id.gv_today);
        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                arrListMake(0, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                ptrGridView.onRefreshComplete();
            }
        });

        TextView tv = new TextView(m_mainActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.list_err_no_member));
        ptrGridView.setEmptyView(tv);
        ptrGridView.getRefreshableView().setAdapter(gvTodayAdapter);

        arrListMake(0, true);
    }

    /**
     * Fetches the page that starts at p_nOffset. The page from 0 replaces the list; a later page is
     * appended, and an empty one changes nothing, so the last cell is not bound again.
     */
    private void arrListMake(final int p_nOffset, boolean p_NetworkDialog) {
        m_bLoading = true;
        m_app.getWeb().getUserList(getActivity(), m_app.getMe().UserId, p_nOffset, m_Search, p_NetworkDialog, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                m_bLoading = false;
                // The screen may have been left while the request ran.
                if (!isAdded())
                    return;
                Net.UserList w_result = (Net.UserList) p_result;
                ptrGridView.onRefreshComplete();
                if (p_nOffset == 0 || w_result.Users.size() > 0) {
                    if (p_nOffset == 0)
                        m_mainActivity.m_ArrayUserInfo.clear();
                    m_mainActivity.m_ArrayUserInfo.addAll(w_result.Users);
                    gvTodayAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                m_bLoading = false;
                if (!isAdded())
                    return;
                ptrGridView.onRefreshComplete();
                Util.showServerError(getActivity(), p_strErrorMsg);
            }
        });
    }

    @Override
    public void onList_Click_today(UserInfo userinfo) {
        m_mainActivity.FragProfile(userinfo, true);
    }

    @Override
    public void onList_Add_today() {
        if (!m_bLoading)
            arrListMake(m_mainActivity.m_ArrayUserInfo.size(), false);
    }
}

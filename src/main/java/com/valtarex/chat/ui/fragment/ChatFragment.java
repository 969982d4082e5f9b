/*
 * Shows the current user's matching list in a pull-to-refresh list whose rows are the host's
 * m_arrMatchingInfo, so the fetch callbacks and the adapter share that one list. init() empties
 * it, wires the adapter and asks for page 0 with the network dialog shown. Later pages are
 * requested from getView when the last row is bound, and a pull down fetches page 0 again without
 * the dialog. m_bLoading lets only one request run at a time, and a reply is dropped once the
 * fragment is no longer added. Tapping a row passes that row's user id to
 * MainActivity.FragMessage.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.MatchingInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.util.Util;

/**
 * The chat tab: the lines users left, newest first, in MainActivity.m_arrMatchingInfo, paged by
 * offset. A tap opens the conversation with that user.
 */
public class ChatFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    private ApplicationSetting m_app;
    // The search word; "" means everyone.
    private String m_Search;
    private PullToRefreshListView ptrListView;
    private ChatAdapter m_ChatAdapter;
    // Binding the last row asks for more; one request runs at a time.
    private boolean m_bLoading = false;

    /**
     * The search word is kept in a plain field, not in the fragment's arguments Bundle.
     */
    public static ChatFragment newInstance(String p_Search) {
        ChatFragment fragment = new ChatFragment();
        fragment.m_Search = p_Search;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onAttach runs before onCreate, so getActivity() is set here. The cached application
        // object serves every later request and the rows' image loader.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View w_view = inflater.inflate(R.layout.fragment_chat, container, false);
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
        // The shared list is emptied first, so rows from an earlier visit or another search do not
        // show while page 0 is loading.
        m_mainActivity.m_arrMatchingInfo.clear();
        m_ChatAdapter = new ChatAdapter();
        ptrListView = (PullToRefreshListView) p_view.findViewById(R.id.lv_chat);
        // Pull down reloads from offset 0. Pull up only ends the spinner, because paging is driven
        // by binding the last row.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                arrListMake(0, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ptrListView.onRefreshComplete();
            }
        });

        // This view is built in code and is shown in place of the list while the adapter count is
        // 0.
        TextView tv = new TextView(m_mainActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.list_err_no_member));
        ptrListView.setEmptyView(tv);
        ptrListView.getRefreshableView().setAdapter(m_ChatAdapter);

        // Only this first load shows the network dialog; later pages and pull-down reloads pass
        // false.
        arrListMake(0, true);
    }

    /**
     * Fetches the page that starts at p_nOffset. The page from 0 replaces the rows; a later page is
     * appended, and an empty one changes nothing, so the last row is not bound again.
     */
    private void arrListMake(final int p_nOffset, boolean p_NetworkDialog) {
        // Set before the request goes out, so binding the last row again cannot start a second
        // request for the same page.
        m_bLoading = true;
        m_app.getWeb().getMatchingList(getActivity(), m_app.getMe().UserId, p_nOffset, m_Search, p_NetworkDialog, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // Cleared before the isAdded check, so the flag is freed even when the reply is
                // then dropped.
                m_bLoading = false;
                // The screen may have been left while the request ran.
                if (!isAdded())
                    return;
                Net.MatchingList w_result = (Net.MatchingList) p_result;
                // Stops the pull-down spinner whatever the page held.
                ptrListView.onRefreshComplete();
                // Offset 0 with 0 rows clears the list and shows the empty view. Offset 20 with 0
                // rows changes nothing and skips notifyDataSetChanged.
                if (p_nOffset == 0 || w_result.Lists.size() > 0) {
                    if (p_nOffset == 0)
                        m_mainActivity.m_arrMatchingInfo.clear();
                    m_mainActivity.m_arrMatchingInfo.addAll(w_result.Lists);
                    m_ChatAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                m_bLoading = false;
                if (!isAdded())
                    return;
                ptrListView.onRefreshComplete();
                // The rows already shown stay as they are.
                Util.showServerError(getActivity(), p_strErrorMsg);
            }
        });
    }

    /**
     * Reads the host's list directly, so the fetch's clear and addAll show up after
     * notifyDataSetChanged.
     */
    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_mainActivity.m_arrMatchingInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return m_mainActivity.m_arrMatchingInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only a new one is inflated.
            if (convertView == null)
                convertView = LayoutInflater.from(m_mainActivity).inflate(R.layout.item_chat_lv, parent, false);
            final MatchingInfo w_info = m_mainActivity.m_arrMatchingInfo.get(position);
            NetworkImageView imgFace = (NetworkImageView) convertView.findViewById(R.id.chat_img_face);
            // Sex 1 gets the f face and any other value gets the m face, shown until the URL has
            // loaded.
            imgFace.setDefaultImageResId(w_info.UserInfo.Sex == 1 ? R.drawable.user_face_f : R.drawable.user_face_m);
            imgFace.setImageUrl(w_info.UserInfo.ImageUrl, m_app.getImageLoader());
            ((TextView) convertView.findViewById(R.id.chat_txt_nickname)).setText(w_info.UserInfo.NickName);
            ((TextView) convertView.findViewById(R.id.chat_txt_content)).setText(w_info.Content);
            ((TextView) convertView.findViewById(R.id.chat_txt_time)).setText(Util.getTimeExpression(m_mainActivity, w_info.Time));
            // A new listener is set on every bind, so a recycled row opens the user it now shows
            // and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_mainActivity.FragMessage(w_info.UserInfo.UserId);
                }
            });
            // With 20 rows, binding position 19 requests offset 20, unless a request is already
            // running.
            if (position == getCount() - 1 && !m_bLoading)
                arrListMake(getCount(), false);
            return convertView;
        }
    }
}

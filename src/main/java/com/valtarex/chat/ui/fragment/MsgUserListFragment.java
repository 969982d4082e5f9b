/*
 * Lists conversation partners from the local database in a ListView, with an empty-state view when
 * there are none. The adapter is built once over arrMsgUser and MainActivity. onResume refills
 * that same list in place and notifies the adapter, so each return to the screen shows the current
 * database rows.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.adapter.MsgUserAdapter;
import com.valtarex.chat.data.MsgUserInfo;
import com.valtarex.chat.ui.MainActivity;

import java.util.ArrayList;

/**
 * The conversation list, newest first, as the local database keeps it. A tap opens the
 * conversation through MainActivity.onMsgUser_Click.
 */
public class MsgUserListFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    private ApplicationSetting m_app;
    /**
     * Shared with the adapter by reference; it is cleared and refilled but never replaced, so the
     * adapter always reads the current rows.
     */
    private ArrayList<MsgUserInfo> arrMsgUser = new ArrayList<MsgUserInfo>();
    private MsgUserAdapter m_MsgUserAdapter;

    public static MsgUserListFragment newInstance() {
        MsgUserListFragment fragment = new MsgUserListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_msg_user_list, container, false);
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        ListView w_list = (ListView) w_view.findViewById(R.id.msguser_list);
        // The ListView shows this view whenever the adapter has no rows, for example before the
        // first onResume has filled the list.
        w_list.setEmptyView(w_view.findViewById(R.id.msguser_txt_empty));
        // m_mainActivity is already set here because onAttach runs before onCreateView; it serves
        // as both the adapter's context and its click listener.
        m_MsgUserAdapter = new MsgUserAdapter(m_mainActivity, arrMsgUser, m_mainActivity);
        w_list.setAdapter(m_MsgUserAdapter);
        return w_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, since a conversation may have changed in the meantime.
        arrMsgUser.clear();
        arrMsgUser.addAll(m_app.getDbManager().getMsgUserList());
        m_MsgUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }
}

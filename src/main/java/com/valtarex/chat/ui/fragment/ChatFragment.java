package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtarex.chat.R;
import com.valtarex.chat.ui.MainActivity;

/**
 * The chat tab. For now the screen is a plain layout.
 */
public class ChatFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    // The search word; "" means everyone.
    private String m_Search;

    public static ChatFragment newInstance(String p_Search) {
        ChatFragment fragment = new ChatFragment();
        fragment.m_Search = p_Search;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_chat, container, false);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }
}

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
 * The main screen: the users of the server, filtered by a search word. For now the screen is a plain layout.
 */
public class MainFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    // The search word; null or "" means everyone.
    private String m_Search;

    public static MainFragment newInstance(String p_Search) {
        MainFragment fragment = new MainFragment();
        fragment.m_Search = p_Search;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_main, container, false);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }
}

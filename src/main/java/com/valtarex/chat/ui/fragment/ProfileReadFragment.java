package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtarex.chat.R;
import com.valtarex.chat.data.WritingInfo;
import com.valtarex.chat.ui.MainActivity;

/**
 * Reads one profile post. For now the screen is a plain layout.
 */
public class ProfileReadFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    private WritingInfo m_WritingInfo;

    public static ProfileReadFragment newInstance(WritingInfo p_WritingInfo) {
        ProfileReadFragment fragment = new ProfileReadFragment();
        fragment.m_WritingInfo = p_WritingInfo;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_profile_read, container, false);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }
}

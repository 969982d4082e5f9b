package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.ui.MainActivity;

/**
 * A user's profile. MainActivity forwards the results of request code 1001 to it. For now the screen is a plain layout.
 */
public class ProfileFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    private UserInfo m_UserInfo;

    public static ProfileFragment newInstance(UserInfo p_UserInfo) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.m_UserInfo = p_UserInfo;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_profile, container, false);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }
}

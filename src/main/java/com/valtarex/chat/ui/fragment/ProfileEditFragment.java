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
 * Edits one's own profile. For now the screen is a plain layout.
 */
public class ProfileEditFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    // MainActivity.m_profile_action (the intent extra "movefreg").
    private int m_ProfileAction;

    public static ProfileEditFragment newInstance(int p_ProfileAction) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.m_ProfileAction = p_ProfileAction;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }
}

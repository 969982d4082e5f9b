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
 * The refund screen. For now the screen is a plain layout.
 */
public class PaypalFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    private int m_TabIndex;

    public static PaypalFragment newInstance(int p_TabIndex) {
        PaypalFragment fragment = new PaypalFragment();
        fragment.m_TabIndex = p_TabIndex;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_paypal, container, false);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }
}

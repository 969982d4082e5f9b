package com.valtarex.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.valtarex.chat.R;

/**
 * Asks a newly signed-up user for a profile (shown while SignupType is "1"). For now it shows a
 * plain text with OK and No, which go straight to the listener.
 */
public class EditprofileDialogFragment extends DialogFragment {
    public interface OnEditListener
    {
        void onDialogOk();
        void onDialogNo();
    }

    private OnEditListener m_OnEditListener;

    public static EditprofileDialogFragment newInstance(OnEditListener p_Listener) {
        EditprofileDialogFragment fragment = new EditprofileDialogFragment();
        fragment.m_OnEditListener = p_Listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.dialog_editprofile, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    private void init(View p_view) {
        Button btnOk = p_view.findViewById(R.id.editprofile_btn_ok);
        Button btnNo = p_view.findViewById(R.id.editprofile_btn_no);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                m_OnEditListener.onDialogOk();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                m_OnEditListener.onDialogNo();
            }
        });
    }

    public void show(FragmentManager p_fm) {
        show(p_fm, "Edit Profile Dialog");
    }
}

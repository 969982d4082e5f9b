/*
 * A titleless two-button dialog that reports the user's choice to the listener passed to
 * newInstance. Each button first dismisses the dialog and then calls its own callback, so the
 * listener acts with the dialog closed.
 */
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
 * Shown on back at the base screen: leave the app, or leave a review first.
 */
public class EndDialogFragment extends DialogFragment {
    public interface OnDialogEndInputListener
    {
        void onDialogLeave();
        void onDialogReview();
    }

    /**
     * Set only through newInstance; both buttons call it without checking it.
     */
    private OnDialogEndInputListener m_OnDialogEndInputListener;

    public static EndDialogFragment newInstance(OnDialogEndInputListener p_Listener) {
        EndDialogFragment fragment = new EndDialogFragment();
        fragment.m_OnDialogEndInputListener = p_Listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.dialog_end, container, false);
        // The title is removed while the dialog's content is still being built, before it is
        // shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    private void init(View p_view) {
        Button btnLeave = p_view.findViewById(R.id.end_btn_leave);
        Button btnReview = p_view.findViewById(R.id.end_btn_review);

        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener leaves the app, so nothing is left open on
                // screen.
                dismiss();
                m_OnDialogEndInputListener.onDialogLeave();
            }
        });

        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same order as leave: close first, then hand over to the listener.
                m_OnDialogEndInputListener.onDialogReview();
            }
        });
    }

    public void show(FragmentManager p_fm) {
        // A fixed tag is used for every instance of this dialog.
        show(p_fm, "End Dialog");
    }
}

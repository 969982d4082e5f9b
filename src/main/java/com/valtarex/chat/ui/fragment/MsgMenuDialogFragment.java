/*
 * Shows a titleless dialog with three action buttons and a close button. Each action button first
 * dismisses the dialog and then calls the matching method of the listener given to newInstance.
 * Close only dismisses, so no callback reaching the host means the user backed out.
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
 * The chat's menu: gift hearts, send an image, report.
 */
public class MsgMenuDialogFragment extends DialogFragment {
    /**
     * Callbacks the host implements; exactly one is called per action tap, and by then the dialog
     * is already dismissed.
     */
    public interface OnDialogMsgMenuListener
    {
        void onDialogGift();
        void onDialogImage();
        void onDialogReport();
    }

    /**
     * Set only by newInstance and called without a null check, so it must be non-null before any
     * action button is tapped.
     */
    private OnDialogMsgMenuListener m_OnDialogMsgMenuListener;

    public static MsgMenuDialogFragment newInstance(OnDialogMsgMenuListener p_Listener) {
        MsgMenuDialogFragment fragment = new MsgMenuDialogFragment();
        fragment.m_OnDialogMsgMenuListener = p_Listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.dialog_msg_menu, container, false);
        // The no-title feature has to be requested before the dialog's content view is set, which
        // is why it is done here during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    /**
     * Binds the four buttons of the inflated layout; each id must exist in dialog_msg_menu, or
     * findViewById returns null and setOnClickListener throws.
     */
    private void init(View p_view) {
        Button btnGift = p_view.findViewById(R.id.msgmenu_btn_gift);
        Button btnImage = p_view.findViewById(R.id.msgmenu_btn_image);
        Button btnReport = p_view.findViewById(R.id.msgmenu_btn_report);
        Button btnClose = p_view.findViewById(R.id.msgmenu_btn_close);

        btnGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means a listener that opens another dialog or
                // screen does so with this menu already gone.
                dismiss();
                m_OnDialogMsgMenuListener.onDialogGift();
            }
        });

        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                m_OnDialogMsgMenuListener.onDialogImage();
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                m_OnDialogMsgMenuListener.onDialogReport();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog under one fixed tag, so every showing uses the same tag in the fragment
     * manager.
     */
    public void show(FragmentManager p_fm) {
        show(p_fm, "Msg Menu Dialog");
    }
}

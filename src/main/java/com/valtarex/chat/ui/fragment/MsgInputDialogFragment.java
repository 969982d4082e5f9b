/*
 * A titleless dialog that shows the recipient's nickname and an input box. The recipient is stored
 * by show(p_fm, p_UserInfo) before the dialog is built, and init() reads it. Send gives the typed
 * text to the listener from newInstance and then dismisses; close only dismisses.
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
import android.widget.EditText;
import android.widget.TextView;

import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;

/**
 * Types a message to one user; send hands the text to the listener and closes the dialog.
 */
public class MsgInputDialogFragment extends DialogFragment {
    public interface OnDialogMsgInputListener
    {
        void onMsg_Send(String p_SendMsg);
    }

    /**
     * Set only through newInstance; the send button calls it.
     */
    private OnDialogMsgInputListener m_OnDialogMsgInputListener;
    /**
     * Set by show(FragmentManager, UserInfo) and read by init(), so showing the dialog through the
     * plain show(fm, tag) leaves it null.
     */
    private UserInfo m_UserInfo;

    public static MsgInputDialogFragment newInstance(OnDialogMsgInputListener p_Listener) {
        MsgInputDialogFragment fragment = new MsgInputDialogFragment();
        fragment.m_OnDialogMsgInputListener = p_Listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.dialog_msg_input, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    private void init(View p_view) {
        TextView txtNickName = p_view.findViewById(R.id.msginput_txt_nickname);
        Button btnClose = p_view.findViewById(R.id.msginput_btn_close);
        Button btnSend = p_view.findViewById(R.id.msginput_btn_send);
        final EditText etMsg = p_view.findViewById(R.id.msginput_et_msg);

        // Needs m_UserInfo to be set, which only the two-argument show() does.
        txtNickName.setText(m_UserInfo.NickName);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent as typed, "" included; the listener refuses an empty message.
                m_OnDialogMsgInputListener.onMsg_Send(etMsg.getText().toString());
                // Dismissed after the listener runs, so the text is handed over while the dialog
                // is still open.
                dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sends nothing and does not call the listener.
                dismiss();
            }
        });
    }

    /**
     * The user must be given before the view is built, which happens after show() returns.
     */
    public void show(FragmentManager p_fm, UserInfo p_UserInfo) {
        m_UserInfo = p_UserInfo;
        show(p_fm, "Msg Input Dialog");
    }
}

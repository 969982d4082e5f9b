/*
 * A yes/no dialog whose title, message and request code are set by show() before the dialog
 * appears and are put on the views when onCreateView builds them. Each button copies the request
 * code, dismisses the dialog, then calls the listener given to newInstance with that code, so one
 * listener can tell several questions apart. The window's title bar is turned off, so only the
 * layout's own title shows.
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
import android.widget.TextView;

import com.valtarex.chat.R;

/**
 * Asks a yes or no question. One instance is shown again and again with different request codes,
 * so each show() stores its code and the answer hands back the code of that show().
 */
public class YorNDialogFragment extends DialogFragment {
    /**
     * Implemented by the caller; each answer carries the request code of the show() that asked.
     */
    public interface OnDialogYorNInputListener
    {
        void onDialogYes(int p_RequestCode);
        void onDialogNo(int p_RequestCode);
    }

    private OnDialogYorNInputListener m_OnDialogYorNInputListener;
    private String m_strTitle = "";
    private String m_strMessage = "";
    /**
     * Overwritten by every show(); the buttons read it at click time, not when the view is built.
     */
    private int m_RequestCode;

    public static YorNDialogFragment newInstance(OnDialogYorNInputListener p_Listener) {
        YorNDialogFragment fragment = new YorNDialogFragment();
        fragment.m_OnDialogYorNInputListener = p_Listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.dialog_yorn, container, false);
        // Requesting a window feature must happen before the dialog's content is set, which is why
        // it is done here while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    /**
     * Puts the texts from the last show() on the views and wires both buttons.
     */
    private void init(View p_view) {
        TextView txtTitle = p_view.findViewById(R.id.yorn_txt_title);
        TextView txtMessage = p_view.findViewById(R.id.yorn_txt_message);
        Button btnYes = p_view.findViewById(R.id.yorn_btn_yes);
        Button btnNo = p_view.findViewById(R.id.yorn_btn_no);

        txtTitle.setText(m_strTitle);
        txtMessage.setText(m_strMessage);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read before the dialog goes, since the listener may show this
                // dialog again with another code.
                int w_RequestCode = m_RequestCode;
                dismiss();
                m_OnDialogYorNInputListener.onDialogYes(w_RequestCode);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same order as the yes button: read the code, dismiss, then call the
                // listener.
                int w_RequestCode = m_RequestCode;
                dismiss();
                m_OnDialogYorNInputListener.onDialogNo(w_RequestCode);
            }
        });
    }

    /**
     * The fields are set before show(p_fm, tag) so that onCreateView finds them; every show uses
     * the same fixed tag.
     */
    public void show(FragmentManager p_fm, String p_strTitle, String p_strMessage, int p_RequestCode) {
        m_strTitle = p_strTitle;
        m_strMessage = p_strMessage;
        m_RequestCode = p_RequestCode;
        show(p_fm, "YorN Dialog");
    }
}

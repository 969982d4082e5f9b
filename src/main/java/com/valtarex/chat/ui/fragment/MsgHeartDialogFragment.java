/*
 * A titleless dialog with one button per heart count. Every child of the hearts row gets a
 * listener that closes the dialog and passes that button's label, read as an integer, to the
 * listener from newInstance. The close button only dismisses the dialog.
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
import android.widget.LinearLayout;

import com.valtarex.chat.R;

/**
 * Chooses a number of hearts to give: each heart button hands its number to the listener.
 */
public class MsgHeartDialogFragment extends DialogFragment {
    public interface OnDialogMsgHeartListener
    {
        void onDialogHeart(int p_Heart);
    }

    /**
     * Set only through newInstance; every heart button calls it.
     */
    private OnDialogMsgHeartListener m_OnDialogMsgHeartListener;

    public static MsgHeartDialogFragment newInstance(OnDialogMsgHeartListener p_Listener) {
        MsgHeartDialogFragment fragment = new MsgHeartDialogFragment();
        fragment.m_OnDialogMsgHeartListener = p_Listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.dialog_msg_heart, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    private void init(View p_view) {
        LinearLayout llHearts = p_view.findViewById(R.id.msgheart_ll_hearts);
        Button btnClose = p_view.findViewById(R.id.msgheart_btn_close);

        // Every child of the row must be a Button whose label parses as an int, because of the
        // cast and Integer.parseInt below.
        for (int i = 0; i < llHearts.getChildCount(); i++) {
            final Button btnHeart = (Button) llHearts.getChildAt(i);
            btnHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The number comes from the label: a button reading "5" calls
                    // onDialogHeart(5).
                    m_OnDialogMsgHeartListener.onDialogHeart(Integer.parseInt(btnHeart.getText().toString()));
                }
            });
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports nothing to the listener.
                dismiss();
            }
        });
    }

    public void show(FragmentManager p_fm) {
        // A fixed tag is used for every instance of this dialog.
        show(p_fm, "Msg Heart Dialog");
    }
}

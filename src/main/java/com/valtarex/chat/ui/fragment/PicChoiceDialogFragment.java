/*
 * Shows a titleless dialog offering the gallery or the camera as an image source, plus a close
 * button. Gallery and camera each dismiss the dialog and then call the listener passed to
 * newInstance. Close only dismisses, so no callback reaching the host means the user cancelled.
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
 * Chooses where a picture comes from: the gallery or the camera.
 */
public class PicChoiceDialogFragment extends DialogFragment {
    public interface OnDialogPicChoiceListener
    {
        void onDPC_Galley();
        void onDPC_Camera();
    }

    /**
     * Assigned only in newInstance and called without a check on gallery or camera taps, so it
     * must be set before the dialog is shown.
     */
    private OnDialogPicChoiceListener m_OnDialogPicChoiceListener;

    public static PicChoiceDialogFragment newInstance(OnDialogPicChoiceListener p_Listener) {
        PicChoiceDialogFragment fragment = new PicChoiceDialogFragment();
        fragment.m_OnDialogPicChoiceListener = p_Listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.dialog_pic_choice, container, false);
        // Requested before the dialog's content view is set, as Window.requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    private void init(View p_view) {
        Button btnGallery = p_view.findViewById(R.id.picchoice_btn_gallery);
        Button btnCamera = p_view.findViewById(R.id.picchoice_btn_camera);
        Button btnClose = p_view.findViewById(R.id.picchoice_btn_close);

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is gone before the listener runs, so a gallery or camera screen the
                // host opens appears over the host rather than over this dialog.
                dismiss();
                m_OnDialogPicChoiceListener.onDPC_Galley();
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                m_OnDialogPicChoiceListener.onDPC_Camera();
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
     * Uses one fixed tag for every showing.
     */
    public void show(FragmentManager p_fm) {
        show(p_fm, "Pic Choice Dialog");
    }
}

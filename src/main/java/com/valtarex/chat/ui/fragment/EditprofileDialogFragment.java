/*
 * A titleless dialog that sends the typed nickname, the chosen sex and a birth year derived from
 * the age field through setProfile. Motto, job and image URL are passed back unchanged from the
 * cached profile. On success, the profile returned by the server is stored, the dialog closes, and
 * then the listener from newInstance is told. A failed save keeps the dialog open and shows the
 * server's message.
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
import android.widget.RadioButton;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.util.Util;

/**
 * Asks a newly signed-up user (SignupType "1") for nickname, sex and birth year. OK saves them on
 * the server and in getMe() (SignupType then "0"), then calls onDialogOk(); No calls onDialogNo().
 */
public class EditprofileDialogFragment extends DialogFragment {
    /**
     * Callbacks to whoever opened the dialog; each one runs after the dialog has been dismissed.
     */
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
        // The title is removed while the dialog's content is still being built, before it is
        // shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    private void init(View p_view) {
        Button btnOk = p_view.findViewById(R.id.editprofile_btn_ok);
        Button btnNo = p_view.findViewById(R.id.editprofile_btn_no);
        final EditText edtNickName = p_view.findViewById(R.id.editprofile_edt_nickname);
        final EditText edtAge = p_view.findViewById(R.id.editprofile_edt_age);
        final RadioButton rbFemale = p_view.findViewById(R.id.editprofile_rb_female);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the latest cached profile supplies the fields that this
                // dialog does not edit.
                final ApplicationSetting w_app = (ApplicationSetting) getActivity().getApplicationContext();
                UserInfo w_me = w_app.getMe();
                // A checked female button sends 1, otherwise 0; the birth year comes from
                // ProfileEditFragment.birthYear applied to the age field.
                w_app.getWeb().setProfile(getActivity(), w_me.UserId, edtNickName.getText().toString(), rbFemale.isChecked() ? 1 : 0,
                        ProfileEditFragment.birthYear(edtAge), w_me.Motto, w_me.Job, w_me.ImageUrl, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        // The cached profile is marked as signed up with "0", then the profile
                        // from the reply is stored through ProfileEditFragment.keepProfile.
                        w_app.getMe().SignupType = "0";
                        ProfileEditFragment.keepProfile(getActivity(), ((Net.GetUserInfo) p_result).userInfo);
                        // Dismissed before the callback, so the listener acts with the dialog
                        // already closed.
                        dismiss();
                        m_OnEditListener.onDialogOk();
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        // The dialog stays open so the user can press OK again.
                        Util.showServerError(getActivity(), p_strErrorMsg);
                    }
                });
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is made; the dialog only closes and the listener is told.
                dismiss();
                m_OnEditListener.onDialogNo();
            }
        });
    }

    public void show(FragmentManager p_fm) {
        // A fixed tag is used for every instance of this dialog.
        show(p_fm, "Edit Profile Dialog");
    }
}

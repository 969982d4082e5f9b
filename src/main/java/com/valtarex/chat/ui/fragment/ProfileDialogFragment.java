/*
 * Shows a titleless card for the UserInfo handed to show: a face image loaded by URL with a
 * sex-based placeholder, nickname, computed age, motto, and a friend button labelled from the
 * local database. One shared click listener maps each button id to a listener call, passing the
 * user and, for friend and send, the stored friend state or the typed text. It then dismisses for
 * every id, close included. init reads m_UserInfo without a check.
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

import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;

import java.util.Calendar;

/**
 * A user's card with its actions: profile, video call, toll-free call, message, friend and gift.
 * Each action goes to the listener and closes the dialog.
 */
public class ProfileDialogFragment extends DialogFragment {
    public interface OnDialogProfileListener
    {
        void onDP_Profile(UserInfo p_UserInfo);
        void onDP_Video(UserInfo p_UserInfo);
        void onDP_VideoTollFree(UserInfo p_UserInfo);
        void onDP_Message(UserInfo p_UserInfo, String p_msg);
        void onDP_Friend(UserInfo p_UserInfo, boolean p_isFriend);
        void onDP_Gift(UserInfo p_UserInfo);
    }

    private OnDialogProfileListener m_OnDialogProfileListener;
    /**
     * Set only by show(UserInfo, FragmentManager); DialogFragment's own show overloads leave it
     * unset.
     */
    private UserInfo m_UserInfo;

    public static ProfileDialogFragment newInstance(OnDialogProfileListener p_Listener) {
        ProfileDialogFragment fragment = new ProfileDialogFragment();
        fragment.m_OnDialogProfileListener = p_Listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.dialog_profile, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    private void init(View p_view) {
        ApplicationSetting w_app = (ApplicationSetting) getActivity().getApplicationContext();
        NetworkImageView imgFace = p_view.findViewById(R.id.profiledlg_img_face);
        TextView txtNickName = p_view.findViewById(R.id.profiledlg_txt_nickname);
        TextView txtAge = p_view.findViewById(R.id.profiledlg_txt_age);
        TextView txtMotto = p_view.findViewById(R.id.profiledlg_txt_motto);
        Button btnFriend = p_view.findViewById(R.id.profiledlg_btn_friend);
        final EditText etMsg = p_view.findViewById(R.id.profiledlg_et_msg);

        // Sex 1 picks the female placeholder and any other value the male one; the placeholder
        // shows while the URL loads and when the URL is null.
        imgFace.setDefaultImageResId(m_UserInfo.Sex == 1 ? R.drawable.user_face_f : R.drawable.user_face_m);
        imgFace.setImageUrl(m_UserInfo.ImageUrl, w_app.getImageLoader());
        txtNickName.setText(m_UserInfo.NickName);
        // Age holds the birth year.
        txtAge.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - m_UserInfo.Age));
        txtMotto.setText(m_UserInfo.Motto);
        // The friend state is the local one, read when the view is built; it picks add or remove.
        final boolean w_isFriend = w_app.getDbManager().isFriendUser(m_UserInfo.UserId) > 0;
        btnFriend.setText(w_isFriend ? R.string.profiledlg_friend_remove : R.string.profiledlg_friend_add);

        View.OnClickListener w_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are matched against the array below; profiledlg_btn_close has no case and so
                // reaches only dismiss.
                switch (v.getId()) {
                    case R.id.profiledlg_btn_profile:
                        m_OnDialogProfileListener.onDP_Profile(m_UserInfo);
                        break;
                    case R.id.profiledlg_btn_video:
                        m_OnDialogProfileListener.onDP_Video(m_UserInfo);
                        break;
                    case R.id.profiledlg_btn_tollfree:
                        m_OnDialogProfileListener.onDP_VideoTollFree(m_UserInfo);
                        break;
                    case R.id.profiledlg_btn_friend:
                        // Passes the state read when the card was built, so the listener chooses
                        // between add and remove from that snapshot rather than a fresh database
                        // read.
                        m_OnDialogProfileListener.onDP_Friend(m_UserInfo, w_isFriend);
                        break;
                    case R.id.profiledlg_btn_gift:
                        m_OnDialogProfileListener.onDP_Gift(m_UserInfo);
                        break;
                    case R.id.profiledlg_btn_send:
                        // Sent as typed, "" included; the listener refuses an empty message.
                        m_OnDialogProfileListener.onDP_Message(m_UserInfo, etMsg.getText().toString());
                        break;
                }
                // Runs after the listener call, unlike the menu and picture dialogs, so each
                // callback runs while this dialog is still showing.
                dismiss();
            }
        };
        // Every id must exist in dialog_profile; a missing one makes findViewById return null and
        // setOnClickListener throw.
        int[] w_ids = {R.id.profiledlg_btn_profile, R.id.profiledlg_btn_video, R.id.profiledlg_btn_tollfree,
                R.id.profiledlg_btn_friend, R.id.profiledlg_btn_gift, R.id.profiledlg_btn_send, R.id.profiledlg_btn_close};
        for (int w_id : w_ids)
            p_view.findViewById(w_id).setOnClickListener(w_listener);
    }

    /**
     * The user must be given before the view is built, which happens after show() returns.
     */
    public void show(UserInfo p_UserInfo, FragmentManager p_fm) {
        m_UserInfo = p_UserInfo;
        show(p_fm, "Profile Dialog");
    }
}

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
import com.valtarex.chat.data.UserInfo;

/**
 * A user's card with its actions: profile, video call, toll-free call, message, friend and gift.
 * For now it shows the user's nickname and a close button.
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
        TextView txtNickName = p_view.findViewById(R.id.profiledlg_txt_nickname);
        Button btnClose = p_view.findViewById(R.id.profiledlg_btn_close);

        txtNickName.setText(m_UserInfo.NickName);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The user must be given before the view is built, which happens after show() returns.
     */
    public void show(UserInfo p_UserInfo, FragmentManager p_fm) {
        m_UserInfo = p_UserInfo;
        show(p_fm, "Profile Dialog");
    }
}

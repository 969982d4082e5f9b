/*
 * Shows an action menu for one user chosen from a ranking. show() stores the user in a static
 * field, and init() reads it and checks the local database for a friend record. It then wires each
 * icon to a listener callback followed by dismiss(). Friend and gift actions are passed on only
 * for user ids above 1000, but every icon closes the dialog.
 */
package com.valtarex.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;

public class RankDialogFragment extends DialogFragment {

    String TAG = "RankPopFragment";
    private ApplicationSetting m_app;
    private ImageLoader m_volleyImageLoader = null;
    private OnDialogRankListener m_OnDialogRankListener = null;
    /**
     * The field is static, so every instance reads the user from the latest show() call. It must
     * be set before the view is built, since init() dereferences it.
     */
    private static UserInfo m_UserInfo = null;
    private boolean m_isFriend;

    public static RankDialogFragment newInstance(OnDialogRankListener p_OnDialogRankListener)
    {

        RankDialogFragment fragment = new RankDialogFragment();
        fragment.m_OnDialogRankListener = p_OnDialogRankListener;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be ApplicationSetting, which also supplies
        // the image loader.
        m_app = (ApplicationSetting)getActivity().getApplicationContext();
        m_volleyImageLoader = m_app.getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View w_view = inflater.inflate(R.layout.dialog_rank_pop, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        init(w_view);
        return w_view;
    }


    private void init(View p_view)
    {
        ImageView imgchat, imgmsg, imggift, imgFriend, lvclose;

        imgFriend = p_view.findViewById(R.id.lv_btn_img_friend);
        imgchat = p_view.findViewById(R.id.lv_img_off);
        imgmsg = p_view.findViewById(R.id.lv_msg_img_off);
        imggift = p_view.findViewById(R.id.lv_gift_img_off);
        lvclose = p_view.findViewById(R.id.lv_close_img_off);

        // isFriendUser returns a number, and any positive value counts as a friend. The flag is
        // handed to onDP_Friend so the listener knows the current state.
        m_isFriend = m_app.getDbManager().isFriendUser(m_UserInfo.UserId)>0;

        imgchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_OnDialogRankListener.onDP_Video(m_UserInfo);
                dismiss();
            }
        });

        imgmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_OnDialogRankListener.onListLV_Msg_Click(m_UserInfo);
                dismiss();
            }
        });

        imgFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids of 1000 or below get no friend callback, but the dialog still closes.
                if (m_UserInfo.UserId > 1000) {
                    m_OnDialogRankListener.onDP_Friend(m_UserInfo,m_isFriend);
                }
                dismiss();
            }
        });

        imggift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_UserInfo.UserId > 1000)
                    m_OnDialogRankListener.onDP_Gift(m_UserInfo);
                dismiss();
            }
        });

        lvclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    public void show(UserInfo p_UserInfo, FragmentManager p_fm)
    {
        // Set before show(), because the view that reads it is created later.
        m_UserInfo = p_UserInfo;
        show(p_fm, "User Rank Info");
    }

    /**
     * Callbacks for the menu icons; each one receives the user stored by show().
     */
    public interface OnDialogRankListener
    {
        void onDP_Rank(UserInfo p_UserInfo);
        void onDP_Video(UserInfo p_UserInfo);
        void onDP_Friend(UserInfo p_UserInfo, boolean p_isFriend);
        void onDP_Gift(UserInfo p_UserInfo);
        void onListLV_Msg_Click(UserInfo p_UserInfo);
    }

}

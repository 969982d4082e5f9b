/*
 * Binds each conversation in the caller's list to a recycled row. Every view it touches is set
 * again, so nothing carries over from the row's previous user. A tap on the whole row is reported
 * to OnMsgUserListener as that user's id. The last message goes through MsgListAdapter.shownText,
 * and the face comes through the shared image loader from ApplicationSetting.
 */
package com.valtarex.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.MsgUserInfo;
import com.valtarex.chat.util.Util;

import java.util.ArrayList;

/**
 * The conversation list: face, VIP badge, nickname, last message, its time and the unread count.
 * A tap hands the user's id to the listener.
 */
public class MsgUserAdapter extends BaseAdapter {

    /**
     * The badge of VipLevel 1 to 4; other levels have none.
     */
    private static final int[] VIP_BADGES = {0, R.drawable.level_bronze, R.drawable.level_silver, R.drawable.level_gold, R.drawable.level_dia};

    private Context m_Context;
    private ArrayList<MsgUserInfo> m_arrMsgUser;
    private OnMsgUserListener m_OnMsgUserListener;

    public MsgUserAdapter(Context p_Context, ArrayList<MsgUserInfo> p_arrMsgUser, OnMsgUserListener p_Listener) {
        m_Context = p_Context;
        m_arrMsgUser = p_arrMsgUser;
        m_OnMsgUserListener = p_Listener;
    }

    @Override
    public int getCount() {
        return m_arrMsgUser.size();
    }

    @Override
    public Object getItem(int position) {
        return m_arrMsgUser.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions, not user ids; the id reaches the caller through the click listener instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.item_msg_user, parent, false);
        }
        final MsgUserInfo w_MsgUser = m_arrMsgUser.get(position);
        NetworkImageView imgFace = (NetworkImageView) convertView.findViewById(R.id.msguser_img_face);
        ImageView imgVipLevel = (ImageView) convertView.findViewById(R.id.msguser_img_viplevel);
        TextView txtNickName = (TextView) convertView.findViewById(R.id.msguser_txt_nickname);
        TextView txtMsg = (TextView) convertView.findViewById(R.id.msguser_txt_msg);
        TextView txtTime = (TextView) convertView.findViewById(R.id.msguser_txt_time);
        TextView txtNew = (TextView) convertView.findViewById(R.id.msguser_txt_new);

        // Sex 1 gets the female placeholder and any other value the male one; NetworkImageView
        // shows it until the face URL loads.
        imgFace.setDefaultImageResId(w_MsgUser.sex == 1 ? R.drawable.user_face_f : R.drawable.user_face_m);
        imgFace.setImageUrl(w_MsgUser.imageUrl, ((ApplicationSetting) m_Context.getApplicationContext()).getImageLoader());
        // Index 0 is a filler that is never read. For example, level 3 shows level_gold, while 0,
        // negative levels and 5 or above hide the badge.
        if (w_MsgUser.vipLevel >= 1 && w_MsgUser.vipLevel < VIP_BADGES.length) {
            imgVipLevel.setImageResource(VIP_BADGES[w_MsgUser.vipLevel]);
            imgVipLevel.setVisibility(View.VISIBLE);
        } else {
            imgVipLevel.setVisibility(View.GONE);
        }
        txtNickName.setText(w_MsgUser.nickName);
        // Stripping the exit mark keeps the preview the same as the text shown in the open chat.
        txtMsg.setText(MsgListAdapter.shownText(w_MsgUser.lastMsg));
        txtTime.setText(Util.getTimeExpression(m_Context, w_MsgUser.time));
        // The count is written even when it is zero and then hidden, so a recycled row never shows
        // an old number.
        txtNew.setText(String.valueOf(w_MsgUser.newMsg));
        txtNew.setVisibility(w_MsgUser.newMsg > 0 ? View.VISIBLE : View.GONE);

        // Set on each bind because the row may have served another user; the final w_MsgUser fixes
        // the id at bind time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_OnMsgUserListener.onMsgUser_Click(w_MsgUser.userId);
            }
        });
        return convertView;
    }

    public interface OnMsgUserListener {
        void onMsgUser_Click(int userId);
    }
}

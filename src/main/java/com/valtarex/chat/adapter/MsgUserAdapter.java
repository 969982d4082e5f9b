package com.valtarex.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;

import java.util.ArrayList;

/**
 * The conversation list. For now each row shows the other user's nickname; a tap hands the user's
 * id to the listener.
 */
public class MsgUserAdapter extends BaseAdapter {

    private Context m_Context;
    private ArrayList<UserInfo> m_arrUserInfo;
    private OnMsgUserListener m_OnMsgUserListener;

    public MsgUserAdapter(Context p_Context, ArrayList<UserInfo> p_arrUserInfo, OnMsgUserListener p_Listener) {
        m_Context = p_Context;
        m_arrUserInfo = p_arrUserInfo;
        m_OnMsgUserListener = p_Listener;
    }

    @Override
    public int getCount() {
        return m_arrUserInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return m_arrUserInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.item_msg_user, parent, false);
        }
        final UserInfo w_UserInfo = m_arrUserInfo.get(position);
        TextView txtNickName = (TextView) convertView.findViewById(R.id.msguser_txt_nickname);
        txtNickName.setText(w_UserInfo.NickName);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_OnMsgUserListener.onMsgUser_Click(w_UserInfo.UserId);
            }
        });
        return convertView;
    }

    public interface OnMsgUserListener {
        void onMsgUser_Click(int userId);
    }
}

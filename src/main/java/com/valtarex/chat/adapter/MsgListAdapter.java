package com.valtarex.chat.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtarex.chat.R;
import com.valtarex.chat.data.MsgListInfo;

import java.util.ArrayList;

/**
 * The rows of one conversation. The list is the caller's own instance, refilled in place before
 * notifyDataSetChanged. For now each row shows the message text only.
 */
public class MsgListAdapter extends BaseAdapter {

    private Context m_Context;
    private ArrayList<MsgListInfo> m_arrMsgList;
    private OnImageClickListener m_OnImageClickListener;
    private FragmentManager m_FragmentManager;

    public MsgListAdapter(Context p_Context, ArrayList<MsgListInfo> p_arrMsgList, OnImageClickListener p_Listener,
                          FragmentManager p_fm) {
        m_Context = p_Context;
        m_arrMsgList = p_arrMsgList;
        m_OnImageClickListener = p_Listener;
        m_FragmentManager = p_fm;
    }

    @Override
    public int getCount() {
        return m_arrMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_arrMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.item_msg_list, parent, false);
        }
        TextView txtMessage = (TextView) convertView.findViewById(R.id.msglist_txt_message);
        txtMessage.setText(m_arrMsgList.get(position).message);
        return convertView;
    }

    public interface OnImageClickListener {
        void onMessageClickView(String p_MSG, int p_Position);
        void onImageClickView(String p_imgUrl);
        void onFriendClickView();
        void onGiftHeart(String p_logoId);
        void onMessageTollFree();
        void onImageClick();
    }
}

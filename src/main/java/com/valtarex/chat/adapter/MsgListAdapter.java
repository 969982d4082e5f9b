/*
 * Turns the stored messages of one conversation into list rows. getView aligns and colours the
 * bubble by sender, then picks one branch by type and text. Every button it shows reports back
 * through OnImageClickListener, which the caller implements. The adapter takes the shared image
 * loader and database from ApplicationSetting, so the context's application must be that class.
 * Ignoring a friend notice is the one action it carries out itself: it deletes rows and then tells
 * the listener.
 */
package com.valtarex.chat.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.MsgListInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The rows of one conversation, mine on the right and the other user's on the left, each with its
 * time. The list is the caller's own instance, refilled in place before notifyDataSetChanged.
 * Message types: 0 text, 1 image, 2 heart gift, 5 emoticon. Among received texts, a friend notice
 * offers to befriend back and a video-call notice offers a toll-free call.
 */
public class MsgListAdapter extends BaseAdapter {

    /**
     * Must equal DbManager's friend-add text exactly, because the row matches it with equals and
     * Ignore deletes rows holding the same text.
     */
    private static final String FRIEND_ADD = "Friend#add#";
    /**
     * Only a leading mark is removed; the same characters elsewhere in a message are shown as they
     * are.
     */
    private static final String EXIT_MARK = "###EXIT###_";

    private Context m_Context;
    private ArrayList<MsgListInfo> m_arrMsgList;
    private OnImageClickListener m_OnImageClickListener;
    private ApplicationSetting m_app;

    public MsgListAdapter(Context p_Context, ArrayList<MsgListInfo> p_arrMsgList, OnImageClickListener p_Listener,
                          FragmentManager p_fm) {
        m_Context = p_Context;
        m_arrMsgList = p_arrMsgList;
        m_OnImageClickListener = p_Listener;
        // Cast without a check, so an application of any other class throws ClassCastException
        // here.
        m_app = (ApplicationSetting) p_Context.getApplicationContext();
    }

    /**
     * A message as shown: the notice of a user who left the chat loses its "###EXIT###_" mark.
     */
    public static String shownText(String p_Message) {
        // For example "###EXIT###_bye" shows as "bye", while null and unmarked text pass through
        // unchanged.
        return p_Message != null && p_Message.startsWith(EXIT_MARK) ? p_Message.substring(EXIT_MARK.length()) : p_Message;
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
        // Ids are positions, so they do not stay with a message when the list is refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.item_msg_list, parent, false);
        }
        final MsgListInfo w_MsgListInfo = m_arrMsgList.get(position);
        LinearLayout llBubble = (LinearLayout) convertView.findViewById(R.id.msglist_ll_bubble);
        TextView txtMessage = (TextView) convertView.findViewById(R.id.msglist_txt_message);
        TextView txtTranslate = (TextView) convertView.findViewById(R.id.msglist_txt_translate);
        NetworkImageView imgImage = (NetworkImageView) convertView.findViewById(R.id.msglist_img_image);
        Button btnAction = (Button) convertView.findViewById(R.id.msglist_btn_action);
        Button btnIgnore = (Button) convertView.findViewById(R.id.msglist_btn_ignore);
        TextView txtTime = (TextView) convertView.findViewById(R.id.msglist_txt_time);

        // Any value other than 1 is drawn as a received message, on the left.
        boolean w_isMe = w_MsgListInfo.me == 1;
        ((LinearLayout) convertView).setGravity(w_isMe ? Gravity.RIGHT : Gravity.LEFT);
        llBubble.setBackgroundResource(w_isMe ? R.drawable.msglist_bg_me : R.drawable.msglist_bg_you);
        // The stored time is in milliseconds; each row builds a new formatter in the device's
        // default locale.
        txtTime.setText(new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault()).format(new Date(w_MsgListInfo.time)));

        // A recycled row may hold any kind of message, so every part is set again.
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setOnClickListener(null);
        txtTranslate.setVisibility(View.GONE);
        imgImage.setVisibility(View.GONE);
        imgImage.setOnClickListener(null);
        btnAction.setVisibility(View.GONE);
        btnIgnore.setVisibility(View.GONE);

        // For both image types the message holds the picture URL; only type 1 opens on a tap, and
        // emoticons ignore it.
        if (w_MsgListInfo.type == 1 || w_MsgListInfo.type == 5) {
            txtMessage.setVisibility(View.GONE);
            imgImage.setVisibility(View.VISIBLE);
            imgImage.setImageUrl(w_MsgListInfo.message, m_app.getImageLoader());
            if (w_MsgListInfo.type == 1) {
                imgImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_OnImageClickListener.onImageClickView(w_MsgListInfo.message);
                    }
                });
            }
        } else if (w_MsgListInfo.type == 2) {
            // A received gift keeps "<hearts>_<LogNo>" until it is accepted, then only "<hearts>".
            String[] w_Gift = w_MsgListInfo.message.split("_");
            txtMessage.setText(m_Context.getString(R.string.msglist_txt_gift, w_Gift[0]));
            // For "30_1234" the split gives two parts, so the button shows; after acceptance the
            // row holds "30", one part, and the button stays hidden. My own gifts never get the
            // button.
            if (!w_isMe && w_Gift.length > 1) {
                btnAction.setText(R.string.msglist_btn_accept);
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The whole stored text is passed, not only the LogNo, because
                        // DbManager.setReceiveGiftHeartMsg finds the row by that exact text.
                        m_OnImageClickListener.onGiftHeart(w_MsgListInfo.message);
                    }
                });
            }
        } else if (!w_isMe && FRIEND_ADD.equals(w_MsgListInfo.message)) {
            txtMessage.setText(R.string.msglist_txt_friend);
            btnAction.setText(R.string.msglist_btn_friend);
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_OnImageClickListener.onFriendClickView();
                }
            });
            // Ignoring drops the notice, which changes the rows.
            btnIgnore.setVisibility(View.VISIBLE);
            btnIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes every waiting notice from this user before the callback, so a reload
                    // in the listener no longer finds them.
                    m_app.getDbManager().setFriendAddMsg(w_MsgListInfo.userId);
                    m_OnImageClickListener.onImageClick();
                }
            });
        } else if (!w_isMe && m_Context.getString(R.string.msguser_video).equals(w_MsgListInfo.message)) {
            // Reached only when the text equals the msguser_video string resource exactly; any
            // other text falls through to the plain branch.
            txtMessage.setText(w_MsgListInfo.message);
            btnAction.setText(R.string.msglist_btn_tollfree);
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_OnImageClickListener.onMessageTollFree();
                }
            });
        } else {
            // Plain text, and any type other than 1, 2 and 5 that matched no notice, lands in this
            // branch.
            txtMessage.setText(shownText(w_MsgListInfo.message));
            // A tap asks for a translation; a stored one shows under the text.
            txtMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the raw stored text, exit mark included, and the row's position;
                    // DbManager.setTranslateMsg matches rows by that exact text, so every equal
                    // message from this user gets the translation.
                    m_OnImageClickListener.onMessageClickView(w_MsgListInfo.message, position);
                }
            });
            if (w_MsgListInfo.translate != null) {
                txtTranslate.setText(w_MsgListInfo.translate);
                txtTranslate.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * The caller implements it and receives every action a row offers; onImageClick is called
     * after a friend notice has been ignored and deleted.
     */
    public interface OnImageClickListener {
        void onMessageClickView(String p_MSG, int p_Position);
        void onImageClickView(String p_imgUrl);
        void onFriendClickView();
        void onGiftHeart(String p_HeartLogNo);
        void onMessageTollFree();
        void onImageClick();
    }
}

package com.valtarex.chat.xmpp;

import com.valtarex.chat.data.MsgListInfo;

/**
 * Told on the main thread of each received chat message, after it is stored.
 */
public interface MessagListener
{
    void onNewMessage(MsgListInfo p_msg);
}

package com.valtarex.chat.data;

/**
 * One row of the conversation list as DbManager keeps it: the other user and the last message.
 */
public class MsgUserInfo
{
    public int userId;
    public String imageUrl;
    public String nickName;
    public int sex;
    public int vipLevel;
    public String lastMsg;
    public long time;
    /**
     * Received messages of this conversation not yet read.
     */
    public int newMsg;
}

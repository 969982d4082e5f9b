package com.valtarex.chat.data;

/**
 * One chat message as DbManager keeps it.
 */
public class MsgListInfo
{
    public int userId;
    public String message;
    public long time;
    /**
     * 1 for my own message, 0 for a received one.
     */
    public int me;
    /**
     * 0 unread, 1 read.
     */
    public int status;
    /**
     * 0 text, 1 image, 2 heart gift, 5 emoticon.
     */
    public int type;
    /**
     * The stored translation of a text message, or null.
     */
    public String translate;

    public MsgListInfo()
    {
    }
}

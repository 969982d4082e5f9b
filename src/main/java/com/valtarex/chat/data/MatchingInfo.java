package com.valtarex.chat.data;

/**
 * A row of the chat tab: a user and the line of text they left.
 */
public class MatchingInfo
{
    public UserInfo UserInfo;
    public String Content;
    /**
     * When the line was left, in milliseconds.
     */
    public long Time;
}

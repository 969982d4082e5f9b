package com.valtarex.chat.data;

/**
 * A community post: its author, category (1 to 9), title, content, image and time (seconds).
 */
public class CommunityInfo
{
    public int No;
    public UserInfo UserInfo;
    public int Category;
    public String Title;
    public String Content;
    public String ImageUrl;
    public long Time;
}

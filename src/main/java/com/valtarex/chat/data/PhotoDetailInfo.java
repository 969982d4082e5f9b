package com.valtarex.chat.data;

/**
 * One post of the photo board.
 */
public class PhotoDetailInfo
{
    public UserInfo UserInfo;
    public String Content;
    public String ImageUrl;
    public int Recommends;
    /**
     * Seconds since the epoch.
     */
    public int Time;
    public int No;
    /**
     * 8 awaiting approval, 9 no photo.
     */
    public int Status;
    public String title;
    public int category;
    public int hits;
    public int Comments;
}

package com.valtarex.chat.data;

/**
 * A photo post or one of its comments, as the detail screen shows them.
 */
public class PhotodetailComInfo
{
    /**
     * The comment's author.
     */
    public UserInfo UserInfo;
    /**
     * May contain the "####gift" marker.
     */
    public String Comment;
    public String Time;
    public int No;
    public int UserId;
    public String Hits;
    public String Title;
    public String Category;
    public String UserImageUrl;
    public int UserSex;
    /**
     * Two-letter flag code, one digit of video state, then the motto.
     */
    public String Userflag;
    public String UserNickName;
    public int Userage;
    public String ImageUrl = "";
    public String Content = "";
    public int Recomcnt;
}

/*
 * Pairs a user with one message entry: text, image URL, a time value and a Top number. The
 * single-user constructor leaves text and image null, Time 0 and Top at its default 0.
 */
package com.valtarex.chat.data;

public class VideoChattingInfo
{
    public UserInfo Userinfo;
    public String Message;
    public String ImageUrl;
    public long Time;
    public int Top;

    public VideoChattingInfo()
    {

    }

    public VideoChattingInfo(UserInfo p_UserInfo, String p_Message, String p_ImageUrl, long p_Time, int p_Top)
    {
        this.Userinfo = p_UserInfo;
        this.Message = p_Message;
        this.ImageUrl = p_ImageUrl;
        this.Time = p_Time;
        this.Top = p_Top;
    }

    public VideoChattingInfo(UserInfo p_UserInfo)
    {
        this.Userinfo = p_UserInfo;
        this.Message = null;
        this.ImageUrl = null;
        this.Time = 0;
    }
}

/*
 * Plain serializable record of one written post and its author: number, category, status, title,
 * content, image URL, an int time, and comment and recommend counts, with no logic.
 */
package com.valtarex.chat.data;

import java.io.Serializable;

public class WritingInfo implements Serializable
{
    public int No;
    public int UserId;
    public int Category;
    public int Status;
    public int Sex;
    public int VipLevel;
    public String UserImage;
    public String NickName;
    public String Title;
    public String Content;
    public String ImageUrl;
    public int Time;
    public String Photo_Category;
    public int Comments;
    public int Recommends;
}

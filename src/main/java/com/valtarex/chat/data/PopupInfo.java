package com.valtarex.chat.data;

/**
 * A popup due for the user: its image and the link a tap runs.
 */
public class PopupInfo
{
    public String imgsrc;
    public String link;
}

package com.valtarex.chat.xmpp;

/**
 * Told when the video on/off setting changes.
 */
public interface SettingsListener
{
    void onSettingsVideo();
}

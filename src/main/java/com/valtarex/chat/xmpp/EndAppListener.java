package com.valtarex.chat.xmpp;

/**
 * Told when the server ends this session because the same user signed in elsewhere.
 */
public interface EndAppListener
{
    void onEndAppMessage();
}

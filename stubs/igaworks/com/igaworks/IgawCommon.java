package com.igaworks;

import android.app.Activity;

/**
 * Stand-in for the IGAWorks analytics SDK, which cannot be had here: sessions are not reported
 * anywhere.
 */
public class IgawCommon
{
    public static void startSession(Activity p_activity)
    {
    }

    public static void endSession()
    {
    }
}

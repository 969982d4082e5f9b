package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valtarex.chat.R;

/**
 * The video call. Started with the extras "user" (UserInfo, the user called) and "SendCall"
 * (boolean; false when the other side calls).
 * For now the screen is a plain layout.
 */
public class VideoConnectActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_connect);
    }
}

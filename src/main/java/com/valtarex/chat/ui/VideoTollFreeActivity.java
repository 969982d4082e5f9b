package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valtarex.chat.R;

/**
 * The toll-free video call. Started with the extras "user" (UserInfo) and "SendCall" (boolean).
 * For now the screen is a plain layout.
 */
public class VideoTollFreeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tollfree);
    }
}

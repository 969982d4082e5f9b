package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valtarex.chat.R;

/**
 * The video call to users with ids up to 910. Started with the extras "user" (UserInfo) and
 * "SendCall" (boolean). RankFragment starts it for result (0x66) and reloads its list on RESULT_OK.
 * For now the screen is a plain layout.
 */
public class VideoAiConnectActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ai_connect);
    }
}

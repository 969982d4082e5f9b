// Stand-in for the video call to users with ids up to 910, which needs a camera and a media server
// that cannot be had here: it shows who is called and ends with RESULT_OK.
package com.valtarex.chat.ui;

import android.view.View;

import com.valtarex.chat.R;

/**
 * Started with the extras "user" (UserInfo) and "SendCall" (boolean). RankFragment starts it for
 * result (MainActivity.REQ_VIDEO_AI) and reloads its list on RESULT_OK.
 */
public class VideoAiConnectActivity extends VideoConnectActivity {

    public VideoAiConnectActivity() {
        m_nLayout = R.layout.activity_video_ai_connect;
    }

    @Override
    public void btnEnd(View v) {
        setResult(RESULT_OK);
        finish();
    }
}

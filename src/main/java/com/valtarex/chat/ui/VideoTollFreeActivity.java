// Stand-in for the toll-free video call, which needs a camera and a media server that cannot be
// had here: it shows who is called and ends when asked.
package com.valtarex.chat.ui;

import com.valtarex.chat.R;

/**
 * The toll-free video call. Started with the extras "user" (UserInfo) and "SendCall" (boolean).
 */
public class VideoTollFreeActivity extends VideoConnectActivity {

    public VideoTollFreeActivity() {
        m_nLayout = R.layout.activity_video_tollfree;
    }
}

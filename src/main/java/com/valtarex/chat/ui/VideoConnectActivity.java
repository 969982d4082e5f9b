// Stand-in for the video call, which needs a camera and a media server that cannot be had here:
// the screen only shows who is called and ends when asked.
package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;

/**
 * The video call. Started with the extras "user" (UserInfo, the user called) and "SendCall"
 * (boolean; false when the other side calls).
 */
public class VideoConnectActivity extends FragmentActivity {

    protected int m_nLayout = R.layout.activity_video_connect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(m_nLayout);
        UserInfo w_user = (UserInfo) getIntent().getSerializableExtra("user");
        int w_nText = getIntent().getBooleanExtra("SendCall", true) ? R.string.video_calling : R.string.video_incoming;
        ((TextView) findViewById(R.id.video_txt_user)).setText(getString(w_nText, w_user.NickName));
    }

    public void btnEnd(View v) {
        finish();
    }
}

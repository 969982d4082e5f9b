package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valtarex.chat.R;

/**
 * A user's profile images. ProfileAdapter starts it with the extras "UserImageList" (an
 * ArrayList of Net.UserImage) and "UserInfo" (UserInfo), and sometimes "PhotoCount" and
 * "MyPhotoCount" (int).
 * For now the screen is a plain layout.
 */
public class PhotoHistoryActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_history);
    }
}

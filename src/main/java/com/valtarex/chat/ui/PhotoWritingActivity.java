package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valtarex.chat.R;

/**
 * Writes a photo post. PhotoFragment starts it for result (104) with no extras.
 * For now the screen is a plain layout.
 */
public class PhotoWritingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_writing);
    }
}

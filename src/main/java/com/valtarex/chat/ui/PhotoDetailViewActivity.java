package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valtarex.chat.R;

/**
 * One photo post with its comments. PhotoHolders starts it with the post's values as
 * CharSequence extras ("photoid", "content", "time", "userid", "usernickname", "usersex",
 * "userage", "userimage", "userflag", "category", "title", "hits") and two String extras
 * ("recomcnt", "image").
 * For now the screen is a plain layout.
 */
public class PhotoDetailViewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail_view);
    }
}

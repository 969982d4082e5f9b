package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valtarex.chat.R;

/**
 * Shows one image. Started with the extra "ImageURL" (String): the image URL without its first
 * seven characters ("http://").
 * For now the screen is a plain layout.
 */
public class ImageViewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
    }
}

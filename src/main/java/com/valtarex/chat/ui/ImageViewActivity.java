package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;

/**
 * Shows one image. Started with the extra "ImageURL" (String): the image URL without its first
 * seven characters ("http://"). A tap closes it.
 */
public class ImageViewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        NetworkImageView w_img = (NetworkImageView) findViewById(R.id.imageview_img);
        w_img.setImageUrl("http://" + getIntent().getStringExtra("ImageURL"), ((ApplicationSetting) getApplicationContext()).getImageLoader());
        w_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

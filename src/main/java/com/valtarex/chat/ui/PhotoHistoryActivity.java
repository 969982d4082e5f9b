/*
 * Builds a scrolling column of a user's profile images from the intent extras, under a header with
 * the nickname and two counts. The header's first count defaults to the number of images passed
 * and the second to 0 when their extras are absent. Each image gets its own NetworkImageView added
 * to the layout in list order.
 */
package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;

import java.util.List;

/**
 * A user's profile images. ProfileAdapter starts it with the extras "UserImageList" (an
 * ArrayList of Net.UserImage) and "UserInfo" (UserInfo), and sometimes "PhotoCount" and
 * "MyPhotoCount" (int). An image still awaiting approval shows the approval placeholder.
 */
public class PhotoHistoryActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_history);
        // Both extras must be present, since the user and the list are dereferenced below with no
        // null check.
        UserInfo w_user = (UserInfo) getIntent().getSerializableExtra("UserInfo");
        @SuppressWarnings("unchecked")
        List<Net.UserImage> w_images = (List<Net.UserImage>) getIntent().getSerializableExtra("UserImageList");

        ((TextView) findViewById(R.id.history_txt_nickname)).setText(w_user.NickName);
        ((TextView) findViewById(R.id.history_txt_count)).setText(getString(R.string.history_count,
                getIntent().getIntExtra("PhotoCount", w_images.size()), getIntent().getIntExtra("MyPhotoCount", 0)));

        LinearLayout w_llImages = (LinearLayout) findViewById(R.id.history_ll_images);
        // Each row is as tall as the screen is wide, so a 1080-pixel-wide screen gives 1080-pixel
        // rows.
        int w_height = getResources().getDisplayMetrics().widthPixels;
        for (Net.UserImage w_image : w_images) {
            NetworkImageView w_img = new NetworkImageView(this);
            // Only status 1 loads the image from the network; every other status shows the local
            // placeholder.
            if (w_image.imageStatus == 1)
                w_img.setImageUrl(w_image.image, ((ApplicationSetting) getApplicationContext()).getImageLoader());
            else
                w_img.setImageResource(R.drawable.photo_approval);
            w_llImages.addView(w_img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w_height));
        }
    }
}

package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valtarex.chat.R;

/**
 * The event shop. MainActivity starts it with FLAG_ACTIVITY_NEW_TASK and no extras.
 * For now the screen is a plain layout.
 */
public class ShopEventActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_event);
    }
}

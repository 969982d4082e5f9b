package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valtarex.chat.R;

/**
 * One popup notice. MainActivity starts it with the extras "link" and "imgsrc" (String, from
 * PopupInfo) and "num" (int, the popup's index; MainActivity reads the preference
 * "AD_OneDayCheck" + num).
 * For now the screen is a plain layout.
 */
public class PopupActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
    }
}

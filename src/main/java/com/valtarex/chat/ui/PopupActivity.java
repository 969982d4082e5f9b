package com.valtarex.chat.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valtarex.chat.R;

import java.util.Calendar;

/**
 * One popup notice. MainActivity starts it with the extras "link" and "imgsrc" (String, from
 * PopupInfo) and "num" (int, the popup's index; MainActivity reads the preference
 * "AD_OneDayCheck" + num). The image is shown in a web view as a link, so a tap runs the link;
 * links of the form javascript:window.Android.EventShop(); call the bridge below.
 */
public class PopupActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        WebView w_web = (WebView) findViewById(R.id.popup_web);
        w_web.getSettings().setJavaScriptEnabled(true);
        w_web.addJavascriptInterface(new Bridge(), "Android");
        w_web.loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><a href=\"" + getIntent().getStringExtra("link")
                + "\"><img src=\"" + getIntent().getStringExtra("imgsrc") + "\" style=\"width:100%\"></a></body></html>",
                "text/html", "utf-8", null);
    }

    /** "Not today": MainActivity skips this popup while the key holds today's day of month. */
    public void btnToday(View v) {
        SharedPreferences.Editor w_editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
        w_editor.putInt("AD_OneDayCheck" + getIntent().getIntExtra("num", 0), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        w_editor.commit();
        finish();
    }

    public void btnClose(View v) {
        finish();
    }

    /** The "Android" object of the popup's page. */
    public class Bridge {
        @JavascriptInterface
        public void EventShop() {
            startActivity(new Intent(PopupActivity.this, ShopEventActivity.class));
            finish();
        }

        /** MainActivity opens on the shop when started with go_shop 1; CLEAR_TOP replaces the running one. */
        @JavascriptInterface
        public void ShowShop() {
            Intent w_intent = new Intent(PopupActivity.this, MainActivity.class);
            w_intent.putExtra("go_shop", 1);
            w_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(w_intent);
            finish();
        }
    }
}

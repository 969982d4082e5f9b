/*
 * Asks the server for the user's share key, which arrives in the roomUrl field of the result. With
 * a key, it builds the invitation text, stores it in m_strMent and reveals the send button.
 * btnSend then hands that text to the system share chooser.
 */
package com.valtarex.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.util.Util;

/**
 * The invitation. MainActivity starts it with no extras. It shows the invitation text (sms_ment
 * with the user's nickname and share key) and shares it.
 */
public class SmsActivity extends FragmentActivity {

    /**
     * Remains null until a key other than "0" arrives.
     */
    private String m_strMent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        final ApplicationSetting w_app = (ApplicationSetting) getApplicationContext();
        w_app.getWeb().checkRecommenderKey(this, w_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                String w_uKey = ((Net.GetVideoUrl) p_result).roomUrl;
                TextView w_txtMent = (TextView) findViewById(R.id.sms_txt_ment);
                // "0" means the user has no share key.
                if ("0".equals(w_uKey)) {
                    w_txtMent.setText(R.string.sms_no_key);
                } else {
                    // The two resources are joined with a newline before formatting, so their
                    // placeholders are filled in order across both, the nickname first and the key
                    // second.
                    m_strMent = String.format(getString(R.string.sms_ment) + "\n" + getString(R.string.sms_link), w_app.getMe().NickName, w_uKey);
                    w_txtMent.setText(m_strMent);
                    // Send is made visible only here, after m_strMent has been set.
                    findViewById(R.id.sms_btn_send).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(SmsActivity.this, p_strErrorMsg);
            }
        });
    }

    public void btnSend(View v) {
        // Plain text through ACTION_SEND lets any app that takes text, not only SMS, carry the
        // invitation.
        Intent w_intent = new Intent(Intent.ACTION_SEND);
        w_intent.setType("text/plain");
        w_intent.putExtra(Intent.EXTRA_TEXT, m_strMent);
        startActivity(Intent.createChooser(w_intent, getString(R.string.screen_sms)));
    }
}

package com.valtarex.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtarex.chat.ApplicationSetting;

/**
 * The launcher. With a saved user it starts MainActivity and finishes.
 */
public class IntroActivity extends Activity
{
    private ApplicationSetting m_app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_app = (ApplicationSetting) getApplicationContext();
        if(m_app.getMe().isValid())
            startMain();
    }

    private void startMain()
    {
        // The XMPP session of the signed-in user stays open while the app runs.
        m_app.getXmppEndPoint().login(m_app.getMe());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

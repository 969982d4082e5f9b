package com.valtarex.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.util.Util;

/**
 * The launcher. With a saved user it starts MainActivity and finishes. With none, a sign-in
 * stand-in loads the user the signin_user_id setting names from the server and saves it first.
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
        else
            signIn();
    }

    /**
     * Stand-in for sign-up and sign-in, which the app's server does not offer here.
     */
    private void signIn()
    {
        m_app.getWeb().getUserInfo(this, Integer.parseInt(getString(R.string.signin_user_id)), new Net.OnResponseListener()
        {
            @Override
            public void onSuccess(Net.ResponseResult p_result)
            {
                UserInfo w_user = ((Net.GetUserInfo) p_result).userInfo;
                // getMe() must stay the same object, so the fields are copied into it.
                UserInfo w_me = m_app.getMe();
                w_me.UserId = w_user.UserId;
                w_me.ImageUrl = w_user.ImageUrl;
                w_me.NickName = w_user.NickName;
                w_me.Sex = w_user.Sex;
                w_me.Age = w_user.Age;
                w_me.Motto = w_user.Motto;
                w_me.CallHeart = w_user.CallHeart;
                w_me.Local = w_user.Local;
                w_me.FlagCode = w_user.FlagCode;
                w_me.VideoState = w_user.VideoState;
                w_me.VideoTollFreeState = w_user.VideoTollFreeState;
                w_me.Recommend_cnt = w_user.Recommend_cnt;
                w_me.NewUser = w_user.NewUser;
                w_me.VipLevel = w_user.VipLevel;
                w_me.Job = w_user.Job;
                w_me.SignupType = "0";
                w_me.save(IntroActivity.this);
                startMain();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg)
            {
                Util.showServerError(IntroActivity.this, p_strErrorMsg);
                finish();
            }
        });
    }

    private void startMain()
    {
        // The XMPP session of the signed-in user stays open while the app runs.
        m_app.getXmppEndPoint().login(m_app.getMe());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

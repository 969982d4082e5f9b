/*
 * Shows the user's recommendation count and lets them claim two rewards once that count reaches 5
 * and 10, and share an invite built from a server key. onCreate sets the layout and calls init.
 * init reads the count from the application-wide user record, fills three labels and styles each
 * reward button as reached or not reached. Reward taps call the web client held by the
 * application; on success the server's reco_cnt replaces the stored count, is saved, and the same
 * labels and styling are recomputed. The play button fetches a key and, unless it is "0", opens a
 * share chooser.
 */
package com.valtarex.chat.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.IgawCommon;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.network.Net;

public class RecommenderActivity extends FragmentActivity {

    private String TAG = RecommenderActivity.class.getSimpleName();

    /**
     * Application context cast to ApplicationSetting; it supplies the user record and the web
     * client that every click handler and callback reads, and it is assigned in init before any
     * listener exists.
     */
    private ApplicationSetting m_app= null;

    /**
     * Reward buttons whose background switches between two drawables depending on whether the
     * count has reached 5 (heart) or 10 (coin).
     */
    private LinearLayout m_btn_heart, m_btn_coin;

    /**
     * Labels for the raw count and for progress toward each threshold.
     */
    private TextView m_recommender_cnt, m_recommender_heart_cnt, m_recommender_coin_cnt;

    /**
     * Caption texts inside the reward buttons, recolored together with their button.
     */
    private TextView recommender_heart_txt1, recommender_heart_txt2, recommender_coin_txt1, recommender_coin_txt2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A restored instance is dropped and the app restarts from the intro screen
        if (savedInstanceState != null) {
            finish();
            m_app = (ApplicationSetting) getApplicationContext();
            Intent intent = new Intent(this, IntroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Passing null means no saved view or fragment state is restored even when one exists. The
        // layout and init still run in both branches, because finish() only schedules the close.
        super.onCreate(null);

        setContentView(R.layout.activity_recommender);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endSession in onPause, so each period in which the screen is in the
        // foreground opens and closes one session.
        IgawCommon.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IgawCommon.endSession();
    }

    /**
     * Must run after setContentView, since every findViewById here looks up views in the inflated
     * activity_recommender layout.
     */
    private void init() {

        m_app = (ApplicationSetting) getApplicationContext();

        // FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        LinearLayout w_btn_Play = (LinearLayout)findViewById(R.id.recommender_btn_play);

        m_recommender_cnt = (TextView)findViewById(R.id.recommender_cnt);
        m_recommender_heart_cnt = (TextView)findViewById(R.id.recommender_heart_cnt);
        m_recommender_coin_cnt = (TextView)findViewById(R.id.recommender_coin_cnt);

        m_btn_heart = (LinearLayout)findViewById(R.id.recommender_heart_btn);
        m_btn_coin = (LinearLayout)findViewById(R.id.recommender_coin_btn);

        recommender_heart_txt1 = (TextView)findViewById(R.id.recommender_heart_txt1);
        recommender_heart_txt2 = (TextView)findViewById(R.id.recommender_heart_txt2);
        recommender_coin_txt1 = (TextView)findViewById(R.id.recommender_coin_txt1);
        recommender_coin_txt2 = (TextView)findViewById(R.id.recommender_coin_txt2);

        // With a count of 3 the labels read "3", "3/5" and "3/10"; the count is not capped, so 12
        // reads "12/5" and "12/10".
        m_recommender_cnt.setText(String.valueOf(m_app.getMe().Recommend_cnt));
        m_recommender_heart_cnt.setText(String.format("%d/5",m_app.getMe().Recommend_cnt));
        m_recommender_coin_cnt.setText(String.format("%d/10",m_app.getMe().Recommend_cnt));

        // Reached state uses the recommender_btn_heart background, a red count and white captions;
        // not reached uses recommender_btn_coin and grey. For a count of 7 the heart block is
        // styled as reached and the coin block as not reached.
        if(m_app.getMe().Recommend_cnt>=5) {
            m_btn_heart.setBackgroundResource(R.drawable.recommender_btn_heart);
            m_recommender_heart_cnt.setTextColor(Color.parseColor("#ff0000"));
            recommender_heart_txt1.setTextColor(Color.parseColor("#ffffff"));
            recommender_heart_txt2.setTextColor(Color.parseColor("#ffffff"));
        }else{
            m_btn_heart.setBackgroundResource(R.drawable.recommender_btn_coin);
            m_recommender_heart_cnt.setTextColor(Color.parseColor("#4e4e4e"));
            recommender_heart_txt1.setTextColor(Color.parseColor("#4e4e4e"));
            recommender_heart_txt2.setTextColor(Color.parseColor("#4e4e4e"));
        }

        // Same styling rule at 10; the coin button also takes the recommender_btn_heart drawable
        // when reached.
        if(m_app.getMe().Recommend_cnt>=10) {
            m_btn_coin.setBackgroundResource(R.drawable.recommender_btn_heart);
            m_recommender_coin_cnt.setTextColor(Color.parseColor("#ff0000"));
            recommender_coin_txt1.setTextColor(Color.parseColor("#ffffff"));
            recommender_coin_txt2.setTextColor(Color.parseColor("#ffffff"));
        }else{
            m_btn_coin.setBackgroundResource(R.drawable.recommender_btn_coin);
            m_recommender_coin_cnt.setTextColor(Color.parseColor("#4e4e4e"));
            recommender_coin_txt1.setTextColor(Color.parseColor("#4e4e4e"));
            recommender_coin_txt2.setTextColor(Color.parseColor("#4e4e4e"));
        }

        m_btn_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked on the client first: below 5 only the recommender_not_cnt toast is shown
                // and no request is sent.
                if(m_app.getMe().Recommend_cnt >= 5) {
                    m_app.getWeb().setRecommenderHeart(RecommenderActivity.this,m_app.getMe().UserId, new Net.OnResponseListener() {
                        @Override
                        public void onSuccess(Net.ResponseResult p_result) {

                            // The cast assumes this call always answers with a RecommendResult.
                            Net.RecommendResult w_result = (Net.RecommendResult) p_result;

                            // The server's count replaces the local one, which may have dropped
                            // after the claim, and is saved so the new value persists beyond this
                            // screen.
                            m_app.getMe().Recommend_cnt = w_result.reco_cnt;
                            m_app.getMe().save(getApplicationContext());

                            // Repeats init's label and styling logic; a threshold or color change
                            // has to be made here, in init and in the coin handler alike.
                            m_recommender_cnt.setText(String.valueOf(m_app.getMe().Recommend_cnt));
                            m_recommender_heart_cnt.setText(String.format("%d/5",m_app.getMe().Recommend_cnt));
                            m_recommender_coin_cnt.setText(String.format("%d/10",m_app.getMe().Recommend_cnt));

                            if(m_app.getMe().Recommend_cnt>=5) {
                                m_btn_heart.setBackgroundResource(R.drawable.recommender_btn_heart);
                                m_recommender_heart_cnt.setTextColor(Color.parseColor("#ff0000"));
                                recommender_heart_txt1.setTextColor(Color.parseColor("#ffffff"));
                                recommender_heart_txt2.setTextColor(Color.parseColor("#ffffff"));
                            }else{
                                m_btn_heart.setBackgroundResource(R.drawable.recommender_btn_coin);
                                m_recommender_heart_cnt.setTextColor(Color.parseColor("#4e4e4e"));
                                recommender_heart_txt1.setTextColor(Color.parseColor("#4e4e4e"));
                                recommender_heart_txt2.setTextColor(Color.parseColor("#4e4e4e"));
                            }

                            if(m_app.getMe().Recommend_cnt>=10) {
                                m_btn_coin.setBackgroundResource(R.drawable.recommender_btn_heart);
                                m_recommender_coin_cnt.setTextColor(Color.parseColor("#ff0000"));
                                recommender_coin_txt1.setTextColor(Color.parseColor("#ffffff"));
                                recommender_coin_txt2.setTextColor(Color.parseColor("#ffffff"));
                            }else{
                                m_btn_coin.setBackgroundResource(R.drawable.recommender_btn_coin);
                                m_recommender_coin_cnt.setTextColor(Color.parseColor("#4e4e4e"));
                                recommender_coin_txt1.setTextColor(Color.parseColor("#4e4e4e"));
                                recommender_coin_txt2.setTextColor(Color.parseColor("#4e4e4e"));
                            }

                            Toast.makeText(RecommenderActivity.this, RecommenderActivity.this.getString(R.string.recommender_success), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(int p_ErrCode, String p_strErrorMsg) {

                            // The server's error message is used as the name of a string resource
                            // in this package, so server messages must match resource names for a
                            // localized toast to be found.
                            int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", getPackageName());
                            Toast.makeText(RecommenderActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    Toast.makeText(RecommenderActivity.this, RecommenderActivity.this.getString(R.string.recommender_not_cnt), Toast.LENGTH_LONG).show();
                }
            }
        });

        m_btn_coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow as the heart button, but gated at 10 and calling setRecommenderCoin.
                if(m_app.getMe().Recommend_cnt >= 10) {

                    m_app.getWeb().setRecommenderCoin(RecommenderActivity.this,m_app.getMe().UserId, new Net.OnResponseListener() {
                        @Override
                        public void onSuccess(Net.ResponseResult p_result) {

                            Net.RecommendResult w_result = (Net.RecommendResult) p_result;

                            // As with the heart claim, the returned count is authoritative and is
                            // saved before the labels are redrawn.
                            m_app.getMe().Recommend_cnt = w_result.reco_cnt;
                            m_app.getMe().save(getApplicationContext());

                            m_recommender_cnt.setText(String.valueOf(m_app.getMe().Recommend_cnt));
                            m_recommender_heart_cnt.setText(String.format("%d/5",m_app.getMe().Recommend_cnt));
                            m_recommender_coin_cnt.setText(String.format("%d/10",m_app.getMe().Recommend_cnt));

                            if(m_app.getMe().Recommend_cnt>=5) {
                                m_btn_heart.setBackgroundResource(R.drawable.recommender_btn_heart);
                                m_recommender_heart_cnt.setTextColor(Color.parseColor("#ff0000"));
                                recommender_heart_txt1.setTextColor(Color.parseColor("#ffffff"));
                                recommender_heart_txt2.setTextColor(Color.parseColor("#ffffff"));
                            }else{
                                m_btn_heart.setBackgroundResource(R.drawable.recommender_btn_coin);
                                m_recommender_heart_cnt.setTextColor(Color.parseColor("#4e4e4e"));
                                recommender_heart_txt1.setTextColor(Color.parseColor("#4e4e4e"));
                                recommender_heart_txt2.setTextColor(Color.parseColor("#4e4e4e"));
                            }
                            if(m_app.getMe().Recommend_cnt>=10) {
                                m_btn_coin.setBackgroundResource(R.drawable.recommender_btn_heart);
                                m_recommender_coin_cnt.setTextColor(Color.parseColor("#ff0000"));
                                recommender_coin_txt1.setTextColor(Color.parseColor("#ffffff"));
                                recommender_coin_txt2.setTextColor(Color.parseColor("#ffffff"));
                            }else{
                                m_btn_coin.setBackgroundResource(R.drawable.recommender_btn_coin);
                                m_recommender_coin_cnt.setTextColor(Color.parseColor("#4e4e4e"));
                                recommender_coin_txt1.setTextColor(Color.parseColor("#4e4e4e"));
                                recommender_coin_txt2.setTextColor(Color.parseColor("#4e4e4e"));
                            }

                            Toast.makeText(RecommenderActivity.this, RecommenderActivity.this.getString(R.string.recommender_success), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(int p_ErrCode, String p_strErrorMsg) {

                            // Resolved the same way as in the heart handler, by resource name.
                            int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", getPackageName());
                            Toast.makeText(RecommenderActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
                        }
                    });

                }else {
                    Toast.makeText(RecommenderActivity.this, RecommenderActivity.this.getString(R.string.recommender_not_cnt), Toast.LENGTH_LONG).show();
                }

            }
        });

        w_btn_Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No threshold applies here; any user can request a key with their UserId.
                m_app.getWeb().checkRecommenderKey(RecommenderActivity.this,m_app.getMe().UserId, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {

                        // The response arrives as a GetVideoUrl, whose roomUrl field carries the
                        // invite key.
                        Net.GetVideoUrl w_result = (Net.GetVideoUrl) p_result;

                        String w_uKey = w_result.roomUrl;

                        // A key of "0" means none was issued; the tap then ends silently with no
                        // toast and no chooser.
                        if(!"0".equals(w_uKey)) {
                            // The sms_ment text and the link template are joined before
                            // formatting, so the nickname fills the first %s specifier and the key
                            // fills the next one.
                            String w_strMent = String.format(
                                    getString(R.string.sms_ment) + "\n" + "http://share.example/?q=%s",
                                    m_app.getMe().NickName, w_uKey);

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, w_strMent);
                            // The chooser lists every app that handles ACTION_SEND with
                            // text/plain; its title is a fixed literal rather than a string
                            // resource.
                            Intent chooser = Intent.createChooser(intent, "\uACF5\uC720");
                            startActivity(chooser);
                        }
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {

                        // Errors from the key request are shown the same way as reward errors, by
                        // looking up the message as a string resource name.
                        int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", getPackageName());
                        Toast.makeText(RecommenderActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}

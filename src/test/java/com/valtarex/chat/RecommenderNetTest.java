/*
 * Robolectric tests of RecommenderActivity with user 1001 signed in against the server from
 * ServerRule. One test spends recommendations on heart and coin rewards and checks both the
 * server's record and getMe(). It also shows that the threshold check reads the count in getMe(),
 * not the server's. The other test checks that the share button starts a chooser around a text
 * intent.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valtarex.chat.ui.RecommenderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** RecommenderActivity's rewards and share key against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecommenderNetTest
{
    @Rule
    public ServerRule m_server = new ServerRule();

    private final ApplicationSetting m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();

    @Test
    public void heartAndCoinRewardsSpendRecommendations() throws Exception
    {
        // Server and local counts are both set to 15, so the reward steps can be checked on each
        // side.
        m_server.user(1001).recommend_cnt = 15;
        m_app.getMe().Recommend_cnt = 15;
        RecommenderActivity w_activity = Robolectric.setupActivity(RecommenderActivity.class);
        w_activity.findViewById(R.id.recommender_heart_btn).performClick();
        // The heart reward takes 15 down to 10, and the server's heart balance reaches 150.
        waitUntil(() -> m_app.getMe().Recommend_cnt == 10);
        assertEquals(150, m_server.user(1001).heart);
        w_activity.findViewById(R.id.recommender_coin_btn).performClick();
        // The coin reward takes the remaining 10 down to 0, and coins reach 350.
        waitUntil(() -> m_app.getMe().Recommend_cnt == 0);
        assertEquals(350, m_server.user(1001).coin);
        assertEquals("0", ((TextView) w_activity.findViewById(R.id.recommender_cnt)).getText().toString());
        assertEquals(w_activity.getString(R.string.recommender_success), ShadowToast.getTextOfLatestToast());

        // Below the threshold: a toast and no request.
        m_server.user(1001).recommend_cnt = 20;
        w_activity.findViewById(R.id.recommender_heart_btn).performClick();
        assertEquals(w_activity.getString(R.string.recommender_not_cnt), ShadowToast.getTextOfLatestToast());
        // The pause and idle would let a late request land before the server's count is checked.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(20, m_server.user(1001).recommend_cnt);
        assertEquals(0, m_app.getMe().Recommend_cnt);
    }

    @Test
    public void shareKeyOpensAChooser() throws Exception
    {
        RecommenderActivity w_activity = Robolectric.setupActivity(RecommenderActivity.class);
        w_activity.findViewById(R.id.recommender_btn_play).performClick();
        Intent[] w_next = new Intent[1];
        // The chooser is started once the share key arrives, so the test waits for the start.
        waitUntil(() -> (w_next[0] = shadowOf(w_activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, w_next[0].getAction());
        Intent w_share = w_next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The key is checked only by the query that ends the shared text.
        assertTrue(w_share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?q=MINA1001"));
    }
}

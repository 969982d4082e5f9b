package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valtarex.chat.ui.fragment.RaffleDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** RaffleDialogFragment's draws against the stand-in; user 1001 is a woman, so free draws win coins. */
@RunWith(RobolectricTestRunner.class)
public class RaffleNetTest
{
    @Rule
    public ServerRule m_server = new ServerRule();

    private final ApplicationSetting m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();

    private View show(int p_ctn)
    {
        FragmentActivity w_host = Robolectric.setupActivity(FragmentActivity.class);
        RaffleDialogFragment w_dialog = RaffleDialogFragment.newInstance(ctn -> { });
        w_dialog.show(w_host.getSupportFragmentManager(), p_ctn, "Raffle");
        shadowOf(Looper.getMainLooper()).idle();
        return w_dialog.getView();
    }

    @Test
    public void freeAndHeartDrawsChangeTheBalance() throws Exception
    {
        View w_free = show(3);
        w_free.findViewById(R.id.dil_ok_ok).performClick();
        waitUntil(() -> w_free.findViewById(R.id.dil_txt).getVisibility() == View.VISIBLE);
        int w_prize = m_server.user(1001).coin - 300;
        assertNotEquals(0, w_prize);
        assertEquals(300 + w_prize, m_app.getMe().Coin);
        assertEquals(2, m_server.user(1001).raffle);
        assertEquals(m_app.getString(R.string.event_coin) + " : " + w_prize, ((TextView) w_free.findViewById(R.id.dil_txt)).getText().toString());

        View w_paid = show(97);
        w_paid.findViewById(R.id.dil_ok_ok2).performClick();
        waitUntil(() -> w_paid.findViewById(R.id.dil_txt2).getVisibility() == View.VISIBLE);
        int w_won = m_server.user(1001).heart - 110;
        assertEquals(m_app.getString(R.string.main_spn_sort_heart) + " : " + w_won, ((TextView) w_paid.findViewById(R.id.dil_txt2)).getText().toString());
        assertEquals(110 + w_won, m_app.getMe().Heart);
    }

    @Test
    public void noDrawsLeftShowsAToast() throws Exception
    {
        show(0).findViewById(R.id.dil_ok_ok).performClick();
        assertEquals(m_app.getString(R.string.event_raffle_no_point), ShadowToast.getTextOfLatestToast());
        assertEquals(3, m_server.user(1001).raffle);
    }
}

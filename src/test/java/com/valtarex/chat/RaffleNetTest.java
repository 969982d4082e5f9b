/*
 * Robolectric tests of RaffleDialogFragment's draws, with the dialog hosted by a bare
 * FragmentActivity or by ShopEventActivity. The tests click the draw and close buttons, then
 * compare user 1001's record on the server with the values in getMe() and the dialog's labels. The
 * dialog reports the draws left through the callback given to newInstance, which show() stores in
 * m_closed. Holding the server's State monitor delays its answer, which lets a test close the
 * dialog before a draw returns.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valtarex.chat.ui.ShopEventActivity;
import com.valtarex.chat.ui.fragment.RaffleDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** RaffleDialogFragment's draws against the stand-in; user 1001 is a woman, so free draws win coins. */
@RunWith(RobolectricTestRunner.class)
public class RaffleNetTest
{
    /**
     * A new server per test, seeded with user 1001's balances and three free draws.
     */
    @Rule
    public ServerRule m_server = new ServerRule();

    /**
     * The same application object whose getMe() ServerRule filled in, so balance checks here see
     * what the dialog wrote.
     */
    private final ApplicationSetting m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
    /** The draws left that the last close reported. */
    private int m_closed = -1;

    /**
     * p_ctn is the count of free draws the dialog starts with, and the idle creates the dialog's
     * view before it is returned.
     */
    private View show(int p_ctn)
    {
        FragmentActivity w_host = Robolectric.setupActivity(FragmentActivity.class);
        RaffleDialogFragment w_dialog = RaffleDialogFragment.newInstance(ctn -> m_closed = ctn);
        w_dialog.show(w_host.getSupportFragmentManager(), p_ctn, "Raffle");
        shadowOf(Looper.getMainLooper()).idle();
        return w_dialog.getView();
    }

    @Test
    public void freeAndHeartDrawsChangeTheBalance() throws Exception
    {
        // 3 matches the three draws the server holds for user 1001.
        View w_free = show(3);
        w_free.findViewById(R.id.dil_ok_ok).performClick();
        waitUntil(() -> w_free.findViewById(R.id.dil_txt).getVisibility() == View.VISIBLE);
        // The prize is derived from the server's balance: with 350 coins, w_prize is 50, and
        // getMe() must also hold 350.
        int w_prize = m_server.user(1001).coin - 300;
        assertNotEquals(0, w_prize);
        assertEquals(300 + w_prize, m_app.getMe().Coin);
        // The free draw takes the server's count from 3 to 2.
        assertEquals(2, m_server.user(1001).raffle);
        assertEquals(m_app.getString(R.string.event_coin) + " : " + w_prize, ((TextView) w_free.findViewById(R.id.dil_txt)).getText().toString());

        // A second tap while the paid draw is on its way sends nothing.
        View w_paid = show(97);
        w_paid.findViewById(R.id.dil_ok_ok2).performClick();
        w_paid.findViewById(R.id.dil_ok_ok2).performClick();
        waitUntil(() -> w_paid.findViewById(R.id.dil_txt2).getVisibility() == View.VISIBLE);
        // The pause and idle give a second request time to arrive before the history is counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, m_server.user(1001).history.stream().filter(u -> "heart draw".equals(u.what)).count());
        // w_won is the server's heart balance less 110, and the label and getMe() must both agree
        // with that amount.
        int w_won = m_server.user(1001).heart - 110;
        assertEquals(m_app.getString(R.string.main_spn_sort_heart) + " : " + w_won, ((TextView) w_paid.findViewById(R.id.dil_txt2)).getText().toString());
        assertEquals(110 + w_won, m_app.getMe().Heart);
    }

    @Test
    public void aFailedDrawIsGivenBackAndALateAnswerStillCounts() throws Exception
    {
        // The server has no draws left for the three shown: the refusal shows, the draw stays.
        m_server.user(1001).raffle = 0;
        View w_free = show(3);
        w_free.findViewById(R.id.dil_ok_ok).performClick();
        // The server's error 10004 text comes back as a toast.
        waitUntil(() -> m_app.getString(R.string.server_error_10004).equals(ShadowToast.getTextOfLatestToast()));
        m_server.user(1001).raffle = 1;
        // Closed before the answer comes (the stand-in waits while its state is held): the prize
        // is still counted.
        synchronized (m_server.state) {
            // The click and the close both run while the monitor is held, so the dialog closes
            // before any answer arrives.
            w_free.findViewById(R.id.dil_ok_ok).performClick();
            w_free.findViewById(R.id.picch_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The dialog was shown with 3. The refused draw gave its count back and the second draw
        // took one, so the close reports 2.
        assertEquals(2, m_closed);
        // After the block ends the server answers, and the coins in getMe() must rise above 300 to
        // the server's balance.
        waitUntil(() -> m_app.getMe().Coin > 300 && m_app.getMe().Coin == m_server.user(1001).coin);
    }

    @Test
    public void theShopsDialogOutlivesARecreatedActivity() throws Exception
    {
        ActivityController<ShopEventActivity> w_shop = Robolectric.buildActivity(ShopEventActivity.class).setup();
        w_shop.get().findViewById(R.id.event_btn_heart_raffle).performClick();
        // After recreation, the fragment manager must restore the dialog tagged "Ok Dialog" with
        // the heart raffle panel still visible.
        w_shop.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View w_view = ((RaffleDialogFragment) w_shop.get().getSupportFragmentManager().findFragmentByTag("Ok Dialog")).getView();
        assertEquals(View.VISIBLE, w_view.findViewById(R.id.ll_raffle2).getVisibility());
        w_view.findViewById(R.id.picch_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(w_shop.get().getSupportFragmentManager().findFragmentByTag("Ok Dialog"));
    }

    @Test
    public void noDrawsLeftShowsAToast() throws Exception
    {
        // With no draws left the toast shows on the click itself, so no wait is needed, and the
        // server keeps its 3.
        show(0).findViewById(R.id.dil_ok_ok).performClick();
        assertEquals(m_app.getString(R.string.event_raffle_no_point), ShadowToast.getTextOfLatestToast());
        assertEquals(3, m_server.user(1001).raffle);
    }
}

/*
 * Robolectric tests of MainActivity's shop, the refund screen and ShopEventActivity, signed in as
 * user 1001 against the server from ServerRule. startAt clears the server's popups, opens
 * MainActivity and clicks a menu button. The test then checks the toasts, the labels, getMe() and
 * the server's refund records. The event-shop test drives RaffleDialogFragment panels through the
 * shop's buttons.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.ShopEventActivity;
import com.valtarex.chat.ui.fragment.RaffleDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shop, the refund screen and the event shop, signed in as user 1001 (300 coins, 3 free draws). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest
{
    /**
     * A new server per test, so refunds and draws start from the seeded values each time.
     */
    @Rule
    public ServerRule m_server = new ServerRule();

    private final ApplicationSetting m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();

    /**
     * Clearing the popups first stops a popup start from getting between the menu click and the
     * screen the test checks.
     */
    private MainActivity startAt(int p_menuId)
    {
        m_server.state.popups.clear();
        MainActivity w_main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        w_main.findViewById(p_menuId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return w_main;
    }

    private static String text(View p_view)
    {
        return ((TextView) p_view).getText().toString();
    }

    @Test
    public void shopPurchaseIsAnsweredUnpaid()
    {
        // The purchase is answered with the shop_not_paid toast on the click itself, and hearts
        // stay at the seeded 120.
        MainActivity w_main = startAt(R.id.menu_btn_buy);
        w_main.findViewById(R.id.shop_btn_heart_100).performClick();
        assertEquals(m_app.getString(R.string.shop_not_paid), ShadowToast.getTextOfLatestToast());
        assertEquals(120, m_app.getMe().Heart);
    }

    @Test
    public void refundRequestIsRecordedAtTheRefundRate() throws Exception
    {
        MainActivity w_main = startAt(R.id.main_btn_btm_videochat);
        // The refund rate of 70 comes from the server some time after the main screen opens, so
        // the test waits for it before opening the refund screen.
        waitUntil(() -> m_app.getMe().Refund == 70);
        w_main.findViewById(R.id.menu_btn_refund).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(m_app.getString(R.string.paypal_rate, 70), text(w_main.findViewById(R.id.paypal_txt_rate)));
        EditText w_coin = w_main.findViewById(R.id.paypal_et_coin);

        // More coins than the user has: refused, nothing recorded.
        w_coin.setText("301");
        w_main.findViewById(R.id.paypal_btn_refund).performClick();
        waitUntil(() -> m_app.getString(R.string.server_error_10010).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(m_server.state.refunds.isEmpty());

        w_coin.setText("100");
        w_main.findViewById(R.id.paypal_btn_refund).performClick();
        // 300 minus 100 leaves 200 in getMe() and on the server, and the record keeps 100 coins at
        // the rate of 70.
        waitUntil(() -> m_app.getMe().Coin == 200);
        assertEquals(m_app.getString(R.string.paypal_coin, 200), text(w_main.findViewById(R.id.paypal_txt_coin)));
        assertEquals(200, m_server.user(1001).coin);
        assertEquals(1, m_server.state.refunds.size());
        assertEquals(100, m_server.state.refunds.get(0).coin);
        assertEquals(70, m_server.state.refunds.get(0).rate);
    }

    @Test
    public void eventShopRafflesWithTheDrawsLeft() throws Exception
    {
        ShopEventActivity w_shop = Robolectric.buildActivity(ShopEventActivity.class).setup().get();
        View w_left = w_shop.findViewById(R.id.event_txt_raffle);
        // The label shows the server's three draws once the count arrives.
        waitUntil(() -> text(w_left).equals(w_shop.getString(R.string.event_raffle_left, 3)));

        w_shop.findViewById(R.id.event_btn_raffle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shop shows RaffleDialogFragment under the tag "Ok Dialog", with only the free raffle
        // panel visible.
        RaffleDialogFragment w_dialog = (RaffleDialogFragment) w_shop.getSupportFragmentManager().findFragmentByTag("Ok Dialog");
        View w_view = w_dialog.getView();
        assertEquals(View.VISIBLE, w_view.findViewById(R.id.ll_raffle).getVisibility());
        w_view.findViewById(R.id.dil_ok_ok).performClick();
        waitUntil(() -> w_view.findViewById(R.id.dil_txt).getVisibility() == View.VISIBLE);
        assertEquals(2, m_server.user(1001).raffle);
        w_view.findViewById(R.id.picch_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog updates the shop's label from 3 to 2 draws.
        assertEquals(w_shop.getString(R.string.event_raffle_left, 2), text(w_left));

        // The other panels; closing them leaves the count of free draws alone.
        int[][] w_panels = {{R.id.event_btn_heart_raffle, R.id.ll_raffle2}, {R.id.event_btn_product, R.id.ll_product},
                {R.id.event_btn_product2, R.id.ll_product2}};
        for (int[] w_panel : w_panels) {
            w_shop.findViewById(w_panel[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // w_dialog was found once, earlier, so these checks rely on the shop showing that same
            // instance again, each time with only the requested panel and the free raffle panel
            // gone.
            assertEquals(View.VISIBLE, w_dialog.getView().findViewById(w_panel[1]).getVisibility());
            assertEquals(View.GONE, w_dialog.getView().findViewById(R.id.ll_raffle).getVisibility());
            w_dialog.getView().findViewById(R.id.picch_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(w_shop.getString(R.string.event_raffle_left, 2), text(w_left));
    }
}

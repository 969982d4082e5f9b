/*
 * Shows how many free draws the user has, first 0 and then the number the server returns. All
 * buttons share one RaffleDialogFragment, shown with a number and a title. m_bFreeRaffle is set by
 * btnEvent just before showing the dialog and read in onDialogClose, so only the free draw's close
 * updates the shown count. A store purchase only reports its outcome in a toast.
 */
package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.fragment.RaffleDialogFragment;
import com.valtarex.chat.util.Util;

import billing.Billing;

/**
 * The event shop (gift box). MainActivity starts it with FLAG_ACTIVITY_NEW_TASK and no extras.
 * Its buttons open the raffle dialog on the prizes (99), the way to get draws (98), the draw for
 * hearts (97) or the free draw with the draws the server says are left; the gift box is bought
 * through the store's billing.
 */
public class ShopEventActivity extends FragmentActivity implements RaffleDialogFragment.OnRaffleDialogListener,
        Billing.OnPurchaseListener {

    private ApplicationSetting m_app;
    private RaffleDialogFragment m_RaffleDialogFragment;
    private TextView m_txtRaffle;
    /**
     * Starts at 0 and is shown before the server's reply arrives; a failed request leaves it at 0.
     */
    private int m_nRaffle = 0;
    /** The dialog on show is the free draw, whose close reports the draws left. */
    private boolean m_bFreeRaffle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_event);
        m_app = (ApplicationSetting) getApplicationContext();
        m_RaffleDialogFragment = RaffleDialogFragment.newInstance(this);
        // Not cancelable, so back presses and taps outside do not dismiss the dialog.
        m_RaffleDialogFragment.setCancelable(false);
        m_txtRaffle = (TextView) findViewById(R.id.event_txt_raffle);
        m_txtRaffle.setText(getString(R.string.event_raffle_left, m_nRaffle));

        m_app.getWeb().getRaffleCount(this, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // The draw count arrives in the videoIndex field of the result.
                m_nRaffle = ((Net.VideoLogIndex) p_result).videoIndex;
                m_txtRaffle.setText(getString(R.string.event_raffle_left, m_nRaffle));
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(ShopEventActivity.this, p_strErrorMsg);
            }
        });
    }

    public void btnEvent(View v) {
        // Cleared on every button so the free-draw flag from an earlier dialog cannot carry over
        // to the prize, way or heart dialogs.
        m_bFreeRaffle = false;
        switch (v.getId()) {
            case R.id.event_btn_product:
                m_RaffleDialogFragment.show(getSupportFragmentManager(), 99, getString(R.string.event_product));
                break;
            case R.id.event_btn_product2:
                m_RaffleDialogFragment.show(getSupportFragmentManager(), 98, getString(R.string.event_product2));
                break;
            case R.id.event_btn_heart_raffle:
                m_RaffleDialogFragment.show(getSupportFragmentManager(), 97, getString(R.string.event_heart_raffle));
                break;
            case R.id.event_btn_raffle:
                m_bFreeRaffle = true;
                // The free draw receives the current count where the other dialogs receive their
                // fixed numbers.
                m_RaffleDialogFragment.show(getSupportFragmentManager(), m_nRaffle, getString(R.string.event_free_raffle));
                break;
            case R.id.event_btn_buy:
                // The product to buy is read from the button's tag, which must be a String.
                Billing.purchase((String) v.getTag(), this);
                break;
        }
    }

    @Override
    public void onDialogClose(int p_ctn) {
        // For example, with 3 draws shown the free draw may close with 2, and the text then reads
        // 2; closes of the other dialogs leave the count untouched.
        if (m_bFreeRaffle) {
            m_nRaffle = p_ctn;
            m_txtRaffle.setText(getString(R.string.event_raffle_left, m_nRaffle));
        }
    }

    @Override
    public void onPurchase(String p_strProduct, boolean p_bPaid) {
        // Only a toast; the shown draw count is not read again after a purchase.
        Toast.makeText(this, p_bPaid ? R.string.shop_paid : R.string.shop_not_paid, Toast.LENGTH_LONG).show();
    }
}

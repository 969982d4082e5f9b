/*
 * Shows the user's coin balance and refund rate from the cached profile, and sends a refund
 * request for the number of coins typed. On success, the server's new coin count replaces the
 * cached one, is saved and is redrawn, and the input is cleared. On failure a server error is
 * shown. The activity from onAttach serves as the context and as the source of the application
 * object.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.util.Util;

/**
 * The refund screen: the user's coins and refund bonus (getMe().Refund, which MainActivity fetched),
 * and a request to refund some of the coins.
 */
public class PaypalFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    private int m_TabIndex;
    private ApplicationSetting m_app;
    private TextView m_txtCoin;
    private EditText m_etCoin;

    public static PaypalFragment newInstance(int p_TabIndex) {
        PaypalFragment fragment = new PaypalFragment();
        fragment.m_TabIndex = p_TabIndex;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_paypal, container, false);
        // Relies on onAttach having run, which the fragment lifecycle ensures before onCreateView.
        m_app = (ApplicationSetting) m_mainActivity.getApplicationContext();
        m_txtCoin = (TextView) w_view.findViewById(R.id.paypal_txt_coin);
        m_txtCoin.setText(getString(R.string.paypal_coin, m_app.getMe().Coin));
        ((TextView) w_view.findViewById(R.id.paypal_txt_rate)).setText(getString(R.string.paypal_rate, m_app.getMe().Refund));
        m_etCoin = (EditText) w_view.findViewById(R.id.paypal_et_coin);
        w_view.findViewById(R.id.paypal_btn_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends nothing; non-empty text is parsed as an int, so typing 250
                // requests a refund of 250 coins.
                if (m_etCoin.length() > 0)
                    setRefund(Integer.parseInt(m_etCoin.getText().toString()));
            }
        });
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }

    /**
     * Sends the refund for the current user; the balance on screen changes only once the server
     * answers.
     */
    private void setRefund(int p_nCoin) {
        m_app.getWeb().setRefund(m_mainActivity, m_app.getMe().UserId, p_nCoin, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.HeartCoinResult w_result = (Net.HeartCoinResult) p_result;
                // The balance is taken from the server reply rather than subtracting p_nCoin
                // locally. For example, a 250-coin refund from 1000 shows whatever Coin the server
                // returns, not a computed 750.
                m_app.getMe().Coin = w_result.Coin;
                m_app.getMe().save(m_mainActivity);
                m_txtCoin.setText(m_mainActivity.getString(R.string.paypal_coin, w_result.Coin));
                // Clearing the field means the next tap sends nothing until a new amount is typed.
                m_etCoin.setText("");
                Toast.makeText(m_mainActivity, R.string.paypal_request_ok, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        });
    }
}

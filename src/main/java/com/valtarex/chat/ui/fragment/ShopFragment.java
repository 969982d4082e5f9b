/*
 * Lets the user buy heart packages. The signed-in user's heart count is shown once, when the view
 * is made. Three buttons share one click handler that passes the tapped button's tag, as the
 * product, to Billing.purchase with this fragment as the listener. Billing reports back through
 * onPurchase, which shows a paid or not-paid toast.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.ui.MainActivity;

import billing.Billing;

/**
 * The shop: heart packages bought through the store's billing. Each button's tag is its product.
 */
public class ShopFragment extends Fragment implements Billing.OnPurchaseListener {

    private MainActivity m_mainActivity = null;

    public static ShopFragment newInstance() {
        ShopFragment fragment = new ShopFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_shop, container, false);
        ApplicationSetting w_app = (ApplicationSetting) m_mainActivity.getApplicationContext();
        ((TextView) w_view.findViewById(R.id.shop_txt_heart)).setText(getString(R.string.shop_heart, w_app.getMe().Heart));
        // One handler serves all three buttons; the product comes from the view's tag, so a
        // further package needs only a button with its tag and this listener.
        View.OnClickListener w_buy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Billing.purchase((String) v.getTag(), ShopFragment.this);
            }
        };
        w_view.findViewById(R.id.shop_btn_heart_30).setOnClickListener(w_buy);
        w_view.findViewById(R.id.shop_btn_heart_100).setOnClickListener(w_buy);
        w_view.findViewById(R.id.shop_btn_heart_300).setOnClickListener(w_buy);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onPurchase(String p_strProduct, boolean p_bPaid) {
        // The product name is not used; only whether it was paid picks the message.
        Toast.makeText(m_mainActivity, p_bPaid ? R.string.shop_paid : R.string.shop_not_paid, Toast.LENGTH_LONG).show();
    }
}

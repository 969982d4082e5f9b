/*
 * Shows an estimated refund for a coin amount and a bonus percentage, with a toggle image whose
 * state is reported when the dialog closes. show() stores the two inputs, and init() formats them
 * and computes the amount. The amount is coins × 10.8, scaled by (100 + percent) / 100, then
 * reduced by a fixed factor when it exceeds 33000.
 */
package com.valtarex.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarex.chat.R;

public class RefundDialogFragment extends DialogFragment {

    String TAG = "RefundDialogFragment";
    private OnDialogRefundListener m_OnDialogRefundListener = null;
    private double m_pro = 0;
    private int m_coin =0;
    /**
     * State of the toggle image; it starts unchecked and is handed to onClose.
     */
    private boolean check = false;
    ImageView m_refund_today;

    public static RefundDialogFragment newInstance(OnDialogRefundListener p_OnDialogRefundListener)
    {

        RefundDialogFragment fragment = new RefundDialogFragment();
        fragment.m_OnDialogRefundListener = p_OnDialogRefundListener;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View w_view = inflater.inflate(R.layout.dialog_refund, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        init(w_view);
        return w_view;
    }


    private void init(View p_view)
    {
        ImageView w_close;

        w_close = p_view.findViewById(R.id.refund_close);
        TextView w_refund_pro = p_view.findViewById(R.id.dialog_refund_pro);
        TextView w_refund_coin = p_view.findViewById(R.id.dialog_refund_coin);
        TextView w_refund_money = p_view.findViewById(R.id.dialog_refund_money);
        m_refund_today = p_view.findViewById(R.id.dialog_refund_today);

        // The cast truncates, so 12.7 is shown as 12%.
        w_refund_pro.setText((int)m_pro+"%");
        w_refund_coin.setText(String.format("%,d",m_coin));
        // For example, 5000 coins at 10% give 54000, then 59400. That is above 33000, so it
        // becomes 57439.8 and is shown rounded as 57,440. By contrast, 1000 coins at 0% give 10800
        // and get no reduction.
        double refund_money = m_coin * 10.8;

        refund_money = refund_money *((m_pro+100)/100);
        if(refund_money > 33000)
            refund_money = refund_money *0.9670000000000001;
        w_refund_money.setText(String.format("%,d원",(int)Math.round(refund_money)));

        w_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the toggle state; the dialog closes either way.
                m_OnDialogRefundListener.onClose(check);
                dismiss();
            }
        });

        m_refund_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips check and swaps the image to match it.
                if(check) {
                    check = false;
                    m_refund_today.setImageResource(R.drawable.refund_check);
                } else {
                    check = true;
                    m_refund_today.setImageResource(R.drawable.refund_check_on);
                }

            }
        });



    }

    public void show(FragmentManager p_fm, double pro, int coin)
    {
        // show() only commits the fragment transaction, so onCreateView runs later and still sees
        // the coin and percent values assigned below.
        show(p_fm, "User Profile Info");
        m_coin = coin;
        m_pro = pro;

    }

    public interface OnDialogRefundListener {
        void onClose(boolean isChecked);
    }

}

/*
 * Shows a raffle dialog whose visible panel is chosen by one integer, m_ctn, which also serves as
 * the remaining draw count. show() stores that integer and a title, init() builds the view from
 * them, and onSaveInstanceState/onCreate carry both across an activity recreation. Two buttons ask
 * the app's web client for a draw result: btnOk spends one from the count, and btnOk2 needs ten
 * hearts. Each result is added to the user's coins or hearts and saved. When the dialog closes,
 * the count left is reported to the listener.
 */
package com.valtarex.chat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.util.Util;

public class RaffleDialogFragment extends DialogFragment {
    /**
     * Receives the count left in m_ctn when the close icon is pressed. After a recreation, the
     * activity must implement it, because onAttach casts the context to this type.
     */
    public interface OnRaffleDialogListener {
        void onDialogClose(int ctn);
    }

    private OnRaffleDialogListener m_OnRaffleDialogListener;
    /**
     * Click gate for both raffle buttons. Each clears it before sending a request; the response
     * or closing the dialog sets it back.
     */
    boolean btnck = true;


    private ImageView btnClose;
    /**
     * The values 97, 98 and 99 each pick a panel in init(). Any other value shows the default
     * panel and is the count that btnOk spends.
     */
    private int m_ctn;
    private TextView txtTitle;
    private TextView txtText, txtText2;
    private ImageView imgImg, imgImg2;
    private LinearLayout btnOk, btnOk2;
    private TextView txtok, txtok2;
    private LinearLayout m_raffle, m_raffle2;
    private LinearLayout m_product, m_product2;
    private LinearLayout m_pro_m, m_pro_f, m_tab_m, m_tab_f;
    /**
     * Title text; it stays empty until show() or restored state sets it.
     */
    private String m_txtText = "";
    private ApplicationSetting m_app;


    public static RaffleDialogFragment newInstance(OnRaffleDialogListener p_Listener)
    {
        RaffleDialogFragment fragment = new RaffleDialogFragment();
        // The listener is held only in this field, not in the arguments bundle, so a recreated
        // fragment gets it through onAttach.
        fragment.m_OnRaffleDialogListener = p_Listener;

        return fragment;
    }

    @Override
    public void onAttach(Context p_context)
    {
        super.onAttach(p_context);
        // A dialog restored with a recreated activity reports to that activity.
        if (m_OnRaffleDialogListener == null)
            m_OnRaffleDialogListener = (OnRaffleDialogListener) p_context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The panel and title outlive a recreation of the activity.
        if (savedInstanceState != null) {
            m_ctn = savedInstanceState.getInt("ctn");
            m_txtText = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("ctn", m_ctn);
        outState.putString("title", m_txtText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View w_view = inflater.inflate(R.layout.dialog_raffle, container, false);
        // The no-title feature must be requested before the dialog gets its content view, which
        // DialogFragment sets after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The cast requires the application class to be ApplicationSetting; it supplies the user
        // record, the web client and resources used below.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();

        init(w_view);
        return w_view;
    }


    private void init(View p_view)
    {
        txtTitle = p_view.findViewById(R.id.dil_ok_title);
        txtText = p_view.findViewById(R.id.dil_txt);
        imgImg = p_view.findViewById(R.id.dil_img);
        txtok = p_view.findViewById(R.id.dil_ok_text);
        btnOk = p_view.findViewById(R.id.dil_ok_ok);

        txtText2 = p_view.findViewById(R.id.dil_txt2);
        imgImg2 = p_view.findViewById(R.id.dil_img2);
        txtok2 = p_view.findViewById(R.id.dil_ok_text2);
        btnOk2 = p_view.findViewById(R.id.dil_ok_ok2);

        btnClose = p_view.findViewById(R.id.picch_close);
        m_raffle = p_view.findViewById(R.id.ll_raffle);
        m_raffle2 = p_view.findViewById(R.id.ll_raffle2);
        m_product = p_view.findViewById(R.id.ll_product);
        m_product2 = p_view.findViewById(R.id.ll_product2);
        m_pro_m = p_view.findViewById(R.id.ll_pro_m);
        m_pro_f = p_view.findViewById(R.id.ll_pro_f);
        m_tab_m = p_view.findViewById(R.id.ll_tab_m);
        m_tab_f = p_view.findViewById(R.id.ll_tab_f);

        txtTitle.setText(m_txtText);
        // Exactly one of the four panels is left visible. For example, m_ctn 98 shows only
        // ll_product2, while m_ctn 5 falls to the last branch and shows ll_raffle.
        if(m_ctn == 99) {
            m_raffle.setVisibility(View.GONE);
            m_product.setVisibility(View.VISIBLE);
            m_product2.setVisibility(View.GONE);
            m_raffle2.setVisibility(View.GONE);

            // The opening tab follows the user's Sex. A value of 1 opens the _f list and
            // highlights its tab; any other value opens the _m list. The two tab listeners below
            // switch between these same two states.
            if(m_app.getMe().Sex ==1){
                m_pro_f.setVisibility(View.VISIBLE);
                m_pro_m.setVisibility(View.GONE);
                m_tab_m.setBackgroundColor(getResources().getColor(R.color.dialog_bottom_line));
                m_tab_f.setBackgroundColor(getResources().getColor(R.color.main_text_title));
            }else{
                m_pro_f.setVisibility(View.GONE);
                m_pro_m.setVisibility(View.VISIBLE);
                m_tab_m.setBackgroundColor(getResources().getColor(R.color.main_text_title));
                m_tab_f.setBackgroundColor(getResources().getColor(R.color.dialog_bottom_line));
            }
        }else if(m_ctn == 98) {
            m_raffle.setVisibility(View.GONE);
            m_product.setVisibility(View.GONE);
            m_product2.setVisibility(View.VISIBLE);
            m_raffle2.setVisibility(View.GONE);
        }else if(m_ctn == 97) {
            m_raffle.setVisibility(View.GONE);
            m_product.setVisibility(View.GONE);
            m_product2.setVisibility(View.GONE);
            m_raffle2.setVisibility(View.VISIBLE);
        }else{
            m_raffle.setVisibility(View.VISIBLE);
            m_product.setVisibility(View.GONE);
            m_product2.setVisibility(View.GONE);
            m_raffle2.setVisibility(View.GONE);
        }

        m_tab_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_pro_f.setVisibility(View.GONE);
                m_pro_m.setVisibility(View.VISIBLE);
                m_tab_m.setBackgroundColor(getResources().getColor(R.color.main_text_title));
                m_tab_f.setBackgroundColor(getResources().getColor(R.color.dialog_bottom_line));
            }
        });

        m_tab_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_pro_f.setVisibility(View.VISIBLE);
                m_pro_m.setVisibility(View.GONE);
                m_tab_m.setBackgroundColor(getResources().getColor(R.color.dialog_bottom_line));
                m_tab_f.setBackgroundColor(getResources().getColor(R.color.main_text_title));
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnck) {
                    Log.d("URL",""+m_ctn);
                    btnck = false;
                    // With no draws left (m_ctn <= 0), a toast is shown instead of a request, and
                    // btnck stays false from here on. The count drops before the request is sent,
                    // and the lower value is what close reports; a failed request gives it back.
                    if (m_ctn > 0) {
                        m_ctn = m_ctn -1 ;
                        // This button passes 0 as the fourth argument, where btnOk2 passes 1.
                        m_app.getWeb().getRaffleResult(getActivity(), m_app.getMe().UserId, m_app.getMe().Sex, 0, new Net.OnResponseListener() {
                            @Override
                            public void onSuccess(Net.ResponseResult p_result) {
                                btnck = true;
                                // The amount won arrives in the videoIndex field of the response,
                                // which is cast to VideoLogIndex.
                                Net.VideoLogIndex w_result = (Net.VideoLogIndex) p_result;
                                txtok.setText(m_app.getString(R.string.event_raffle_replay));
                                txtText.setVisibility(View.VISIBLE);
                                // Sex 1 is credited in coins and any other value in hearts. For
                                // example, Coin 100 and videoIndex 30 give 130; save() then stores
                                // the changed user record.
                                if(m_app.getMe().Sex ==1) {
                                    imgImg.setImageResource(R.drawable.event_coin);
                                    txtText.setText(m_app.getString(R.string.event_coin)+" : "+w_result.videoIndex);
                                    m_app.getMe().Coin = m_app.getMe().Coin + w_result.videoIndex ;
                                }else{
                                    imgImg.setImageResource(R.drawable.event_heart);
                                    txtText.setText(m_app.getString(R.string.main_spn_sort_heart)+" : "+w_result.videoIndex);
                                    m_app.getMe().Heart = m_app.getMe().Heart +w_result.videoIndex;
                                }
                                m_app.getMe().save(m_app);
                            }

                            @Override
                            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                                m_ctn = m_ctn + 1;
                                btnck = true;
                                Util.showServerError(m_app, p_strErrorMsg);
                            }
                        });
                    } else {
                        Toast.makeText(getContext(),getResources().getString(R.string.event_raffle_no_point), Toast.LENGTH_LONG).show();
                    }

                }

            }
        });

        btnOk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnck) {
                    // Ten hearts are checked locally before sending. On success the reward is
                    // applied as Heart - 10 + videoIndex, so 25 hearts and a reward of 4 leave 19.
                    if( m_app.getMe().Heart >= 10) {
                        btnck = false;
                        m_app.getWeb().getRaffleResult(getActivity(), m_app.getMe().UserId, m_app.getMe().Sex, 1, new Net.OnResponseListener() {
                            @Override
                            public void onSuccess(Net.ResponseResult p_result) {
                                btnck = true;
                                Net.VideoLogIndex w_result = (Net.VideoLogIndex) p_result;
                                txtok2.setText(m_app.getString(R.string.event_raffle_replay));
                                imgImg2.setImageResource(R.drawable.event_heart);
                                txtText2.setVisibility(View.VISIBLE);
                                txtText2.setText(m_app.getString(R.string.main_spn_sort_heart) + " : " + w_result.videoIndex);
                                m_app.getMe().Heart = m_app.getMe().Heart - 10 + w_result.videoIndex;
                                m_app.getMe().save(m_app);
                            }

                            @Override
                            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                                // Nothing was deducted before the request, so a failure only
                                // reopens the gate.
                                btnck = true;
                                Util.showServerError(m_app, p_strErrorMsg);
                            }
                        });
                    }else {
                        Toast.makeText(getContext(), getResources().getString(R.string.video_no_heart), Toast.LENGTH_LONG).show();
                    }

                }else {
                    // While a request is still pending (btnck false), another press shows the
                    // no-point toast instead of sending again.
                    Toast.makeText(getContext(), getResources().getString(R.string.event_raffle_no_point), Toast.LENGTH_LONG).show();
                }

            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the count after any draws, so the caller can update its own
                // copy.
                m_OnRaffleDialogListener.onDialogClose(m_ctn);
                btnck = true;
                dismiss();
            }
        });

    }

    public void show(FragmentManager p_fm, int p_data, String p_title)
    {
        // Both values must be set before show(), so that init() and onSaveInstanceState see them.
        m_ctn = p_data;
        m_txtText = p_title;
        show(p_fm, "Ok Dialog");

    }

}

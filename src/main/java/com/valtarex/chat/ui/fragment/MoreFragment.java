/*
 * Gives two buttons, each of which starts its own activity with the host MainActivity as the
 * context: RecommenderActivity and ShopEventActivity. Nothing is fetched or kept here.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtarex.chat.R;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.RecommenderActivity;
import com.valtarex.chat.ui.ShopEventActivity;

/**
 * The "more" screen: the way to the recommender screen and the event shop.
 */
public class MoreFragment extends Fragment {

    /**
     * Set by onAttach and used as the context of both intents.
     */
    private MainActivity m_mainActivity = null;

    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_more, container, false);
        w_view.findViewById(R.id.more_btn_recommender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent with no extras; pressing back in the new activity returns to
                // this screen.
                startActivity(new Intent(m_mainActivity, RecommenderActivity.class));
            }
        });
        w_view.findViewById(R.id.more_btn_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also an explicit intent with no extras, so the event shop opens in its default
                // state.
                startActivity(new Intent(m_mainActivity, ShopEventActivity.class));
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
}

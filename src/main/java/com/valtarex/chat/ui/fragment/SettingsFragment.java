/*
 * Shows the video state and lets the user pick how the ranking is laid out. onCreateView shows the
 * current video state at once and registers this fragment with the host MainActivity, which calls
 * onSettingsVideo on changes until onDestroyView unregisters it. Each change of the radio group
 * writes the layout choice straight to the "UserInfo" preferences.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.xmpp.SettingsListener;

/**
 * The settings: the video state, which MainActivity reports through onSettingsVideo while this
 * screen is shown, and the ranking's grid or list style ("ListSelect": 1 grid, else list).
 */
public class SettingsFragment extends Fragment implements SettingsListener {

    private MainActivity m_mainActivity = null;
    private TextView m_txtVideo;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_settings, container, false);
        m_txtVideo = (TextView) w_view.findViewById(R.id.settings_txt_video);
        // Called directly once so the label is right before any change is reported; m_txtVideo
        // must be set first, as onSettingsVideo writes to it.
        onSettingsVideo();
        m_mainActivity.setSettingsListener(this);

        final SharedPreferences w_sp = m_mainActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        RadioGroup w_rgList = (RadioGroup) w_view.findViewById(R.id.settings_rg_list);
        // A missing key reads as 0, so the list style is checked by default.
        w_rgList.check(w_sp.getInt("ListSelect", 0) == 1 ? R.id.settings_rb_grid : R.id.settings_rb_list);
        // The listener is attached after check(), so checking the stored choice does not write the
        // preference again.
        w_rgList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup p_group, int p_checkedId) {
                SharedPreferences.Editor w_editor = w_sp.edit();
                w_editor.putInt("ListSelect", p_checkedId == R.id.settings_rb_grid ? 1 : 0);
                // commit writes synchronously, so the next read of ListSelect sees the new value.
                w_editor.commit();
            }
        });
        return w_view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, so onSettingsVideo is not called once m_txtVideo
        // belongs to a destroyed view.
        m_mainActivity.setSettingsListener(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onSettingsVideo() {
        ApplicationSetting w_app = (ApplicationSetting) m_mainActivity.getApplicationContext();
        // A VideoState of 1 shows the on text; any other value shows off.
        m_txtVideo.setText(w_app.getMe().VideoState == 1 ? R.string.settings_video_on : R.string.settings_video_off);
    }
}

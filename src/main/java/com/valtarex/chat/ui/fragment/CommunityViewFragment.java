/*
 * Builds a read-only page for the one CommunityInfo given to newInstance: author face and name,
 * category label, title, formatted time, content and an optional picture. Both pictures load
 * through the application's image loader. The post is held in a plain field, so the fragment has
 * to be created through newInstance. Tapping the author row passes the post's UserInfo to
 * MainActivity.FragProfile.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.adapter.ProfileAdapter;
import com.valtarex.chat.data.CommunityInfo;
import com.valtarex.chat.ui.MainActivity;

/**
 * One community post: author, category, title, time, image and content. A tap on the author opens
 * the author's profile.
 */
public class CommunityViewFragment extends Fragment {

    private MainActivity m_mainActivity = null;
    private CommunityInfo m_CommunityInfo;

    public static CommunityViewFragment newInstance(CommunityInfo p_CommunityInfo) {
        CommunityViewFragment fragment = new CommunityViewFragment();
        fragment.m_CommunityInfo = p_CommunityInfo;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_community_view, container, false);
        // onAttach runs before onCreateView, so m_mainActivity is set here.
        ApplicationSetting w_app = (ApplicationSetting) m_mainActivity.getApplicationContext();

        // The category label is a string resource looked up by name with a two-digit code, so
        // Category 7 looks up "category_07". The time is formatted by
        // ProfileAdapter.timeStamp2Date as yyyy-MM-dd HH:mm.
        NetworkImageView w_imgUser = (NetworkImageView) w_view.findViewById(R.id.community_view_img_user);
        // Sex 1 gets the f face and any other value gets the m face, shown until the author's
        // picture has loaded.
        w_imgUser.setDefaultImageResId(m_CommunityInfo.UserInfo.Sex == 1 ? R.drawable.user_face_f : R.drawable.user_face_m);
        w_imgUser.setImageUrl(m_CommunityInfo.UserInfo.ImageUrl, w_app.getImageLoader());
        ((TextView) w_view.findViewById(R.id.community_view_txt_nickname)).setText(m_CommunityInfo.UserInfo.NickName);
        ((TextView) w_view.findViewById(R.id.community_view_txt_category)).setText(getResources().getIdentifier(
                String.format("category_%02d", m_CommunityInfo.Category), "string", m_mainActivity.getPackageName()));
        ((TextView) w_view.findViewById(R.id.community_view_txt_title)).setText(m_CommunityInfo.Title);
        ((TextView) w_view.findViewById(R.id.community_view_txt_time)).setText(ProfileAdapter.timeStamp2Date("" + m_CommunityInfo.Time, "yyyy-MM-dd HH:mm"));
        ((TextView) w_view.findViewById(R.id.community_view_txt_content)).setText(m_CommunityInfo.Content);
        NetworkImageView w_img = (NetworkImageView) w_view.findViewById(R.id.community_view_img);
        // ImageUrl must not be null here. An empty URL hides the picture view entirely, so no
        // blank space is left in the layout.
        if (m_CommunityInfo.ImageUrl.isEmpty())
            w_img.setVisibility(View.GONE);
        else
            w_img.setImageUrl(m_CommunityInfo.ImageUrl, w_app.getImageLoader());

        w_view.findViewById(R.id.community_view_ll_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mainActivity.FragProfile(m_CommunityInfo.UserInfo, true);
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

/*
 * Shows one post passed in through newInstance and lets the reader act on it. onCreateView fills
 * every view from the WritingInfo once, then wires two taps. The author row fetches the full user
 * through the app's web client and asks the host MainActivity to open that profile. The recommend
 * button sends a recommendation and, on success, raises both the shared WritingInfo's count and
 * the number shown. Both failure paths show the server's error through the host activity, which
 * onAttach stores before any view exists.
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
import com.squareup.picasso.Picasso;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.WritingInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Reads one post: its author, category, title, content, image, time and counts. It can be
 * recommended, and a tap on the author opens the author's profile.
 */
public class ProfileReadFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so the tap handlers and their callbacks can
     * reach the host through it.
     */
    private MainActivity m_mainActivity = null;
    private ApplicationSetting m_app;
    /**
     * The post shown; set by newInstance, and afterwards changed only by a successful
     * recommendation, which increments its Recommends.
     */
    private WritingInfo m_WritingInfo;

    public static ProfileReadFragment newInstance(WritingInfo p_WritingInfo) {
        ProfileReadFragment fragment = new ProfileReadFragment();
        fragment.m_WritingInfo = p_WritingInfo;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_profile_read, container, false);
        // The application object supplies the web client, the image loader and the signed-in user
        // used below.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();

        CircleImageView w_imgFace = (CircleImageView) w_view.findViewById(R.id.read_img_face);
        // Without an author picture (null or only spaces), a default face is chosen by sex: 1
        // gives the female drawable, any other value the male one.
        if (m_WritingInfo.UserImage != null && !m_WritingInfo.UserImage.trim().isEmpty())
            Picasso.with(getActivity()).load(m_WritingInfo.UserImage).noFade().into(w_imgFace);
        else
            w_imgFace.setImageResource(m_WritingInfo.Sex == 1 ? R.drawable.user_face_f : R.drawable.user_face_m);
        ((TextView) w_view.findViewById(R.id.read_txt_nickname)).setText(m_WritingInfo.NickName);
        ((TextView) w_view.findViewById(R.id.read_txt_category)).setText("[" + getResources().getStringArray(R.array.photo_categories)[m_WritingInfo.Category] + "]");
        ((TextView) w_view.findViewById(R.id.read_txt_title)).setText(m_WritingInfo.Title);
        ((TextView) w_view.findViewById(R.id.read_txt_content)).setText(m_WritingInfo.Content);
        ((TextView) w_view.findViewById(R.id.read_txt_time)).setText(Util.getTimeExpression(getActivity(), m_WritingInfo.Time * 1000L));
        ((TextView) w_view.findViewById(R.id.read_txt_comment)).setText(Integer.toString(m_WritingInfo.Comments));
        // Final so that the recommend callback can update the count it shows.
        final TextView w_txtRecommend = (TextView) w_view.findViewById(R.id.read_txt_recom);
        w_txtRecommend.setText(Integer.toString(m_WritingInfo.Recommends));

        NetworkImageView w_imgPhoto = (NetworkImageView) w_view.findViewById(R.id.read_img_photo);
        // A post without an image URL, null or only spaces, hides the photo view so that it takes
        // no space; otherwise Volley's NetworkImageView loads it through the shared loader.
        if (m_WritingInfo.ImageUrl == null || m_WritingInfo.ImageUrl.trim().isEmpty())
            w_imgPhoto.setVisibility(View.GONE);
        else
            w_imgPhoto.setImageUrl(m_WritingInfo.ImageUrl, m_app.getImageLoader());

        w_view.findViewById(R.id.read_ll_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post carries only part of its author; the profile needs the whole user.
                m_app.getWeb().getUserInfo(getActivity(), m_WritingInfo.UserId, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        // The result is cast to Net.GetUserInfo, the answer type of getUserInfo,
                        // and its whole user goes to the host's profile screen.
                        m_mainActivity.FragProfile(((Net.GetUserInfo) p_result).userInfo, true);
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        Util.showServerError(m_mainActivity, p_strErrorMsg);
                    }
                });
            }
        });

        // Only other users' posts can be recommended.
        View w_btnRecommend = w_view.findViewById(R.id.read_btn_recommend);
        // Compares the post's author id with the signed-in user's id, so the button stays gone
        // when, for example, user 7 reads a post by user 7.
        w_btnRecommend.setVisibility(m_WritingInfo.UserId == m_app.getMe().UserId ? View.GONE : View.VISIBLE);
        w_btnRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the signed-in user's id together with the post's number No.
                m_app.getWeb().recommendPhoto(getActivity(), m_app.getMe().UserId, m_WritingInfo.No, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        // The count goes up by one locally instead of being reloaded, e.g. 4
                        // becomes 5; because the same WritingInfo object is changed, the caller
                        // that passed it in holds the new value too.
                        m_WritingInfo.Recommends++;
                        w_txtRecommend.setText(Integer.toString(m_WritingInfo.Recommends));
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        Util.showServerError(m_mainActivity, p_strErrorMsg);
                    }
                });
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

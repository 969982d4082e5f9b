package com.valtarex.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.util.Util;
import com.valtarex.chat.adapter.PhotodetailComAdapter;
import com.valtarex.chat.data.PhotodetailComInfo;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.fragment.MsgHeartDialogFragment;

import java.util.ArrayList;

/**
 * One photo post with its comments, paged from the server. PhotoHolders starts it with the post's
 * values as CharSequence extras ("photoid", "content", "time", "userid", "usernickname",
 * "usersex", "userage", "userimage", "userflag", "category", "title", "hits") and two String extras
 * ("recomcnt", "image").
 */
public class PhotoDetailViewActivity extends FragmentActivity implements PhotodetailComAdapter.OnPhotoDetailComListener,
        MsgHeartDialogFragment.OnDialogMsgHeartListener {

    private ApplicationSetting m_app;
    private PhotodetailComInfo m_WritingInfo = new PhotodetailComInfo();
    private ArrayList<PhotodetailComInfo> m_arrCommentInfo = new ArrayList<PhotodetailComInfo>();
    private PhotodetailComAdapter m_Adapter;
    private MsgHeartDialogFragment m_MsgHeartDialogFragment;
    // One page request at a time; an empty page ends the list.
    private boolean m_bLoading = false;
    private boolean m_bEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail_view);
        m_app = (ApplicationSetting) getApplicationContext();

        m_WritingInfo.No = Integer.parseInt(extra("photoid"));
        m_WritingInfo.UserId = Integer.parseInt(extra("userid"));
        m_WritingInfo.Content = extra("content");
        m_WritingInfo.Time = extra("time");
        m_WritingInfo.Recomcnt = Integer.parseInt(extra("recomcnt"));
        m_WritingInfo.ImageUrl = extra("image");
        m_WritingInfo.UserNickName = extra("usernickname");
        m_WritingInfo.UserSex = Integer.parseInt(extra("usersex"));
        m_WritingInfo.Userage = Integer.parseInt(extra("userage"));
        m_WritingInfo.UserImageUrl = extra("userimage");
        // The adapter reads a video state digit and the motto after the flag code; the extras carry
        // neither, so the profile is read from the server when it is opened.
        m_WritingInfo.Userflag = extra("userflag") + "1";
        m_WritingInfo.Category = "[" + getResources().getStringArray(R.array.photo_categories)[Integer.parseInt(extra("category"))] + "]";
        m_WritingInfo.Title = extra("title");
        m_WritingInfo.Hits = extra("hits");

        m_Adapter = new PhotodetailComAdapter(this, m_WritingInfo, m_arrCommentInfo, this);
        ((ListView) findViewById(R.id.photodetail_list)).setAdapter(m_Adapter);
        m_MsgHeartDialogFragment = MsgHeartDialogFragment.newInstance(this);
        loadComments();
    }

    private String extra(String p_name) {
        return String.valueOf(getIntent().getCharSequenceExtra(p_name));
    }


    /** Asks for the page after the comments already listed. */
    private void loadComments() {
        m_bLoading = true;
        final int w_nOffset = m_arrCommentInfo.size();
        m_app.getWeb().getPhotoCommentList(this, m_WritingInfo.No, w_nOffset, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // A page asked for before the list was read again does not continue it.
                if (w_nOffset != m_arrCommentInfo.size())
                    return;
                Net.CommentList w_result = (Net.CommentList) p_result;
                m_bEnd = w_result.Comments.isEmpty();
                m_arrCommentInfo.addAll(w_result.Comments);
                m_Adapter.notifyDataSetChanged();
                m_bLoading = false;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                m_bLoading = false;
                Util.showServerError(PhotoDetailViewActivity.this, p_strErrorMsg);
            }
        });
    }

    @Override
    public void onPhotoDetailComImage_Click(String ImageUrl) {
        // ImageViewActivity takes the URL without its "http://".
        Intent intent = new Intent(this, ImageViewActivity.class);
        intent.putExtra("ImageURL", ImageUrl.substring(7));
        startActivity(intent);
    }

    @Override
    public void onPhotoDetailComAdd() {
        if (!m_bLoading && !m_bEnd)
            loadComments();
    }

    @Override
    public void onPhotoDetailComDelComment_Click(final int p_CommentNo, int p_UserId) {
        m_app.getWeb().deleteComment(this, m_app.getMe().UserId, p_CommentNo, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                for (PhotodetailComInfo w_info : m_arrCommentInfo) {
                    if (w_info.No == p_CommentNo) {
                        m_arrCommentInfo.remove(w_info);
                        break;
                    }
                }
                m_Adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(PhotoDetailViewActivity.this, p_strErrorMsg);
            }
        });
    }

    @Override
    public void onPhotoDetailComMoveProfile_Click(UserInfo p_UserInfo) {
        // The profile opens in MainActivity from the go_profile extras, all Strings, of the user
        // as the server has it.
        m_app.getWeb().getUserInfo(this, p_UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                UserInfo w_user = ((Net.GetUserInfo) p_result).userInfo;
                Intent intent = new Intent(PhotoDetailViewActivity.this, MainActivity.class);
                intent.putExtra("go_profile", MainActivity.PROFILE_NICKNAME);
                intent.putExtra("userid", String.valueOf(w_user.UserId));
                intent.putExtra("imageurl", w_user.ImageUrl);
                intent.putExtra("flagcode", w_user.FlagCode);
                intent.putExtra("nickname", w_user.NickName);
                intent.putExtra("sex", String.valueOf(w_user.Sex));
                intent.putExtra("age", String.valueOf(w_user.Age));
                intent.putExtra("viplevel", String.valueOf(w_user.VipLevel));
                intent.putExtra("videostate", String.valueOf(w_user.VideoState));
                intent.putExtra("motto", w_user.Motto);
                startActivity(intent);
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(PhotoDetailViewActivity.this, p_strErrorMsg);
            }
        });
    }

    @Override
    public void onPhotoDetailComRecommend_Click(int p_WritingNo) {
        // The adapter sends the recommendation itself and counts it on success.
    }

    @Override
    public void onCommunityViewGift(UserInfo p_UserInfo) {
        m_MsgHeartDialogFragment.show(getSupportFragmentManager());
    }

    @Override
    public void onDialogHeart(int p_Heart) {
        // The server moves the hearts to the post's writer and adds a gift comment, so the
        // comments are read again.
        m_app.getWeb().giftPhoto(this, m_app.getMe().UserId, m_WritingInfo.No, p_Heart, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                m_app.getMe().Heart = ((Net.UserHeartResult) p_result).UserHeart;
                m_arrCommentInfo.clear();
                m_bEnd = false;
                loadComments();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(PhotoDetailViewActivity.this, p_strErrorMsg);
            }
        });
    }
}

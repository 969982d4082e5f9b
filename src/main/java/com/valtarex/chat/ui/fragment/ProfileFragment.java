/*
 * Shows one user's profile header and posts through a ProfileAdapter and handles each action the
 * adapter reports. Posts are paged: loadPosts asks for the page starting at the current list size
 * and appends it, and onProfileAdd asks for more only while no request is running and no empty
 * page has arrived. A newly written post clears the list and restarts from offset 0. Recommend,
 * delete, block, friend and like each send one server request and, on success, update the local
 * list or database and redraw. Friend adds and video calls are gated by hearts; the yes/no dialog
 * either opens the shop or pays the message charge.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.util.Util;
import com.valtarex.chat.adapter.ProfileAdapter;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.data.WritingInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.PhotoWritingActivity;
import com.valtarex.chat.ui.VideoAiConnectActivity;
import com.valtarex.chat.ui.VideoConnectActivity;
import com.valtarex.chat.ui.VideoTollFreeActivity;

import java.util.ArrayList;

/**
 * A user's profile: the header and the user's posts, paged from the server, in a ProfileAdapter.
 * A new post is written with request code 1001, whose result MainActivity forwards here.
 */
public class ProfileFragment extends Fragment implements ProfileAdapter.OnProfileListener, YorNDialogFragment.OnDialogYorNInputListener {

    // MainActivity's FRAG_PROFILE: it hands results of this code to the fragment on show.
    private static final int REQ_WRITE = 1001;
    /**
     * Dialog code for the pay-then-add-friend confirmation; code 0 marks the dialogs whose yes
     * opens the shop.
     */
    private static final int SENDMSG_MSG_FRIEND = 1;

    private MainActivity m_mainActivity = null;
    private ApplicationSetting m_app;
    /**
     * Set only by newInstance; the adapter header and every user-specific request use it.
     */
    private UserInfo m_UserInfo;
    private ArrayList<WritingInfo> m_arrWritingInfo = new ArrayList<WritingInfo>();
    private ProfileAdapter m_ProfileAdapter;
    private YorNDialogFragment m_YorNDialogFragment;
    // One page request at a time; an empty page ends the list.
    private boolean m_bLoading = false;
    private boolean m_bEnd = false;
    /**
     * Heart cost of a message, taken from getMsgHeart; it stays 0 until that request succeeds, so
     * the heart comparison in onProfileFriend_Click uses 0 until then.
     */
    private int m_MsgHeart;

    public static ProfileFragment newInstance(UserInfo p_UserInfo) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.m_UserInfo = p_UserInfo;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity already returns the host here because onAttach runs before onCreate.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_profile, container, false);
        // One dialog instance serves both the friend confirmation and the no-hearts prompts, which
        // are told apart by the code passed to show.
        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        // The adapter starts PhotoHistoryActivity from its context, so it gets the activity.
        m_ProfileAdapter = new ProfileAdapter(getActivity(), m_UserInfo, m_arrWritingInfo, this);
        ((ListView) w_view.findViewById(R.id.profile_list)).setAdapter(m_ProfileAdapter);
        // Asks for the page after whatever the list already holds, which is offset 0 the first
        // time.
        loadPosts();
        // Requested alongside the first page; each view creation asks again.
        m_app.getWeb().getMsgHeart(getActivity(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                m_MsgHeart = ((Net.UserHeartResult) p_result).UserHeart;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(m_mainActivity, p_strErrorMsg);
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


    /** Asks for the page after the posts already listed. */
    private void loadPosts() {
        // Set before the request so onProfileAdd cannot start a second one; both callbacks clear
        // it after handling a current page.
        m_bLoading = true;
        final int w_nOffset = m_arrWritingInfo.size();
        m_app.getWeb().getUserPostList(getActivity(), m_UserInfo.UserId, w_nOffset, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // A page asked for before the list was read again does not continue it.
                if (w_nOffset != m_arrWritingInfo.size())
                    return;
                Net.PostList w_result = (Net.PostList) p_result;
                // An empty page marks the end; for example, pages of 10, 10 and then 0 posts leave
                // 20 listed and m_bEnd true, so onProfileAdd stops asking.
                m_bEnd = w_result.Posts.isEmpty();
                m_arrWritingInfo.addAll(w_result.Posts);
                m_ProfileAdapter.notifyDataSetChanged();
                m_bLoading = false;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                m_bLoading = false;
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A post was written: the list is read again from the top.
        if (requestCode == REQ_WRITE && resultCode == Activity.RESULT_OK) {
            // Clearing the list also makes any page still in flight stale, since its offset no
            // longer matches the size.
            m_arrWritingInfo.clear();
            m_bEnd = false;
            m_ProfileAdapter.notifyDataSetChanged();
            loadPosts();
        }
    }

    @Override
    public void onProfileAdd() {
        // Called by the adapter to ask for more posts; the call is ignored while a page is loading
        // or after an empty page.
        if (!m_bLoading && !m_bEnd)
            loadPosts();
    }

    @Override
    public void onProfileWrite_Click() {
        // Started from the activity rather than the fragment, so the result reaches MainActivity
        // first with code 1001 unchanged.
        getActivity().startActivityForResult(new Intent(getActivity(), PhotoWritingActivity.class), REQ_WRITE);
    }

    @Override
    public void onProfileContent_Click(WritingInfo p_WritingInfo, int p_pos) {
        // Opens the post through MainActivity; p_pos is not used here.
        m_mainActivity.FragProfilePostRead(p_WritingInfo, true);
    }

    @Override
    public void onProfileRecommend_Click(int p_intWriting_no, final int p_pos) {
        m_app.getWeb().recommendPhoto(getActivity(), m_app.getMe().UserId, p_intWriting_no, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // p_pos is one more than the post's index in m_arrWritingInfo, so p_pos 1 updates
                // the first post; the count is raised locally, not reread from the server.
                m_arrWritingInfo.get(p_pos - 1).Recommends++;
                m_ProfileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        });
    }

    @Override
    public void onProfileDelete_Click(final int p_intWriting_no) {
        m_app.getWeb().deletePost(getActivity(), m_app.getMe().UserId, p_intWriting_no, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // Removes the first post with that number and leaves the loop at once; if none
                // matches, the list stays as it is and is only redrawn.
                for (WritingInfo w_info : m_arrWritingInfo) {
                    if (w_info.No == p_intWriting_no) {
                        m_arrWritingInfo.remove(w_info);
                        break;
                    }
                }
                m_ProfileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        });
    }

    @Override
    public void onProfileEdit_Click() {
        m_mainActivity.FragProfileEdit();
    }

    @Override
    public void onProfileMsg_Click() {
        m_mainActivity.FragMessage(m_UserInfo.UserId);
    }

    @Override
    public void onProfileBlock_Click() {
        // The local block list decides the way; the header is drawn again from it.
        final boolean w_isBlock = m_app.getDbManager().isBlockUser(m_UserInfo.UserId);
        // On success, the local block list is changed to match the request just made, and the
        // adapter redraws the header from it.
        Net.OnResponseListener w_listener = new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if (w_isBlock)
                    m_app.getDbManager().removeBlockUser(m_UserInfo.UserId);
                else
                    m_app.getDbManager().addBlockUser(m_UserInfo.UserId);
                m_ProfileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        };
        if (w_isBlock)
            m_app.getWeb().setUnblock(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, w_listener);
        else
            m_app.getWeb().setBlock(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, true, w_listener);
    }

    @Override
    public void onProfileFriend_Click() {
        // Removing is free. Adding is free for VIP users or when a message charge is already
        // recorded for this user; otherwise it needs the message charge (or the shop).
        if (m_app.getDbManager().isFriendUser(m_UserInfo.UserId) > 0) {
            // The local friend record is removed only after the server succeeds, and a
            // "Friend#remove#" message is sent to the user through the XMPP endpoint.
            m_app.getWeb().removeFriend(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getDbManager().removeFriendUser(m_UserInfo.UserId);
                    m_app.getXmppEndPoint().sendMsgFriend(m_UserInfo, "Friend#remove#", System.currentTimeMillis());
                    Toast.makeText(getActivity(), getString(R.string.friend_remove), Toast.LENGTH_LONG).show();
                    m_ProfileAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    Util.showServerError(m_mainActivity, p_strErrorMsg);
                }
            });
        } else if (m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserInfo.UserId)) {
            addFriend(false);
        } else if (m_app.getMe().Heart >= m_MsgHeart) {
            m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_send)
                    , String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart), SENDMSG_MSG_FRIEND);
        } else {
            m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_heart)
                    , String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart), 0);
        }
    }

    /**
     * Sends the add request. On success it stores the friend record, sends "Friend#add#", stores a
     * notice message and records the conversation; p_isHeart says whether the message charge was
     * just paid.
     */
    private void addFriend(final boolean p_isHeart) {
        m_app.getWeb().addFriend(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.IsCheckFriend w_result = (Net.IsCheckFriend) p_result;
                // The server's isFriend value is stored with the record, so the local friend state
                // follows the reply.
                m_app.getDbManager().addFriendUser(m_UserInfo.UserId, w_result.isFriend);
                // The same timestamp goes to the XMPP message, the stored notice and the
                // conversation row, so all three carry one time.
                long w_Time = System.currentTimeMillis();
                m_app.getXmppEndPoint().sendMsgFriend(m_UserInfo, "Friend#add#", w_Time);
                if (m_app.getDbManager().getFriendAddMsg(m_UserInfo.UserId) > 0)
                    m_app.getDbManager().setFriendAddMsg(m_UserInfo.UserId);
                String w_SendMsg = getString(R.string.msguser_friend);
                m_app.getDbManager().addMessage(m_UserInfo.UserId, w_SendMsg, w_Time, 1, 0, 0);
                // A paid add records the conversation together with the charge time; a free add
                // records it without one.
                if (p_isHeart)
                    m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_SendMsg, false, m_UserInfo.VipLevel, w_Time);
                else
                    m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_SendMsg, false, m_UserInfo.VipLevel);
                Toast.makeText(getActivity(), getString(R.string.friend_add), Toast.LENGTH_LONG).show();
                m_ProfileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        });
    }

    @Override
    public void onDialogYes(int p_data) {
        // Code 0 comes from the not-enough-hearts dialog and opens the shop; the friend code pays
        // the message charge, then adds.
        if (p_data == 0) {
            m_mainActivity.FragShop();
        } else if (p_data == SENDMSG_MSG_FRIEND) {
            // Charge type 2 is passed as given; the server's new heart count replaces the cached
            // one and is saved, and addFriend runs only after the charge succeeds.
            m_app.getWeb().setMsgHeartTime(getActivity(), m_app.getMe().UserId, 2, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getMe().Heart = ((Net.UserHeartResult) p_result).UserHeart;
                    m_app.getMe().save(getActivity());
                    addFriend(true);
                }

                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    Util.showServerError(m_mainActivity, p_strErrorMsg);
                }
            });
        }
    }

    /**
     * Declining either dialog does nothing.
     */
    @Override
    public void onDialogNo(int p_data) {
    }

    @Override
    public void onProfileVideo_Click() {
        // Compares cached hearts with the callee's CallHeart; for example, 30 hearts against a
        // CallHeart of 50 shows the toast and the shop dialog, whose yes opens FragShop through
        // code 0.
        if (m_app.getMe().Heart >= m_UserInfo.CallHeart) {
            // Users with UserId at or below 910 go to VideoAiConnectActivity with request code
            // REQ_VIDEO_AI; all others go to VideoConnectActivity.
            Intent intent = new Intent(getActivity(), m_UserInfo.UserId <= 910 ? VideoAiConnectActivity.class : VideoConnectActivity.class);
            intent.putExtra("user", m_UserInfo);
            intent.putExtra("SendCall", true);
            // Only the VideoAiConnectActivity path asks for a result, under
            // MainActivity.REQ_VIDEO_AI; this fragment's onActivityResult acts only on REQ_WRITE.
            if (m_UserInfo.UserId <= 910)
                startActivityForResult(intent, MainActivity.REQ_VIDEO_AI);
            else
                startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.video_no_heart), Toast.LENGTH_LONG).show();
            m_YorNDialogFragment.show(getFragmentManager()
                    , getString(R.string.video_no_heart_title), getString(R.string.video_no_heart_text), 0);
        }
    }

    @Override
    public void onProfileVideoTollFree_Click() {
        // Users with UserId at or below 1000 are refused without a server request. Above that, the
        // call starts only when the server returns videoIndex 1.
        if (m_UserInfo.UserId <= 1000) {
            Toast.makeText(getActivity(), getString(R.string.video_refusal), Toast.LENGTH_LONG).show();
            return;
        }
        m_app.getWeb().getUserTollFree(getActivity(), m_UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // Any videoIndex other than 1 gets the same refusal toast as the id check above.
                if (((Net.VideoLogIndex) p_result).videoIndex == 1) {
                    Intent intent = new Intent(getActivity(), VideoTollFreeActivity.class);
                    intent.putExtra("user", m_UserInfo);
                    intent.putExtra("SendCall", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.video_refusal), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        });
    }

    @Override
    public void onProfileLike_Click(UserInfo p_UserInfo) {
        // The liked user is whichever one the adapter passes, not necessarily m_UserInfo; on
        // success the adapter reloads its own like state, and the fragment's data is left
        // unchanged.
        m_app.getWeb().setUserLike(getActivity(), m_app.getMe().UserId, p_UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                m_ProfileAdapter.onProfileLike_Reload();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        });
    }
}

/*
 * Shows the signed-in user's block list in a pull-to-refresh grid and lets each card toggle block
 * or friend state through web calls, mirroring each result into the local database. Loads go
 * through arrListMake, which appends server pages to arrUserInfo and signals lodingHandler to
 * redraw the adapter, end the refresh and scroll to the first new row. Card taps store the chosen
 * user in the static m_UserInfo before addBlock or addreFriend run. Adding a friend can cost
 * hearts: the yes/no dialog hands a code to onDialogYes, which goes through SendMsgHeart and then
 * to addFriend or sendMsg. The heart price m_MsgHeart is fetched once, from init, by
 * checkMsgHeart.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.adapter.GVMainFAdapter;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;

import java.util.ArrayList;

public class BlockListFragment extends Fragment implements GVMainFAdapter.OnGVMainListener, YorNDialogFragment.OnDialogYorNInputListener{
    private String TAG = "BlockListFragment";

    private ApplicationSetting m_app;
    private GVMainFAdapter gvMainFAdapter;
    private GridView gvFriend;
    private ArrayList<UserInfo> arrUserInfo;
    private PullToRefreshGridView ptrGridView;

    private MainActivity m_mainActivity = null;

    /**
     * Index of the first row a paging load appends. onList_Add sets it to the list size before the
     * request, and the handler resets it to 0 after each redraw so later refreshes don't scroll.
     * Example: with 20 rows shown, onList_Add sets 20 and the handler then scrolls to row 20.
     */
    private int m_NewPosition = 0;

    /**
     * Recomputed from the database on every addBlock call; the web callbacks then flip it to match
     * the new state.
     */
    private boolean isBlock = false;
    /**
     * Set from isFriendUser in onListLVFriend_Click; any value above 0 makes the next friend tap
     * remove instead of add.
     */
    private int isFriend = 0;

    /**
     * Web callbacks post an empty message here rather than touching views themselves; the handler
     * is bound to the Looper of the thread that constructs the fragment.
     */
    private Handler lodingHandler = new Handler() {
        public void handleMessage(Message msg) {
            gvMainFAdapter.notifyDataSetChanged();
            // Hides the pull indicator even when the load was started from code rather than by a
            // pull.
            ptrGridView.onRefreshComplete();
            if(m_NewPosition > 0) {
                gvFriend.smoothScrollToPosition(m_NewPosition);
            }
            m_NewPosition = 0;
        }
    };

    /**
     * Dialog codes that travel through YorNDialogFragment and come back in onDialogYes; 0 is used
     * for the shop prompt and 100 or 101 open profile edit.
     */
    private static final int SENDMSG_MSG_FRIEND = 1;
    private static final int SENDMSG_MSG_TEXT = -1;
    /**
     * Heart price from checkMsgHeart. It stays 0 until that reply arrives, so a tap before then
     * compares Heart >= 0 and always gets the send prompt.
     */
    private int m_MsgHeart;

    public static BlockListFragment newInstance() {
        BlockListFragment fragment = new BlockListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is already set here because onAttach runs before onCreate; the cast needs
        // the application class to be ApplicationSetting.
        this.m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View w_view = inflater.inflate(R.layout.fragment_friend, container, false);

        init(w_view);

        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast fails unless the host is MainActivity. init reads this field for the adapter and
        // empty view, so it relies on onCreateView coming after attach.
        this.m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init(View p_view) {
        // The adapter holds this same list instance, so rows appended later show up on
        // notifyDataSetChanged without re-setting the adapter.
        arrUserInfo = new ArrayList<UserInfo>();
        gvMainFAdapter = new GVMainFAdapter(m_mainActivity, arrUserInfo, this);

        ptrGridView = (PullToRefreshGridView) p_view.findViewById(R.id.gv_friend);
        gvFriend = ptrGridView.getRefreshableView();

        // Built once per view and reused for every prompt; non-cancelable so the user must answer
        // yes or no.
        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        m_YorNDialogFragment.setCancelable(false);

        // First load starts at offset 0 with the network dialog; the heart price request runs
        // alongside it.
        arrListMake(0, true);
        checkMsgHeart();

        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Clearing before reloading from 0 keeps the append-only arrListMake from
                // duplicating rows, and a zero m_NewPosition stops the handler from scrolling.
                m_NewPosition = 0;
                arrUserInfo.clear();
                arrListMake(0, false);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up fetches nothing and only ends the refresh animation; paging goes through
                // onList_Add instead.
                lodingHandler.sendEmptyMessage(0);
            }
        });

        TextView tv = new TextView(m_mainActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.list_err_no_member));
        // Shown by the grid whenever the adapter has no rows, such as after an empty reload.
        ptrGridView.setEmptyView(tv);

        gvFriend.setAdapter(gvMainFAdapter);
    }

    /**
     * Results are appended to arrUserInfo, so a full reload must clear the list first, as
     * onPullDownToRefresh does. When a later page comes back empty, nothing is appended and the
     * handler is not signalled; an empty reload from offset 0 still redraws the list and ends the
     * refresh.
     */
    public void arrListMake(int p_nOffset, boolean p_NetworkDialog){
        m_app.getWeb().getBlockList(getActivity(), m_app.getMe().UserId, p_nOffset, p_NetworkDialog, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserList w_result= (Net.UserList) p_result;

                if (p_nOffset == 0 || w_result.Users.size() > 0) {
                    // Each row is recorded as blocked, so its card offers unblock.
                    for (UserInfo w_user : w_result.Users)
                        m_app.getDbManager().addBlockUser(w_user.UserId);
                    arrUserInfo.addAll(w_result.Users);
                    lodingHandler.sendEmptyMessage(0);
                }
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg){
                // Signalled before the toast so the refresh indicator stops on errors too.
                lodingHandler.sendEmptyMessage(0);
                // The server's error text is looked up as a string resource name and that
                // resource's text is shown.
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    // 차단
    private void addBlock(){
        // Kept for the callbacks: another tap may change m_UserInfo before the reply.
        final UserInfo w_UserInfo = m_UserInfo;

        // State comes from the local database, not the card. Since arrListMake records every
        // listed user as blocked, the first tap on a card takes the unblock branch.
        isBlock = m_app.getDbManager().isBlockUser(m_UserInfo.UserId);

        if(isBlock){
            m_app.getWeb().setUnblock(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    // Updating the database on success makes the next tap on this card go the
                    // other way.
                    isBlock = false;
                    m_app.getDbManager().removeBlockUser(w_UserInfo.UserId);
                    lodingHandler.sendEmptyMessage(0);
                }
                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg){
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }else{
            m_app.getWeb().setBlock(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, true, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    isBlock = true;
                    m_app.getDbManager().addBlockUser(w_UserInfo.UserId);
                    lodingHandler.sendEmptyMessage(0);
                }
                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg){
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    // 친구추가 제거
    private void addreFriend(){
        // Kept for the callbacks: another tap may change m_UserInfo before the reply.
        final UserInfo w_UserInfo = m_UserInfo;
        // isFriend was set by onListLVFriend_Click just before this call.
        if(isFriend > 0){   // 친구 제거
            m_app.getWeb().removeFriend(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    isFriend = 0;
                    m_app.getDbManager().removeFriendUser(w_UserInfo.UserId);
                    long w_Time = System.currentTimeMillis();
                    m_app.getXmppEndPoint().sendMsgFriend(w_UserInfo, "Friend#remove#", w_Time);
                    lodingHandler.sendEmptyMessage(0);
                    Toast.makeText(getActivity(), getString(R.string.friend_remove), Toast.LENGTH_LONG).show();
                    lodingHandler.sendEmptyMessage(0);
                }
                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }else{  // 친구 추가
            // VIP users, or users for whom isMsgHeartTime returns true for this contact, add
            // directly with no heart charge.
            if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserInfo.UserId)){
                addFriend(false);
            }else {
                // Example with a price of 3: Heart 5 gets the send prompt with code
                // SENDMSG_MSG_FRIEND; Heart 2 gets the prompt with code 0, whose yes opens the
                // shop.
                if(m_app.getMe().Heart >= m_MsgHeart)
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_send), String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart), SENDMSG_MSG_FRIEND);
                else
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_heart), String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart), 0);
            }
        }
    }

    /**
     * p_isHeart is true only when reached from SendMsgHeart, which selects the heart-time message
     * record below.
     */
    private void addFriend(final boolean p_isHeart){
        // Kept for the callbacks: another tap may change m_UserInfo before the reply.
        final UserInfo w_UserInfo = m_UserInfo;

        m_app.getWeb().addFriend(getActivity(), m_app.getMe().UserId,  m_UserInfo.UserId, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {

                Net.IsCheckFriend w_result= (Net.IsCheckFriend) p_result;

                // Stores the friend state the server returned rather than assuming the add
                // succeeded fully.
                m_app.getDbManager().addFriendUser(w_UserInfo.UserId, w_result.isFriend);

                long w_Time = System.currentTimeMillis();
                // The notice to the other user and the local message record share w_Time so both
                // carry the same timestamp.
                m_app.getXmppEndPoint().sendMsgFriend(w_UserInfo, "Friend#add#", w_Time);

                // Clears a pending add-request marker for this user, if one is recorded.
                if(m_app.getDbManager().getFriendAddMsg(w_UserInfo.UserId) > 0){
                    m_app.getDbManager().setFriendAddMsg(w_UserInfo.UserId);
                }

                String w_SendMsg = getString(R.string.msguser_friend);

                m_app.getDbManager().addMessage(w_UserInfo.UserId, w_SendMsg, w_Time, 1, 0, 0);

                if(p_isHeart) {
                    m_app.getDbManager().addMsgUserHeartTime(w_UserInfo.UserId, w_UserInfo.ImageUrl, w_UserInfo.NickName, w_UserInfo.Sex, w_Time, w_SendMsg, false, w_UserInfo.VipLevel, w_Time);
                } else {
                    m_app.getDbManager().addMsgUser(w_UserInfo.UserId, w_UserInfo.ImageUrl, w_UserInfo.NickName, w_UserInfo.Sex, w_Time, w_SendMsg, false, w_UserInfo.VipLevel);
                }

                Toast.makeText(getActivity(), getString(R.string.friend_add), Toast.LENGTH_LONG).show();
                // The shared selection is cleared after either outcome.
                m_UserInfo = null;
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                m_UserInfo = null;
            }
        });
    }

    /********************************************************************************
     * 하트 처리
     *******************************************************************************/
    private void SendMsgHeart(final int p_Index){

        m_app.getWeb().setMsgHeartTime(getActivity(), m_app.getMe().UserId, 2, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;

                // The server replies with the new heart balance, which is saved to the profile and
                // persisted before the follow-up action runs.
                m_app.getMe().Heart = w_result.UserHeart;
                m_app.getMe().save(getActivity());

                // Only SENDMSG_MSG_TEXT and SENDMSG_MSG_FRIEND trigger a follow-up; any other
                // index just updates the balance.
                switch (p_Index){
                    case SENDMSG_MSG_TEXT:
                        sendMsg(true);
                        break;
                    case SENDMSG_MSG_FRIEND:
                        addFriend(true);
                        break;
                }
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }
    /********************************************************************************
     * 공용 메세지 서비스
     *******************************************************************************/
    private void sendMsg(boolean p_isHeart){

        // 관리자 계정(910 이하)에는 보내지 않는다.
        if(m_UserInfo.UserId > 910) {

            long w_Time = System.currentTimeMillis();
            // 실제 전송
            m_app.getXmppEndPoint().sendMsgText(m_UserInfo, m_SendMsg, w_Time);

            m_app.getDbManager().addMessage(m_UserInfo.UserId, m_SendMsg, w_Time, 1, 0, 0);

            if(p_isHeart)
                m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel, w_Time);
            else
                m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel);

        }
        // Cleared after every call, including when the recipient was skipped.
        m_SendMsg = "";
    }

    private YorNDialogFragment m_YorNDialogFragment;
    private void checkMsgHeart(){

        m_app.getWeb().getMsgHeart(getActivity(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserHeartResult w_result= (Net.UserHeartResult) p_result;
                m_MsgHeart = w_result.UserHeart;
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Static, so the selection is shared by all instances and survives view recreation.
     */
    private static UserInfo m_UserInfo = null;

    @Override
    public void onList_Click(UserInfo p_userInfo){
        m_mainActivity.FragProfile(p_userInfo, true);
    }

    @Override
    public void onList_Add(){
        // The next page starts at the current row count, for example offset 20 when 20 rows are
        // loaded.
        m_NewPosition = arrUserInfo.size();
        arrListMake(m_NewPosition, true);
    }

    @Override
    public void onListLVFriend_Click(UserInfo p_userInfo){
        m_UserInfo = p_userInfo;
        isFriend = m_app.getDbManager().isFriendUser(m_UserInfo.UserId);

        // User ids of 910 or less are ignored, the same threshold sendMsg applies.
        if(m_UserInfo.UserId > 910)
            addreFriend();
    }

    @Override
    public void onListLVBlock_Click(UserInfo p_userInfo){
        m_UserInfo = p_userInfo;
        addBlock();
    }

    private String m_SendMsg = "";
    @Override
    public void onDialogYes(int p_data) {
        // Routes the code the dialog was shown with: 0 opens the shop, the heart codes charge and
        // continue, 100 and 101 open profile edit.
        if(p_data == 0){
            m_mainActivity.FragShop();
        }else if(p_data == SENDMSG_MSG_FRIEND){
            SendMsgHeart(p_data);
        } else if(p_data == 100 || p_data == 101){
            m_mainActivity.FragProfileEdit();
        } else if(p_data == SENDMSG_MSG_TEXT){
            SendMsgHeart(p_data);
        }
    }

    /**
     * No only dismisses; m_UserInfo stays set until the next card tap.
     */
    @Override
    public void onDialogNo(int p_data) {
    }
}

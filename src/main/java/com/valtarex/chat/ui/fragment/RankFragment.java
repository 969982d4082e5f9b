/*
 * Shows a ranking of users as a pull-to-refresh grid or list and lets the viewer open profiles,
 * send messages, add or remove friends, send hearts and start video calls from it. Rank pages come
 * from m_app.getWeb().getRankList, are stored in the activity's shared m_ArrayUserInfo and are
 * redrawn through lodingHandler. Most actions first store the chosen user in m_UserInfo, because
 * the later dialog, network and permission callbacks act on that field. Paid actions pass an
 * integer code through YorNDialogFragment to onDialogYes, which opens the shop or charges hearts
 * through SendMsgHeart before sending. The heart cost m_MsgHeart is fetched again on every
 * onResume.
 */
package com.valtarex.chat.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.adapter.GVMainAdapter;
import com.valtarex.chat.adapter.LVRankAdapter;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.ImageViewActivity;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.VideoAiConnectActivity;
import com.valtarex.chat.ui.VideoConnectActivity;
import com.valtarex.chat.ui.VideoTollFreeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for both row adapters and for the rank, profile, yes/no, message-input and
 * heart dialogs, so each user action arrives here as a callback.
 */
public class RankFragment extends Fragment implements GVMainAdapter.OnGVMainListener
        , RankDialogFragment.OnDialogRankListener
        , LVRankAdapter.OnLVMainListener, ProfileDialogFragment.OnDialogProfileListener, YorNDialogFragment.OnDialogYorNInputListener
        , MsgInputDialogFragment.OnDialogMsgInputListener, MsgHeartDialogFragment.OnDialogMsgHeartListener {
    private static String TAG = "ChatFragment";
    private MainActivity m_mainActivity = null;
    private ProfileDialogFragment m_ProfileDialogFragment;
    private ApplicationSetting m_app;
    /**
     * Static, so the search filter is shared by every instance; newInstance overwrites it and a
     * failed rank load resets it to "".
     */
    private static String m_Search = "";
    private PullToRefreshGridView ptrGridView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView m_ListView;
    private GridView gvMain;
    private GVMainAdapter gvMainAdapter;
    private LVRankAdapter lvMainAdapter;
    private MsgHeartDialogFragment m_MsgHeartDialogFragment;
    /**
     * The user the current action targets, set by each click callback and read later by sendMsg,
     * addFriend, addreFriend, onDialogHeart and the permission result; addFriend sets it back to
     * null when it finishes.
     */
    private UserInfo m_UserInfo;
    /**
     * Public and static, so the period selection can be read without a reference to this fragment;
     * its selected index is sent as the period argument of getRankList.
     */
    public static Spinner spnDay;
    private Spinner spnSex;
    /**
     * Passed unchanged as the m_show argument of every getRankList call.
     */
    public int m_show = 1;
    /**
     * While true, a selection in either spinner clears the list and reloads from offset 0;
     * spnSetting sets it to true and nothing shown here clears it.
     */
    private boolean startFirst = true;
    /**
     * Index to scroll to after the next page arrives; the load-more callbacks set it to the old
     * list size and the handler resets it to 0 after use.
     */
    private int m_NewPosition = 0;
    /**
     * m_ListSelect chooses the layout: 1 uses the grid and any other value the list, so every
     * later branch on it touches only the views built for that layout. m_MsgHeart holds the heart
     * cost that checkMsgHeart fetches and the pay dialogs show.
     */
    private int m_ListSelect = 0,m_MsgHeart; // 1 GV それ以外 LV
    /**
     * Friend state read from the local database in onListLVFriend_Click; addreFriend removes the
     * friend when it is above 0 and adds one otherwise.
     */
    private int isFriend = 0;
    private YorNDialogFragment m_YorNDialogFragment;
    private MsgInputDialogFragment m_MsgInputDialogFragment;

    /**
     * Writes the search text into the static m_Search before building the fragment, so it also
     * changes the filter of any instance that already exists.
     */
    public static RankFragment newInstance(String p_Search) {
        m_Search = p_Search;
        RankFragment fragment = new RankFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity() is usable here because onAttach runs before onCreate; the application
        // context is cast to ApplicationSetting to reach its web client, database and chat
        // endpoint.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_rank, container, false);
        init(w_view);

        // The first load shows the network dialog (true) and starts at offset 0, because init has
        // just emptied the shared list.
        arrListMake(true);

        return w_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes m_MsgHeart on each resume, so the cost quoted in the send and friend dialogs
        // follows the server's current value.
        checkMsgHeart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the first visible row of whichever view is active in the activity, so the next
        // init can scroll back to it.
        if(m_ListSelect == 1)
            m_mainActivity.m_ArrayUserInfoPosition  = gvMain.getFirstVisiblePosition();
        else
            m_mainActivity.m_ArrayUserInfoPosition  = m_ListView.getFirstVisiblePosition();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a MainActivity, since the shared user list, the saved position and
        // the FragProfile and FragShop navigation are all read from it.
        m_mainActivity = (MainActivity) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init(View p_view){
        // Clears the activity's shared list before any adapter is bound to it, so the list starts
        // empty until arrListMake fills it.
        m_mainActivity.m_ArrayUserInfo.clear();

        SharedPreferences w_sp = m_mainActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);//実行時
        if(w_sp != null) {
            // The layout choice is read from the "UserInfo" preferences under "ListSelect" and
            // defaults to 0, the list layout, when the key is missing.
            m_ListSelect = w_sp.getInt("ListSelect", 0);
        }

        ptrGridView = (PullToRefreshGridView)p_view.findViewById(R.id.gv_main);
        mPullRefreshListView = (PullToRefreshListView)p_view.findViewById(R.id.lv_main);

        m_MsgHeartDialogFragment = MsgHeartDialogFragment.newInstance(this);
        m_MsgHeartDialogFragment.setCancelable(false);

        // Only the chosen layout's adapter, inner view and refresh listener are created; the other
        // view is hidden and its fields stay null.
        if(m_ListSelect == 1) {
            ptrGridView.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.GONE);
            gvMainAdapter = new GVMainAdapter(m_mainActivity, m_mainActivity.m_ArrayUserInfo, this);
            gvMain = ptrGridView.getRefreshableView();

            ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // Pull-down resets the scroll target and empties the list, so arrListMake
                    // computes offset 0 and reloads from the first rank without the network
                    // dialog.
                    m_NewPosition = 0;
                    m_mainActivity.m_ArrayUserInfo.clear();
                    arrListMake(false);

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                }
            });
        }else{
            ptrGridView.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
            lvMainAdapter = new LVRankAdapter(m_mainActivity, m_mainActivity.m_ArrayUserInfo, this);
            m_ListView = mPullRefreshListView.getRefreshableView();
            m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position is one higher than the element's index in the shared
                    // list, so position 1 toggles element 0; toggling isOpen and notifying the
                    // adapter expands or collapses that row.
                    m_mainActivity.m_ArrayUserInfo.get(position - 1).setOpen(!m_mainActivity.m_ArrayUserInfo.get(position - 1).isOpen());
                    lvMainAdapter.notifyDataSetChanged();
                }
            });
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    m_NewPosition = 0;
                    m_mainActivity.m_ArrayUserInfo.clear();
                    arrListMake(false);

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }
            });
        }

        spnSex = (Spinner) p_view.findViewById(R.id.spinner_sex);
        spnDay = (Spinner) p_view.findViewById(R.id.spinner_day);
        // Spinners must be set up before the first arrListMake, which reads their selected
        // positions as the sex and period arguments.
        spnSetting();

        TextView tv = new TextView(m_mainActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.list_err_no_member));
        if(m_ListSelect == 1) {
            ptrGridView.setEmptyView(tv);
            gvMain.setAdapter(gvMainAdapter);
            // A saved position beyond the current list size is reset to 0 before it is used to set
            // the selection.
            if(m_mainActivity.m_ArrayUserInfoPosition > m_mainActivity.m_ArrayUserInfo.size())
                m_mainActivity.m_ArrayUserInfoPosition = 0;
            gvMain.setSelection(m_mainActivity.m_ArrayUserInfoPosition);
        }else {
            mPullRefreshListView.setEmptyView(tv);
            m_ListView.setAdapter(lvMainAdapter);
            if(m_mainActivity.m_ArrayUserInfoPosition > m_mainActivity.m_ArrayUserInfo.size())
                m_mainActivity.m_ArrayUserInfoPosition = 0;
            m_ListView.setSelection(m_mainActivity.m_ArrayUserInfoPosition);
        }

        // The dialogs are created once per view and made non-cancelable, so each is dismissed only
        // through its own buttons and callbacks.
        m_ProfileDialogFragment = ProfileDialogFragment.newInstance(this);
        m_ProfileDialogFragment.setCancelable(false);

        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        m_YorNDialogFragment.setCancelable(false);

        m_MsgInputDialogFragment = MsgInputDialogFragment.newInstance(this);
        m_MsgInputDialogFragment.setCancelable(false);
    }

    /**
     * Fills both spinners, picks their starting entries and registers listeners that reload the
     * ranking whenever the sex or period selection changes.
     */
    public void spnSetting(){
        // ソート
        startFirst=true;
        ArrayList<String> arrSex = new ArrayList<String>();
        arrSex.add(getString(R.string.main_spn_sex_male));
        arrSex.add(getString(R.string.main_spn_sex_female));

        ArrayAdapter<String> arrAdpSex = new ArrayAdapter<String>(
                m_mainActivity, R.layout.spinner_main_item, arrSex);
        arrAdpSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSex.setAdapter(arrAdpSex);
        // The starting sex index comes from the viewer's own Sex: 0 selects index 1 and any other
        // value selects index 0.
        if(m_app.getMe().Sex == 0)
            spnSex.setSelection(1);
        else
            spnSex.setSelection(0);


        ArrayList<String> arrDay = new ArrayList<String>();
        arrDay.add(getString(R.string.main_spn_weekly));
        arrDay.add(getString(R.string.main_spn_monthly));

        ArrayAdapter<String> arrAdpDay = new ArrayAdapter<String>(
                m_mainActivity, R.layout.spinner_main_item, arrDay);
        arrAdpDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDay.setAdapter(arrAdpDay);
        // The period spinner always starts at index 0, the first of its two entries.
        spnDay.setSelection(0);

        spnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new selection empties the list and moves the active view's top to 0, so
                // arrListMake requests offset 0 and the new filter replaces the old ranking.
                if(startFirst) {
                    m_mainActivity.m_ArrayUserInfo.clear();
                    if(m_ListSelect == 1) {
                        ptrGridView.setTop(0);
                    }else {
                        mPullRefreshListView.setTop(0);
                    }

                    arrListMake(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(startFirst) {
                    m_mainActivity.m_ArrayUserInfo.clear();
                    if(m_ListSelect == 1) {
                        ptrGridView.setTop(0);
                    }else {
                        mPullRefreshListView.setTop(0);
                    }

                    arrListMake(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void checkMsgHeart() {
        // Asks the server for the current heart cost; only the success path changes m_MsgHeart.
        m_app.getWeb().getMsgHeart(getActivity(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
                // Later pay dialogs compare the viewer's Heart balance against this value and
                // format it into their text.
                m_MsgHeart = w_result.UserHeart;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // エラー内容を表示
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                // The server error text is used as a string resource name and looked up in this
                // package, so the toast shows the matching local string.
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Charges the viewer for a paid message or friend request and, once the server confirms,
     * performs the action the dialog was shown for.
     */
    private void SendMsgHeart(final int p_Index) {
        // The constant 2 is sent unchanged with the viewer's UserId as arguments of
        // setMsgHeartTime.
        m_app.getWeb().setMsgHeartTime(getActivity(), m_app.getMe().UserId, 2, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
                // The returned balance replaces the local one and is saved before the action runs,
                // so a later Heart check sees the charge.
                m_app.getMe().Heart = w_result.UserHeart;
                m_app.getMe().save(getActivity());
                // p_Index is the dialog code that led here: SENDMSG_MSG_TEXT sends the
                // pending text, SENDMSG_MSG_FRIEND adds the friend, and any other value only
                // updates the balance.
                switch (p_Index) {
                    case SENDMSG_MSG_TEXT:
                        sendMsg(true);
                        break;
                    case SENDMSG_MSG_FRIEND:
                        addFriend(true);
                        break;
                    default :
                        break;
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // エラー内容を表示
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Adds m_UserInfo as a friend on the server, then records it locally and sends a notice;
     * p_isHeart picks whether the conversation entry is stored with a heart time.
     */
    private void addFriend(final boolean p_isHeart) {
        m_app.getWeb().addFriend(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.IsCheckFriend w_result = (Net.IsCheckFriend)p_result;
                // The server's isFriend value is written to the local friend table, which later
                // isFriendUser calls in onListLVFriend_Click read.
                m_app.getDbManager().addFriendUser(m_UserInfo.UserId, w_result.isFriend);
                long w_Time = System.currentTimeMillis();
                m_app.getXmppEndPoint().sendMsgFriend(m_UserInfo, "Friend#add#", w_Time);

                // A pending friend-add message count above 0 is cleared through setFriendAddMsg
                // once the add succeeds.
                if(m_app.getDbManager().getFriendAddMsg(m_UserInfo.UserId) > 0) {
                    m_app.getDbManager().setFriendAddMsg(m_UserInfo.UserId);
                }
                String w_SendMsg = getString(R.string.msguser_friend);
                m_app.getDbManager().addMessage(m_UserInfo.UserId, w_SendMsg, w_Time, 1, 0, 0);
                // Paid adds (p_isHeart true, reached through SendMsgHeart) store the conversation
                // with addMsgUserHeartTime and the same timestamp twice; free adds use addMsgUser.
                if(p_isHeart)
                    m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_SendMsg, false, m_UserInfo.VipLevel, w_Time);
                else
                    m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_SendMsg, false, m_UserInfo.VipLevel);
                Toast.makeText(getActivity(), getString(R.string.friend_add), Toast.LENGTH_LONG).show();
                // m_UserInfo is cleared on both success and failure, so another action must set it
                // again before a later dialog or callback reads it.
                m_UserInfo = null;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // エラー内容を表示
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                m_UserInfo = null;
            }
        });
    }

    /**
     * Loads the next page of the ranking from an offset equal to the current list size, so a
     * cleared list loads from the top and a full one loads more; p_NetworkDialog is passed on to
     * getRankList.
     */
    public void arrListMake(final boolean p_NetworkDialog) {
        // Example: with 20 users shown, the offset is 20 and is sent as the string "20"; a reply
        // of 10 users grows the list to 30.
        final int w_nOffset = m_mainActivity.m_ArrayUserInfo.size();
        m_app.getWeb().getRankList(getActivity(), m_app.getMe().UserId, spnSex.getSelectedItemPosition(), spnDay.getSelectedItemPosition()
                , "" + w_nOffset,  p_NetworkDialog, m_Search, m_show,  new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserList w_result = (Net.UserList) p_result;
                // A result from offset 0 replaces the whole shared list, and an empty one still
                // redraws it and ends the refresh. A later page is appended; an empty one leaves
                // the list as it is and posts nothing to the handler.
                if(w_nOffset == 0 || w_result.Users.size() > 0) {
                    if (w_nOffset == 0)
                        m_mainActivity.m_ArrayUserInfo.clear();
                    m_mainActivity.m_ArrayUserInfo.addAll(w_result.Users);
                    // ハンドラにリスト更新の処理を送る
                    lodingHandler.sendEmptyMessage(0);
                }

            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // After a failed load the search filter is dropped, so later loads from any
                // instance request the unfiltered ranking.
                m_Search = "";
                // エラー内容を表示
                lodingHandler.sendEmptyMessage(0);
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    // リスト更新ハンドラ
    private Handler lodingHandler = new Handler(){
        // Runs on the looper of the thread that created the fragment, so the network callbacks
        // post to it to update the adapters and end the refresh animation there.
        @Override
        public void handleMessage(Message msg) {
            if(m_ListSelect == 1) {
                // データの変更を通知
                gvMainAdapter.notifyDataSetChanged();
                ptrGridView.onRefreshComplete();
            }else {
                lvMainAdapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
            }

            // After a load-more, scrolls to the first new row; for example, if 20 users were
            // shown, the view moves to position 20.
            if(m_NewPosition > 0) {
                if(m_ListSelect == 1)
                    gvMain.smoothScrollToPosition(m_NewPosition);
                else
                    m_ListView.smoothScrollToPosition(m_NewPosition);
            }
            // Reset after each message, so a later pull-down or remove-friend redraw does not
            // scroll again.
            m_NewPosition = 0;
        }
    };

    /**
     * Dialog codes passed through YorNDialogFragment to onDialogYes and SendMsgHeart; 0, used by
     * the low-balance dialogs, opens the shop instead.
     */
    private static final int SENDMSG_MSG_TEXT = -1;
    private static final int SENDMSG_MSG_FRIEND = 1;
    /**
     * The pending message text, set by onMsg_Send and kept across the pay dialog until sendMsg
     * consumes it.
     */
    private String m_SendMsg = "";
    /**
     * Sends m_SendMsg to m_UserInfo over the chat endpoint and records it in the local message and
     * conversation tables; p_isHeart picks the heart-time variant of the conversation record.
     */
    private void sendMsg(boolean p_isHeart) {
        // Only users with a UserId above 910 are sent to; for others nothing is sent or stored.
        if(m_UserInfo.UserId > 910) {
            long w_Time = System.currentTimeMillis();
            m_app.getXmppEndPoint().sendMsgText(m_UserInfo, m_SendMsg, w_Time);
            m_app.getDbManager().addMessage(m_UserInfo.UserId, m_SendMsg, w_Time, 1, 0, 0);
            if(p_isHeart)
                m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel, w_Time);
            else
                m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel);
        }
        // The pending text is cleared in both cases, so each typed message is used at most once.
        m_SendMsg = "";
    }

    /**
     * Starts an outgoing call to VideoConnectActivity when the viewer's Heart covers the user's
     * CallHeart; otherwise the yes/no dialog with code 0 offers the shop.
     */
    private void videoConnect(UserInfo p_userInfo){
        m_UserInfo = p_userInfo;
        // Example: with Heart 30 and CallHeart 50 the call is not started and the shop dialog
        // appears.
        if(m_app.getMe().Heart >= p_userInfo.CallHeart) {
            Intent intent = new Intent(getContext(), VideoConnectActivity.class);
            intent.putExtra("user", p_userInfo);
            intent.putExtra("SendCall", true);
            getContext().startActivity(intent);
        }
        else {
            Toast.makeText(getContext(), getContext().getString(R.string.video_no_heart), Toast.LENGTH_LONG).show();
            m_YorNDialogFragment.show(getFragmentManager()
                    , getString(R.string.video_no_heart_title), getString(R.string.video_no_heart_text), 0);
        }
    }

    @Override
    public void onList_Click(UserInfo p_userInfo) {
        // Grid clicks open the profile dialog, whose buttons come back through the onDP_ callbacks
        // that act on m_UserInfo.
        m_UserInfo = p_userInfo;
        m_ProfileDialogFragment.show(p_userInfo, getFragmentManager());
    }

    @Override
    public void onList_Add() {
        // Records where the new page will begin, so the handler scrolls there after arrListMake
        // appends it.
        m_NewPosition = m_mainActivity.m_ArrayUserInfo.size();
        arrListMake(true);
    }

    @Override
    public void onListLV_Click(UserInfo p_userInfo) {

    }

    @Override
    public void onListLV_Profile_Click(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        m_mainActivity.FragProfile(p_userInfo, true);
    }

    @Override
    public void onListLV_Video_Click(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        // Resets Check so the permission result can continue to videoConnect; the result handler
        // does nothing further when Check is 1.
        Check = 0;
        // Runtime permissions apply from API 23. func_PermissionCheck runs first and fills
        // m_RequestPermission with only the missing permissions, which the request then uses.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // 許可されていないものだけ抽出
            if(!func_PermissionCheck())
                requestPermissions(m_RequestPermission, 1);
            else
                videoConnect(p_userInfo);
        }else
            videoConnect(p_userInfo);
    }

    @Override
    public void onListLV_Msg_Click(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        // The dialog returns the typed text through onMsg_Send, which sends it to the m_UserInfo
        // stored here.
        m_MsgInputDialogFragment.show(getFragmentManager(), p_userInfo);
    }

    @Override
    public void onListLV_Add() {
        m_NewPosition = m_mainActivity.m_ArrayUserInfo.size();
        arrListMake(true);
    }

    @Override
    public void onReadImage_Click(String p_ImageUrl) {
        // Drops the first seven characters of the URL before passing it to ImageViewActivity; a
        // shorter string makes substring throw StringIndexOutOfBoundsException.
        String w_ImageUrl = p_ImageUrl.substring(7);
        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        intent.putExtra("ImageURL", w_ImageUrl);
        startActivity(intent);
    }

    @Override
    public void onListLVFriend_Click(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        // Friend state comes from the local database, not the server, and decides in addreFriend
        // whether this click removes or adds.
        isFriend = m_app.getDbManager().isFriendUser(m_UserInfo.UserId);
        // Clicks on users with a UserId of 910 or below are ignored.
        if(m_UserInfo.UserId > 910) {
            addreFriend();
        }
    }

    @Override
    public void onDP_Rank(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        m_mainActivity.FragProfile(p_userInfo, true);
    }

    @Override
    public void onDP_Profile(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        m_mainActivity.FragProfile(p_userInfo, true);
    }

    @Override
    public void onDP_Video(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        if(m_app.getMe().Heart >= p_userInfo.CallHeart) {
            // Users with UserId at or below 910 go to VideoAiConnectActivity with request code
            // REQ_VIDEO_AI; all others go to VideoConnectActivity.
            if(p_userInfo.UserId <= 910) {
                Intent intent = new Intent(getActivity(), VideoAiConnectActivity.class);
                intent.putExtra("user", p_userInfo);
                intent.putExtra("SendCall", true);
                startActivityForResult(intent, MainActivity.REQ_VIDEO_AI);
            }else {
                Intent intent = new Intent(getActivity(), VideoConnectActivity.class);
                intent.putExtra("user", p_userInfo);
                intent.putExtra("SendCall", true);
                startActivity(intent);
            }
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.video_no_heart), Toast.LENGTH_LONG).show();
            m_YorNDialogFragment.show(getFragmentManager()
                    , getString(R.string.video_no_heart_title), getString(R.string.video_no_heart_text), 0);
        }
    }

    @Override
    public void onDP_VideoTollFree(final UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        // Users with a UserId of 1000 or below are refused at once; for the rest the server
        // decides whether the toll-free call may start.
        if(p_userInfo.UserId <= 1000) {
            Toast.makeText(getActivity(), getString(R.string.video_refusal), Toast.LENGTH_LONG).show();
        }else {
            m_app.getWeb().getUserTollFree(getActivity(), p_userInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.VideoLogIndex w_result = (Net.VideoLogIndex) p_result;
                    // Only a videoIndex of exactly 1 starts VideoTollFreeActivity; any other value
                    // shows the refusal toast.
                    if (w_result.videoIndex == 1) {
                        Intent intent = new Intent(getActivity(), VideoTollFreeActivity.class);
                        intent.putExtra("user", p_userInfo);
                        intent.putExtra("SendCall", true);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.video_refusal), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    // エラー内容を表示
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void addreFriend(){
        // Removes an existing friend, otherwise adds one under the same free or paid rule used for
        // messages.
        if(isFriend > 0) {
            m_app.getWeb().removeFriend(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    isFriend = 0;
                    m_app.getDbManager().removeFriendUser(m_UserInfo.UserId);
                    long w_Time = System.currentTimeMillis();
                    m_app.getXmppEndPoint().sendMsgFriend(m_UserInfo, "Friend#remove#", w_Time);
                    // Posts the handler so the active adapter redraws after the removal.
                    lodingHandler.sendEmptyMessage(0);
                    Toast.makeText(getActivity(), getString(R.string.friend_remove), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    // エラー内容を表示
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }else {
            // VIP viewers, or users for whom isMsgHeartTime is true, are added free with
            // addFriend(false) and no dialog.
            if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserInfo.UserId))
                addFriend(false);
            else {
                // Example: with m_MsgHeart 5, a balance of 5 or more shows the pay dialog with
                // code SENDMSG_MSG_FRIEND; a balance of 3 shows the shop dialog with code 0.
                if(m_app.getMe().Heart >= m_MsgHeart) {
                    m_YorNDialogFragment.show(getFragmentManager()
                            , getString(R.string.message_dlgtitle_send)
                            , String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart)
                            , SENDMSG_MSG_FRIEND);
                } else {
                    m_YorNDialogFragment.show(getFragmentManager()
                            , getString(R.string.message_dlgtitle_heart)
                            , String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart)
                            , 0);
                }
            }
        }
    }

    @Override
    public void onDP_Message(UserInfo p_userInfo, String p_msg) {
        m_UserInfo = p_userInfo;
        // An empty message only shows a toast; otherwise the text is sent and stored at once,
        // without the heart check that onMsg_Send applies.
        if("".equals(p_msg)) {
            Toast.makeText(getActivity(), getString(R.string.msg_send_notmsg), Toast.LENGTH_LONG).show();
        }else {
            long w_Time = System.currentTimeMillis();
            m_app.getXmppEndPoint().sendMsgText(p_userInfo, p_msg, w_Time);
            m_app.getDbManager().addMessage(p_userInfo.UserId, p_msg, w_Time, 1, 0, 0);
            m_app.getDbManager().addMsgUser(p_userInfo.UserId, p_userInfo.ImageUrl, p_userInfo.NickName, p_userInfo.Sex, w_Time, p_msg, false, p_userInfo.Vip);
            Toast.makeText(getActivity(), getString(R.string.msg_send_ok), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDP_Friend(final UserInfo p_userInfo, boolean p_isFriend) {
        m_UserInfo = p_userInfo;
        // The dialog reports the friend state itself, so unlike addreFriend no local database
        // lookup decides between remove and add.
        if(p_isFriend) {
            m_app.getWeb().removeFriend(getActivity(), m_app.getMe().UserId, p_userInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getDbManager().removeFriendUser(p_userInfo.UserId);
                    long w_Time = System.currentTimeMillis();
                    m_app.getXmppEndPoint().sendMsgFriend(p_userInfo, "Friend#remove#", w_Time);
                    Toast.makeText(getActivity(), getString(R.string.friend_remove), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    // エラー内容を表示
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }else {
            m_UserInfo = p_userInfo;
            if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(p_userInfo.UserId))
                addFriend(false);
            else {
                if(m_app.getMe().Heart >= m_MsgHeart) {
                    m_YorNDialogFragment.show(getFragmentManager()
                            , getString(R.string.message_dlgtitle_send)
                            , String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart)
                            , SENDMSG_MSG_FRIEND);
                } else {
                    m_YorNDialogFragment.show(getFragmentManager()
                            , getString(R.string.message_dlgtitle_heart)
                            , String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart)
                            , 0);
                }
            }
        }
    }

    @Override
    public void onDP_Gift(UserInfo p_userInfo) {
        // m_UserInfo is set right after showing the dialog; onDialogHeart reads it only after the
        // user picks an amount.
        m_MsgHeartDialogFragment.show(getFragmentManager());
        m_UserInfo = p_userInfo;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any finished activity that returns RESULT_OK, such as the AI video call, makes the
        // ranking reload from offset 0 and scroll back to the top.
        if (resultCode == Activity.RESULT_OK) {
            m_mainActivity.m_ArrayUserInfo.clear();
            arrListMake(false);
            if(m_ListSelect == 1)
                gvMain.smoothScrollToPosition(0);
            else
                m_ListView.smoothScrollToPosition(0);
        }
    }
    @Override
    public void onDialogYes(int p_data) {
        // Code 0 comes from the low-balance dialogs and opens the shop; the message and friend
        // codes both charge through SendMsgHeart, which then finishes the matching action.
        if (p_data == 0) {
            m_mainActivity.FragShop();
        } else if(p_data == SENDMSG_MSG_TEXT) {
            SendMsgHeart(p_data);
        } else if(p_data == SENDMSG_MSG_FRIEND) {
            SendMsgHeart(p_data);
        }
    }

    @Override
    public void onDialogNo(int p_data) {
    }

    @Override
    public void onMsg_Send(String p_SendMsg) {
        if("".equals(p_SendMsg)) {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_send_notmsg), Toast.LENGTH_LONG).show();
        }else {
            // Kept in the field because a paid send finishes later, in SendMsgHeart, after the
            // user confirms the dialog.
            m_SendMsg = p_SendMsg;

            // VIP viewers, or users for whom isMsgHeartTime is true, send at once with
            // sendMsg(false), skipping the charge.
            if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserInfo.UserId))
                sendMsg(false);
            else {
                // If the balance covers m_MsgHeart the pay dialog uses code SENDMSG_MSG_TEXT (-1);
                // otherwise the dialog uses code 0 and its Yes opens the shop.
                if(m_app.getMe().Heart >= m_MsgHeart) {
                    m_YorNDialogFragment.show(getFragmentManager()
                            , getContext().getString(R.string.message_dlgtitle_send)
                            , String.format(getContext().getString(R.string.message_dlgmsg_send), m_MsgHeart)
                            , SENDMSG_MSG_TEXT);
                } else {
                    m_YorNDialogFragment.show(getFragmentManager()
                            , getContext().getString(R.string.message_dlgtitle_heart)
                            , String.format(getContext().getString(R.string.message_dlgmsg_heart), m_MsgHeart)
                            , 0);
                }
            }
        }
    }

    /**
     * Sends p_Heart hearts to m_UserInfo; after the server confirms, the in-memory balance is
     * replaced by the returned one and a gift notice is sent over the chat endpoint.
     */
    @Override
    public void onDialogHeart(int p_Heart) {
        m_app.getWeb().presentHeartpointLog(getActivity(), m_UserInfo.UserId, m_app.getMe().UserId, p_Heart, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
                m_app.getMe().Heart = w_result.UserHeart;
                // Example: a gift of 10 sends "video_date_gift_10" here, and for users above 1000
                // stores "10" as the message and "♥ × 10" as the conversation summary.
                m_app.getXmppEndPoint().sendVideoDateMsg(m_UserInfo, "video_date_gift_"+p_Heart);
                // Local message and conversation records are kept only for users with a UserId
                // above 1000; the chat notice is sent for every user.
                if(m_UserInfo.UserId > 1000) {
                    long w_Time = System.currentTimeMillis();
                    m_app.getDbManager().addMessage(m_UserInfo.UserId, String.valueOf(p_Heart), w_Time, 1, 0, 2);
                    m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, "♥ × "+p_Heart, true, m_UserInfo.Vip);
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Permissionの確認作業
    public boolean func_PermissionCheck() {
        boolean isCheck = true;

        // 必須permission
        String[] w_Permissions = {
                Manifest.permission.CAMERA,	// カメラを利用可能
                Manifest.permission.RECORD_AUDIO, // マイクで録音可能
        };

        // Example: with the camera granted and recording denied, the list ends as [RECORD_AUDIO]
        // and the method returns false.
        List<String> w_ListPermission = new ArrayList<>();

        // 許可されていないものだけ抽出
        for (int i = 0; w_Permissions.length > i; i++) {

            // パーミッションが付与されていない場合
            if (ContextCompat.checkSelfPermission(getActivity(), w_Permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                isCheck = false;
                w_ListPermission.add(w_Permissions[i]);
            }
        }

        // 許可されていないものだけ抽出
        m_RequestPermission = w_ListPermission.toArray(new String[w_ListPermission.size()]);
        return isCheck;
    }

    /**
     * Filled by func_PermissionCheck and passed to requestPermissions under request code 1.
     */
    String[] m_RequestPermission;
    /**
     * onListLV_Video_Click sets this to 0; when it is 1, onRequestPermissionsResult returns
     * without starting the call.
     */
    int Check = 0;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1, the one onListLV_Video_Click uses, is handled; other codes fall
        // through the switch and do nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // grantResultsが空でなければ結果を確認
                if (grantResults.length > 0) {

                    // 許可されなかった許可があるなら確認
                    boolean isCheck = true;
                    // A single denied permission stops the scan and later blocks the call.
                    for (int i = 0; grantResults.length > i; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isCheck = false;
                            break;
                        }
                    }

                    // Checkが1なら何もしない
                    if(Check == 1)
                        break;

                    // すべて承認されているなら次の画面へ
                    if (isCheck)
                        videoConnect(m_UserInfo);
                    else
                        break;

                } else {
                    // An empty result array leaves the call unstarted, and the user must click
                    // again to retry.
                    break;
                }
        }


    }
}

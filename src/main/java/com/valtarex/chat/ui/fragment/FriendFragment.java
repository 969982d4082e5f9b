/*
 * Shows the signed-in user's friends in a pull-to-refresh grid, loaded page by page from the web
 * layer, and lets each row open a profile, toggle friendship or toggle a block. Each network reply
 * arrives through a Net.OnResponseListener callback, which updates the app's local database and
 * then posts to lodingHandler to redraw the grid. The friend and block actions share m_UserInfo,
 * which the row click handlers set before the action methods read it. A non-VIP user adding a
 * friend with no recorded heart time must first confirm in a yes/no dialog, whose request code
 * leads either to the shop or to a heart payment that then completes the add.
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
import com.valtarex.chat.util.Util;

import java.util.ArrayList;

/**
 * Serves as both the adapter's row listener and the dialog's answer listener, so row taps and
 * dialog answers work on the same fields.
 */
public class FriendFragment extends Fragment
        implements GVMainFAdapter.OnGVMainListener, YorNDialogFragment.OnDialogYorNInputListener {
    /**
     * Request codes passed to the yes/no dialog and handed back to onDialogYes and SendMsgHeart;
     * code 0 is used separately for the "not enough hearts" prompt.
     */
    private static final int SENDMSG_MSG_TEXT = -1;
    private static final int SENDMSG_MSG_FRIEND = 1;
    private String TAG = "FriendFragment";

    private MainActivity m_mainActivity = null;
    /**
     * User whose row was tapped last; set by onListLVFriend_Click and onListLVBlock_Click, read by
     * the friend, block and send methods, and set to null once an addFriend reply arrives.
     */
    private UserInfo m_UserInfo;

    /**
     * The same list instance is handed to the adapter, so addAll followed by notifyDataSetChanged
     * is enough to show new rows.
     */
    private ArrayList<UserInfo> arrUserInfo;
    private GridView gvFriend;

    private YorNDialogFragment m_YorNDialogFragment;
    private GVMainFAdapter gvMainFAdapter;
    private ApplicationSetting m_app;
    private PullToRefreshGridView ptrGridView;

    /**
     * Row to scroll to on the next redraw; 0 means no scroll, and the handler resets it after
     * every redraw.
     */
    private int m_NewPosition = 0;

    /**
     * Friend state read from the database for m_UserInfo; any value above 0 makes the toggle
     * remove the friend.
     */
    private int isFriend = 0;
    private boolean isBlock = false;
    /**
     * Heart cost fetched by checkMsgHeart, compared with the user's Heart balance and shown in the
     * dialog text; it stays 0 until that reply arrives.
     */
    private int m_MsgHeart;

    public static FriendFragment newInstance() {
        FriendFragment fragment = new FriendFragment();

        return fragment;
    }

    /**
     * Bound to the looper of the thread that builds the fragment; every message, whatever its what
     * value, causes the same redraw, so callbacks only need sendEmptyMessage(0).
     */
    private Handler lodingHandler = new Handler() {
        public void handleMessage(Message msg) {

            gvMainFAdapter.notifyDataSetChanged();
            ptrGridView.onRefreshComplete();
            // Only paging through onList_Add sets a position; reloads and action redraws leave it
            // at 0 and do not scroll.
            if (m_NewPosition > 0) {
                gvFriend.smoothScrollToPosition(m_NewPosition);
            }
            m_NewPosition = 0;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is already set here because onAttach runs before onCreate; the cast requires
        // the application object to be an ApplicationSetting.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_friend, container, false);
        init(w_view);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by MainActivity; any other host throws
        // ClassCastException.
        m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the adapter over the empty list before the first request, so the reply's rows land in
     * a list the grid already shows.
     */
    private void init(View p_view) {
        arrUserInfo = new ArrayList<>();
        gvMainFAdapter = new GVMainFAdapter(m_mainActivity, arrUserInfo, this);

        ptrGridView = (PullToRefreshGridView) p_view.findViewById(R.id.gv_friend);
        gvFriend = ptrGridView.getRefreshableView();

        // One dialog is created here and reused for both heart prompts; making it non-cancelable
        // forces a yes or no answer.
        m_YorNDialogFragment = YorNDialogFragment.newInstance(FriendFragment.this);
        m_YorNDialogFragment.setCancelable(false);

        // The first load shows the network dialog; later pull-down reloads pass false and rely on
        // the pull indicator instead.
        arrListMake(0, true);
        checkMsgHeart();

        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            	// Clearing before the offset-0 request makes the reply replace the rows rather
            	// than append to them.
            	m_NewPosition = 0;
                arrUserInfo.clear();
                arrListMake(0, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up loads nothing and only ends the gesture; further pages come through
                // onList_Add from the adapter.
                ptrGridView.onRefreshComplete();
            }
        });
        
        // The grid shows this text only while the adapter has no rows.
        TextView tv = new TextView(m_mainActivity);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getString(R.string.list_err_no_member));
		ptrGridView.setEmptyView(tv);
        
        
        gvFriend.setAdapter(gvMainFAdapter);
    }

    /**
     * Requests the friends starting at index p_nOffset and appends them to arrUserInfo;
     * p_NetworkDialog is passed straight to getFriendList.
     */
    public void arrListMake(int p_nOffset, boolean p_NetworkDialog) {
        m_app.getWeb().getFriendList(FriendFragment.this.getActivity(), m_app.getMe().UserId, p_nOffset,
                p_NetworkDialog, new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.UserList w_result = (Net.UserList) p_result;
                        // On an empty later page nothing is appended and no message is posted to the
                        // handler; an empty reload from offset 0 still redraws the list and ends
                        // the refresh.
                        if (p_nOffset == 0 || w_result.Users.size() > 0) {
                            // Each row's friend state is recorded, so its delete button removes.
                            for (UserInfo w_user : w_result.Users)
                                m_app.getDbManager().addFriendUser(w_user.UserId, Math.max(w_user.FriendStatus, 1));

                            arrUserInfo.addAll(w_result.Users);


                            lodingHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        // The server's error text is used as a string resource name in this
                        // package; the grid is still redrawn, so the pull indicator stops even on
                        // failure.
                        int serverErrCode = FriendFragment.this.getResources()
                                .getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                        lodingHandler.sendEmptyMessage(0);
                        Toast.makeText(FriendFragment.this.getActivity(),
                                getString(serverErrCode), Toast.LENGTH_LONG).show();
                    }
                });
    }

    
    /**
     * Fetches the heart cost once per view creation; a failure is reported through
     * Util.showServerError and leaves m_MsgHeart unchanged.
     */
    private void checkMsgHeart() {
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
    }

    @Override
    public void onList_Click(UserInfo p_userInfo) {
        // Opens the tapped user's profile in the host activity.
        m_mainActivity.FragProfile(p_userInfo, true);
    }

    @Override
    public void onList_Add() {
        // The next request passes the current list size as p_nOffset. With 20 users shown it passes
        // 20, and the handler then scrolls to position 20, the first appended row.
        m_NewPosition  = arrUserInfo.size();
        arrListMake(m_NewPosition , true);
    }

    /**
     * Toggles friendship for m_UserInfo using isFriend as set by onListLVFriend_Click. Removing
     * calls the server first and then, on success, clears the local friend record and sends a
     * "Friend#remove#" notice over XMPP. Adding goes straight to addFriend(false) for VIP users or
     * when a heart time is already recorded for this user; otherwise it asks the user through the
     * dialog.
     */
    private void addreFriend() {
        // Kept for the callbacks: another tap may change m_UserInfo before the reply.
        final UserInfo w_UserInfo = m_UserInfo;
        if (isFriend > 0) {
            m_app.getWeb().removeFriend(FriendFragment.this.getActivity(), m_app.getMe().UserId, m_UserInfo.UserId,
                    new Net.OnResponseListener() {
                        @Override
                        public void onSuccess(Net.ResponseResult p_result) {

                            isFriend = 0;
                            m_app.getDbManager().removeFriendUser(w_UserInfo.UserId);

                            long w_Time = System.currentTimeMillis();
                            m_app.getXmppEndPoint().sendMsgFriend(w_UserInfo, "Friend#remove#", w_Time);

                            lodingHandler.sendEmptyMessage(0);
                            Toast.makeText(FriendFragment.this.getActivity(),
                                    getString(R.string.friend_remove), Toast.LENGTH_LONG).show();
                            lodingHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                            int serverErrCode = FriendFragment.this.getResources()
                                    .getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                            Toast.makeText(FriendFragment.this.getActivity(),
                                    getString(serverErrCode), Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            // Example: a non-VIP user with no heart time, a balance of 3 and a cost of 5 gets the
            // code-0 dialog, whose yes opens the shop; with a balance of 5 or more the code-1
            // dialog leads to payment.
            if (m_app.getMe().VipLevel <= 0 && !m_app.getDbManager().isMsgHeartTime(m_UserInfo.UserId)) {
                if (m_app.getMe().Heart >= m_MsgHeart) {
                    m_YorNDialogFragment.show(FriendFragment.this.getFragmentManager(),
                            getString(R.string.message_dlgtitle_send),
                            String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart),
                            SENDMSG_MSG_FRIEND);

                } else {
                    m_YorNDialogFragment.show(FriendFragment.this.getFragmentManager(),
                            getString(R.string.message_dlgtitle_heart),
                            String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart),
                            0);
                }
            } else {
                addFriend(false);
            }
        }
    }
    
    /**
     * Asks the server to add m_UserInfo. On success it stores the returned friend state, sends a
     * "Friend#add#" notice, clears any pending add-request count, and records a local message with
     * the friend text. When p_isHeart is true, that is after a heart payment, the chat entry is
     * written through addMsgUserHeartTime with the send time passed a second time.
     */
    private void addFriend(boolean p_isHeart) {
        // Kept for the callbacks: another tap may change m_UserInfo before the reply.
        final UserInfo w_UserInfo = m_UserInfo;
        m_app.getWeb().addFriend(FriendFragment.this.getActivity(), m_app.getMe().UserId, m_UserInfo.UserId,
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.IsCheckFriend w_result = (Net.IsCheckFriend) p_result;

                        m_app.getDbManager().addFriendUser(w_UserInfo.UserId, w_result.isFriend);

                        long w_Time = System.currentTimeMillis();
                        m_app.getXmppEndPoint().sendMsgFriend(w_UserInfo, "Friend#add#", w_Time);

                        if (m_app.getDbManager().getFriendAddMsg(w_UserInfo.UserId) > 0) {
                            m_app.getDbManager().setFriendAddMsg(w_UserInfo.UserId);
                        }

                        String w_SendMsg = getString(R.string.msguser_friend);
                        m_app.getDbManager().addMessage(w_UserInfo.UserId, w_SendMsg, w_Time, 1, 0, 0);

                        if (p_isHeart) {
                            m_app.getDbManager().addMsgUserHeartTime(w_UserInfo.UserId,
                                    w_UserInfo.ImageUrl, w_UserInfo.NickName, w_UserInfo.Sex,
                                    w_Time, w_SendMsg, false, w_UserInfo.VipLevel, w_Time);
                        } else {
                            m_app.getDbManager().addMsgUser(w_UserInfo.UserId,
                                    w_UserInfo.ImageUrl, w_UserInfo.NickName, w_UserInfo.Sex,
                                    w_Time, w_SendMsg, false, w_UserInfo.VipLevel);
                        }


                        Toast.makeText(FriendFragment.this.getActivity(),
                                getString(R.string.friend_add), Toast.LENGTH_LONG).show();

                        // Cleared after both success and failure, so the next friend or block
                        // action needs a fresh row tap.
                        m_UserInfo = null;
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        int serverErrCode = FriendFragment.this.getResources()
                                .getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                        Toast.makeText(FriendFragment.this.getActivity(),
                                getString(serverErrCode), Toast.LENGTH_LONG).show();

                        m_UserInfo = null;
                    }
                });
    }
    
    /**
     * Pays for the action chosen in the dialog: the server returns the new heart balance, which is
     * saved to the user's profile before the action runs. Code -1 then sends the pending text,
     * code 1 completes the friend add, and any other code only updates the balance.
     */
    private void SendMsgHeart(int p_Index) {
		m_app.getWeb().setMsgHeartTime(FriendFragment.this.getActivity(),
				m_app.getMe().UserId, 2, new Net.OnResponseListener() {
					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						final Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
						m_app.getMe().Heart = w_result.UserHeart;
						m_app.getMe().save(FriendFragment.this.getActivity());

						switch (p_Index) {
						case SENDMSG_MSG_TEXT:
							sendMsg(true);
							break;
						case SENDMSG_MSG_FRIEND:
							addFriend(true);
							break;
						default:
							break;
						}
					}

					@Override
					public void onFailure(int p_ErrCode, String p_strErrorMsg) {
						int serverErrCode = FriendFragment.this
								.getResources().getIdentifier(p_strErrorMsg,
										"string",
										m_mainActivity.getPackageName());
						Toast.makeText(FriendFragment.this.getActivity(),
								getString(serverErrCode), Toast.LENGTH_LONG)
								.show();
					}
				});
	}

    /**
     * Text used by sendMsg; it is reset to empty after every call, whether or not a message went
     * out.
     */
    private String m_SendMsg = "";
	private void sendMsg(boolean p_isHeart) {
		// Only ids above 910 are sent to, the same threshold that onListLVFriend_Click applies
		// before acting.
		if(m_UserInfo.UserId > 910){
			long w_Time = System.currentTimeMillis();
			m_app.getXmppEndPoint().sendMsgText(m_UserInfo, m_SendMsg, w_Time);

			m_app.getDbManager().addMessage(m_UserInfo.UserId, m_SendMsg, w_Time, 1, 0, 0);

			if (p_isHeart) {
				m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel, w_Time);
			} else {
				m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel);
			}
		}
		
		m_SendMsg = "";
	}

    @Override
    public void onListLVFriend_Click(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;

        // The stored friend state, read before any request, decides whether addreFriend removes or
        // adds.
        isFriend = m_app.getDbManager().isFriendUser(m_UserInfo.UserId);
        // Taps on rows with an id of 910 or lower store the user and friend state but start no
        // action.
        if (m_UserInfo.UserId > 910){
        	addreFriend();	
        }
    }

    private void addBlock() {
        // Kept for the callbacks: another tap may change m_UserInfo before the reply.
        final UserInfo w_UserInfo = m_UserInfo;
        // The stored block state decides between unblocking and blocking; isBlock is set again
        // once the server replies.
        isBlock = m_app.getDbManager().isBlockUser(m_UserInfo.UserId);

        if (isBlock) {
            m_app.getWeb().setUnblock(FriendFragment.this.getActivity(), m_app.getMe().UserId,
                    m_UserInfo.UserId, new Net.OnResponseListener() {
                        @Override
                        public void onSuccess(Net.ResponseResult p_result) {
                            isBlock = false;
                            m_app.getDbManager().removeBlockUser(w_UserInfo.UserId);
                            // The local record is updated before the redraw is posted, so the
                            // redrawn grid follows the database change.
                            lodingHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                            int serverErrCode = FriendFragment.this.getResources()
                                    .getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                            Toast.makeText(FriendFragment.this.getActivity(),
                                    getString(serverErrCode), Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            m_app.getWeb().setBlock(FriendFragment.this.getActivity(), m_app.getMe().UserId,
                    m_UserInfo.UserId, true, new Net.OnResponseListener() {
                        @Override
                        public void onSuccess(Net.ResponseResult p_result) {
                            isBlock = true;

                            m_app.getDbManager().addBlockUser(w_UserInfo.UserId);
                            lodingHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                            int serverErrCode = FriendFragment.this.getResources()
                                    .getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                            Toast.makeText(FriendFragment.this.getActivity(),
                                    getString(serverErrCode), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    @Override
    public void onListLVBlock_Click(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;

        addBlock();
    }

    /**
     * Routes the confirmed request code: 0 opens the shop, 1 and -1 pay hearts and then act, and
     * 100 or 101 open profile editing. Example: a user with enough hearts confirms an add, code 1
     * reaches SendMsgHeart(1), and that calls addFriend(true).
     */
    @Override
    public void onDialogYes(int p_data) {
        if (p_data == 0) {
            m_mainActivity.FragShop();
        } else if (p_data == SENDMSG_MSG_FRIEND) {
            SendMsgHeart(p_data);
        } else if (p_data == 100 || p_data == 101) {
            m_mainActivity.FragProfileEdit();
        } else if (p_data == SENDMSG_MSG_TEXT) {
        	 SendMsgHeart(p_data);
		}
    }

    @Override
    public void onDialogNo(int p_data) {
    }

}

/*
 * Runs the app's main screen: a side drawer, a top and bottom menu, and one content area
 * (main_content) that always shows a single fragment, held in `fragment`. Every Frag* method
 * removes that fragment and adds its replacement in one transaction, and edits arrStackFrag, a
 * hand-kept back stack of FRAG_* ids. Parallel stacks of UserInfo, WritingInfo, CommunityInfo and
 * MatchingInfo keep the arguments that onBackPressed passes back in to rebuild the screen below.
 * The same activity runs the blinking gift and message buttons through Handlers, and makes web
 * calls through m_app.getWeb() for heart and coin counts, refunds, popups, check-in and the
 * delayed new-user video match. init has to run after setContentView and before any Frag* call,
 * because it looks up the views those methods use.
 */
package com.valtarex.chat.ui;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.igaworks.IgawCommon;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.adapter.MsgUserAdapter;
import com.valtarex.chat.data.CommunityInfo;
import com.valtarex.chat.data.MatchingInfo;
import com.valtarex.chat.data.PopupInfo;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.data.WritingInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.network.Net.GetPostResult;
import com.valtarex.chat.network.Net.HeartCoinResult;
import com.valtarex.chat.network.Net.OnResponseListener;
import com.valtarex.chat.network.Net.Popupimg;
import com.valtarex.chat.network.Net.ResponseResult;
import com.valtarex.chat.network.Net.VideoLogIndex;
import com.valtarex.chat.ui.fragment.BlockListFragment;
import com.valtarex.chat.ui.fragment.ChatFragment;
import com.valtarex.chat.ui.fragment.CommunityFragment;
import com.valtarex.chat.ui.fragment.CommunityViewFragment;
import com.valtarex.chat.ui.fragment.EditprofileDialogFragment;
import com.valtarex.chat.ui.fragment.EndDialogFragment;
import com.valtarex.chat.ui.fragment.FriendFragment;
import com.valtarex.chat.ui.fragment.MainFragment;
import com.valtarex.chat.ui.fragment.MessageFragment;
import com.valtarex.chat.ui.fragment.MoreFragment;
import com.valtarex.chat.ui.fragment.MsgUserListFragment;
import com.valtarex.chat.ui.fragment.PaypalFragment;
import com.valtarex.chat.ui.fragment.PhotoFragment;
import com.valtarex.chat.ui.fragment.ProfileEditFragment;
import com.valtarex.chat.ui.fragment.ProfileFragment;
import com.valtarex.chat.ui.fragment.ProfileReadFragment;
import com.valtarex.chat.ui.fragment.RankFragment;
import com.valtarex.chat.ui.fragment.RefundDialogFragment;
import com.valtarex.chat.ui.fragment.SearchDialogFragment;
import com.valtarex.chat.ui.fragment.SettingsFragment;
import com.valtarex.chat.ui.fragment.ShopFragment;
import com.valtarex.chat.ui.fragment.YorNDialogFragment;
import com.valtarex.chat.util.Util;
import com.valtarex.chat.xmpp.EndAppListener;
import com.valtarex.chat.xmpp.SettingsListener;
import com.valtarex.chat.xmpp.XmppEndPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements MsgUserAdapter.OnMsgUserListener,
        EndDialogFragment.OnDialogEndInputListener, YorNDialogFragment.OnDialogYorNInputListener, EndAppListener,
        EditprofileDialogFragment.OnEditListener, RefundDialogFragment.OnDialogRefundListener,
        SearchDialogFragment.OnDialogSearchListener {

    /**
     * Values compared with the "go_profile" intent extra. PROFILE_BASIC is the default.
     * PROFILE_NICKNAME makes init build a UserInfo from the intent extras and open that profile,
     * and also stops onResume from jumping to the message list.
     */
    public static final int PROFILE_BASIC = 0;
    public static final int PROFILE_NICKNAME = 1;
    public static final int PROFILE_SIGNUP = 2;

    public static final int REQ_PROFILE_WRITE = 101;
    public static final int REQ_VIDEO_AI = 102;
    /**
     * One of the request codes onActivityResult handles. A result for it carrying SHOP_OPEN 1
     * resets the stacks to [FRAG_MAIN] and opens the shop.
     */
    private static final int RANDOM_VIDEO = 103;
    public static final int REQ_CHAT_WRITE = 104;

    private static long m_lExitTime = 0;
    String TAG = "MainActivity";
    public String pakagename = "com.valtarex.chat";
    private LinearLayout mainTop;
    private TextView mainTitle;
    /**
     * The one fragment shown in main_content. Every Frag* method removes it in the same
     * transaction that adds the new one, so it must always point at the last fragment added.
     * Otherwise two screens would overlap.
     */
    private Fragment fragment = null;
    /**
     * Tracks the drawer's video switch. setVideoCall sets it from the saved VideoState, and
     * setUserVideoState reads it to decide which way to flip. onDialogOk forces it to false so the
     * next flip turns video on.
     */
    private boolean videoBtnCheck = true;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View menuDrawerView;
    /**
     * Hand-kept back stack of FRAG_* ids; the last element is the current screen. init puts
     * FRAG_MAIN at index 0. onBackPressed pops only while more than one entry remains, and each
     * Frag* method removes or appends ids so one screen does not pile up.
     */
    private ArrayList<Integer> arrStackFrag = new ArrayList<Integer>();
    /**
     * Argument stacks parallel to arrStackFrag. FragProfile, FragProfilePostRead and
     * FragCommunityView push an entry when called with p_BackCheck true. On back they drop the
     * entry of the popped screen and replace the top one. Most menu actions clear them together
     * with arrStackFrag.
     */
    private ArrayList<UserInfo> arrStackUserInfo = new ArrayList<UserInfo>();
    private ArrayList<WritingInfo> arrStackWritingInfo = new ArrayList<WritingInfo>();
    private ArrayList<CommunityInfo> arrStackCommunityInfo = new ArrayList<CommunityInfo>();
    private ArrayList<MatchingInfo> arrStackMatchingInfo = new ArrayList<MatchingInfo>();
    /**
     * Holds the id of the screen just popped by onBackPressed. The Frag* methods called with
     * p_BackCheck false read it to decide which argument entry belonged to that popped screen. It
     * starts as FRAG_MAIN.
     */
    private int m_IntLastFrag = FRAG_MAIN;

    private ImageView btnVideo;
    private ImageView btnVideoTollFree;
    private ImageView m_btn_search;
    private EditText m_etSearch;

    public NetworkImageView imgUserImage;
    private ImageView imgVipLevel;
    private TextView txtMenuNickName, txtMenuHeart, txtMenuCoin;
    private ApplicationSetting m_app = null;
    private ImageLoader m_volleyImageLoader = null;
    private TextView m_txt_CheckIn;

    private LinearLayout m_ll_btn_TopMenu;
    private LinearLayout m_btn_CheckIn;

    // 더블클릭 막기 용도
    private boolean blVideoState = true;
    /**
     * Each flag is set to false when its request starts and back to true in both the success and
     * failure callbacks, so a second tap before the reply does nothing. blVideoState also guards
     * the check-in request, so a pending video-switch request blocks check-in and the other way
     * round.
     */
    private boolean blVideoTollFreeState = true;

    public LinearLayout main_btn_btm_gift_li;
    public ImageView main_btn_btm_send;
    public ImageView main_btn_btm_gift;
    private ImageView m_main_img_details;
    private ImageView m_to_menu_btn_phto;
    private ImageView m_to_menu_btn_rank;
    private ImageView m_to_menu_btn_cum;
    private ImageView m_to_menu_btn_talk;
    private ImageView m_to_menu_btn_video;

    /**
     * Lists created in init. btnMenuChange clears all three on every tap, and the chat cases of
     * btnMenuChange and onBackPressed also clear m_ArrayUserInfo.
     */
    public ArrayList<UserInfo> m_ArrayUserInfo;
    public ArrayList<CommunityInfo> m_arrCommunityInfo;
    public ArrayList<MatchingInfo> m_arrMatchingInfo;
    /**
     * Taken from the "movefreg" extra. A nonzero value means the activity opened straight into
     * profile editing: the top menu stays hidden, the drawer closes itself when opened or dragged,
     * and back shows the end dialog instead of popping.
     */
    public int m_profile_action;

    private EditprofileDialogFragment m_EditprofileDialogFragment;
    private EndDialogFragment m_EndDialogFragment;
    private RefundDialogFragment m_RefundDialogFragment;
    private SearchDialogFragment m_SearchDialogFragment;
    private YorNDialogFragment m_YorNDialogFragment;

    /**
     * m_NewGiftTurn is the phase of the gift-button blink and is false whenever the blink is
     * stopped. m_NewMsgTurn is the phase of the message-button blink.
     */
    private boolean m_NewGiftTurn = false;
    private boolean m_NewMsgTurn = true;
    /**
     * Read from the intent in init. A PostNo above 0 opens that post at start. m_Shop equal to 1
     * opens the shop. m_Admin equal to 1 opens the event web page. The last two also stop init
     * from checking popups and refunds.
     */
    public int m_PostNo = 0;
    public int m_Shop = 0;
    public int m_Admin = 0;
    private SettingsListener m_SettingsListener = null;

    /**
     * Positions and selection reset to 0 by btnMenuChange when the user switches sections.
     */
    public int m_ArrayUserInfoPosition = 0;
    public int m_Select = 0;
    public int p_Select = 0;
    public int m_ArrayCommunityPosition = 0;
    public int m_ArrayMatchingPosition = 0;
    private String Search;

    /**
     * The "go_profile" extra as read by init. onResume reads the extra again into its own local.
     */
    int profile = 0;
    // 팝업 관련
    public ArrayList<PopupInfo> m_arrPopupInfo = new ArrayList<PopupInfo>();

    // 메세지 새 메세지 확인용 불린
    private boolean m_NewMsg = false;
    /**
     * Screen ids pushed onto arrStackFrag and switched on in onBackPressed. FRAG_PROFILE and
     * FRAG_SHOP are also checked as request codes in onActivityResult.
     */
    private static final int FRAG_MAIN = 1000;
    private static final int FRAG_PROFILE = 1001;
    private static final int FRAG_PROFILE_EDIT = 1002;
    private static final int FRAG_FRIEND = 1003;
    private static final int FRAG_BLOCK = 1004;
    private static final int FRAG_MESSAGE = 1005;
    private static final int FRAG_SHOP = 1006;
    private static final int FRAG_REFUND = 1007;
    private static final int FRAG_SETTING = 1008;
    private static final int FRAG_SEARCH = 1009;
    private static final int FRAG_PROFILE_READ = 1010;
    private static final int FRAG_COMMUNITY = 1011;
    private static final int FRAG_COMMUNITY_VIEW = 1012;
    private static final int FRAG_CHAT = 1013;
    private static final int FRAG_SOMCHAT = 1014;
    private static final int FRAG_MORE = 1015;
    private static final int FRAG_PHOTO = 1016;
    private static final int FRAG_RANK = 1017;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // When the system recreates the activity with saved state, it finishes and restarts
        // IntroActivity with CLEAR_TOP. Passing null to super.onCreate keeps the fragment manager
        // from restoring old fragments, so the shown screen is built only from arrStackFrag.
        if (savedInstanceState != null) {
            finish();
            m_app = (ApplicationSetting) getApplicationContext();
            Intent intent = new Intent(this, IntroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        m_app = (ApplicationSetting) getApplicationContext();
        // The profile dialog cannot be cancelled and is shown only when SignupType is "1".
        // Confirming it reaches onDialogOk, which sets the default face and video switches and may
        // schedule the new-user check.
        m_EditprofileDialogFragment = EditprofileDialogFragment.newInstance(this);
        m_EditprofileDialogFragment.setCancelable(false);
        if (m_app.getMe().SignupType.equals("1")) {
            m_EditprofileDialogFragment.show(getSupportFragmentManager());
        }
        // init must come before the branches below: it reads m_PostNo, m_Admin and m_Shop from the
        // intent, looks up the views, and sets `fragment` to the first screen.
        init();

        m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat_on);
        // Entering through a post: the stack becomes [FRAG_MAIN, FRAG_PROFILE] with the own
        // UserInfo, so backing out of the post lands on the own profile. getPostNo loads the post
        // and pushes FRAG_PROFILE_READ. On failure it shows the first fragment with empty stacks.
        if (m_PostNo > 0) { // Post로 입장
            arrStackFrag.add(FRAG_PROFILE);
            arrStackUserInfo.add(m_app.getMe());
            getPostNo(m_PostNo);
        } else { // 일반 시작
            // fregmentStart adds the fragment init chose without touching the stack. An admin
            // entry then opens the event web page for this user on top of it.
            fregmentStart(fragment);
            if (m_Admin == 1) {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("URL", m_app.URL + "/web/event/" + m_app.getMe().UserId);
                startActivity(intent);
            }
        }
        // The shop is opened over whichever start screen was chosen. The stacks are first reset to
        // [FRAG_MAIN] so back from the shop returns to the main screen.
        if (m_Shop == 1) {
            arrStackCommunityInfo.clear();
            arrStackWritingInfo.clear();
            arrStackUserInfo.clear();
            arrStackFrag.clear();
            arrStackFrag.add(0, FRAG_MAIN);
            FragShop();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the IgawCommon session that onResume starts.
        IgawCommon.endSession();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IgawCommon.startSession(this);

        // Tells the XMPP endpoint the app is in front again. Any NullPointerException from the
        // endpoint calls is ignored.
        try {
            m_app.getXmppEndPoint().setPlayApp(true);
            m_app.getXmppEndPoint().onoffApp = true;
        } catch (NullPointerException e) {
        }
        // Heart and Coin are reloaded from the server on every resume. The message notification is
        // removed, since the user is now in the app.
        refreshItem();
        clearNotification();
        int profile = getIntent().getIntExtra("go_profile", PROFILE_BASIC);

        // w_FistPaymentCheck is set to 1 by getpopupimg when a popup link calls ShowShop; init
        // resets it to 0. chaMsg equal to 1 suppresses the automatic jump to messages once and is
        // reset to 0 here.
        SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        int w_FistPaymentCheck = w_sp.getInt("w_FistPaymentCheck", 0);
        int w_chaMsg = w_sp.getInt("chaMsg", 0);
        try {
            // Jumps to the message list when the database reports new messages, unless the top
            // screen is the shop, profile editing or messages, or the activity was opened to show
            // a nickname profile. Example: stack [FRAG_MAIN, FRAG_COMMUNITY], new messages, chaMsg
            // 0; FragMsg leaves [FRAG_MAIN, FRAG_MESSAGE]. Any exception here, such as reading an
            // empty stack, skips the jump.
            if (m_app.getDbManager().getNewMsgCheck() && arrStackFrag.get(arrStackFrag.size() - 1) != FRAG_SHOP
                    && profile != PROFILE_NICKNAME && arrStackFrag.get(arrStackFrag.size() - 1) != FRAG_PROFILE_EDIT && arrStackFrag.get(arrStackFrag.size() - 1) != FRAG_MESSAGE) {
                if (w_chaMsg == 0)
                    FragMsg();
                else {
                    SharedPreferences.Editor w_editor = w_sp.edit();
                    w_editor.putInt("chaMsg", 0);
                    w_editor.commit();
                }
                m_NewMsg = false;
            }
        } catch (Exception e) {
        }
        // The gift button is always hidden for Sex 1. Other users see it, blinking, only when
        // w_FistPaymentCheck is 1. The first blink message is posted 500 ms later.
        if (m_app.getMe().Sex == 1) {
            m_NewGiftTurn = false;
            this.main_btn_btm_gift_li.setVisibility(View.GONE);
            mNewGiftHandlerOff();
        } else {
            if (w_FistPaymentCheck == 1) {
                m_NewGiftTurn = true;
                this.main_btn_btm_gift_li.setVisibility(View.VISIBLE);
                mNewGiftHandler.sendEmptyMessageDelayed(0, 500);
            } else {
                m_NewGiftTurn = false;
                this.main_btn_btm_gift_li.setVisibility(View.GONE);
                mNewGiftHandlerOff();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the app as not in front for the XMPP endpoint and hides the keyboard. With no
        // focused view, getCurrentFocus is null and the NullPointerException is ignored, so the
        // keyboard stays as it is.
        try {
            m_app.getXmppEndPoint().onoffApp = false;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending blinks and the delayed new-user check end with the screen.
        mNewGiftHandler.removeMessages(0);
        mNewMsgHandler.removeMessages(0);
        newuserHandler.removeMessages(0);
        try {
            // Tells the endpoint the app has stopped playing, the reverse of the true set in init
            // and onResume.
            m_app.getXmppEndPoint().setPlayApp(false);
            m_app.getXmppEndPoint().onoffApp = false;
        } catch (NullPointerException e) {
        }
    }


    @Override
    public void onBackPressed() {
        // The top menu is shown first on every back press. FragCommunityView and
        // FragProfilePostRead hide it again when they are the screen being redisplayed.
        m_ll_btn_TopMenu.setVisibility(View.VISIBLE);
        // An open drawer consumes the back press. Popping happens only in normal mode
        // (m_profile_action 0) and above the base entry; otherwise the end dialog asks whether to
        // leave.
        if (drawerLayout.isDrawerOpen(menuDrawerView)) {
            drawerLayout.closeDrawer(menuDrawerView);
        } else {
            if (m_profile_action == 0 && arrStackFrag.size() > 1) {

                main_btn_btm_send.setVisibility(View.VISIBLE);
                // The popped id is saved before removal. FragProfile, FragProfilePostRead and
                // FragCommunityView, called with p_BackCheck false, read it to drop the argument
                // entry that belonged to the popped screen.
                m_IntLastFrag = arrStackFrag.get(arrStackFrag.size() - 1);
                arrStackFrag.remove(arrStackFrag.size() - 1);
                // Redisplays the new top screen. Called with p_BackCheck false, the argument
                // methods do not push their id again, because it is already on top. Example:
                // [MAIN, COMMUNITY, COMMUNITY_VIEW, PROFILE], community [c1], users [u1]. Back
                // pops PROFILE, then FragCommunityView(c1, false) drops u1 and puts c1 back as the
                // only community entry.
                switch (arrStackFrag.get(arrStackFrag.size() - 1)) {
                    case FRAG_MAIN:
                        FragMain(false);
                        break;
                    case FRAG_COMMUNITY:
                        FragCommunity();
                        break;
                    case FRAG_COMMUNITY_VIEW:
                        // With no CommunityInfo left to show, every stack is reset to [FRAG_MAIN]
                        // and the community list is shown instead of a post.
                        if (arrStackCommunityInfo.size() > 0) {
                            FragCommunityView(arrStackCommunityInfo.get(arrStackCommunityInfo.size() - 1), false);
                        } else {
                            arrStackCommunityInfo.clear();
                            arrStackWritingInfo.clear();
                            arrStackUserInfo.clear();
                            arrStackFrag.clear();
                            arrStackFrag.add(0, FRAG_MAIN);
                            FragCommunity();
                        }
                        break;
                    // More and photo have no screen of their own to return to: both fall back to
                    // the main screen, and FragMain resets the stacks.
                    case FRAG_MORE:
                        FragMain(false);
                        break;
                    case FRAG_PHOTO:
                        FragMain(false);
                        break;
                    case FRAG_SHOP:
                        FragShop();
                        break;
                    case FRAG_PROFILE:
                        // Without a stored UserInfo, the own profile is shown.
                        if (arrStackUserInfo.size() > 0) {
                            FragProfile(arrStackUserInfo.get(arrStackUserInfo.size() - 1), false);
                        } else {
                            FragProfile(m_app.getMe(), false);
                        }
                        break;
                    case FRAG_PROFILE_EDIT:
                        FragProfileEdit();
                        break;
                    case FRAG_REFUND:
                        // The refund screen always reopens on tab 0.
                        FragRefund(0);
                        break;
                    case FRAG_SETTING:
                        FragSettings();
                        break;
                    case FRAG_PROFILE_READ:
                        // Without a stored WritingInfo, the own profile is shown instead of a
                        // post.
                        if (arrStackWritingInfo.size() > 0) {
                            FragProfilePostRead(arrStackWritingInfo.get(arrStackWritingInfo.size() - 1), false);
                        } else {
                            FragProfile(m_app.getMe(), false);
                        }
                        break;
                    case FRAG_FRIEND:
                        FragFreind();
                        break;
                    case FRAG_BLOCK:
                        FragBlockList();
                        break;
                    case FRAG_RANK:
                        FragRank(false);
                        break;
                    case FRAG_CHAT:
                        // m_ArrayUserInfo is emptied in both branches. With no MatchingInfo
                        // entries, all stacks are first reset to [FRAG_MAIN] so the chat screen
                        // sits right above the main screen.
                        if (arrStackMatchingInfo.size() > 0) {
                            m_ArrayUserInfo.clear();
                            FragChat(false);
                        } else {
                            arrStackMatchingInfo.clear();
                            arrStackCommunityInfo.clear();
                            arrStackWritingInfo.clear();
                            arrStackUserInfo.clear();
                            arrStackFrag.clear();
                            m_ArrayUserInfo.clear();
                            arrStackFrag.add(0, FRAG_MAIN);
                            FragChat(false);
                        }
                        break;

                    default:
                        break;
                }
            } else {
                // Reached at the base of the stack or in profile-edit mode. The end dialog's
                // callbacks, onDialogLeave and onDialogReview, both finish the activity.
                m_EndDialogFragment.show(getSupportFragmentManager());
            }
        }
    }

    /**
     * Shows the top menu only in normal mode and hides it while the activity is in profile-edit
     * mode.
     */
    public void quickMenuCheck() {
        if (m_profile_action == 0)
            m_ll_btn_TopMenu.setVisibility(View.VISIBLE);
        else
            m_ll_btn_TopMenu.setVisibility(View.GONE);
    }

    private void init() {

        // m_app must be set before the XMPP endpoint is used. Registering this activity as
        // EndAppListener lets the endpoint close it through onEndAppMessage.
        app_setting();
        try {
            m_app.getXmppEndPoint().setPlayApp(true);
            m_app.getXmppEndPoint().setEndAppListener(this);
        } catch (NullPointerException e) {
        }
        // FLAG_SECURE blocks screenshots and screen recording of this window, and shows it blank
        // in the recent-apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        m_to_menu_btn_video = (ImageView) findViewById(R.id.to_menu_btn_video);
        m_to_menu_btn_talk = (ImageView) findViewById(R.id.to_menu_btn_talk);
        m_to_menu_btn_cum = (ImageView) findViewById(R.id.to_menu_btn_cum);
        m_to_menu_btn_phto = (ImageView) findViewById(R.id.to_menu_btn_phto);
        m_to_menu_btn_rank = (ImageView) findViewById(R.id.to_menu_btn_rank);
        m_ll_btn_TopMenu = (LinearLayout) findViewById(R.id.main_ll_topmenu);
        m_btn_CheckIn = (LinearLayout) findViewById(R.id.menu_btn_checkin); // 체크인 리니어의 뷰
        m_txt_CheckIn = (TextView) findViewById(R.id.menu_txt_checkin);

        // 출석부
        func_CheckInMenu();

        // The lists are created before the intent is read, so the menu handlers never see them as
        // null.
        m_ArrayUserInfo = new ArrayList<UserInfo>();
        m_arrCommunityInfo = new ArrayList<CommunityInfo>();
        m_arrMatchingInfo = new ArrayList<MatchingInfo>();

        m_profile_action = 0;
        Intent intent = getIntent();
        // The default is FRAG_SHOP (1006), not 1, so only a caller that passes go_shop=1 makes
        // onCreate open the shop.
        m_Shop = intent.getIntExtra("go_shop", FRAG_SHOP); // 채팅에 상점으로 가기
        profile = intent.getIntExtra("go_profile", PROFILE_BASIC);
        if (intent != null) {
            m_profile_action = intent.getIntExtra("movefreg", 0);
            m_NewMsg = intent.getBooleanExtra("NewMsg", false);
            m_PostNo = intent.getIntExtra("PostNo", 0); // 커뮤니티 url로 들어올경우

            m_Admin = intent.getIntExtra("admin", 0); // 어드민 웹으로 들어오는경우
            // Chooses the first screen that onCreate hands to fregmentStart: profile editing in
            // the mode taken from movefreg, or the main list with an empty query.
            if (m_profile_action != 0) {
                fragment = ProfileEditFragment.newInstance(m_profile_action);
                m_ll_btn_TopMenu.setVisibility(View.GONE);
            } else {
                fragment = MainFragment.newInstance("");
                m_ll_btn_TopMenu.setVisibility(View.VISIBLE);
            }

            // Each numeric field is read with Integer.parseInt, so userid, age, videostate,
            // viplevel and sex must be present as numbers, or NumberFormatException is thrown.
            // FragProfile runs before FRAG_MAIN is inserted at index 0 below, so the stack ends as
            // [FRAG_MAIN, FRAG_PROFILE].
            if (profile == PROFILE_NICKNAME) {
                // 인텐트로 받은 유저 프로필 보기
                UserInfo userprofile = new UserInfo();

                String userid = intent.getStringExtra("userid");
                String imageurl = intent.getStringExtra("imageurl");
                String flagcode = intent.getStringExtra("flagcode");
                String nickname = intent.getStringExtra("nickname");
                String sex = intent.getStringExtra("sex");
                String age = intent.getStringExtra("age");
                String viplevel = intent.getStringExtra("viplevel");
                String videostate = intent.getStringExtra("videostate");
                String motto = intent.getStringExtra("motto");

                userprofile.UserId = Integer.parseInt(userid);
                userprofile.ImageUrl = imageurl;
                userprofile.NickName = nickname;
                userprofile.Age = Integer.parseInt(age);
                userprofile.VideoState = Integer.parseInt(videostate);
                userprofile.VipLevel = Integer.parseInt(viplevel);
                userprofile.FlagCode = flagcode;
                userprofile.Sex = Integer.parseInt(sex);
                userprofile.Motto = motto;
                FragProfile(userprofile, true);
            }

            // For a new user with SignupType "0", the new-user check is scheduled after a random
            // delay. (int)(Math.random() * 15001) ranges over 0..15000, so the delay is
            // 5000..20000 ms; a random value of 0.5 gives 7500 + 5000 = 12500 ms.
            if (m_app.getMe().SignupType.equals("0")) {
                if (m_app.getMe().NewUser) {
                    int ran_num = (int) (Math.random() * 15001) + 5000;
                    Log.d("tag random", ran_num + "");
                    Log.d("tag random", m_app.getMe().NewUser + "");
                    newuserHandler.sendEmptyMessageDelayed(0, ran_num);
                }
            }

        } else {
            fragment = MainFragment.newInstance("");
            m_ll_btn_TopMenu.setVisibility(View.VISIBLE);
        }
        // Inserted at index 0 rather than appended, so FRAG_MAIN stays the base even when a
        // profile was already pushed above.
        arrStackFrag.add(0, FRAG_MAIN);
        mainTop = (LinearLayout) findViewById(R.id.main_ll_top);
        mainTitle = (TextView) findViewById(R.id.main_txt_subject);
        mainTitle.setText(getString(R.string.app_name));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuDrawerView = findViewById(R.id.left_drawer);
        btnVideo = (ImageView) findViewById(R.id.menu_btn_video);
        btnVideoTollFree = (ImageView) findViewById(R.id.menu_btn_video_tollfree);
        m_main_img_details = (ImageView) findViewById(R.id.main_img_details);
        main_btn_btm_send = (ImageView) findViewById(R.id.main_btn_btm_send);
        main_btn_btm_gift = (ImageView) findViewById(R.id.main_btn_btm_gift);
        main_btn_btm_gift_li = (LinearLayout) findViewById(R.id.main_btn_btm_gift_li);


        // Must follow the lookup of both switch views. It also sets videoBtnCheck from the saved
        // VideoState before the first tap.
        setVideoCall();

        m_volleyImageLoader = m_app.getImageLoader();
        imgUserImage = (NetworkImageView) findViewById(R.id.menu_img_user_face);
        imgVipLevel = (ImageView) findViewById(R.id.menu_img_viplevel);
        txtMenuNickName = (TextView) findViewById(R.id.menu_txt_nickname);
        txtMenuHeart = (TextView) findViewById(R.id.menu_txt_heart);
        txtMenuCoin = (TextView) findViewById(R.id.menu_txt_coin);

        // The user's image URL is used unless it is null, a single space, or empty. Otherwise a
        // default face is chosen by Sex.
        if (m_app.getMe().ImageUrl != null && !" ".equals(m_app.getMe().ImageUrl) && !m_app.getMe().ImageUrl.isEmpty()) {
            imgUserImage.setImageUrl(m_app.getMe().ImageUrl, m_volleyImageLoader);
        } else {
            if (m_app.getMe().Sex == 1) {
                imgUserImage.setDefaultImageResId(R.drawable.user_face_f);
            } else {
                imgUserImage.setDefaultImageResId(R.drawable.user_face_m);

            }
        }

        // Each dialog is created once with this activity as its listener and reused for every
        // show. All except the end dialog cannot be cancelled by the user.
        m_EndDialogFragment = EndDialogFragment.newInstance(this);
        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        m_YorNDialogFragment.setCancelable(false);
        m_SearchDialogFragment = SearchDialogFragment.newInstance(this);
        m_SearchDialogFragment.setCancelable(false);
        m_RefundDialogFragment = RefundDialogFragment.newInstance(this);
        m_RefundDialogFragment.setCancelable(false);
        // Both shop flags are reset on every creation, so the gift button stays hidden until a
        // popup link in getpopupimg sets w_FistPaymentCheck again.
        SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Editor w_editor = w_sp.edit();
        w_editor.putInt("EventShop", 0);
        w_editor.putInt("w_FistPaymentCheck", 0);
        m_NewGiftTurn = false;
        this.main_btn_btm_gift_li.setVisibility(View.GONE);
        mNewGiftHandlerOff();
        w_editor.commit();
        // Popups and the refund prompt are checked only on a plain start: not when opening a
        // profile, the shop or the admin page. The server answers videoIndex 1 when popups should
        // be shown.
        if (profile == PROFILE_BASIC && m_Shop != 1 && m_Admin == 0) {
            m_app.getWeb().getCheckPopup(this, m_app.getMe().UserId, new OnResponseListener() {
                @Override
                public void onSuccess(ResponseResult p_result) {
                    VideoLogIndex w_result = (VideoLogIndex) p_result;
                    if (w_result.videoIndex == 1) {
                        getpopupimg();
                    }
                }

                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                }
            });
            getRefund();
        }

        m_btn_search = (ImageView) findViewById(R.id.menu_btn_search);
        m_etSearch = (EditText) findViewById(R.id.menu_et_search);

        // The search icon shows "on" whenever the field holds at least one character.
        m_etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (m_etSearch.length() > 0) {
                    m_btn_search.setImageResource(R.drawable.menu_btn_search_on);
                } else {
                    m_btn_search.setImageResource(R.drawable.menu_btn_search_off);
                }
            }
        });

        // On opening, the drawer hides the keyboard, closes itself in profile-edit mode, and
        // refreshes the header from m_app.getMe(). Counts use "%,d", so 12345 shows as "12,345" in
        // the default locale.
        drawerToggle =
                new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.icon, R.string.drawer_open, R.string.drawer_close) {

                    /** Called when a drawer has settled in a completely closed state. */
                    public void onDrawerClosed(View drawerView) {

                    }

                    /** Called when a drawer has settled in a completely open state. */
                    public void onDrawerOpened(View drawerView) {
                        hideKeypad();
                        if (m_profile_action != 0)
                            drawerLayout.closeDrawer(menuDrawerView);
                        if (drawerView.equals(menuDrawerView)) {
                            checkLevel();
                            txtMenuNickName.setText(m_app.getMe().NickName);
                            txtMenuHeart.setText(String.format("%,d", m_app.getMe().Heart));
                            txtMenuCoin.setText(String.format("%,d", m_app.getMe().Coin));
                        }
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        super.onDrawerSlide(drawerView, slideOffset);
                        // Closing during a slide keeps the drawer from being dragged open at all
                        // while in profile-edit mode.
                        if (m_profile_action != 0)
                            drawerLayout.closeDrawer(menuDrawerView);
                    }
                };

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Re-reads the application object into m_app and returns it. init calls it first, so that
     * every later step has m_app.
     */
    public ApplicationSetting app_setting() {
        m_app = (ApplicationSetting) getApplicationContext();
        return m_app;
    }

    /**
     * 유저 level 파악 -----------------------------------------------------------
     */
    private void checkLevel() {
        // Levels 1 to 4 map to the bronze, silver, gold and diamond badges. Any other value,
        // including 0, hides the badge.
        switch (m_app.getMe().VipLevel) {
            case 1:
                imgVipLevel.setImageResource(R.drawable.level_bronze);
                imgVipLevel.setVisibility(View.VISIBLE);
                break;
            case 2:
                imgVipLevel.setImageResource(R.drawable.level_silver);
                imgVipLevel.setVisibility(View.VISIBLE);
                break;
            case 3:
                imgVipLevel.setImageResource(R.drawable.level_gold);
                imgVipLevel.setVisibility(View.VISIBLE);
                break;
            case 4:
                imgVipLevel.setImageResource(R.drawable.level_dia);
                imgVipLevel.setVisibility(View.VISIBLE);
                break;
            default:
                imgVipLevel.setVisibility(View.GONE);
                break;
        }
    }

    private void func_CheckInMenu() {
        // The reply fills the check-in text only for Sex 1 users. A failure shows the server's
        // error string.
        func_getCheckInInfo();
        // The check-in entry is hidden for every user. The info request above still runs.
        m_btn_CheckIn.setVisibility(View.GONE);
    }

    private void refreshItem() {
        // Only the in-memory Heart and Coin are updated, without save. The drawer shows the new
        // values the next time it opens.
        m_app.getWeb().getUserItem(this, m_app.getMe().UserId, new Net.OnResponseListener() {

            @Override
            public void onSuccess(ResponseResult p_result) {
                HeartCoinResult w_result = (HeartCoinResult) p_result;
                m_app.getMe().Heart = w_result.Heart;
                m_app.getMe().Coin = w_result.Coin;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // The server's error message is the name of a string resource in this package, and
                // its text is shown as a toast.
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", getPackageName());
                Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });

    }

    public void openMenu(View v) {
        drawerLayout.openDrawer(menuDrawerView);
    }

    /**
     * Click handler for the two drawer switches. Each switch runs only while its guard flag is
     * true, and the flag stays false until the server replies.
     */
    public void btnMenuPush(View v) {
        switch (v.getId()) {
            case R.id.menu_btn_video:
                if (blVideoState) {
                    blVideoState = false;
                    setUserVideoState();
                }
                break;
            case R.id.menu_btn_video_tollfree:
                if (blVideoTollFreeState) {
                    blVideoTollFreeState = false;
                    setUserVideoTollFreeState();
                }
                break;
        }
    }

    public void NoClik(View v) {
    }

    /**
     * Flips based on videoBtnCheck. true gives off (0, VideoState_NoCall), false gives on (1,
     * VideoState_Ready). The button image, the profile, the XMPP state and the saved copy change
     * before the request. The callbacks only re-enable the switch and then close the drawer or
     * show the error.
     */
    public void setUserVideoState() {
        int intOnOff = 0;
        if (videoBtnCheck) {
            btnVideo.setImageResource(R.drawable.menu_btn_off);
            videoBtnCheck = false;
            intOnOff = 0;
            m_app.getMe().VideoState = 0;
            m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_NoCall);
        } else {
            btnVideo.setImageResource(R.drawable.menu_btn_on);
            videoBtnCheck = true;
            intOnOff = 1;
            m_app.getMe().VideoState = 1;
            m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_Ready);
        }

        m_app.getMe().save(this);
        if (m_SettingsListener != null) {
            // The listener registered through setSettingsListener learns about the change right
            // away, before the server replies.
            m_SettingsListener.onSettingsVideo();
        }
        m_app.getWeb().setUserVideoState(this, m_app.getMe().UserId, intOnOff, new OnResponseListener() {
            @Override
            public void onSuccess(ResponseResult p_result) {
                blVideoState = true;
                drawerLayout.closeDrawer(menuDrawerView);
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                blVideoState = true;
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", getPackageName());
                Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unlike the video switch, this flip is based on the stored VideoTollFreeState. 1 becomes 0,
     * and any other value becomes 1. The change is saved before the server call, and the callbacks
     * only re-enable the switch.
     */
    public void setUserVideoTollFreeState() {
        int intOnOff = 0;
        if (m_app.getMe().VideoTollFreeState == 1) {
            btnVideoTollFree.setImageResource(R.drawable.menu_btn_off);
            m_app.getMe().VideoTollFreeState = 0;
            intOnOff = 0;
        } else {
            btnVideoTollFree.setImageResource(R.drawable.menu_btn_on);
            m_app.getMe().VideoTollFreeState = 1;
            intOnOff = 1;
        }
        m_app.getMe().save(this);

        m_app.getWeb().setUserTollFree(this, m_app.getMe().UserId, intOnOff, new OnResponseListener() {
            @Override
            public void onSuccess(ResponseResult p_result) {
                blVideoTollFreeState = true;
                drawerLayout.closeDrawer(menuDrawerView);
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                blVideoTollFreeState = true;
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", getPackageName());
                Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 포스트 받기 -----------------------------------------------------------
     */
    private void getPostNo(int p_PostNo) {
        // m_PostNo is zeroed before the request, so later reads see no pending post.
        m_PostNo = 0;
        m_app.getWeb().getPost(this, p_PostNo, new OnResponseListener() {

            @Override
            public void onSuccess(ResponseResult p_result) {
                GetPostResult w_result = (GetPostResult) p_result;
                goPost(w_result.WritingInfo);
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", getPackageName());
                Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
                // On failure the stacks are emptied and the first fragment is shown. With an empty
                // arrStackFrag, back goes straight to the end dialog.
                arrStackFrag.clear();
                arrStackUserInfo.clear();
                fregmentStart(fragment);
            }
        });
    }

    private void goPost(WritingInfo p_WritingInfo) {
        // A null post is ignored. A loaded post is pushed as FRAG_PROFILE_READ above the own
        // profile, so onCreate's post entry becomes [FRAG_MAIN, FRAG_PROFILE, FRAG_PROFILE_READ].
        if (p_WritingInfo != null) {
            FragProfilePostRead(p_WritingInfo, true);
        }
    }

    // 프래그먼트 사진
    public void FragPhoto(boolean p_search) {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        w_ft.remove(fragment);
        // Side screens are dropped before FRAG_PHOTO is appended. A back press from photo reaches
        // the entry below, and onBackPressed sends FRAG_PHOTO and FRAG_MORE to the main screen.
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        arrStackFrag.remove(new Integer(FRAG_MORE));
        arrStackFrag.add(FRAG_PHOTO);
        fragment = PhotoFragment.newInstance();
        mainTitle.setText(getString(R.string.menu_photo));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    // 프래그먼트 더보기
    public void FragMore(boolean p_search) {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        w_ft.remove(fragment);
        // FRAG_MORE itself is not removed first. From the details button the stack becomes
        // [FRAG_MORE, FRAG_MORE], and one back press leaves [FRAG_MORE], which onBackPressed maps
        // to the main screen.
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        arrStackFrag.add(FRAG_MORE);
        fragment = MoreFragment.newInstance();
        mainTitle.setText(getString(R.string.menu_more));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    // 프래그먼트 랭크
    public void FragRank(boolean p_search) {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        w_ft.remove(fragment);
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        arrStackFrag.remove(new Integer(FRAG_MORE));
        // Removing FRAG_RANK before appending it keeps exactly one rank entry, even when FragRank
        // is called again on back.
        arrStackFrag.remove(new Integer(FRAG_RANK));
        arrStackFrag.add(FRAG_RANK);
        fragment = RankFragment.newInstance("");
        mainTitle.setText(getString(R.string.menu_rank));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    public void setVideoCall() {
        // Syncs both drawer switches with the saved profile. VideoState 0 means off and any other
        // value means on. For toll-free only 1 means on.
        if (m_app.getMe().VideoState == 0) {
            btnVideo.setImageResource(R.drawable.menu_btn_off);
            videoBtnCheck = false;
        } else {
            btnVideo.setImageResource(R.drawable.menu_btn_on);
            videoBtnCheck = true;
        }
        if (m_app.getMe().VideoTollFreeState == 1) {
            btnVideoTollFree.setImageResource(R.drawable.menu_btn_on);
        } else {
            btnVideoTollFree.setImageResource(R.drawable.menu_btn_off);
        }
    }


    /**
     * TOP 메뉴 클릭
     */
    public void btnMenuChange(View v) {
        // One click handler serves the bottom bar, top menu and drawer entries. The shared lists
        // are cleared before every branch, and the drawer is closed after it. Most branches reset
        // the stacks to a single base entry and highlight one top icon.
        m_arrMatchingInfo.clear();
        m_ArrayUserInfo.clear();
        m_arrCommunityInfo.clear();
        switch (v.getId()) {

            // Messages: the stack becomes [FRAG_MAIN, FRAG_MESSAGE], and the send button shows its
            // "on" icon.
            case R.id.main_btn_btm_send:  // 메세지 메뉴
                m_Select = 0;
                m_arrCommunityInfo.clear();
                m_ArrayCommunityPosition = 0;
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragMsg();
                m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
                m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
                m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
                m_main_img_details.setImageResource(R.drawable.top_menu_icon_more);
                main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon_on);
                m_to_menu_btn_phto.setImageResource(R.drawable.top_menu_icon_photo_off);
                m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);
                break;
            case R.id.main_btn_btm_gift_li:  // 선물함 메뉴
                // The gift entry opens ShopEventActivity as a new task and leaves the main screen
                // behind it.
                Intent intent = new Intent(this, ShopEventActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                FragMain(false);
                break;
            case R.id.main_btn_btm_videochat:
                hideKeypad(); // 키보드 내리기
                FragMain(false);
                m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat_on);
                m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
                m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
                m_main_img_details.setImageResource(R.drawable.top_menu_icon_more);
                main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
                m_to_menu_btn_phto.setImageResource(R.drawable.top_menu_icon_photo_off);
                m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);
                break;

            // Chat: the stack becomes [FRAG_MAIN, FRAG_CHAT], and the position counters start
            // again from 0.
            case R.id.main_btn_btm_chat: // 채팅 메뉴
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                m_ArrayCommunityPosition = 0;
                m_ArrayMatchingPosition = 0;
                m_ArrayUserInfo.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragChat(false);
                m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
                m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk_on);
                m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
                m_main_img_details.setImageResource(R.drawable.top_menu_icon_more);
                main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
                m_to_menu_btn_phto.setImageResource(R.drawable.top_menu_icon_photo_off);
                m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);
                break;
            case R.id.main_btn_btm_rank: // 랭크
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                m_ArrayCommunityPosition = 0;
                m_ArrayMatchingPosition = 0;
                m_ArrayUserInfo.clear();
                // Rank makes FRAG_RANK the base instead of FRAG_MAIN; FragRank drops it before
                // pushing it again, giving [FRAG_RANK].
                arrStackFrag.add(0, FRAG_RANK);
                FragRank(false);
                m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
                m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
                m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
                m_main_img_details.setImageResource(R.drawable.top_menu_icon_more);
                main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
                m_to_menu_btn_phto.setImageResource(R.drawable.top_menu_icon_photo_off);
                m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank_on);
                break;
            // Photo does not clear arrStackFrag: FRAG_PHOTO goes under the current entries at
            // index 0, and FragPhoto appends another. Example: [FRAG_MAIN] becomes [FRAG_PHOTO,
            // FRAG_MAIN, FRAG_PHOTO].
            case R.id.main_btn_btm_phto:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                m_ArrayCommunityPosition = 0;
                m_ArrayMatchingPosition = 0;
                m_ArrayUserInfo.clear();
                arrStackFrag.add(0, FRAG_PHOTO);
                FragPhoto(false);
                m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
                m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
                m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
                m_to_menu_btn_phto.setImageResource(R.drawable.top_menu_icon_photo_on);
                m_main_img_details.setImageResource(R.drawable.top_menu_icon_more);
                main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
                m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);
                break;
            case R.id.main_btn_btm_cum: // 커뮤니티
                m_Select = 0;
                m_arrCommunityInfo.clear();
                m_ArrayCommunityPosition = 0;
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragCommunity();
                m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
                m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
                m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum_on);
                m_main_img_details.setImageResource(R.drawable.top_menu_icon_more);
                main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
                m_to_menu_btn_phto.setImageResource(R.drawable.top_menu_icon_photo_off);
                m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);
                break;
            case R.id.main_btn_btm_details:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                m_ArrayCommunityPosition = 0;
                m_ArrayMatchingPosition = 0;
                m_ArrayUserInfo.clear();
                // Details: the stack starts as [FRAG_MORE], and FragMore appends a second
                // FRAG_MORE.
                arrStackFrag.add(0, FRAG_MORE);
                FragMore(false);
                m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
                m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
                m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
                m_main_img_details.setImageResource(R.drawable.top_menu_icon_more_on);
                main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
                m_to_menu_btn_phto.setImageResource(R.drawable.top_menu_icon_photo_off);
                m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);
                break;

            // Tapping the user image in the drawer opens profile editing with the stack
            // [FRAG_MAIN, FRAG_PROFILE_EDIT].
            case R.id.menu_img_user_mask:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragProfileEdit();
                break;
            case R.id.menu_btn_search:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                // The typed text becomes the query FragMain(true) reads; then the field is cleared.
                Search = m_etSearch.getText().toString();
                FragMain(true);
                hideKeypad();
                m_etSearch.setText("");
                break;
            case R.id.main_btn_search:
                // The dialog opens over the main screen, where its results show.
                m_SearchDialogFragment.show(getSupportFragmentManager());
                FragMain(false);
                break;
            case R.id.menu_btn_checkin:
                // A confirmed user (Confirm 1) checks in at once, guarded by blVideoState.
                // Otherwise a yes/no prompt with code 1 appears, and onDialogYes(1) then opens
                // profile editing.
                if (m_app.getMe().Confirm == 1) {
                    if (blVideoState) {
                        blVideoState = false;
                        func_CheckIn();
                    }
                } else {

                    m_YorNDialogFragment.show(getSupportFragmentManager(), getString(R.string.setting_checkin_title), getString(R.string.setting_checkin_text),
                            1);
                }
                FragMain(false);
                break;
            // The own profile opens as the only entry above main, with the own UserInfo as the
            // only user entry.
            case R.id.menu_btn_profile:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragProfile(m_app.getMe(), true);
                break;
            case R.id.menu_btn_history:
                hideKeypad(); // 키보드 내리기
                // The heart usage history is a web page on the app server, keyed by the user's id
                // in the path.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("URL", m_app.URL + "/usehistory/heartlist/" + m_app.getMe().UserId);
                startActivity(intent);
                FragMain(false);
                break;

            case R.id.menu_btn_community:
                m_Select = 0;
                m_arrCommunityInfo.clear();
                m_ArrayCommunityPosition = 0;
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragCommunity();
                break;
            case R.id.menu_btn_friend:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragFreind();
                break;
            case R.id.menu_btn_block:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragBlockList();
                break;
            // Buy, refund, friends, block list and settings all open from a fresh [FRAG_MAIN]
            // base, so back returns to the main screen.
            case R.id.menu_btn_buy:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragShop();
                break;
            case R.id.menu_btn_refund:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragRefund(0);
                break;

            case R.id.menu_btn_qna:
                hideKeypad(); // 키보드 내리기
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("URL", m_app.URL + "/qna/get_qna_list/" + m_app.getMe().UserId + "/qna_ui/l/0");
                startActivity(intent);
                FragMain(false);
                break;

            case R.id.menu_btn_share:
                hideKeypad(); // 키보드 내리기
                intent = new Intent(this, SmsActivity.class);
                startActivity(intent);
                FragMain(false);
                break;
            case R.id.menu_btn_setting:
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragSettings();
                break;
        }
        drawerLayout.closeDrawer(menuDrawerView);
    }


    // 첫 프래그먼트 시작
    public void fregmentStart(Fragment p_fragment) {
        // Adds the first screen without removing anything and without touching the stacks.
        // `fragment` already refers to the same object, so the next Frag* call removes it.
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.lv_video_chat));
        w_ft.add(R.id.main_content, p_fragment);
        w_ft.commitAllowingStateLoss();
    }

    // 프래그먼트 메인
    public void FragMain(boolean p_search) {
        // Always resets every stack to [FRAG_MAIN] and resets the top icons to the video
        // highlight. It is therefore the common fallback for back and for drawer actions that open
        // another activity.
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        arrStackMatchingInfo.clear();
        arrStackCommunityInfo.clear();
        arrStackWritingInfo.clear();
        arrStackUserInfo.clear();
        arrStackFrag.clear();
        arrStackFrag.add(0, FRAG_MAIN);
        if (p_search) {
            // Search holds the last query, from onSearch_Send or the drawer's search field, and is
            // null before any search.
            fragment = MainFragment.newInstance(Search);
            mainTitle.setText(getString(R.string.menu_search));
        } else {
            fragment = MainFragment.newInstance("");
            mainTitle.setText(getString(R.string.lv_video_chat));
        }
        drawerLayout.closeDrawer(menuDrawerView);
        m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat_on);
        m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
        m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
        m_main_img_details.setImageResource(R.drawable.top_menu_icon_more);
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    // 프래그먼트 채팅
    public void FragChat(boolean p_search) {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }

        // FRAG_CHAT is appended after the side screens are dropped. With p_search true, the query
        // is whatever the drawer's search field holds at this moment.
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        arrStackFrag.add(FRAG_CHAT);
        if (p_search) {
            fragment = ChatFragment.newInstance(m_etSearch.getText().toString());
            mainTitle.setText(getString(R.string.menu_chat));
        } else {
            fragment = ChatFragment.newInstance("");
            mainTitle.setText(getString(R.string.menu_chat));
        }
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    public void FragProfileEdit() {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        // The previous edit entry and side screens are dropped so only one edit entry remains. The
        // fragment receives m_profile_action, so it opens in the same mode the intent asked for.
        arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
        arrStackFrag.remove(new Integer(FRAG_FRIEND));
        arrStackFrag.remove(new Integer(FRAG_BLOCK));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        arrStackFrag.add(FRAG_PROFILE_EDIT);


        fragment = ProfileEditFragment.newInstance(m_profile_action);
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_profile_edit));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    /**
     * p_BackCheck true is forward navigation and pushes FRAG_PROFILE and the UserInfo. false
     * redisplays the profile on back and replaces the top UserInfo. Example: [MAIN, PROFILE,
     * PROFILE_READ], users [u1], posts [w1]. Back pops PROFILE_READ, so w1 and u1 are dropped and
     * u1 is pushed again.
     */
    public void FragProfile(UserInfo p_userInfo, boolean p_BackCheck) {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        if (p_BackCheck) {
            arrStackFrag.add(FRAG_PROFILE);
        } else {
            if (m_IntLastFrag == FRAG_PROFILE_READ) { // 리스트를 지운다.
                arrStackWritingInfo.remove(arrStackWritingInfo.size() - 1);
            }
            try { // 빈 목록일 때 예외 무시
                arrStackUserInfo.remove(arrStackUserInfo.size() - 1); // 유저정보 삭제
            } catch (Exception e) {
            }
        }
        arrStackUserInfo.add(p_userInfo);
        fragment = ProfileFragment.newInstance(p_userInfo);
        try {
            drawerLayout.closeDrawer(menuDrawerView);
            mainTitle.setText(getString(R.string.menu_profile));
            w_ft.add(R.id.main_content, fragment);
            w_ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    public void FragFreind() {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        // The stack is rebuilt as [FRAG_MAIN, FRAG_FRIEND] whatever came before, so back always
        // returns to the main screen. The block, refund and settings screens follow the same rule.
        arrStackFrag.clear();
        arrStackFrag.add(0, FRAG_MAIN);
        arrStackFrag.add(FRAG_FRIEND);
        fragment = FriendFragment.newInstance();
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_friends));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    public void FragBlockList() {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        arrStackFrag.clear();
        arrStackFrag.add(0, FRAG_MAIN);
        arrStackFrag.add(FRAG_BLOCK);
        fragment = BlockListFragment.newInstance();
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_block));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    public void FragShop() {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        // Only side screens are dropped. The entry below the shop, such as FRAG_CHAT, stays, so
        // back from the shop returns to it.
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        arrStackFrag.add(FRAG_SHOP);

        fragment = ShopFragment.newInstance();
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_shop));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    public void FragRefund(int p_TabIndex) {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        arrStackFrag.clear();
        arrStackFrag.add(0, FRAG_MAIN);
        arrStackFrag.add(FRAG_REFUND);
        // p_TabIndex picks the starting tab of PaypalFragment; the refund menu and back both pass
        // 0.
        fragment = PaypalFragment.newInstance(p_TabIndex);
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_refund));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    public void FragSettings() {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        arrStackFrag.clear();
        arrStackFrag.add(0, FRAG_MAIN);
        arrStackFrag.add(FRAG_SETTING);

        fragment = SettingsFragment.newInstance();
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_settings));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    /**
     * Mirrors FragProfile for posts. true pushes FRAG_PROFILE_READ. false drops the UserInfo when
     * the popped screen was a profile and replaces the top WritingInfo. Example: [MAIN, PROFILE,
     * PROFILE_READ, PROFILE], posts [w1], users [me, u2]. Back pops PROFILE, so u2 and w1 are
     * dropped and w1 is pushed again.
     */
    public void FragProfilePostRead(WritingInfo p_WritingInfo, boolean p_BackCheck) {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        if (p_BackCheck) {
            arrStackFrag.add(FRAG_PROFILE_READ);
        } else {
            if (m_IntLastFrag == FRAG_PROFILE) { //User
                arrStackUserInfo.remove(arrStackUserInfo.size() - 1);
            }
            arrStackWritingInfo.remove(arrStackWritingInfo.size() - 1); //Post
        }
        arrStackWritingInfo.add(p_WritingInfo);
        fragment = ProfileReadFragment.newInstance(p_WritingInfo);
        // Posts are shown with the top menu hidden. onBackPressed shows it again before
        // redisplaying the screen below.
        m_ll_btn_TopMenu.setVisibility(View.GONE);
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_posting));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    public void FragCommunity() {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        // FRAG_COMMUNITY is removed before it is appended, so the list keeps one entry when it is
        // reopened on back.
        arrStackFrag.remove(new Integer(FRAG_COMMUNITY));
        arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        arrStackFrag.add(FRAG_COMMUNITY);
        fragment = CommunityFragment.newInstance();
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_community));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    // 프래그먼트 메세지
    public void FragMsg() {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }

        // The same removals as FragCommunity, but ending in FRAG_MESSAGE. The conversation list
        // shown here reports taps through onMsgUser_Click.
        arrStackFrag.remove(new Integer(FRAG_COMMUNITY));
        arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        arrStackFrag.add(FRAG_MESSAGE);
        fragment = MsgUserListFragment.newInstance();
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_msg));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    // 커뮤니티 뷰
    public void FragCommunityView(CommunityInfo p_CommunityInfo, boolean p_BackCheck) {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.remove(new Integer(FRAG_SHOP));
        arrStackFrag.remove(new Integer(FRAG_SETTING));
        // true pushes FRAG_COMMUNITY_VIEW. false drops a UserInfo when the popped screen was a
        // profile or the community list, and then replaces the top CommunityInfo with the one
        // passed in.
        if (p_BackCheck) {
            arrStackFrag.add(FRAG_COMMUNITY_VIEW);
        } else {
            if (m_IntLastFrag == FRAG_PROFILE || m_IntLastFrag == FRAG_COMMUNITY) { //User
                arrStackUserInfo.remove(arrStackUserInfo.size() - 1);
            }
            arrStackCommunityInfo.remove(arrStackCommunityInfo.size() - 1); //Post
        }
        arrStackCommunityInfo.add(p_CommunityInfo);
        fragment = CommunityViewFragment.newInstance(p_CommunityInfo);
        m_ll_btn_TopMenu.setVisibility(View.GONE);
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_posting));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    // 프래그먼트 메세지 대화
    public void FragMessage(int p_userId) {
        FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            w_ft.remove(fragment);
        }
        // The conversation reuses the FRAG_MESSAGE id of the message list, so list and
        // conversation never take two entries. The top menu is hidden while it is shown.
        arrStackFrag.remove(new Integer(FRAG_MESSAGE));
        arrStackFrag.add(FRAG_MESSAGE);
        fragment = MessageFragment.newInstance(p_userId);
        m_ll_btn_TopMenu.setVisibility(View.GONE);
        drawerLayout.closeDrawer(menuDrawerView);
        mainTitle.setText(getString(R.string.menu_msg));
        w_ft.add(R.id.main_content, fragment);
        w_ft.commitAllowingStateLoss();
    }

    // 푸시 지우기
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the message notification; notifications posted under other ids stay.
        notificationManager.cancel(XmppEndPoint.NOTIFICATION_ID);
    }

    // 키패드 숨기기
    public void hideKeypad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's token works whether or not a view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Blinks the gift button: blank for 500 ms, then the icon for 1000 ms, repeating while
     * running. Removing pending messages before each post keeps exactly one in the queue, even if
     * it is started twice. mNewGiftHandlerOff stops it.
     */
    private Handler mNewGiftHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (m_NewGiftTurn) {
                m_NewGiftTurn = false;
                main_btn_btm_gift.setImageResource(R.drawable.main_bt_blank);
                mNewGiftHandler.removeMessages(0);
                mNewGiftHandler.sendEmptyMessageDelayed(0, 500);
            } else {
                m_NewGiftTurn = true;
                main_btn_btm_gift.setImageResource(R.drawable.gift_icon);
                mNewGiftHandler.removeMessages(0);
                mNewGiftHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * The same blink on the message button, but with no removal before posting. onDestroy is the
     * only place in this class that clears its messages.
     */
    private Handler mNewMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (m_NewMsgTurn) {
                m_NewMsgTurn = false;
                main_btn_btm_send.setImageResource(R.drawable.main_bt_blank);
                mNewMsgHandler.sendEmptyMessageDelayed(0, 500);
            } else {
                m_NewMsgTurn = true;
                main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
                mNewMsgHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Stops the gift blink, hides the button and resets its phase. onResume, init and getpopupimg
     * use it whenever the gift button should not show.
     */
    public void mNewGiftHandlerOff() {
        mNewGiftHandler.removeMessages(0);
        this.main_btn_btm_gift_li.setVisibility(View.GONE);
        m_NewGiftTurn = false;
    }

    @Override
    public void onMsgUser_Click(int p_userId) {

        FragMessage(p_userId);
    }

    /**
     * Runs once after the delay set in init or onDialogOk, and only if the user is still new. With
     * videoIndex 1, the first returned user gets an unread message and a conversation entry in the
     * database, and VideoConnectActivity opens as an incoming call (SendCall false). Any other
     * index, or an empty user list, clears NewUser and saves it, so the check does not happen
     * again.
     */
    public Handler newuserHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (m_app.getMe().NewUser) { // 뉴유저

                m_app.getWeb().getCheckNewUser(MainActivity.this, m_app.getMe().UserId, new OnResponseListener() {
                    @Override
                    public void onSuccess(ResponseResult p_result) {
                        VideoLogIndex w_result = (VideoLogIndex) p_result;
                        try {
                            if (w_result.videoIndex == 1) {
                                String w_strMsg;
                                long sendtime = System.currentTimeMillis();
                                w_strMsg = MainActivity.this.m_app.getResources().getString(R.string.msguser_video);
                                boolean readCheckbool = false;
                                int readCheck = 0;
                                m_app.getDbManager().addMessage(w_result.Users.get(0).UserId,
                                        w_strMsg, sendtime, 0, readCheck, 0);
                                m_app.getDbManager().addMsgUser(w_result.Users.get(0).UserId,
                                        w_result.Users.get(0).ImageUrl, w_result.Users.get(0).NickName, w_result.Users.get(0).Sex, sendtime,
                                        w_strMsg, readCheckbool, w_result.Users.get(0).VipLevel);
                                Intent intent = new Intent(MainActivity.this, VideoConnectActivity.class);
                                intent.putExtra("user", w_result.Users.get(0));
                                intent.putExtra("SendCall", false);

                                startActivity(intent);
                                m_app.getMe().save(MainActivity.this);

                                newuserHandler.removeMessages(0);
                            } else {
                                m_app.getMe().NewUser = false;
                                m_app.getMe().save(MainActivity.this);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            m_app.getMe().NewUser = false;
                            m_app.getMe().save(MainActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        Log.d("tag1", "p_ErrCode : " + p_ErrCode + "p_strErrorMsg : " + p_strErrorMsg);
                    }
                });
            }
        }
    };

    @Override
    public void onDialogLeave() {
        finish();
    }

    /**
     * Opens the store page for this package through the market scheme, falls back to the web
     * address when no app handles that scheme, then finishes.
     */
    @Override
    public void onDialogReview() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }

        finish();
    }

    @Override
    public void onEndAppMessage() {

        finish();
    }

    @Override
    public void onDialogYes(int p_data) {
        // Code 1 comes from the check-in prompt shown to unconfirmed users; yes opens profile
        // editing.
        switch (p_data) {
            case 1:
                FragProfileEdit();
                break;
        }

    }

    @Override
    public void onDialogNo(int p_data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A FRAG_PROFILE result is forwarded to the current fragment. Results for RANDOM_VIDEO or
        // FRAG_SHOP with SHOP_OPEN 1 rebuild the stack as [FRAG_MAIN, FRAG_SHOP].
        if (requestCode == FRAG_PROFILE) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == RANDOM_VIDEO) { // 상점 열기
            int w_ShopOpen = data.getIntExtra("SHOP_OPEN", 0);
            if (w_ShopOpen == 1) {
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragShop();
            }
        } else if (requestCode == FRAG_SHOP) {
            int w_ShopOpen = data.getIntExtra("SHOP_OPEN", 0);
            if (w_ShopOpen == 1) {
                arrStackCommunityInfo.clear();
                arrStackWritingInfo.clear();
                arrStackUserInfo.clear();
                arrStackFrag.clear();
                arrStackFrag.add(0, FRAG_MAIN);
                FragShop();
            }

        }
    }

    /**
     * A videoIndex above 0 is stored as the user's Refund, and 0 or a failure stores 0. For "kr"
     * users with Sex 1, the refund dialog shows unless AD_OneDayRefund equals today's day of
     * month. Example: closing with check on the 5th stores 5, so the 5th shows nothing and the 6th
     * shows it.
     */
    public void getRefund() {

        m_app.getWeb().getRefund(this, m_app.getMe().UserId, new OnResponseListener() {
            @Override
            public void onSuccess(ResponseResult p_result) {
                VideoLogIndex w_result = (VideoLogIndex) p_result;
                if (w_result.videoIndex > 0) {
                    m_app.getMe().Refund = w_result.videoIndex;
                    m_app.getMe().save(MainActivity.this);
                    if (Util.getFlagCode(getApplicationContext()).equals("kr") && m_app.getMe().Sex == 1) {
                        SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
                        int w_OneDayCheck = w_sp.getInt("AD_OneDayRefund", 0);

                        long time = System.currentTimeMillis();
                        SimpleDateFormat dayTime = new SimpleDateFormat("dd");
                        String nowTime = dayTime.format(new Date(time));

                        if (w_OneDayCheck != Integer.parseInt(nowTime)) {
                            //초기화
                            SharedPreferences.Editor w_editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
                            // The stored day is reset to 0 before the dialog shows. It stays 0,
                            // and the dialog returns next time, unless onClose(true) writes
                            // today's day.
                            w_editor.putInt("AD_OneDayRefund", 0);
                            w_editor.commit();
                            m_RefundDialogFragment.show(getSupportFragmentManager(), w_result.videoIndex, m_app.getMe().Coin);
                        }
                    }
                } else {
                    m_app.getMe().Refund = 0;
                    m_app.getMe().save(MainActivity.this);
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                m_app.getMe().Refund = 0;
                m_app.getMe().save(MainActivity.this);
            }
        });
    }

    /**
     * 팝업 이미지 목록을 받아 팝업을 띄운다.
     */
    public void getpopupimg() {
        m_app.getWeb().getPopupImg(this, m_app.getMe().UserId, new OnResponseListener() {
            @Override
            public void onSuccess(ResponseResult p_result) {
                Popupimg w_result = (Popupimg) p_result;
                m_arrPopupInfo.addAll(w_result.Lists);
                if (String.valueOf(m_arrPopupInfo.get(0).imgsrc).length() > 0) {
                    for (int i = 0; i < m_arrPopupInfo.size(); i++) {
                        SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
                        int w_OneDayCheck = w_sp.getInt("AD_OneDayCheck" + i, 0);
                        long time = System.currentTimeMillis();
                        SimpleDateFormat dayTime = new SimpleDateFormat("dd");
                        String nowTime = dayTime.format(new Date(time));
                        if (w_OneDayCheck == 0) {
                            Intent intent = new Intent(MainActivity.this, PopupActivity.class);
                            intent.putExtra("link", m_arrPopupInfo.get(i).link);
                            intent.putExtra("imgsrc", m_arrPopupInfo.get(i).imgsrc);
                            intent.putExtra("num", i);
                            startActivity(intent);
                        } else if (w_OneDayCheck != Integer.parseInt(nowTime)) { // 공유값이 뽑을값이랑 틀릴때 팝업
                            Intent intent = new Intent(MainActivity.this, PopupActivity.class);
                            intent.putExtra("link", m_arrPopupInfo.get(i).link);
                            intent.putExtra("imgsrc", m_arrPopupInfo.get(i).imgsrc);
                            intent.putExtra("num", i);
                            w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
                            Editor w_editor = w_sp.edit();
                            w_editor.putInt("AD_OneDayCheck" + i, 0);
                            w_editor.commit();
                            startActivity(intent);
                        }

                        // Link contents set the shop flags that onResume reads: EventShop for the
                        // event-shop call, and w_FistPaymentCheck for the shop call, which also
                        // starts the gift blink at once for users other than Sex 1.
                        if (String.valueOf(m_arrPopupInfo.get(i).link).contains("javascript:window.Android.EventShop();")) {
                            Editor w_editor = w_sp.edit();
                            w_editor.putInt("EventShop", 1);
                            w_editor.commit();
                        }
                        if (String.valueOf(m_arrPopupInfo.get(i).link).contains("javascript:window.Android.ShowShop();")) {
                            Editor w_editor = w_sp.edit();
                            w_editor.putInt("w_FistPaymentCheck", 1);
                            w_editor.commit();
                            int w_FistPaymentCheck = w_sp.getInt("w_FistPaymentCheck", 0);
                            if (m_app.getMe().Sex == 1) {
                                m_NewGiftTurn = false;
                                MainActivity.this.main_btn_btm_gift_li.setVisibility(View.GONE);
                                mNewGiftHandlerOff();
                            } else {
                                if (w_FistPaymentCheck == 1) { // 햇음
                                    m_NewGiftTurn = true;
                                    MainActivity.this.main_btn_btm_gift_li.setVisibility(View.VISIBLE);
                                    mNewGiftHandler.sendEmptyMessageDelayed(0, 500);
                                } else {
                                    m_NewGiftTurn = false;
                                    MainActivity.this.main_btn_btm_gift_li.setVisibility(View.GONE);
                                    mNewGiftHandlerOff();
                                }
                            }

                        }
                    }
                } else { // 팝업없는데 검사.
                    // With no popup image, the current time in whole seconds is stored under the
                    // key without an index.
                    SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    Editor w_editor = w_sp.edit();
                    int nowTime = (int) (System.currentTimeMillis() / 1000);
                    w_editor.putInt("AD_OneDayCheck", nowTime);
                    w_editor.commit();
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {

            }
        });
    }

    /**
     * Called when the profile dialog is confirmed. It sets the server's default face by Sex, then
     * forces videoBtnCheck false so setUserVideoState turns video on (1, Ready). The toll-free
     * switch is flipped from its saved value. A new user gets the same 5000–20000 ms new-user
     * check as in init.
     */
    @Override
    public void onDialogOk() {
        if (m_app.getMe().Sex == 1)
            imgUserImage.setImageUrl(m_app.URL + "/images/img/user_face_f.png", m_volleyImageLoader);
        else
            imgUserImage.setImageUrl(m_app.URL + "/images/img/user_face_m.png", m_volleyImageLoader);
        Toast.makeText(getApplicationContext(), getString(R.string.profile_edit_chage_ok), Toast.LENGTH_LONG).show();
        videoBtnCheck = false;
        setUserVideoState();
        setUserVideoTollFreeState();
        if (m_app.getMe().SignupType.equals("0")) {
            if (m_app.getMe().NewUser) {
                int ran_num = (int) (Math.random() * 15001) + 5000;
                Log.d("tag random", ran_num + "");
                Log.d("tag random", m_app.getMe().NewUser + "");
                newuserHandler.sendEmptyMessageDelayed(0, ran_num);
            }
        }
    }

    @Override
    public void onDialogNo() {
        finish();
    }

    @Override
    public void onClose(boolean check) {
        // Stores today's day of month, such as 5 on the 5th, so getRefund skips the refund dialog
        // for the rest of that day.
        if (check) {
            SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
            Editor w_editor = w_sp.edit();
            long time = System.currentTimeMillis();
            SimpleDateFormat dayTime = new SimpleDateFormat("dd");
            String nowTime = dayTime.format(new Date(time));
            w_editor.putInt("AD_OneDayRefund", Integer.parseInt(nowTime));
            w_editor.commit();
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null removes it.
     */
    public void setSettingsListener(SettingsListener p_SettingsListener) {
        m_SettingsListener = p_SettingsListener;
    }

    private void func_getCheckInInfo() {
        m_app.getWeb().getCheckInInfo(this, new OnResponseListener() {
            @Override
            public void onSuccess(ResponseResult p_result) {
                HeartCoinResult w_result = (HeartCoinResult) p_result;
                // The reward count arrives in the Coin field and is formatted into the check-in
                // text only for Sex 1 users.
                if (m_app.getMe().Sex == 1) {
                    m_txt_CheckIn.setText(String.format(getString(R.string.setting_checkininfo_f), w_result.Coin));
                }

            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources()
                        .getIdentifier(p_strErrorMsg, "string", m_app.getPackageName());
                Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });

    }

    // 출석 체크
    public void func_CheckIn() {

        // The day of month is sent as a number; on the 7th, getDateChange gives "7" and the
        // request carries 7. On success the new Heart and Coin are saved. Both outcomes set
        // blVideoState back to true.
        m_app.getWeb().setCheckIn(this, m_app.getMe().UserId, Integer.valueOf(getDateChange(System.currentTimeMillis())), new OnResponseListener() {
            @Override
            public void onSuccess(ResponseResult p_result) {
                blVideoState = true;
                HeartCoinResult w_result = (HeartCoinResult) p_result;

                m_app.getMe().Heart = w_result.Heart;
                m_app.getMe().Coin = w_result.Coin;
                m_app.getMe().save(MainActivity.this);
                Toast.makeText(MainActivity.this, getString(R.string.setting_checkin_success), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                blVideoState = true;
                Toast.makeText(MainActivity.this, getString(R.string.setting_checkin_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    public String getDateChange(long p_time) {
        Date w_time = new Date(p_time);
        // "d" has no leading zero while the refund and popup checks use "dd". Both parse to the
        // same int, such as "07" and "7" giving 7.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());
        return dateFormat.format(w_time);
    }

    @Override
    public void onSearch_Send(String p_SendMsg) {
        // Called by the search dialog: the text becomes the query for FragMain(true), which shows
        // results with the stack reset to [FRAG_MAIN].
        Search = p_SendMsg;
        arrStackCommunityInfo.clear();
        arrStackWritingInfo.clear();
        arrStackUserInfo.clear();
        arrStackFrag.clear();
        arrStackFrag.add(0, FRAG_MAIN);
        FragMain(true);
        hideKeypad();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only configuration changes that the manifest declares as handled reach here, and the
        // activity stays alive for them.
        super.onConfigurationChanged(newConfig);
    }

}

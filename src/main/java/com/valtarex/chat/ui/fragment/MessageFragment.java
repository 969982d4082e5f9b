/*
 * Runs the one-to-one chat screen for the user id passed to newInstance, loading that user's
 * profile from the server and the conversation from the local database. Sending text, emoticons,
 * images, heart gifts and friend requests either goes through free or asks the user to pay hearts,
 * with codes passed through the yes/no dialog and SendMsgHeart. Once init has run, the fragment is
 * registered as the XMPP endpoint's message listener and reloads the list whenever a message
 * arrives. Camera, gallery and crop results come back through onActivityResult, are uploaded, and
 * are sent as image messages. Tapping a message translates it in a background task.
 */
package com.valtarex.chat.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.adapter.EmoticonAdapter;
import com.valtarex.chat.adapter.MsgListAdapter;
import com.valtarex.chat.data.MsgListInfo;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.ImageViewActivity;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.VideoAiConnectActivity;
import com.valtarex.chat.ui.VideoConnectActivity;
import com.valtarex.chat.ui.VideoTollFreeActivity;
import com.valtarex.chat.util.Util;
import com.valtarex.chat.xmpp.MessagListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import java.net.HttpURLConnection;

public class MessageFragment extends Fragment implements MessagListener, PicChoiceDialogFragment.OnDialogPicChoiceListener, MsgListAdapter.OnImageClickListener
                                                        , EmoticonAdapter.OnEmoticonClickListener, YorNDialogFragment.OnDialogYorNInputListener
                                                        , MsgMenuDialogFragment.OnDialogMsgMenuListener, ReportDialogFragment.OnDialogReportListener
                                                        , MsgHeartDialogFragment.OnDialogMsgHeartListener{

    private String						TAG				= "MessageFragment";

    /**
     * Set in onAttach and used for navigation, resources and the keypad. Server callbacks that
     * arrive after detach still reach it.
     */
    private MainActivity 				m_mainActivity 		= null;
    public  ApplicationSetting 			m_app;

    private ListView                    m_MsgList;
    private EditText                    m_inputMsg;
    private InputMethodManager          m_immKeyboard;

    private LinearLayout                msg_menu;
    private LinearLayout                msg_menu_gift;
    private LinearLayout                msg_menu_img;
    private LinearLayout                msg_report;
    private LinearLayout                msg_exit;

    private MsgListAdapter              m_MsgListAdapter;
    /**
     * Stays null until init builds it. onResume uses that to skip reloading before the user
     * profile has arrived.
     */
    private ArrayList<MsgListInfo>      arrMsgList = null;
    /**
     * Read from the arguments bundle that newInstance fills.
     */
    private int                  m_UserId;
    /**
     * Static, so every MessageFragment instance shares one value. It holds the profile from
     * whichever initData call succeeded last.
     */
    public  static UserInfo             m_UserInfo;
    private NetworkImageView            m_imgChoiceEmoticon;
    private ImageLoader 				m_volleyImageLoader = null;

    private PicChoiceDialogFragment 	m_PicChoiceDialogFragment;
    private YorNDialogFragment          m_YorNDialogFragment;
    private MsgMenuDialogFragment       m_MsgMenuDialogFragment;
    private ReportDialogFragment        m_ReportDialogFragment;
    private MsgHeartDialogFragment      m_MsgHeartDialogFragment;

    private ImageView                   imgFriend;
    private ImageView                   imgBlock;
    private LinearLayout                btnVideo;
    /**
     * Holds the value from the local friend table or from addFriend's server reply. Any value
     * above 0 counts as a friend for the icon and the add/remove toggle.
     */
    private int                         isFriend = 0;
    private boolean                     isBlock = false;
    /**
     * The price in hearts of one paid send. checkMsgHeart refreshes it on every resume, and until
     * that reply arrives it is 0.
     */
    private int                         m_MsgHeart;

    /**
     * Both language codes are replaced in onCreate from Util.getLanguage. Only the translation
     * target is used later, when GoogleTranslatorTask builds its query.
     */
    private String                      m_OrgLanguageCode = "en";
    private String                      m_TrnLanguageCode = "en";
    /**
     * Gates onMessageClickView's translation. Nothing shown here sets it to false.
     */
    private boolean                     isTrans = true;
    /**
     * isEmoticon tracks whether the emoticon pager is open. isEmoticonChoice and m_EmoticonURL
     * hold a picked emoticon waiting for the next send.
     */
    private boolean                     isEmoticon = false;
    private boolean                     isEmoticonChoice = false;
    private String                      m_EmoticonURL = "";
    private RelativeLayout              m_rlEmoticon;
    private RelativeLayout              m_rlEmoticonPager;
    private LinearLayout                m_llDot;
    private ViewPager                   m_vpEmoticon;
    private ArrayList<String>           arrEmoticonList = null;
    private EmoticonAdapter             m_EmoticonAdapter;
    private ImageView[]                 m_ImgDot;
    private TextView                    m_EmoticonZero;


    /**
     * Tracks whether the attachment menu is visible, so the image button can toggle it.
     */
    private boolean                     ismenu = false;

    private Uri							uriUserImage;
    /**
     * strUserImage is the file path of the latest camera capture, set by createImageFile or
     * createImageFile_old and read when the capture result comes back.
     */
    private String  					strUserImage,version;

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to choose the
     * camera, gallery or crop branch.
     */
    private static final int 			IMAGE_CROP = 10000;
    private static final int            IMAGE_CAMERA = 10001;
    private static final int            IMAGE_GALLERY = 10002;
    /**
     * These values are used both as yes/no dialog codes and as SendMsgHeart indexes. They must
     * stay different from the other dialog codes handled in onDialogYes: 0, 1, 2 and 6.
     */
    private static final int			SENDMSG_MSG_TEXT	= 3;
    private static final int			SENDMSG_MSG_IMAGE	= 4;
    private static final int			SENDMSG_MSG_FRIEND	= 5;
    /**
     * Holds the camera output URI, then the gallery pick, and finally the crop output URI, because
     * cropImage overwrites it. The IMAGE_CROP branch reads the last of these.
     */
    Uri uriCameraImage;

    /**
     * Filled by func_PermissionCheck with only the permissions still missing, and passed to
     * requestPermissions.
     */
    String[] m_RequestPermission;
    /**
     * Set to 1 by onMessageTollFree. onRequestPermissionsResult starts the toll-free call only
     * when it is 1.
     */
    int Check = 0; //퍼미션체크.


    /**
     * Created as a field, so it is bound to the main thread's looper. getEmoticonList posts to it
     * to attach the adapter after the server list has replaced arrEmoticonList.
     */
    private Handler mEmoticonSettingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            m_EmoticonAdapter = new EmoticonAdapter(m_mainActivity, arrEmoticonList, MessageFragment.this);
            m_vpEmoticon.setAdapter(m_EmoticonAdapter);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. Arguments
     * go through newInstance.
     */
    public MessageFragment() {
    }

    /**
     * The user id travels in the arguments, so each chat screen, also a restored one, keeps its own.
     */
    public static Fragment newInstance(int p_userId) {
        MessageFragment fragment = new MessageFragment();
        Bundle w_args = new Bundle();
        w_args.putInt("userId", p_userId);
        fragment.setArguments(w_args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        m_volleyImageLoader = m_app.getImageLoader();
        m_UserId = getArguments().getInt("userId");

        // Util.getLanguage returns two codes joined by "#". Index 0 becomes the translation target
        // and index 1 the original language; a value without "#" would make index 1 throw.
        String[] w_LanCode = Util.getLanguage(getActivity()).split("#");

        m_TrnLanguageCode = w_LanCode[0];
        m_OrgLanguageCode = w_LanCode[1];

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Marks every message from this user as read before the badge count is recomputed, so the
        // launcher badge drops this chat's unread count at once.
        View w_view = inflater.inflate(R.layout.fragment_message, container, false);
        m_app.getDbManager().setReadAll(m_UserId);
        Util.setIconBadgeCount(getActivity(), m_app.getDbManager().getNewMsgCount());
        initData(w_view);
        return w_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The price is fetched again and messages older than seven days are purged on every
        // resume, before the list reload below reads the database.
        checkMsgHeart();
        m_app.getDbManager().set7dayDeleteMsg();

        // arrMsgList is null until init has run after the profile reply, so the first resume skips
        // the reload.
        if(arrMsgList!= null){
            getMsgList();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Undoes the registration made in init. The id -1 tells the endpoint that no chat screen
        // is open.
        m_app.getXmppEndPoint().removeMessagListener(this);
        m_app.getXmppEndPoint().setMsgUserId(-1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity, otherwise this cast throws ClassCastException.
        m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Hides the keypad on leaving so it does not stay open over the next screen.
        m_mainActivity.hideKeypad();
    }

    private void initData(final View w_view) {
        // Every other view setup waits for this reply, because init reads m_UserInfo. If the user
        // is rejected, init never runs and arrMsgList stays null.
        m_app.getWeb().getUserInfo(getActivity(), m_UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserInfo w_result = (Net.GetUserInfo) p_result;
                m_UserInfo = w_result.userInfo;
                // For state 5 or 2, the user is added to the local block list, the conversation is
                // deleted and the screen closes, so init is never called.
                if(w_result.UserState == 5 || w_result.UserState ==2){
                    //탈퇴회원 및 차단 회원.
                    m_app.getDbManager().addBlockUser(m_UserInfo.UserId);
                    removeMsg(m_UserId);
                    m_mainActivity.onBackPressed();
                }
                else{
                    init(w_view);
                    Toast.makeText(getActivity(), getString(R.string.msguser_translate_info), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // The server's error text is used as the name of a string resource in this
                // package, and getIdentifier yields 0 when no such name exists. Every onFailure in
                // this class follows this pattern.
                int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                // For this error code, the local conversation is also removed and the screen is
                // left, as with a rejected user.
                if("server_error_10005".equals(p_strErrorMsg)) {
                    removeMsg(m_UserId);
                    m_mainActivity.onBackPressed();
                }

            }
        });

    }

    private void init(View p_view){


        // Builds the list, the emoticon pager, the profile header, the button handlers and the
        // dialogs. It runs only after m_UserInfo is set.
        m_immKeyboard = (InputMethodManager) m_app.getSystemService(Context.INPUT_METHOD_SERVICE);

        strUserImage = "";

        arrMsgList = new ArrayList<MsgListInfo>();
        m_MsgListAdapter = new MsgListAdapter(m_mainActivity, arrMsgList
                , MessageFragment.this, getFragmentManager());

        m_MsgList = (ListView) p_view.findViewById(R.id.msg_list);
        m_MsgList.setAdapter(m_MsgListAdapter);

        // From here on, onNewMessage is called for incoming messages. setMsgUserId tells the
        // endpoint which conversation is open, and onDestroy resets it.
        m_app.getXmppEndPoint().addMessagListener(MessageFragment.this);
        m_app.getXmppEndPoint().setMsgUserId(m_UserInfo.UserId);

        // Loads the conversation from the database once the adapter is attached, so the first
        // notifyDataSetChanged has a view to update.
        getMsgList();


        NetworkImageView imgUserImage = (NetworkImageView) p_view.findViewById(R.id.msg_img_face);
        m_imgChoiceEmoticon = (NetworkImageView) p_view.findViewById(R.id.msg_img_emoticon);
        ImageView imgFlag = (ImageView) p_view.findViewById(R.id.msg_img_flag);
        ImageView imgVipLevel = (ImageView) p_view.findViewById(R.id.msg_img_viplevel);
        ImageView imgSex = (ImageView)p_view.findViewById(R.id.msg_img_sex);
        TextView txtNickName = (TextView) p_view.findViewById(R.id.msg_txt_nickname);
        TextView txtAge = (TextView) p_view.findViewById(R.id.msg_txt_age);
        TextView txtHeart = (TextView) p_view.findViewById(R.id.msg_txt_heart);
        ImageView btnImgChoice = (ImageView)p_view.findViewById(R.id.msg_btn_imgchoice);
        ImageView btnEmoticon = (ImageView)p_view.findViewById(R.id.msg_btn_emoticon);
        LinearLayout btnDelete = (LinearLayout)p_view.findViewById(R.id.msg_btn_del);



        m_vpEmoticon = (ViewPager)p_view.findViewById(R.id.msg_viewpager);
        m_rlEmoticon = (RelativeLayout)p_view.findViewById(R.id.msg_ll_emoticonbg);
        m_rlEmoticonPager = (RelativeLayout)p_view.findViewById(R.id.msg_rl_emoticon_pager);
        m_llDot = (LinearLayout)p_view.findViewById(R.id.emoticon_ll_dot);

        m_EmoticonZero =(TextView)p_view.findViewById(R.id.msg_txt_emoticon_zero);
        msg_menu =(LinearLayout)p_view.findViewById(R.id.msg_menu);
        msg_menu_gift =(LinearLayout)p_view.findViewById(R.id.msg_menu_gift);
        msg_menu_img =(LinearLayout)p_view.findViewById(R.id.msg_menu_img);
        msg_report =(LinearLayout)p_view.findViewById(R.id.msg_report);
        msg_exit =(LinearLayout)p_view.findViewById(R.id.msg_exit);
        arrEmoticonList = new ArrayList<String>();

        // The request is asynchronous. Any exception thrown while starting it is swallowed, which
        // leaves the pager empty.
        try{ getEmoticonList();	} catch (Exception e1) {}

        m_vpEmoticon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int position) {

                // Highlights the dot for the selected page. m_ImgDot holds one dot per page,
                // filled by setEmoticonPager.
                for (int i = 0; m_ImgDot.length > i; i++) {
                    if (position == i) {
                        m_ImgDot[i].setImageResource(R.drawable.msg_dot_on);
                    } else {
                        m_ImgDot[i].setImageResource(R.drawable.msg_dot_off);
                    }
                }

            }

        });

        LinearLayout btnBlock = (LinearLayout)p_view.findViewById(R.id.msg_btn_block);

        imgFriend = (ImageView)p_view.findViewById(R.id.msg_img_friend);
        imgBlock = (ImageView)p_view.findViewById(R.id.msg_img_block);

        btnVideo = (LinearLayout)p_view.findViewById(R.id.msg_btn_video);

        // Friend and block state are read from the local database, not from the server profile,
        // and the block toggle later keeps that database in step.
        isFriend = m_app.getDbManager().isFriendUser(m_UserInfo.UserId);
        isBlock = m_app.getDbManager().isBlockUser(m_UserInfo.UserId);
        if(isFriend > 0) {
            imgFriend.setImageResource(R.drawable.msg_friend_re);
        }
        else {
            imgFriend.setImageResource(R.drawable.msg_friend_add);
        }

        // A blocked user never gets the video button. An unblocked one gets it only when their
        // VideoState is not 0, and addBlock repeats this rule after unblocking.
        if(isBlock) {
            imgBlock.setImageResource(R.drawable.msg_unblock);
            btnVideo.setVisibility(View.INVISIBLE);
        }
        else {
            imgBlock.setImageResource(R.drawable.msg_block);
            if(m_UserInfo.VideoState == 0) btnVideo.setVisibility(View.INVISIBLE);
            else btnVideo.setVisibility(View.VISIBLE);
        }
        String w_sexTxtColor;


        // Sex 1 selects the female default face, sex icon and age colour; any other value selects
        // the male ones.
        if (m_UserInfo.Sex == 1) {
            imgUserImage.setDefaultImageResId(R.drawable.user_face_f);
            imgSex.setImageResource(R.drawable.msg_img_f);
            w_sexTxtColor = getString(R.color.main_sex_f);
        }
        else{
            imgUserImage.setDefaultImageResId(R.drawable.user_face_m);
            imgSex.setImageResource(R.drawable.msg_img_m);
            w_sexTxtColor = getString(R.color.main_sex_m);
        }

        txtAge.setTextColor(Color.parseColor(w_sexTxtColor));

        imgUserImage.setImageUrl(m_UserInfo.ImageUrl, m_volleyImageLoader);
        txtNickName.setText(m_UserInfo.NickName);

        // The flag drawable is looked up by the user's FlagCode as a resource name. An unknown
        // code gives id 0.
        int flagCode = m_mainActivity.getResources().getIdentifier(m_UserInfo.FlagCode, "drawable", m_mainActivity.getPackageName());
        imgFlag.setImageResource(flagCode);

        // VIP levels 1 to 4 each show a badge. Any other level removes the badge with GONE, so it
        // takes no space.
        switch (m_UserInfo.VipLevel)
        {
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
        }

        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        // Shows the current calendar year minus m_UserInfo.Age, so Age is read as a year value,
        // not an age.
        txtAge.setText(String.valueOf(thisYear - m_UserInfo.Age));
        // The per-minute heart price of a video call. videoConnect checks the same CallHeart
        // against the balance.
        txtHeart.setText(m_UserInfo.CallHeart + "/min");

        //보낼 메세지
        m_inputMsg = (EditText) p_view.findViewById(R.id.msg_et_msg);
        // Focuses the input on open. Tapping it also closes the emoticon pager through the click
        // listener below.
        m_inputMsg.requestFocus();
        m_inputMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        m_inputMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Typing clears any picked emoticon and closes the pager if it is open, so the
                // next send carries only text.
                isEmoticonChoice = false;
                if(isEmoticon)setEmoticon();
            }
        });

        //메세지 보내기
        LinearLayout w_btnSend = (LinearLayout) p_view.findViewById(R.id.msg_btn_send);
        w_btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a blocked user gets a toast and the input is cleared; ids
                // below 200 send free when my Vip is 99; otherwise VIP members, or anyone with a
                // free heart time, send free, and all others are asked to pay.
                if(isBlock){
                    Toast.makeText(getActivity(), getString(R.string.message_block), Toast.LENGTH_LONG).show();
                    m_inputMsg.setText("");
                }else if (m_UserInfo.UserId < 200 && m_app.getMe().Vip  == 99) {
                    sendMsg(false);
                }
                //유료회원이거나 하루에 한번 만은 무료
                else if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserId)){
                    // In both of the last two branches, only ids above 910 act. For ids 910 or
                    // below they do nothing.
                    if (m_UserInfo.UserId > 910) {
                        sendMsg(false);
                    }
                }
                else if (m_UserInfo.UserId > 910) {
                    if (m_app.getMe().Heart >= m_MsgHeart) {
                        m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_send), String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart), SENDMSG_MSG_TEXT);
                    } else {
                        m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_heart), String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart), 2);
                    }
                }
            }
        });

        //사진 보내기창
        m_PicChoiceDialogFragment = PicChoiceDialogFragment.newInstance(this);
        // The dialogs are created once and reused. setCancelable(false) makes the user answer
        // through the dialog's own buttons, which is how the result codes come back.
        m_PicChoiceDialogFragment.setCancelable(false);
        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        m_YorNDialogFragment.setCancelable(false);
        m_MsgMenuDialogFragment = MsgMenuDialogFragment.newInstance(this);
        m_MsgMenuDialogFragment.setCancelable(false);
        m_ReportDialogFragment = ReportDialogFragment.newInstance(this);
        m_ReportDialogFragment.setCancelable(false);
        m_MsgHeartDialogFragment = MsgHeartDialogFragment.newInstance(this);
        m_MsgHeartDialogFragment.setCancelable(false);





        //이미지 보내기
        btnImgChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEmoticon)	setEmoticon();


                // Toggles the attachment menu, and closes the emoticon pager first if it is open.
                if(!ismenu) {

                    ismenu = true;
                    msg_menu.setVisibility(View.VISIBLE);
                }
                else{
                    ismenu = false;
                    msg_menu.setVisibility(View.GONE);

                }

            }
        });

        //메뉴->선물
        msg_menu_gift .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The gift dialog returns the chosen count to onDialogHeart.
                m_MsgHeartDialogFragment.show(getFragmentManager());

            }
        });

        //메뉴->사진
        msg_menu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same rules as onDialogImage, so the two must be changed together.
                // Images need isFriendUser to return 2 unless the id below 200 with Vip 99 rule
                // applies.
                if(isBlock){
                    Toast.makeText(getActivity(), getString(R.string.message_block), Toast.LENGTH_SHORT).show();
                }else if (m_UserInfo.UserId < 200 && m_app.getMe().Vip  == 99) {

                    m_PicChoiceDialogFragment.show(getFragmentManager());
                }else if (m_app.getDbManager().isFriendUser(m_UserInfo.UserId) == 2) {
                    //유료회원이거나 하루에 한번 만은 무료
                    if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserId)){
                        m_PicChoiceDialogFragment.show(getFragmentManager());
                    }
                    else{


                        if (m_app.getMe().Heart >= m_MsgHeart) {
                            m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_send), String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart), SENDMSG_MSG_IMAGE);
                        } else {
                            m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_heart), String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart), 2);

                        }
                    }

                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.msg_no_friend), Toast.LENGTH_LONG).show();
                }

            }
        });

        //메뉴->신고하기
        msg_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Only users with ids above 200 can be reported; for the rest the tap does
                    // nothing.
                    if(m_UserInfo.UserId > 200)
                        m_ReportDialogFragment.show(getFragmentManager());

            }
        });

        //메뉴->대화종료하기
        msg_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Code 6 makes onDialogYes send the exit notice and clear the conversation.
                m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.msg_exit_title), getString(R.string.msg_exit_txt), 6);

            }
        });




        btnEmoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEmoticon();
            }
        });




        m_rlEmoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview hides it but leaves isEmoticonChoice and m_EmoticonURL set,
                // so the emoticon is still sent with the next message.
                m_rlEmoticon.setVisibility(View.GONE);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Code 0 makes onDialogYes delete the conversation and go back.
                m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_del), getString(R.string.message_dlgmsg_del), 0);
            }
        });



        imgFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friend changes, like block changes below, are only offered for ids above 910.
                if(m_UserInfo.UserId > 910) addreFriend();
            }
        });
        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_UserInfo.UserId > 910 )addBlock();
            }
        });



        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // videoConnect checks the balance and chooses the call screen by user id.
                videoConnect(m_UserInfo);
            }
        });

        imgUserImage.setOnClickListener(new View.OnClickListener() {//프로필 열기
            @Override
            public void onClick(View v) {
                m_mainActivity.FragProfile(m_UserInfo, true);
            }
        });
    }

    private void setEmoticon(){

        // Toggles the pager. Closing it also drops any picked emoticon, and opening it hides the
        // keypad so the pager is not covered. The preview is hidden in both cases.
        if(isEmoticon){
            isEmoticonChoice = false;
            isEmoticon = false;
            m_rlEmoticon.setVisibility(View.GONE);
            m_rlEmoticonPager.setVisibility(View.GONE);
        }
        else{
            isEmoticon = true;
            m_mainActivity.hideKeypad();
            m_rlEmoticon.setVisibility(View.GONE);
            m_rlEmoticonPager.setVisibility(View.VISIBLE);
        }
    }

    private void getEmoticonList(){
        m_app.getWeb().getEmoticonList(getActivity(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // The old list is cleared and then replaced by the server's list object. The
                // adapter is built later in the handler, so it receives the new list.
                arrEmoticonList.clear();
                Net.EmoticonList w_result = (Net.EmoticonList)p_result;
                arrEmoticonList = w_result.Emoticonlist;
                // With zero emoticons the placeholder text is shown and no dots are created.
                if(arrEmoticonList.size() > 0) m_EmoticonZero.setVisibility(View.GONE);
                else m_EmoticonZero.setVisibility(View.VISIBLE);
                // Dots are built here on the callback thread, and the adapter is attached later
                // through the handler. m_ImgDot must exist before the first page change reads it.
                setEmoticonPager(arrEmoticonList.size());
                mEmoticonSettingHandler.sendEmptyMessage(0);

            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }
    private void setEmoticonPager(int p_MaxCount) {
        LayoutInflater w_li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Eight emoticons fit on a page, so the page count rounds up. For example, 17 gives 2 + 1
        // = 3 pages and 16 gives 2; 0 gives an empty dot array.
        int w_LoopCount = ((p_MaxCount / 8) + ((p_MaxCount % 8) > 0 ? 1:0));

        m_ImgDot = new ImageView[w_LoopCount];

        for(int i = 0; w_LoopCount > i; i++) {
            LinearLayout w_lldot = (LinearLayout) w_li.inflate(R.layout.item_dot, null, false);
            m_ImgDot[i] = (ImageView)w_lldot.findViewById(R.id.msg_img_dot);

            if(i == 0) {
                m_ImgDot[i].setImageResource(R.drawable.msg_dot_on);
            }
            else {
                m_ImgDot[i].setImageResource(R.drawable.msg_dot_off);
            }
            LinearLayout.LayoutParams w_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            Resources r = getActivity().getResources();
            float pxLeftMargin;

            // Every dot after the first gets a 10 dp left gap, converted to pixels for the screen
            // density. All other margins are 0.
            if(i != 0) pxLeftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            else pxLeftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
            float pxTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
            float pxRightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
            float pxBottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());

            w_lp.setMargins(Math.round(pxLeftMargin), Math.round(pxTopMargin), Math.round(pxRightMargin), Math.round(pxBottomMargin));
            // Dots are appended to m_llDot, so calling this twice would add a second row of dots.
            m_llDot.addView(w_lldot, w_lp);
        }
    }

    private void getMsgList(){
        // Clears and refills the same list object, because the adapter keeps a reference to it.
        // Assigning a new list would leave the adapter on the old one.
        arrMsgList.clear();
        arrMsgList.addAll(m_app.getDbManager().getMsgList(m_UserId));

        m_MsgListAdapter.notifyDataSetChanged();
        // Scrolls to the first unread position that the database reports, not to the end.
        m_MsgList.smoothScrollToPosition(m_app.getDbManager().getNoReadPosion(m_UserId));

    }
    /**
     * Same reload as getMsgList, but scrolls to a position chosen by the caller.
     */
    public void getMsgListPosition(int p_Position){
        arrMsgList.clear();
        arrMsgList.addAll(m_app.getDbManager().getMsgList(m_UserId));

        m_MsgListAdapter.notifyDataSetChanged();
        m_MsgList.smoothScrollToPosition(p_Position);

    }


    private void sendMsg(boolean p_isHeart){
        // An emoticon is sent only when one was picked and its URL is not empty. Clearing
        // m_EmoticonURL below keeps a second tap from resending it, even though isEmoticonChoice
        // stays true.
        if(isEmoticonChoice && !m_EmoticonURL.isEmpty()){

            long w_Time = System.currentTimeMillis();

            m_app.getXmppEndPoint().sendMsgEmoticon(m_UserInfo, m_EmoticonURL, w_Time);
            MsgListInfo w_MsgListInfo = new MsgListInfo();
            w_MsgListInfo.userId = m_UserInfo.UserId;
            w_MsgListInfo.message = m_EmoticonURL;
            w_MsgListInfo.time = w_Time;
            w_MsgListInfo.me = 1;
            w_MsgListInfo.status = 0;
            // Message types used in this class are 0 for text, 1 for image, 2 for heart gift and 5
            // for emoticon. me = 1 marks my own messages, and msgText treats me = 0 as the other
            // party's.
            w_MsgListInfo.type = 5;
            arrMsgList.add(w_MsgListInfo);
            m_app.getDbManager().addMessage(w_MsgListInfo.userId, w_MsgListInfo.message, w_Time, 1, 0, 5);
            // The paid variant also passes the send time as its last argument. The chat-list
            // summary shows the emoticon label, not the URL.
            if(p_isHeart){
                m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, getResources().getString(R.string.msguser_emoticon), false, m_UserInfo.VipLevel, w_Time);
            }
            else{
                m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, getResources().getString(R.string.msguser_emoticon), false, m_UserInfo.VipLevel);
            }
            m_MsgListAdapter.notifyDataSetChanged();
            m_MsgList.smoothScrollToPosition(arrMsgList.size());
            // Only the URL is cleared, so an emoticon and typed text picked together go out as two
            // messages in one tap, the emoticon first.
            m_EmoticonURL = "";
            m_rlEmoticon.setVisibility(View.GONE);
        }

        // An empty input gives the no-message toast only when no emoticon was picked, so an
        // emoticon-only send stays silent.
        if(m_inputMsg.getText().toString().isEmpty()){
            if(!isEmoticonChoice)
                Toast.makeText(getActivity(), getString(R.string.message_no_msg), Toast.LENGTH_LONG).show();
        }
        else{
            long w_Time = System.currentTimeMillis();

            m_app.getXmppEndPoint().sendMsgText(m_UserInfo, m_inputMsg.getText().toString(), w_Time);
            MsgListInfo w_MsgListInfo = new MsgListInfo();
            w_MsgListInfo.userId = m_UserInfo.UserId;
            w_MsgListInfo.message = m_inputMsg.getText().toString();
            w_MsgListInfo.time = w_Time;
            w_MsgListInfo.me = 1;
            w_MsgListInfo.status = 0;
            w_MsgListInfo.type = 0;
            arrMsgList.add(w_MsgListInfo);
            // The message is sent over XMPP, appended to the in-memory list and written to the
            // database with the same time. The list and the database agree until the next reload.
            m_app.getDbManager().addMessage(w_MsgListInfo.userId, w_MsgListInfo.message, w_Time, 1, 0, 0);
            if(p_isHeart)
                m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_MsgListInfo.message, false, m_UserInfo.VipLevel, w_Time);
            else
                m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_MsgListInfo.message, false, m_UserInfo.VipLevel);

            // Clears the input only after the text has been read for the send, the list entry and
            // the database.
            m_inputMsg.setText("");
            m_MsgListAdapter.notifyDataSetChanged();
            m_MsgList.smoothScrollToPosition(arrMsgList.size());
        }
    }

    private void sendMsgImage(String p_imgUrl) {
        // An empty URL only shows a toast. Otherwise VIP members and users within their free heart
        // time send free, and everyone else is charged through SendMsgHeart.
        if(p_imgUrl.isEmpty()){
            Toast.makeText(getActivity(), getString(R.string.message_no_image), Toast.LENGTH_LONG).show();
        }
        //유료회원이거나 하루에 한번 만은 무료
        else if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserId)){
            sendMsgImageHeart(p_imgUrl, false);
        }
        else{
            // On this path the upload has already finished, so the hearts are charged after the
            // file is on the server. SendMsgHeart then sends the URL.
            SendMsgHeart(SENDMSG_MSG_IMAGE, p_imgUrl);
        }
    }
    private void sendMsgImageHeart(String p_imgUrl, boolean p_isHeart) {
        // Records the uploaded URL as a type 1 message. The chat-list summary uses the image label
        // instead of the URL.
        long w_Time = System.currentTimeMillis();

        m_app.getXmppEndPoint().sendMsgImage(m_UserInfo, p_imgUrl, w_Time);
        MsgListInfo w_MsgListInfo = new MsgListInfo();
        w_MsgListInfo.userId = m_UserInfo.UserId;
        w_MsgListInfo.message = p_imgUrl;
        w_MsgListInfo.time = w_Time;
        w_MsgListInfo.me = 1;
        w_MsgListInfo.status = 0;
        w_MsgListInfo.type = 1;
        arrMsgList.add(w_MsgListInfo);
        m_app.getDbManager().addMessage(w_MsgListInfo.userId, w_MsgListInfo.message, w_Time, 1, 0, 1);
        if(p_isHeart)
            m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, getResources().getString(R.string.msguser_imgmsg), false, m_UserInfo.VipLevel, w_Time);
        else
            m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, getResources().getString(R.string.msguser_imgmsg), false, m_UserInfo.VipLevel);
        m_inputMsg.setText("");

        m_MsgListAdapter.notifyDataSetChanged();
        m_MsgList.smoothScrollToPosition(arrMsgList.size());
    }
    private void removeMsg(int p_UserId){
        m_app.getDbManager().removeMessage(p_UserId);
    }

    private void checkMsgHeart(){
        // Only stores the price. Callers compare it with my heart balance before showing the
        // paid-send dialog.
        m_app.getWeb().getMsgHeart(getActivity(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
                m_MsgHeart = w_result.UserHeart;
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void SendMsgHeart(final int p_Index, final String p_ImageUrl){
        // Asks the server to charge the message fee, with 2 as the charge kind. Only when it
        // succeeds does the deferred action run, so a failed charge sends nothing.
        m_app.getWeb().setMsgHeartTime(getActivity(), m_app.getMe().UserId, 2, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult)p_result;
                // The server's reply is taken as the new balance and saved, so the stored profile
                // matches before the message goes out.
                m_app.getMe().Heart = w_result.UserHeart;
                m_app.getMe().save(getActivity());
                // Dispatches on the same codes the yes/no dialog carries. The image URL is used
                // only by the image case; the others pass "".
                switch (p_Index) {
                    case SENDMSG_MSG_TEXT:
                        sendMsg(true);
                        break;
                    case SENDMSG_MSG_IMAGE:
                        sendMsgImageHeart(p_ImageUrl, true);
                        break;
                    case SENDMSG_MSG_FRIEND:
                        addFriend(true);
                        break;

                }
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addreFriend(){
        // Toggles friendship. Removal is always free, while adding follows the same free or paid
        // rule as a text message.
        if(isFriend > 0) {
            m_app.getWeb().removeFriend(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    isFriend = 0;
                    m_app.getDbManager().removeFriendUser(m_UserInfo.UserId);
                    long w_Time = System.currentTimeMillis();
                    // Tells the other side over XMPP that the friendship was removed. Nothing is
                    // added to the local conversation.
                    m_app.getXmppEndPoint().sendMsgFriend(m_UserInfo, "Friend#remove#", w_Time);
                    imgFriend.setImageResource(R.drawable.msg_friend_add);
                }
                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }
        else{
            // Free for VIP members or within the free heart time. Otherwise the dialog carries
            // code 5, which leads to SendMsgHeart and then addFriend(true).
            if (m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserId)){
                addFriend(false);
            }
            else{ //친구 추가 요금청구
                 if (m_app.getMe().Heart >= m_MsgHeart) {
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_send), String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart), SENDMSG_MSG_FRIEND);
                } else {
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_heart), String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart), 2);
                }
            }
        }
    }
    private void addFriend(final boolean p_isHeart) {
        // The server decides the new friendship value and stores it in isFriend and in the local
        // table. That value later decides whether images can be sent.
        m_app.getWeb().addFriend(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.IsCheckFriend w_result = (Net.IsCheckFriend)p_result;
                isFriend = w_result.isFriend;
                m_app.getDbManager().addFriendUser(m_UserInfo.UserId, isFriend);
                long w_Time = System.currentTimeMillis();
                m_app.getXmppEndPoint().sendMsgFriend(m_UserInfo, "Friend#add#", w_Time);
                // Updates the earlier friend-request message only when getFriendAddMsg reports one
                // for this user.
                if(m_app.getDbManager().getFriendAddMsg(m_UserInfo.UserId) > 0)
                    m_app.getDbManager().setFriendAddMsg(m_UserInfo.UserId);

                imgFriend.setImageResource(R.drawable.msg_friend_re);
                MsgListInfo w_MsgListInfo = new MsgListInfo();
                w_MsgListInfo.userId = m_UserInfo.UserId;
                w_MsgListInfo.message = getString(R.string.msguser_friend);
                w_MsgListInfo.time = w_Time;
                w_MsgListInfo.me = 1;
                w_MsgListInfo.status = 0;
                w_MsgListInfo.type = 0;
                arrMsgList.add(w_MsgListInfo);
                m_app.getDbManager().addMessage(w_MsgListInfo.userId, w_MsgListInfo.message, w_Time, 1, 0, 0);
                if(p_isHeart)
                    m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_MsgListInfo.message, false, m_UserInfo.VipLevel, w_Time);
                else
                    m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_MsgListInfo.message, false, m_UserInfo.VipLevel);
                // Reloads from the database after the local append, so the list shows exactly what
                // was stored.
                getMsgList();
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addBlock(){
        // Toggles blocking on the server, then mirrors the result into the local block table and
        // the video button. A failure leaves the state unchanged.
        if(isBlock) {
            m_app.getWeb().setUnblock(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    isBlock = false;
                    m_app.getDbManager().removeBlockUser(m_UserInfo.UserId);
                    imgBlock.setImageResource(R.drawable.msg_block);
                    if(m_UserInfo.VideoState == 0) btnVideo.setVisibility(View.INVISIBLE);
                    else btnVideo.setVisibility(View.VISIBLE);
                }
                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }
        else{
            // Blocking always hides the video button. Unblocking shows it again only when
            // VideoState is not 0.
            m_app.getWeb().setBlock(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, true, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    isBlock = true;
                    m_app.getDbManager().addBlockUser(m_UserInfo.UserId);
                    imgBlock.setImageResource(R.drawable.msg_unblock);
                    btnVideo.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }

    }
    private void videoConnect(UserInfo p_userInfo){
        // The call needs at least one minute's price in hearts. For example, a CallHeart of 30
        // requires a balance of 30 or more.
        if(m_app.getMe().Heart >= p_userInfo.CallHeart){
            // Ids up to 910 open VideoAiConnectActivity; higher ids open VideoConnectActivity.
            // Both receive the profile and SendCall = true.
            if(m_UserInfo.UserId <= 910){
                Intent w_intent = new Intent(getActivity(), VideoAiConnectActivity.class);
                w_intent.putExtra("user", p_userInfo);
                w_intent.putExtra("SendCall", true);
                w_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(w_intent);
            }else {
                Intent w_intent = new Intent(getActivity(), VideoConnectActivity.class);
                w_intent.putExtra("user", p_userInfo);
                w_intent.putExtra("SendCall", true);
                w_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(w_intent);
            }

        }
        else{
            Toast.makeText(getActivity(), getString(R.string.video_no_heart), Toast.LENGTH_LONG).show();
            // Dialog code 1 sends the user to the shop on Yes.
            m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.video_no_heart_title), getString(R.string.video_no_heart_text), 1);
        }
    }

    /**
     * Builds an HTML transcript for postReport. The other party's lines are red and mine are
     * black. Images are embedded by URL and heart gifts show their count. Message text and URLs
     * are HTML-escaped, so they show as written.
     */
    private String msgText() {
        // Each message becomes one line: time, labelled sender, content, then <br>. For example, a
        // type 0 "hi" from the other party becomes the time, then a red font span with the label
        // and hi, then </font><br>.
        String w_MsgText = "";
        SimpleDateFormat w_Date = new SimpleDateFormat("y/MM/dd HH:mm");

        for (int i = 0; i < arrMsgList.size(); i++) {
            MsgListInfo w_MsgListInfo = arrMsgList.get(i);
            // The time comes from the message's stored milliseconds, formatted in the default
            // locale.
            w_MsgText += w_Date.format(w_MsgListInfo.time) + " ";

            if (w_MsgListInfo.me == 0)
                w_MsgText += "<font color='red'>상대방 : ";
            else
                w_MsgText += "<font color='black'>신고자 : ";

            // An image message (type 1) closes the coloured span before the img tag, so the
            // picture sits outside the colour. A heart gift (type 2) shows its count followed by
            // the unit label.
            if (w_MsgListInfo.type == 0)
                w_MsgText += TextUtils.htmlEncode(w_MsgListInfo.message) + "</font>";
            else if (w_MsgListInfo.type == 1)
                w_MsgText += "</font><br><img src ='" + TextUtils.htmlEncode(w_MsgListInfo.message) + "'>";
            else if(w_MsgListInfo.type == 2)
                w_MsgText += "하트선물 => "+TextUtils.htmlEncode(w_MsgListInfo.message)+"개</font>";
            else //추가적인 조건 처리 ex)감정표현등
                w_MsgText += TextUtils.htmlEncode(w_MsgListInfo.message)+ "</font>";

            w_MsgText += "<br>";
        }
        return w_MsgText;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activities return without any message, and any files already created
        // are left as they are.
        if(resultCode != Activity.RESULT_OK)
            return;

        switch(requestCode){
            case IMAGE_CROP:
                try {
                    // uriCameraImage was replaced in cropImage with the crop output URI, a content
                    // URI of the file cropImage named in DCIM/Camera, which is uploaded.
                    String w_strFilePath = Environment.getExternalStorageDirectory() + "/0/DCIM/Camera/" + uriCameraImage.getLastPathSegment();
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uriCameraImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bitmap photo = ThumbnailUtils.extractThumbnail(bitmap, 128, 128);
                    //스트림 선언
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    //비트맵을 JPEG로 변환
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                    upLoadImage(w_strFilePath);

                }
                catch(Exception e){
                    Toast.makeText(getActivity(), getString(R.string.message_no_image), Toast.LENGTH_LONG).show();
                }
                break;
            case IMAGE_CAMERA:
                try{
                    //카메라로 찍은 사진 촬영후 롤링 제거 +크롭
                    if(Build.VERSION.SDK_INT>=23) {
                        // On API 23+, camera output goes through the crop step and returns here as
                        // IMAGE_CROP. The captured file, whose path createImageFile kept in
                        // strUserImage, is what gets scanned.
                        cropImage();
                        // The captured file is scanned into the media store after the crop
                        // activity has been started, so the photo shows up in the gallery too.
                        MediaScannerConnection.scanFile(getActivity(),new String[]{ strUserImage }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                        return;
                    }
                    else{
                        // Below API 23 there is no crop step. The capture is loaded with its
                        // orientation corrected at up to 1000×1000, passed through the size limit,
                        // then decoded again at reduced size.
                        String w_strImageFilePath = Util.getSizeLimitedImageFilePath(Util.loadOrientationAdjustedBitmap(strUserImage, 1000, 1000));
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // An inSampleSize of 4 keeps every fourth pixel in each direction, so a
                        // 1000×1000 image decodes as 250×250.
                        options.inSampleSize = 4;
                        Bitmap w_bmpGallery = BitmapFactory.decodeFile(w_strImageFilePath, options);
                        w_strImageFilePath = Util.getImageFilePath(w_bmpGallery);
                        String w_strFilePath = "";

                        // When Util.getImageFilePath gives no path, the bitmap is written as a
                        // JPEG named photo_<millis>.jpg in the temp folder. A write failure shows
                        // the camera toast and returns without uploading.
                        if(w_strImageFilePath != null)
                            w_strFilePath = w_strImageFilePath;
                        else{
                            w_strFilePath = Util.getTempFolderPath() + String.format(Locale.US, "photo_%d.jpg",  System.currentTimeMillis());
                            try{
                                File w_file = new File(w_strFilePath);
                                w_file.createNewFile();

                                FileOutputStream w_out = new FileOutputStream(w_file);
                                w_bmpGallery.compress(Bitmap.CompressFormat.JPEG, 100, w_out);
                                w_out.flush();
                                w_out.close();
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.message_no_camera), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        upLoadImage(w_strFilePath);

                    }
                }
                catch(Exception e){
                    Toast.makeText(getActivity(), getString(R.string.message_no_image), Toast.LENGTH_LONG).show();
                }
                break;
            case IMAGE_GALLERY:
                try{
                    // 갤러리에서 이미지 선택후 롤링 제거
                    if(Build.VERSION.SDK_INT>=23) {
                        // The picked content URI becomes the crop input. The crop result comes
                        // back as IMAGE_CROP and is uploaded from there.
                        uriCameraImage = data.getData();
                        cropImage();
                        return;
                    }else {
                        Uri w_uri = data.getData();
                        // Below API 23 the gallery URI has to resolve to a file path. A null path
                        // shows the no-file toast.
                        String w_strPath = Util.getPath(getActivity(), w_uri);
                        if (w_strPath != null) {
                            Bitmap w_bmpGallery =  Util.loadOrientationAdjustedBitmap(w_strPath, 1000, 1000);
                            String w_strImageFilePath = Util.getSizeLimitedImageFilePath(w_bmpGallery);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            w_strImageFilePath = Util.getImageFilePath(BitmapFactory.decodeFile(w_strImageFilePath, options));
                            if(w_strImageFilePath != null){
                                w_strPath = w_strImageFilePath;
                            }

                            upLoadImage(w_strPath);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.message_no_file), Toast.LENGTH_LONG).show();
                        }
                    }

                }
                catch(Exception e){
                    Toast.makeText(getActivity(), getString(R.string.message_no_image), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Names the file with the current milliseconds in the temp folder and records its path in
     * strUserImage. Only the File object is built; the camera app writes the file.
     */
    private File createImageFile_old(){
        String w_strImageFileName = "captured_"+System.currentTimeMillis();
        File w_fFileForCapturedImage = null;

        try{
            strUserImage = Util.getTempFolderPath()+"/"+w_strImageFileName+".jpg";

            w_fFileForCapturedImage = new File(strUserImage);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return w_fFileForCapturedImage;
    }

    private void upLoadImage(String p_strImageUrl){

        // An empty path does nothing. The 2 passed to uploadFile matches the charge kind used in
        // SendMsgHeart.
        if(!p_strImageUrl.isEmpty()){
            m_app.getWeb().uploadFile(getActivity(), m_app.getMe().UserId, p_strImageUrl, 2, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.UploadFileResult w_result = (Net.UploadFileResult)p_result;
                    // The returned server URL, not the local path, is what sendMsgImage sends and
                    // records.
                    sendMsgImage(w_result.FileUrl);
                }
                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onNewMessage(MsgListInfo p_MsgListInfo) {
        // Reloads the whole conversation from the database instead of appending the given message,
        // so the list shows what the database holds.
        arrMsgList.clear();
        arrMsgList.addAll(m_app.getDbManager().getMsgList(m_UserId));
        m_MsgListAdapter.notifyDataSetChanged();
        m_MsgList.smoothScrollToPosition(m_app.getDbManager().getNoReadPosion(m_UserId));
    }
    @Override
    public void onDPC_Galley() {
        // The gallery's result returns as IMAGE_GALLERY with the picked URI in the intent's data.
        Intent w_intent = new Intent( Intent.ACTION_PICK);
        w_intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(w_intent, IMAGE_GALLERY);
    }
    @Override
    public void onDPC_Camera() {
        // From API 23 on, the camera gets a FileProvider content URI. Older versions pass a file
        // URI from Uri.fromFile.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            uriCameraImage = createImageFile();


            // If createImageFile returned null, the camera is not started and no toast is shown,
            // unlike the older branch.
            if( uriCameraImage != null ){
                Intent w_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                w_intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraImage);
                startActivityForResult(w_intent, IMAGE_CAMERA);
            }
        }else {
            File w_fFileForCapturedImage = createImageFile_old();

            if(w_fFileForCapturedImage == null){
                Toast.makeText(getActivity(), getString(R.string.message_no_imgfile), Toast.LENGTH_LONG).show();
            }
            else{
                Intent w_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                w_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(w_fFileForCapturedImage));
                startActivityForResult(w_intent, IMAGE_CAMERA);
            }
        }
    }

    /**
     * Creates the capture file and returns its FileProvider URI, or null when no file can be made.
     * The URI is also stored in uriCameraImage, and the file's path in strUserImage.
     */
    private Uri createImageFile() {
        // The name uses only hours, minutes and seconds. createTempFile adds its own unique part,
        // so two captures in the same second still get different files.
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "IP" + timeStamp + "_";

        // Creates the capture folder under external storage if needed. The crop output goes to a
        // different folder.
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/0/DCIM/Camerast/");
        if (!storageDir.exists()) storageDir.mkdirs();

        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            strUserImage = image.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            // Without a capture file the camera is skipped.
            return null;
        }

        // The authority is DEBUG_MAIN_TAG + ".provider"; it must match the FileProvider declared
        // for the app or getUriForFile throws.
        uriCameraImage = FileProvider.getUriForFile(getActivity(), ApplicationSetting.DEBUG_MAIN_TAG + ".provider", image);

        return uriCameraImage;
    }

    /**
     * Returns null when the file cannot be created. cropImage then fails on getName and shows the
     * no-image toast.
     */
    private File createCropImageFile() {
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "IP" + timeStamp + "_";

        File storageDir = new File(Environment.getExternalStorageDirectory() + "/0/DCIM/Camera/");
        if (!storageDir.exists()) storageDir.mkdirs();

        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }
    /**
     * Sends uriCameraImage to the first activity that handles the crop action, using a 4:3 aspect
     * ratio. The output URI replaces uriCameraImage, so the IMAGE_CROP result reads the cropped
     * file.
     */
    private void cropImage(){
        try{
            //이미지 크롭
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uriCameraImage, "image/*");

            // If no app handles the crop action, list is empty and get(0) throws. The catch below
            // then shows the no-image toast.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

            // Read and write access to the input URI is granted before uriCameraImage is
            // overwritten with the output URI. After that point the input URI is no longer
            // reachable.
            getActivity().grantUriPermission(list.get(0).activityInfo.packageName, uriCameraImage, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("crop","true");
            intent.putExtra("aspectX",4);
            intent.putExtra("aspectY",3);
            intent.putExtra("scale",true);

            File croppedFile = createCropImageFile();
            File folder = new File(Environment.getExternalStorageDirectory() + "/0/DCIM/Camera/");

            // Uses the same folder as createCropImageFile, so tempFile names the same file that
            // was just created.
            File tempFile = new File(folder.toString(), croppedFile.getName());

           uriCameraImage = FileProvider.getUriForFile(getActivity(), ApplicationSetting.DEBUG_MAIN_TAG + ".provider", tempFile);

            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraImage);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            Intent i = new Intent(intent);
            ResolveInfo res	= list.get(0);
            getActivity().grantUriPermission(res.activityInfo.packageName, uriCameraImage, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Naming the component sends the intent straight to the app that received the URI
            // grants, not to a chooser.
            i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, IMAGE_CROP);

        }catch(Exception e){
            Toast.makeText(getActivity(), getString(R.string.message_no_image), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onMessageClickView(String p_MSG, int p_Position) {
        // Passes the message, this chat's user id and the list position as strings, and the task
        // parses the last two back into ints.
        if(isTrans){
            new GoogleTranslatorTask().execute(p_MSG, String.valueOf(m_UserId), String.valueOf(p_Position));
        }

    }

    @Override
    public void onImageClickView(String p_imgUrl) {
        String w_ImageUrl = p_imgUrl.substring(7);
        //http:, / 잘라내기

        Intent w_intent = new Intent(getActivity(),ImageViewActivity.class);
        w_intent.putExtra("ImageURL", w_ImageUrl);
        startActivity(w_intent);

    }

    @Override
    public void onFriendClickView() {
        // Uses the same id rule as the friend icon in init.
        if(m_UserInfo.UserId > 910) addreFriend();

    }

    @Override
    public void onGiftHeart(final String p_HeartLogNo) {
        // p_HeartLogNo must hold "_". The part after it is parsed as an int for the server, and the
        // part before it goes to the DB update.
        final String[] w_GiftHeart = p_HeartLogNo.split("_");
        // The string is built by the sender in onDialogHeart as count_logNo. For example, "10_345"
        // claims log 345, and "10" is passed on to setReceiveGiftHeartMsg.
        m_app.getWeb().msgReceiveGiftHeart(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, Integer.parseInt(w_GiftHeart[1]), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetGiftHeart w_result = (Net.GetGiftHeart)p_result;
                // The server's reply is saved into Coin on the stored profile. onDialogHeart
                // instead saves its reply into Heart.
                m_app.getMe().Coin = w_result.Heart;
                m_app.getMe().save(getActivity());
                m_app.getDbManager().setReceiveGiftHeartMsg(m_UserInfo.UserId, p_HeartLogNo, w_GiftHeart[0]);
                getMsgList();
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onMessageTollFree() {
        // Ids up to 1000 are refused with a toast and nothing else happens.
        if(m_UserInfo.UserId <= 1000){
            Toast.makeText(getActivity(), getString(R.string.video_refusal), Toast.LENGTH_LONG).show();

        }else {
            // The flag lets onRequestPermissionsResult know that this call started the permission
            // request.
            Check = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!func_PermissionCheck()){
                    // Request code 1 is the one onRequestPermissionsResult handles. Once both
                    // permissions are granted, it starts the call.
                    requestPermissions(m_RequestPermission,1);
                }else{onMessageTollFree_Start();  }
            }else{onMessageTollFree_Start(); }

        }


    }
    @Override
    public void onImageClick() {

        // Same reload and unread scroll as onNewMessage.
        arrMsgList.clear();
        arrMsgList.addAll(m_app.getDbManager().getMsgList(m_UserId));
        m_MsgListAdapter.notifyDataSetChanged();
        m_MsgList.smoothScrollToPosition(m_app.getDbManager().getNoReadPosion(m_UserId));
    }



    public  void  onMessageTollFree_Start() {
        // The server decides whether a toll-free call is possible. Only videoIndex 1 opens the
        // call screen; any other value shows the refusal toast.
        m_app.getWeb().getUserTollFree(getActivity(), m_UserInfo.UserId, new Net.OnResponseListener() {

            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.VideoLogIndex w_result = (Net.VideoLogIndex)p_result;
                if(w_result.videoIndex == 1) {
                    Intent w_intent = new Intent(getActivity(), VideoTollFreeActivity.class);
                    w_intent.putExtra("user", m_UserInfo);
                    w_intent.putExtra("SendCall", true);
                    startActivity(w_intent);
                }else{
                    Toast.makeText(getActivity(), getString(R.string.video_refusal), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }





    @Override
    public void onDialogYes(int p_data) {
        // Codes: 0 deletes the conversation and goes back; 1 and 2 open the shop; 3 and 5 charge
        // and then send text or add the friend; 4 reopens the picture chooser; 6 ends the
        // conversation.
        if(p_data == 0) {
            removeMsg(m_UserInfo.UserId);
            m_mainActivity.onBackPressed();

        }
        else if(p_data == 1 || p_data == 2){
            m_mainActivity.FragShop();
        }
        else if(p_data == SENDMSG_MSG_TEXT || p_data == SENDMSG_MSG_FRIEND){
            // The text is read from the input when the charge succeeds. If it was edited while the
            // dialog was open, the edited text is what goes out.
            SendMsgHeart(p_data, "");
        }
        else if(p_data == SENDMSG_MSG_IMAGE){
            // For images the fee is charged after the upload, in sendMsgImage. Yes here only opens
            // the chooser.
            m_PicChoiceDialogFragment.show(getFragmentManager());
        }
        else if(p_data == 6){//대화종료하기
            // The exit marker is sent only when isMsgListCheck's string for this user does not
            // already start with it.
            if(!m_app.getDbManager().isMsgListCheck(m_UserInfo.UserId).startsWith("###EXIT###_")) {
                String w_Msg = "###EXIT###_" + m_app.getMe().NickName + getString(R.string.msg_exit);
                long w_Time = System.currentTimeMillis();
                m_app.getXmppEndPoint().sendMsgText(m_UserInfo, w_Msg, w_Time);
            }
            // The local conversation is cleared whether or not the marker was sent, and then the
            // message list screen opens.
            m_app.getDbManager().setDeleteMsg(m_UserInfo.UserId);
            m_mainActivity.FragMsg();
        }

    }



    @Override
    public void onDialogNo(int p_data) {

    }

    @Override
    public void onDialogGift() {
        m_MsgHeartDialogFragment.show(getFragmentManager());
    }

    @Override
    public void onDialogImage() {

        // Mirrors the attachment menu's image handler in init, so the two must stay in step.
        if(isBlock){
            Toast.makeText(getActivity(), getString(R.string.message_block), Toast.LENGTH_SHORT).show();
        }else if (m_UserInfo.UserId < 200 && m_app.getMe().Vip  == 99) {

            m_PicChoiceDialogFragment.show(getFragmentManager());
        }else if (m_app.getDbManager().isFriendUser(m_UserInfo.UserId) == 2) {
            //유료회원이거나 하루에 한번 만은 무료
            if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserId)){
                m_PicChoiceDialogFragment.show(getFragmentManager());
            }
            else{


                if (m_app.getMe().Heart >= m_MsgHeart) {
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_send), String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart), SENDMSG_MSG_IMAGE);
                } else {
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_heart), String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart), 2);

                }
            }

        }
        else {
            Toast.makeText(getActivity(), getString(R.string.msg_no_friend), Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onDialogReport() {

        // Same id rule as the menu's report item.
        if(m_UserInfo.UserId > 200)
             m_ReportDialogFragment.show(getFragmentManager());
    }

    @Override
    public void onDialogReport(int p_Select, String p_Report) {
        // The transcript is built from the in-memory list as it stands now, and sent together with
        // the chosen reason and the free-text report.
        m_app.getWeb().postReport(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId,msgText(), p_Select, p_Report, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Toast.makeText(getActivity(), getString(R.string.msg_report_succece), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    public void onDialogHeart(final int p_Heart) {

        // One time value is used for the server call, the XMPP message and the local record, so
        // all three match.
        final long w_Time = System.currentTimeMillis();

        m_app.getWeb().msgGiftHeart(getActivity(), m_UserInfo.UserId, m_app.getMe().UserId, p_Heart, w_Time, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetGiftHeart w_result = (Net.GetGiftHeart)p_result;

                m_app.getMe().Heart = w_result.Heart;
                m_app.getMe().save(getActivity());
                // The gift is also sent over XMPP, as count_logNo, only when the reply's Iphone
                // field is 1. The local record is written in either case.
                if(w_result.Iphone ==1){
                    m_app.getXmppEndPoint().sendMsgGiftHeart(m_UserInfo, p_Heart + "_" + w_result.LogNo, w_Time);
                }

                MsgListInfo w_MsgListInfo = new MsgListInfo();
                w_MsgListInfo.userId = m_UserInfo.UserId;
                w_MsgListInfo.message = String.valueOf(p_Heart);
                w_MsgListInfo.time = w_Time;
                w_MsgListInfo.me = 1;
                w_MsgListInfo.status = 0;
                // Stored as a type 2 message whose text is the count. msgText and the adapter read
                // that count back.
                w_MsgListInfo.type = 2;
                arrMsgList.add(w_MsgListInfo);
                m_app.getDbManager().addMessage(w_MsgListInfo.userId, w_MsgListInfo.message, w_Time, 1, 0, 2);

                // Gifts always use addMsgUser and never the paid-time variant. The summary shows a
                // heart and the count.
                m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, "♥ × " + p_Heart, false, m_UserInfo.VipLevel);

                m_inputMsg.setText("");
                m_MsgListAdapter.notifyDataSetChanged();
                m_MsgList.smoothScrollToPosition(arrMsgList.size());
            }
            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier( p_strErrorMsg, "string", m_mainActivity.getPackageName() );
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onEmoticonClickView(String p_EmoticonURL) {
        // Only stores and previews the pick. Nothing is sent until the send button runs sendMsg.
        m_EmoticonURL = p_EmoticonURL;

        m_imgChoiceEmoticon.setImageUrl(p_EmoticonURL, m_volleyImageLoader);
        m_rlEmoticon.setVisibility(View.VISIBLE);
        isEmoticonChoice = true;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Translates one message off the main thread, stores the translation in the database, and then
     * reloads the list on the main thread. execute is called with the message, the user id and the
     * position as strings.
     */
    public class GoogleTranslatorTask extends AsyncTask<String, String, String> {
        private static final String KEY = "YOUR_GOOGLE_API_KEY";
        private final String Url = ApplicationSetting.TRANSLATE_URL;
        private static final String QUERY = "&q=";
        /**
         * Built when the task is created, so a language change affects only later tasks.
         */
        private final String TARGET = "&target=" + m_TrnLanguageCode;

        String originalString = "";
        public String translatedString;
        public int m_Position;

        // 번역 결과 저장 후 UI 스레드에서 목록 갱신
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // The handler is created with the task, which onMessageClickView runs on the main
                // thread. Its messages are therefore handled on that thread, where the list and
                // adapter may be touched.
                arrMsgList.clear();
                arrMsgList.addAll(m_app.getDbManager().getMsgList(m_UserId));
                m_MsgListAdapter.notifyDataSetChanged();
                Log.e("GoogleTranslatorTask", msg + "");
                m_MsgList.smoothScrollToPosition(m_Position);
                // Drops any other queued messages with code 0 so that one result triggers only one
                // reload.
                handler.removeMessages(0);
            }
        };

        @Override
        protected String doInBackground(final String... params) {
            StringBuilder result = new StringBuilder();

            // Kept for setTranslateMsg, which matches the stored message by its original text.
            originalString = params[0];

            Log.d("GoogleTranslatorTask", params[0] + "   " + params[1] + "    " + params[2]);
            try {
                String encodedText = URLEncoder.encode(originalString, "UTF-8");
                // The query is joined onto TRANSLATE_URL after the key, so that URL must end where
                // the key value begins. The text is URL-encoded as UTF-8.
                URL url = new URL(Url + KEY + TARGET + QUERY + encodedText);
                Log.d("GoogleTranslatorTask", TARGET + QUERY + encodedText);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream stream = null;
                // On an error status the body is read from the error stream, so the error JSON can
                // still be parsed and logged.
                if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) // 정상 호출
                {
                    stream = conn.getInputStream();
                } else // 에러 발생
                {
                    stream = conn.getErrorStream();
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                conn.disconnect();
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(result.toString());
                // Only a JSON object is examined. Any other shape falls through with nothing
                // stored.
                if (element.isJsonObject()) {
                    JsonObject obj = element.getAsJsonObject();
                    // Without an "error" key, the first entry of data.translations supplies
                    // translatedText. A reply missing those keys throws, and that exception is not
                    // caught here.
                    if (obj.get("error") == null) {
                        translatedString = obj.get("data").getAsJsonObject().get("translations").getAsJsonArray().
                                get(0).getAsJsonObject().get("translatedText").getAsString();
                        Log.e("GoogleTranslatorTask", translatedString);
                        // params[1] is the chat user id and params[2] the list position, both
                        // parsed back from the strings passed to execute.
                        m_app.getDbManager().setTranslateMsg(Integer.parseInt(params[1]), originalString, translatedString);
                        m_Position = Integer.parseInt(params[2]);
                        Message msg = handler.obtainMessage();
                        handler.sendMessage(msg);

                    }
                }
                // Logs the body of any non-OK response after parsing it.
                if ( conn.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                    Log.e("GoogleTranslatorTask", result.toString());
                }
            } catch (IOException | JsonSyntaxException e) {
                // Network and JSON syntax errors are logged, and the list is left as it was.
                Log.e("GoogleTranslatorTask", e.getMessage());
            }


            // The result is delivered through the handler, so the task itself returns nothing.
            return null;
        }
    }


    /**
     * 비디오통화 권한 퍼미션
     * **/
    public  boolean func_PermissionCheck(){
        // Checks CAMERA and RECORD_AUDIO and returns true only when both are granted.
        boolean isCheck = true;
        String[] w_Permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        List<String> w_ListPermission = new ArrayList<>();
        for(int i = 0; w_Permissions.length > i; i++){
            if(ContextCompat.checkSelfPermission(getActivity(), w_Permissions[i]) != PackageManager.PERMISSION_GRANTED){
                isCheck = false;
                w_ListPermission.add(w_Permissions[i]);

            }
        }
        // Fills m_RequestPermission with only the missing permissions. It must run before
        // requestPermissions uses that array.
        m_RequestPermission = w_ListPermission.toArray(new String[w_ListPermission.size()]);
        return isCheck;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1:
                // An empty result, which happens when the request is interrupted, does nothing.
                if(grantResults.length > 0)
                {
                    boolean isCheck = true;
                    for(int i = 0; grantResults.length > i; i++){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            isCheck = false;
                            break;
                        }
                    }

                    // The call starts only if every requested permission was granted and the
                    // request came from onMessageTollFree.
                    if(isCheck && Check == 1)
                    {

                        onMessageTollFree_Start();

                    }

                }
                break;
        }
    }
}

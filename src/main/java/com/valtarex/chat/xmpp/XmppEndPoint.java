/*
 * Keeps one XMPP session for the signed-in user and turns chat traffic into stored messages.
 * login, setVideoState and every send queue their work on one single-thread executor, so a send
 * queued after login runs only after that login attempt has ended. Incoming stanzas are posted to
 * the main looper, where receive parses the body, drops blocked senders, handles friend notices
 * and stores the message. Once the sender's profile is known, whether cached or fetched once while
 * later messages wait, it stores the conversation row, calls the listeners and may post a
 * notification. A stream conflict reaches the EndAppListener on the main thread.
 */
package com.valtarex.chat.xmpp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.DbManager;
import com.valtarex.chat.data.MsgListInfo;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's XMPP client: logs in as the signed-in user (JID "<UserId>@<xmpp_domain>"), sends each
 * chat message as one XMPP chat message and stores and hands on the ones it receives.
 * A message body is "<kind>:<time>:<payload>", kind one of text, image, emoticon, gift, friend.
 * Network work runs on one background thread; received messages are handled on the main thread.
 */
public class XmppEndPoint
{
    /**
     * Sent as presence: Ready as available and NoCall as do not disturb, with the constant's name
     * as the status text.
     */
    public enum VideoState
    {
        VideoState_NoCall,
        VideoState_Ready
    }

    private static final String TAG = "XmppEndPoint";
    // One fixed resource, so a second sign-in of the same user replaces this session.
    private static final String RESOURCE = "chat";
    // MainActivity.clearNotification cancels id 1.
    public static final int NOTIFICATION_ID = 1;
    /**
     * The Android notification channel id, used from API 26 on.
     */
    private static final String CHANNEL_ID = "chat";

    private static final String KIND_TEXT = "text";
    private static final String KIND_IMAGE = "image";
    private static final String KIND_EMOTICON = "emoticon";
    private static final String KIND_GIFT = "gift";
    private static final String KIND_FRIEND = "friend";
    /**
     * The friend payload for an add; receive treats any other friend payload as a removal.
     */
    private static final String FRIEND_ADD = "Friend#add#";

    /**
     * The app is in the foreground; a message received while it is false posts a notification.
     */
    public boolean onoffApp = false;

    private Context m_Context;
    /**
     * All network work goes through this one thread, so login, presence and sends run in the order
     * they were queued.
     */
    private ExecutorService m_Executor = Executors.newSingleThreadExecutor();
    /**
     * Posts to the main thread, where receive and the end-app callback run.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by login and read by send and sendPresence, all on the executor thread.
     */
    private XMPPTCPConnection m_Connection = null;
    private String m_Domain;
    /**
     * Ready until login sets it from the user's stored setting.
     */
    private VideoState m_VideoState = VideoState.VideoState_Ready;
    private ArrayList<MessagListener> m_MessagListeners = new ArrayList<MessagListener>();
    private EndAppListener m_EndAppListener = null;
    /**
     * -1 means no conversation is open; handOn compares each sender with it.
     */
    private int m_MsgUserId = -1;
    // Senders' profiles already fetched, by user id.
    private HashMap<Integer, UserInfo> m_Users = new HashMap<Integer, UserInfo>();
    // Received messages waiting for their sender's profile, by user id.
    private HashMap<Integer, ArrayList<Received>> m_Waiting = new HashMap<Integer, ArrayList<Received>>();

    public XmppEndPoint(Context p_Context)
    {
        m_Context = p_Context;
    }

    /**
     * Connects and logs in as p_Me in the background, replacing any earlier session of this end
     * point. The connection reconnects by itself unless another sign-in replaced it.
     */
    public void login(final UserInfo p_Me)
    {
        // Read on the caller's thread before queueing; send uses m_Domain to build each
        // recipient's JID.
        m_Domain = m_Context.getString(R.string.xmpp_domain);
        final String w_Host = m_Context.getString(R.string.xmpp_host);
        final int w_Port = Integer.parseInt(m_Context.getString(R.string.xmpp_port));
        final String w_Password = m_Context.getString(R.string.xmpp_password);
        // A VideoState of 0 means no calls; any other value means ready.
        m_VideoState = p_Me.VideoState == 0 ? VideoState.VideoState_NoCall : VideoState.VideoState_Ready;
        m_Executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // An earlier connection is closed first, so this end point keeps only one
                    // session open.
                    if (m_Connection != null)
                        m_Connection.disconnect();
                    // Presence is not sent automatically at login, so the first presence the
                    // server sees carries the video state from sendPresence.
                    XMPPTCPConnectionConfiguration w_Config = XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(String.valueOf(p_Me.UserId), w_Password)
                            .setXmppDomain(m_Domain)
                            .setHostAddress(InetAddress.getByName(w_Host))
                            .setPort(w_Port)
                            .setResource(RESOURCE)
                            .setSecurityMode(SecurityMode.disabled)
                            .setSendPresence(false)
                            .build();
                    m_Connection = new XMPPTCPConnection(w_Config);
                    m_Connection.addConnectionListener(m_ConnectionListener);
                    // Listeners are attached before connecting, so no stanza that arrives right
                    // after login is missed.
                    ChatManager.getInstanceFor(m_Connection).addIncomingListener(m_IncomingListener);
                    ReconnectionManager.getInstanceFor(m_Connection).enableAutomaticReconnection();
                    // Blocks the executor thread until login ends, so anything queued behind it
                    // waits; a failure is only logged.
                    m_Connection.connect().login();
                    sendPresence();
                } catch (Exception e) {
                    Log.e(TAG, "login", e);
                }
            }
        });
    }

    public void setPlayApp(boolean p_Play)
    {
        onoffApp = p_Play;
    }

    public void setEndAppListener(EndAppListener p_EndAppListener)
    {
        m_EndAppListener = p_EndAppListener;
    }

    /**
     * Announces the state as presence: available when ready for calls, "do not disturb" when not.
     */
    public void setVideoState(VideoState p_VideoState)
    {
        // Stored at once on the caller's thread; the presence goes out later on the executor, and
        // sendPresence sends nothing until the connection is authenticated.
        m_VideoState = p_VideoState;
        m_Executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    sendPresence();
                } catch (Exception e) {
                    Log.e(TAG, "setVideoState", e);
                }
            }
        });
    }

    public void addMessagListener(MessagListener p_MessagListener)
    {
        // Listeners are called in the order they were added; one added twice gets each message
        // twice.
        m_MessagListeners.add(p_MessagListener);
    }

    public void removeMessagListener(MessagListener p_MessagListener)
    {
        m_MessagListeners.remove(p_MessagListener);
    }

    /**
     * The user whose conversation is open (-1 none); messages from that user are stored as read.
     */
    public void setMsgUserId(int p_UserId)
    {
        m_MsgUserId = p_UserId;
    }

    public void sendMsgText(UserInfo p_To, String p_Text, long p_Time)
    {
        send(p_To, KIND_TEXT, p_Text, p_Time);
    }

    /**
     * p_Msg is "Friend#add#" or "Friend#remove#".
     */
    public void sendMsgFriend(UserInfo p_To, String p_Msg, long p_Time)
    {
        send(p_To, KIND_FRIEND, p_Msg, p_Time);
    }

    public void sendMsgEmoticon(UserInfo p_To, String p_EmoticonUrl, long p_Time)
    {
        send(p_To, KIND_EMOTICON, p_EmoticonUrl, p_Time);
    }

    public void sendMsgImage(UserInfo p_To, String p_ImageUrl, long p_Time)
    {
        send(p_To, KIND_IMAGE, p_ImageUrl, p_Time);
    }

    /**
     * p_HeartLogNo is "<hearts>_<LogNo>".
     */
    public void sendMsgGiftHeart(UserInfo p_To, String p_HeartLogNo, long p_Time)
    {
        send(p_To, KIND_GIFT, p_HeartLogNo, p_Time);
    }

    /**
     * p_Msg is "video_date_gift_<hearts>"; it travels as a text.
     */
    public void sendVideoDateMsg(UserInfo p_To, String p_Msg)
    {
        // The time is taken now, where the other senders take it from the caller.
        send(p_To, KIND_TEXT, p_Msg, System.currentTimeMillis());
    }

    private void send(final UserInfo p_To, final String p_Kind, final String p_Payload, final long p_Time)
    {
        m_Executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The recipient's JID is built the same way as the login name, e.g. user 42 on
                    // domain d becomes 42@d.
                    EntityBareJid w_Jid = JidCreate.entityBareFrom(p_To.UserId + "@" + m_Domain);
                    // The body is kind, time and payload joined by colons, e.g. text:123:hi; the
                    // payload may hold colons of its own, since receive splits into three parts at
                    // most.
                    ChatManager.getInstanceFor(m_Connection).chatWith(w_Jid).send(p_Kind + ":" + p_Time + ":" + p_Payload);
                } catch (Exception e) {
                    Log.e(TAG, "send", e);
                }
            }
        });
    }

    private void sendPresence() throws Exception
    {
        // Without an authenticated connection nothing is sent; login calls this again once it
        // succeeds.
        if (m_Connection == null || !m_Connection.isAuthenticated())
            return;
        Presence w_Presence = m_Connection.getStanzaFactory().buildPresenceStanza()
                .ofType(Presence.Type.available)
                .setMode(m_VideoState == VideoState.VideoState_Ready ? Presence.Mode.available : Presence.Mode.dnd)
                .setStatus(m_VideoState.name())
                .build();
        m_Connection.sendStanza(w_Presence);
    }

    private final IncomingChatMessageListener m_IncomingListener = new IncomingChatMessageListener()
    {
        @Override
        public void newIncomingMessage(EntityBareJid p_From, Message p_Message, Chat p_Chat)
        {
            // The sender's user id is the JID's local part, the reverse of how send builds it.
            final int w_UserId = Integer.parseInt(p_From.getLocalpart().toString());
            // Only the id and the body are handed to the main thread.
            final String w_Body = p_Message.getBody();
            m_Handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    receive(w_UserId, w_Body);
                }
            });
        }
    };

    private final ConnectionListener m_ConnectionListener = new ConnectionListener()
    {
        @Override
        public void connectionClosedOnError(Exception p_e)
        {
            // A conflict means the same user signed in elsewhere.
            if (p_e instanceof StreamErrorException
                    && ((StreamErrorException) p_e).getStreamError().getCondition() == StreamError.Condition.conflict) {
                // The listener field is read when the post runs on the main thread, so a listener
                // set or cleared in the meantime is the one used.
                m_Handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (m_EndAppListener != null)
                            m_EndAppListener.onEndAppMessage();
                    }
                });
            }
        }
    };

    /**
     * Main thread. Stores one received message (a friend notice updates the friend state
     * instead), then the conversation row with the sender's profile, then hands it on.
     */
    private void receive(int p_UserId, String p_Body)
    {
        // Defaults for a body not in the kind:time:payload form: the whole body becomes a text
        // timed now.
        String w_Kind = KIND_TEXT;
        long w_Time = System.currentTimeMillis();
        String w_Payload = p_Body;
        String[] w_Parts = p_Body.split(":", 3);
        // Splitting into three at most keeps colons in the payload, e.g. text:123:a:b gives kind
        // text, time 123 and payload a:b; a middle part that is not all digits leaves the
        // defaults.
        if (w_Parts.length == 3 && w_Parts[1].matches("[0-9]+")) {
            w_Kind = w_Parts[0];
            w_Time = Long.parseLong(w_Parts[1]);
            w_Payload = w_Parts[2];
        }
        ApplicationSetting w_App = (ApplicationSetting) m_Context.getApplicationContext();
        DbManager w_Db = w_App.getDbManager();
        // Nothing from a user I blocked is kept or shown.
        if (w_Db.isBlockUser(p_UserId))
            return;

        // A friend notice updates the friend state (2 both ways, 1 one way). An add from a user
        // who is not my friend yet is kept as a received "Friend#add#" message, the friend-add
        // marker that getFriendAddMsg counts.
        if (KIND_FRIEND.equals(w_Kind)) {
            // isFriendUser above 0 means this user is already on my list, so their add makes the
            // friendship mutual at 2 and no message is stored.
            if (FRIEND_ADD.equals(w_Payload) && w_Db.isFriendUser(p_UserId) > 0) {
                w_Db.addFriendUser(p_UserId, 2);
                return;
            }
            // Any other friend payload is a removal: a mutual friendship drops to one way, and
            // setFriendAddMsg is called when getFriendAddMsg counts a pending add from this user.
            if (!FRIEND_ADD.equals(w_Payload)) {
                if (w_Db.isFriendUser(p_UserId) == 2)
                    w_Db.addFriendUser(p_UserId, 1);
                if (w_Db.getFriendAddMsg(p_UserId) > 0)
                    w_Db.setFriendAddMsg(p_UserId);
                return;
            }
        }

        final MsgListInfo w_Msg = new MsgListInfo();
        w_Msg.userId = p_UserId;
        w_Msg.message = w_Payload;
        w_Msg.time = w_Time;
        w_Msg.me = 0;
        // me and status are 0 for a received message, the same zeros that addMessage is given
        // below.
        w_Msg.status = 0;
        // The preview text, chosen by kind, used for the conversation row and the notification.
        final String w_LastMsg;
        if (KIND_IMAGE.equals(w_Kind)) {
            w_Msg.type = 1;
            w_LastMsg = m_Context.getString(R.string.msguser_imgmsg);
        } else if (KIND_GIFT.equals(w_Kind)) {
            // Stored as "<hearts>_<LogNo>" until the gift is taken (DbManager.setReceiveGiftHeartMsg).
            w_Msg.type = 2;
            // The heart count is the part before the first underscore, e.g. 30_77 shows ♥ × 30.
            w_LastMsg = "♥ × " + w_Payload.split("_")[0];
        } else if (KIND_EMOTICON.equals(w_Kind)) {
            w_Msg.type = 5;
            w_LastMsg = m_Context.getString(R.string.msguser_emoticon);
        } else if (KIND_FRIEND.equals(w_Kind)) {
            // A friend kind only reaches this point as a Friend#add# from a user not yet on my
            // list; it is stored as type 0 with the friend preview.
            w_Msg.type = 0;
            w_LastMsg = m_Context.getString(R.string.msguser_friend);
        } else {
            // Any other kind falls back to a plain text that shows its payload.
            w_Msg.type = 0;
            w_LastMsg = w_Payload;
        }
        // The message is stored before the profile lookup, so it is kept even if that lookup
        // fails.
        w_Db.addMessage(w_Msg.userId, w_Msg.message, w_Msg.time, 0, 0, w_Msg.type);

        UserInfo w_User = m_Users.get(p_UserId);
        if (w_User != null) {
            // A cached profile lets the row update and the hand-on happen at once.
            addMsgUser(w_User, w_Msg, w_LastMsg);
            return;
        }
        // Messages that arrive while the sender's profile is being fetched wait for it in order.
        ArrayList<Received> w_Waiting = m_Waiting.get(p_UserId);
        if (w_Waiting != null) {
            w_Waiting.add(new Received(w_Msg, w_LastMsg));
            return;
        }
        // The first message from an unknown sender starts the one fetch; later messages from that
        // sender join this same list through m_Waiting.
        final ArrayList<Received> w_List = new ArrayList<Received>();
        w_List.add(new Received(w_Msg, w_LastMsg));
        m_Waiting.put(p_UserId, w_List);
        w_App.getWeb().getUserInfo(m_Context, p_UserId, new Net.OnResponseListener()
        {
            @Override
            public void onSuccess(Net.ResponseResult p_result)
            {
                Net.GetUserInfo w_result = (Net.GetUserInfo) p_result;
                // The wait entry is cleared and the profile cached before the loop, so any later
                // message goes straight through the cache.
                m_Waiting.remove(w_Msg.userId);
                m_Users.put(w_Msg.userId, w_result.userInfo);
                for (Received w_Received : w_List)
                    addMsgUser(w_result.userInfo, w_Received.m_Msg, w_Received.m_LastMsg);
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg)
            {
                Log.e(TAG, "getUserInfo " + p_ErrCode + " " + p_strErrorMsg);
                // On failure nothing is cached, so the next message from this user tries again;
                // the waiting messages are handed on with an empty name and no conversation row.
                m_Waiting.remove(w_Msg.userId);
                for (Received w_Received : w_List)
                    handOn(w_Received.m_Msg, "", w_Received.m_LastMsg);
            }
        });
    }

    /**
     * Pairs a stored message with its preview while both wait for the sender's profile.
     */
    private static class Received
    {
        MsgListInfo m_Msg;
        String m_LastMsg;

        Received(MsgListInfo p_Msg, String p_LastMsg)
        {
            m_Msg = p_Msg;
            m_LastMsg = p_LastMsg;
        }
    }

    private void addMsgUser(UserInfo p_User, MsgListInfo p_Msg, String p_LastMsg)
    {
        ApplicationSetting w_App = (ApplicationSetting) m_Context.getApplicationContext();
        // Updates the conversation row with the sender's picture, name, sex and VIP level and with
        // this message's time and preview.
        w_App.getDbManager().addMsgUser(p_User.UserId, p_User.ImageUrl, p_User.NickName, p_User.Sex, p_Msg.time, p_LastMsg, false, p_User.VipLevel);
        handOn(p_Msg, p_User.NickName, p_LastMsg);
    }

    private void handOn(MsgListInfo p_Msg, String p_NickName, String p_LastMsg)
    {
        ApplicationSetting w_App = (ApplicationSetting) m_Context.getApplicationContext();
        // When the conversation with this sender is open, all of its messages are marked read
        // before the listeners see the new one.
        if (p_Msg.userId == m_MsgUserId)
            w_App.getDbManager().setReadAll(p_Msg.userId);
        // A copy is looped over so that a listener may add or remove listeners during the call.
        for (MessagListener w_Listener : new ArrayList<MessagListener>(m_MessagListeners))
            w_Listener.onNewMessage(p_Msg);
        // A notification follows only while the app is not in the foreground.
        if (!onoffApp)
            notify(p_NickName, p_LastMsg);
    }

    private void notify(String p_Title, String p_Text)
    {
        NotificationManager w_Manager = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on; calling this on every notification is harmless because an
        // existing channel with the same id is kept.
        if (Build.VERSION.SDK_INT >= 26)
            w_Manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, m_Context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Intent w_Intent = new Intent(m_Context, MainActivity.class);
        w_Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is added only from API 23, where the flag exists.
        PendingIntent w_PendingIntent = PendingIntent.getActivity(m_Context, 0, w_Intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationCompat.Builder w_Builder = new NotificationCompat.Builder(m_Context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(p_Title)
                .setContentText(p_Text)
                .setAutoCancel(true)
                .setContentIntent(w_PendingIntent);
        // The fixed id makes each notification replace the previous one, so only the latest
        // message is shown.
        w_Manager.notify(NOTIFICATION_ID, w_Builder.build());
    }
}

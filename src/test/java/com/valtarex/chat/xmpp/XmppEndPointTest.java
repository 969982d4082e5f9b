/*
 * Runs XmppEndPoint against a real XMPP server on localhost:5222, started through the prosody
 * script only when nothing already listens there, and against StubServer for the HTTP profile
 * look-ups. Each test first lists the user ids it will sign in within m_users, so that endSessions
 * can take over and close those sessions afterwards. One side is the app's own end point (from the
 * launcher or m_app.getXmppEndPoint()), the other a separate XmppEndPoint from signIn. Results are
 * polled with waitFor, which keeps idling the main looper, and then read back through DbManager,
 * message listeners, the chat ListView and the NotificationManager shadow.
 */
package com.valtarex.chat.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.DbManager;
import com.valtarex.chat.data.MsgListInfo;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.ui.IntroActivity;
import com.valtarex.chat.ui.MainActivity;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Chat messages between two end points through the local prosody (stubs/xmpp/prosody.sh), with
 * the server stand-in answering the profile look-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppEndPointTest
{
    private static StubServer s_server;
    /**
     * Lets stopServers stop prosody only when this class started it; a server that was already
     * running is left up.
     */
    private static boolean s_startedProsody = false;

    private ApplicationSetting m_app;
    private DbManager m_db;
    /**
     * Empty by default, so a test that signs nobody in leaves endSessions with nothing to do.
     */
    private int[] m_users = {};

    @BeforeClass
    public static void startServers() throws Exception
    {
        // The connection attempt is only a probe: success means a server already listens, and
        // try-with-resources closes the socket at once.
        try (Socket w_socket = new Socket("localhost", 5222)) {
        } catch (IOException e) {
            // The script must exit with 0, otherwise the whole class fails before any test runs.
            assertEquals(0, new ProcessBuilder("bash", "stubs/xmpp/prosody.sh", "start").inheritIO().start().waitFor());
            s_startedProsody = true;
        }
        // Port 0; the tests reach StubServer only through url(), so they need no fixed port.
        s_server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServers() throws Exception
    {
        s_server.stop();
        if (s_startedProsody)
            new ProcessBuilder("bash", "stubs/xmpp/prosody.sh", "stop").inheritIO().start().waitFor();
    }

    @Before
    public void setUp()
    {
        m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
        // URL is static, so it is set again before each test, ahead of any end point or activity
        // that uses it.
        ApplicationSetting.URL = s_server.url();
        m_db = m_app.getDbManager();
    }

    /**
     * Ends the sessions this test opened: a sign-in with the same resource replaces each, then
     * leaves.
     */
    @After
    public void endSessions() throws Exception
    {
        for (int w_id : m_users) {
            // Signs in with the app's shared xmpp_password string, resource "chat", no TLS,
            // straight to localhost.
            XMPPTCPConnection w_conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(String.valueOf(w_id), m_app.getString(R.string.xmpp_password))
                    .setXmppDomain("localhost").setHostAddress(InetAddress.getByName("localhost"))
                    .setResource("chat").setSecurityMode(SecurityMode.disabled).build());
            w_conn.connect().login();
            // Disconnecting ends the replacing session too, so no session of these users carries
            // into the next test.
            w_conn.disconnect();
        }
    }

    private static UserInfo user(int p_id)
    {
        UserInfo w_user = new UserInfo();
        w_user.UserId = p_id;
        return w_user;
    }

    private XmppEndPoint signIn(int p_id)
    {
        XmppEndPoint w_end = new XmppEndPoint(m_app);
        w_end.login(user(p_id));
        return w_end;
    }

    private MainActivity startFromLauncher(int p_id)
    {
        UserInfo w_me = new UserInfo(p_id, " ", "Me", 1, 1995, "hello", 10, 0, "kr", 1, 1, "designer");
        w_me.SignupType = "0";
        // Saved before the launcher is built, so IntroActivity finds this user and hands on to
        // MainActivity, which is built with the intent it started.
        w_me.save(m_app);
        IntroActivity w_intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent w_next = shadowOf(w_intro).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, w_next).setup().get();
    }

    /**
     * Checks p_done before each round, so an already true condition returns without idling;
     * otherwise it runs due main-looper tasks and sleeps 10 ms, failing with "timed out" once
     * 15000 ms have passed.
     */
    private static void waitFor(Callable<Boolean> p_done) throws Exception
    {
        long w_end = System.currentTimeMillis() + 15000;
        while (!p_done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < w_end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Gives "nickname|lastmsg" for the user's conversation row, or null when there is none.
     */
    private String conversationRow(int p_id)
    {
        Cursor w_cursor = m_db.getReadableDatabase().rawQuery("SELECT nickname, lastmsg FROM msguser WHERE userid = ?",
                new String[]{String.valueOf(p_id)});
        String w_row = w_cursor.moveToFirst() ? w_cursor.getString(0) + "|" + w_cursor.getString(1) : null;
        w_cursor.close();
        return w_row;
    }

    @Test
    public void openChatShowsEveryKindSentThroughTheServer() throws Exception
    {
        // Set first, so endSessions closes both sessions even when an assertion below fails.
        m_users = new int[]{1002, 1006};
        // The launcher signs 1002 in; its chat with 1006 is open.
        final MainActivity w_main = startFromLauncher(1002);
        w_main.FragMessage(1006);
        // The list and its adapter may only appear after queued work runs, so the test waits
        // rather than looking them up at once.
        waitFor(() -> w_main.findViewById(R.id.msg_list) != null
                && ((ListView) w_main.findViewById(R.id.msg_list)).getAdapter() != null);

        XmppEndPoint w_sender = signIn(1006);
        UserInfo w_to = user(1002);
        // Each send gets its own time, 1 ms apart, so the stored rows have distinct times.
        long w_time = System.currentTimeMillis();
        w_sender.sendMsgText(w_to, "hi: there", w_time);
        w_sender.sendMsgImage(w_to, "http://localhost/a.png", w_time + 1);
        w_sender.sendMsgGiftHeart(w_to, "5_77", w_time + 2);
        w_sender.sendMsgEmoticon(w_to, "http://localhost/e.png", w_time + 3);
        w_sender.sendVideoDateMsg(w_to, "video_date_gift_3");
        w_sender.sendMsgFriend(w_to, "Friend#add#", w_time + 4);
        final ListView w_list = (ListView) w_main.findViewById(R.id.msg_list);
        // Six sends, so six rows once all have arrived.
        waitFor(() -> w_list.getAdapter().getCount() == 6);

        // A set, because row order is not checked; each entry is type:message:me:status, and the
        // colon inside "hi: there" stays part of the message.
        HashSet<String> w_rows = new HashSet<String>();
        for (MsgListInfo w_msg : m_db.getMsgList(1006))
            w_rows.add(w_msg.type + ":" + w_msg.message + ":" + w_msg.me + ":" + w_msg.status);
        assertEquals(new HashSet<String>(Arrays.asList("0:hi: there:0:1", "1:http://localhost/a.png:0:1", "2:5_77:0:1",
                "5:http://localhost/e.png:0:1", "0:video_date_gift_3:0:1", "0:Friend#add#:0:1")), w_rows);
        // Each keeps the sender's time.
        assertEquals(w_time, m_db.getMsgList(1006).get(0).time);
        // The friend add is counted as one waiting marker, while the open chat leaves no message
        // counted as new.
        assertEquals(1, m_db.getFriendAddMsg(1006));
        assertEquals(0, m_db.getNewMsgCount());
        // 1006's profile comes from the server stand-in.
        assertEquals("Anna|" + m_app.getString(R.string.msguser_friend), conversationRow(1006));
        // In the foreground no notification is posted.
        NotificationManager w_nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(w_nm).size());
    }

    @Test
    public void friendNoticesSetTheFriendStateAndBackgroundMessagesNotify() throws Exception
    {
        m_users = new int[]{1003, 1004};
        // The receiver is the app's own end point, so incoming messages reach its listeners,
        // database and notifications.
        XmppEndPoint w_receiver = m_app.getXmppEndPoint();
        final ArrayList<MsgListInfo> w_heard = new ArrayList<MsgListInfo>();
        w_receiver.addMessagListener(w_heard::add);
        w_receiver.login(user(1004));
        XmppEndPoint w_sender = signIn(1003);
        long w_time = System.currentTimeMillis();

        // From a user who is not my friend: kept as the friend-add marker, unread, notified.
        w_sender.sendMsgFriend(user(1004), "Friend#add#", w_time);
        waitFor(() -> w_heard.size() == 1);
        assertEquals("Friend#add#", w_heard.get(0).message);
        assertEquals(1, m_db.getFriendAddMsg(1003));
        // 0 here, since neither side is a friend yet; the checks below expect 2 for friends both
        // ways and 1 for my side only.
        assertEquals(0, m_db.isFriendUser(1003));
        assertEquals(1, m_db.getNewMsgCount());
        NotificationManager w_nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is expected under notification id 1, titled with 1003's nickname from
        // StubServer.
        Notification w_note = shadowOf(w_nm).getNotification(1);
        assertEquals("Ken", shadowOf(w_note).getContentTitle().toString());

        // From a user I have added: friends both ways, nothing stored.
        m_db.addFriendUser(1003, 1);
        w_sender.sendMsgFriend(user(1004), "Friend#add#", w_time + 1);
        waitFor(() -> m_db.isFriendUser(1003) == 2);
        // A removal leaves my side only and drops the waiting marker.
        w_sender.sendMsgFriend(user(1004), "Friend#remove#", w_time + 2);
        waitFor(() -> m_db.isFriendUser(1003) == 1 && m_db.getFriendAddMsg(1003) == 0);
        // Still one: the later add and remove change friend state without reaching the listener.
        assertEquals(1, w_heard.size());
    }

    @Test
    public void messagesFromABlockedUserAreDropped() throws Exception
    {
        m_users = new int[]{1007, 1008, 1009};
        XmppEndPoint w_receiver = m_app.getXmppEndPoint();
        final ArrayList<MsgListInfo> w_heard = new ArrayList<MsgListInfo>();
        w_receiver.addMessagListener(w_heard::add);
        w_receiver.login(user(1009));
        XmppEndPoint w_blocked = signIn(1007);
        // Each is online once a message to itself comes back.
        w_receiver.sendMsgText(user(1009), "ping", System.currentTimeMillis());
        w_blocked.sendMsgText(user(1007), "ping", System.currentTimeMillis());
        waitFor(() -> w_heard.size() == 1 && m_db.getMsgList(1007).size() == 1);
        // Cleared so that only messages after the block are counted.
        w_heard.clear();

        m_db.addBlockUser(1007);
        w_blocked.sendMsgText(user(1009), "blocked", System.currentTimeMillis());
        // A later message from another user arrives; the blocked one is neither kept nor heard.
        signIn(1008).sendMsgText(user(1009), "after", System.currentTimeMillis());
        waitFor(() -> w_heard.size() > 0 && w_heard.get(w_heard.size() - 1).userId == 1008);
        assertEquals(1, w_heard.size());
        assertEquals(1, m_db.getMsgList(1007).size());
    }

    @Test
    public void secondSignInElsewhereEndsTheApp() throws Exception
    {
        m_users = new int[]{1005};
        final MainActivity w_main = startFromLauncher(1005);
        // The session is up once a message to myself comes back.
        m_app.getXmppEndPoint().sendMsgText(user(1005), "ping", System.currentTimeMillis());
        waitFor(() -> m_db.getMsgList(1005).size() == 1);

        // Signing 1005 in again from a new end point is expected to end the launcher's session,
        // which finishes MainActivity.
        signIn(1005);
        waitFor(w_main::isFinishing);
    }
}

/*
 * Robolectric tests that drive the chat screens of MainActivity against a stub server supplied by
 * ServerRule. Before each test, start() replaces the application's private XMPP endpoint with one
 * that records outgoing texts, friend notices and heart gifts into m_sent instead of sending them,
 * and then builds the activity. Each test seeds the local DbManager or the server state, acts
 * through real clicks, and waits for asynchronous replies. It then checks the rendered rows, the
 * database, the server's records and m_sent. The helpers all work on m_main, so they are only
 * usable after start() has run.
 */
package com.valtarex.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.data.DbManager;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.ui.ImageViewActivity;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.VideoTollFreeActivity;
import com.valtarex.chat.ui.fragment.MessageFragment;
import com.valtarex.chat.ui.fragment.MsgUserListFragment;
import com.valtarex.chat.xmpp.XmppEndPoint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.State;
import stubserver.StubServer;

/**
 * The chat jobs, each run from MainActivity's screens against the server stand-in. What the chat
 * sends over XMPP is recorded instead of sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest
{
    /**
     * Id of the signed-in user; its hearts and coins are read back from the server state through
     * user(ME).
     */
    private static final int ME = 1001;
    /**
     * Id of the other user in most conversations, stored with the nickname "Jun" where a list
     * entry is seeded.
     */
    private static final int JUN = 1002;
    private StubServer m_server;
    private ApplicationSetting m_app;
    private DbManager m_db;
    private MainActivity m_main;
    /**
     * Payloads captured by the recording endpoint, in the order the app asked to send them. JUnit
     * creates a new instance for each test, so every test starts with an empty list.
     */
    private final ArrayList<String> m_sent = new ArrayList<>();
    /**
     * Taken once so that seeded timestamps are consistent relative to each other. For example,
     * m_now - 1000 is newer than m_now - 2000, which is why Yui's entry is listed before Jun's.
     */
    private final long m_now = System.currentTimeMillis();

    @Rule
    public ServerRule m_rule = new ServerRule();

    @Before
    public void start() throws Exception
    {
        // The rule owns the stub server and its mutable State, which the tests both seed and
        // inspect.
        m_server = m_rule.server;
        // No notice popup opens over the main screen.
        m_server.state.popups.clear();
        // Sends translation requests to the stub server, so a tapped message gets the stub's
        // reply.
        ApplicationSetting.TRANSLATE_URL = m_server.url() + "/language/translate/v2?key=";
        m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
        // The endpoint field is private, so reflection is used to swap in the recorder before
        // MainActivity is built.
        Field w_field = ApplicationSetting.class.getDeclaredField("m_XmppEndPoint");
        w_field.setAccessible(true);
        // Only the three send methods are overridden; every other endpoint call keeps
        // XmppEndPoint's own behaviour.
        w_field.set(m_app, new XmppEndPoint(m_app)
        {
            @Override
            public void sendMsgText(UserInfo p_To, String p_Text, long p_Time) { m_sent.add(p_Text); }
            @Override
            public void sendMsgFriend(UserInfo p_To, String p_Msg, long p_Time) { m_sent.add(p_Msg); }
            @Override
            public void sendMsgGiftHeart(UserInfo p_To, String p_HeartLogNo, long p_Time) { m_sent.add(p_HeartLogNo); }
        });
        m_db = m_app.getDbManager();
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // those steps posted to the main thread.
        m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle()
    {
        // Runs every task queued on the paused main looper, so the effects of a click are visible
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen()
    {
        // The fragment currently in the main content container, which tells which screen is
        // showing.
        return m_main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Opens the conversation with the given user and returns it only after its message list, its
     * adapter and its emoticon dots all exist.
     */
    private MessageFragment open(int p_UserId) throws InterruptedException
    {
        m_main.FragMessage(p_UserId);
        // Also waits for the emoticon list, whose callback needs the screen still there.
        ServerRule.waitUntil(() -> list() != null && list().getAdapter() != null
                && ((LinearLayout) m_main.findViewById(R.id.emoticon_ll_dot)).getChildCount() > 0);
        return (MessageFragment) screen();
    }

    private ListView list()
    {
        return (ListView) m_main.findViewById(R.id.msg_list);
    }

    private View row(int p_Position)
    {
        // Builds a new, detached row view from the adapter on each call, so it always reflects the
        // adapter's current data.
        return list().getAdapter().getView(p_Position, null, list());
    }

    private static String text(View p_View, int p_Id)
    {
        return ((TextView) p_View.findViewById(p_Id)).getText().toString();
    }

    private void tap(int p_Id)
    {
        m_main.findViewById(p_Id).performClick();
        idle();
    }

    /**
     * Looks up a dialog fragment by its tag and returns its content view; there is no null check,
     * so the dialog must be showing.
     */
    private View dialog(String p_Tag)
    {
        return ((DialogFragment) m_main.getSupportFragmentManager().findFragmentByTag(p_Tag)).getView();
    }

    private void type(String p_Text)
    {
        ((EditText) m_main.findViewById(R.id.msg_et_msg)).setText(p_Text);
    }

    /**
     * The server-side record of a user, used to check that hearts, coins, friends and blocks
     * changed on the server too.
     */
    private State.User user(int p_Id)
    {
        return m_server.state.find(p_Id);
    }

    @Test
    public void openingAConversationFromTheListMarksItRead() throws Exception
    {
        // Two conversations are seeded; Yui's is newer, so it sorts first in the user list.
        m_db.addMessage(JUN, "hi Mina", m_now - 2000, 0, 0, 0);
        m_db.addMsgUser(JUN, "", "Jun", 0, m_now - 2000, "hi Mina", false, 1);
        m_db.addMessage(1004, "yo", m_now - 1000, 0, 0, 0);
        m_db.addMsgUser(1004, "", "Yui", 1, m_now - 1000, "yo", false, 3);
        tap(R.id.main_btn_btm_send);
        ListView w_users = (ListView) m_main.findViewById(R.id.msguser_list);
        View w_first = w_users.getAdapter().getView(0, null, w_users);
        assertEquals("Yui", text(w_first, R.id.msguser_txt_nickname));
        assertEquals("1", text(w_first, R.id.msguser_txt_new));
        View w_jun = w_users.getAdapter().getView(1, null, w_users);
        assertEquals("hi Mina", text(w_jun, R.id.msguser_txt_msg));

        // Clicking Jun's entry opens the conversation, and the wait covers the asynchronous load
        // of its single message.
        w_jun.performClick();
        ServerRule.waitUntil(() -> list() != null && list().getCount() == 1);
        assertEquals("hi Mina", text(row(0), R.id.msglist_txt_message));
        // After Jun's conversation has been opened, the new-message count is one, coming from the
        // other conversation.
        assertEquals(1, m_db.getNewMsgCount());

        // The conversation's emoticon list has arrived (its callback needs the screen) before it is left.
        ServerRule.waitUntil(() -> ((LinearLayout) m_main.findViewById(R.id.emoticon_ll_dot)).getChildCount() > 0);
        // Returning to the user list rebuilds it, and Jun's entry at position 1 no longer shows a
        // new-message badge.
        m_main.FragMsg();
        idle();
        w_users = (ListView) m_main.findViewById(R.id.msguser_list);
        assertEquals(View.GONE, w_users.getAdapter().getView(1, null, w_users).findViewById(R.id.msguser_txt_new).getVisibility());
    }

    @Test
    public void textIsFreeForVipAndPaidOtherwise() throws Exception
    {
        open(JUN);
        // Sending with an empty box only shows a toast; nothing is sent.
        tap(R.id.msg_btn_send);
        assertEquals(m_app.getString(R.string.message_no_msg), ShadowToast.getTextOfLatestToast());
        type("hello");
        tap(R.id.msg_btn_send);
        assertEquals("hello", text(row(0), R.id.msglist_txt_message));
        // The first send costs nothing: the server still reports 120 hearts.
        assertEquals(120, user(ME).heart);

        // With the VIP level dropped to 0, sending asks for confirmation and then charges 5
        // hearts, 120 to 115, on both the server and the local user.
        m_app.getMe().VipLevel = 0;
        type("paid one");
        tap(R.id.msg_btn_send);
        dialog("YorN Dialog").findViewById(R.id.yorn_btn_yes).performClick();
        ServerRule.waitUntil(() -> list().getCount() == 2);
        assertEquals("paid one", text(row(1), R.id.msglist_txt_message));
        assertEquals(115, user(ME).heart);
        assertEquals(115, m_app.getMe().Heart);
        // The database records that a paid message was sent to Jun.
        assertTrue(m_db.isMsgHeartTime(JUN));
        assertEquals(Arrays.asList("hello", "paid one"), m_sent);
    }

    @Test
    public void sendsAnEmoticon() throws Exception
    {
        open(JUN);
        tap(R.id.msg_btn_emoticon);
        ViewPager w_pager = (ViewPager) m_main.findViewById(R.id.msg_viewpager);
        ServerRule.waitUntil(() -> w_pager.findViewById(R.id.emoticon_img_0) != null);
        NetworkImageView w_emoticon = (NetworkImageView) w_pager.findViewById(R.id.emoticon_img_0);
        // The emoticon's URL, minus the server prefix, must be one of the paths the server listed.
        assertTrue(m_server.state.emoticons.contains(w_emoticon.getImageURL().substring(m_server.url().length())));
        w_emoticon.performClick();
        tap(R.id.msg_btn_send);
        NetworkImageView w_image = (NetworkImageView) row(0).findViewById(R.id.msglist_img_image);
        assertEquals(w_emoticon.getImageURL(), w_image.getImageURL());
        // The conversation's last message in the user list is the emoticon label, not the URL.
        assertEquals(m_app.getString(R.string.msguser_emoticon), m_db.getMsgUserList().get(0).lastMsg);
    }

    @Test
    public void sendsAPictureFromTheGallery() throws Exception
    {
        // Jun is stored as a friend with state 2, the same value
        // befriendsBackFromTheNoticeRemovesAndIgnores reaches after accepting.
        m_db.addFriendUser(JUN, 2);
        open(JUN);
        // With no room for a photo (a file stands where its folder goes), the camera is skipped.
        File w_blocker = new File(Environment.getExternalStorageDirectory(), "0");
        w_blocker.getParentFile().mkdirs();
        assertTrue(w_blocker.createNewFile());
        tap(R.id.msg_btn_imgchoice);
        tap(R.id.msg_menu_img);
        dialog("Pic Choice Dialog").findViewById(R.id.picchoice_btn_camera).performClick();
        assertNull(shadowOf(m_main).getNextStartedActivityForResult());
        // Removed so that the crop output can be written under the same folder later.
        assertTrue(w_blocker.delete());

        tap(R.id.msg_btn_imgchoice);
        tap(R.id.msg_menu_img);
        dialog("Pic Choice Dialog").findViewById(R.id.picchoice_btn_gallery).performClick();
        // Choosing the gallery starts a pick activity for a result; its intent is kept so the
        // result can be delivered to it.
        Intent w_pick = shadowOf(m_main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, w_pick.getAction());

        // A crop app takes the picked picture and writes the cropped one where it is asked to.
        ComponentName w_crop = new ComponentName("org.example.crop", "org.example.crop.Crop");
        // Registers an activity that accepts the crop action for image types, so the app finds a
        // crop handler for the picked picture.
        shadowOf(m_app.getPackageManager()).addActivityIfNotPresent(w_crop);
        IntentFilter w_filter = new IntentFilter("com.android.camera.action.CROP");
        w_filter.addDataType("image/*");
        shadowOf(m_app.getPackageManager()).addIntentFilterForActivity(w_crop, w_filter);
        // Delivers a picked content URI; the app reacts by starting the crop activity for a
        // result.
        shadowOf(m_main).receiveResult(w_pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent w_cropIntent = shadowOf(m_main).getNextStartedActivityForResult().intent;
        // The app names the output file in EXTRA_OUTPUT. The test plays the crop app by writing a
        // 40 by 30 JPEG at quality 90 to that file's name under 0/DCIM/Camera.
        Uri w_out = w_cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File w_file = new File(Environment.getExternalStorageDirectory(), "0/DCIM/Camera/" + w_out.getLastPathSegment());
        try (FileOutputStream w_stream = new FileOutputStream(w_file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, w_stream);
        }
        // The crop result carries no data, so the app must read the picture back from the output
        // file and upload it.
        shadowOf(m_main).receiveResult(w_cropIntent, Activity.RESULT_OK, new Intent());

        ServerRule.waitUntil(() -> list().getCount() == 1);
        String w_url = ((NetworkImageView) row(0).findViewById(R.id.msglist_img_image)).getImageURL();
        assertTrue(w_url, w_url.startsWith(m_server.url() + "/uploads/"));
        // The server keys uploads by path, so the uploaded bytes are compared with the file the
        // test wrote.
        assertArrayEquals(Files.readAllBytes(w_file.toPath()), m_server.state.uploads.get(w_url.substring(m_server.url().length())));

        row(0).findViewById(R.id.msglist_img_image).performClick();
        Intent w_view = shadowOf(m_main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), w_view.getComponent().getClassName());
        assertEquals(w_url.substring(7), w_view.getStringExtra("ImageURL"));
    }

    @Test
    public void theVideoNoticeOffersATollFreeCall() throws Exception
    {
        m_db.addMessage(JUN, m_app.getString(R.string.msguser_video), m_now, 0, 0, 0);
        // Both permissions are granted up front, so the call action does not stop to ask for them.
        shadowOf(m_app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        open(JUN);
        // The message text equals the video notice label, which gives the row an action button
        // that starts the call.
        row(0).findViewById(R.id.msglist_btn_action).performClick();
        ServerRule.waitUntil(() -> shadowOf(m_main).peekNextStartedActivity() != null);
        Intent w_call = shadowOf(m_main).getNextStartedActivity();
        assertEquals(VideoTollFreeActivity.class.getName(), w_call.getComponent().getClassName());
        assertEquals(JUN, ((UserInfo) w_call.getSerializableExtra("user")).UserId);
    }

    @Test
    public void giftsHearts() throws Exception
    {
        open(JUN);
        tap(R.id.msg_btn_imgchoice);
        tap(R.id.msg_menu_gift);
        ((LinearLayout) dialog("Msg Heart Dialog").findViewById(R.id.msgheart_ll_hearts)).getChildAt(2).performClick();
        ServerRule.waitUntil(() -> list().getCount() == 1);
        assertEquals("♥ × 10", text(row(0), R.id.msglist_txt_message));
        assertEquals(110, user(ME).heart);
        assertEquals(110, m_app.getMe().Heart);
        State.Gift w_gift = m_server.state.gifts.get(m_server.state.gifts.size() - 1);
        assertEquals(JUN, w_gift.to);
        // A gift is sent as the heart count, an underscore, then the gift number the server
        // assigned.
        assertEquals(Arrays.asList("10_" + w_gift.no), m_sent);
    }

    @Test
    public void acceptsAReceivedGift() throws Exception
    {
        State.Gift w_gift = new State.Gift();
        w_gift.no = 77;
        w_gift.from = JUN;
        w_gift.to = ME;
        w_gift.heart = 3;
        m_server.state.gifts.add(w_gift);
        // The stored text "3_77" follows the same count_number form, matching the gift seeded
        // above; the row shows it as three hearts.
        m_db.addMessage(JUN, "3_77", m_now, 0, 0, 2);
        open(JUN);
        assertEquals("♥ × 3", text(row(0), R.id.msglist_txt_message));
        row(0).findViewById(R.id.msglist_btn_action).performClick();
        // Accepting hides the action button, and the row keeps its label.
        ServerRule.waitUntil(() -> row(0).findViewById(R.id.msglist_btn_action).getVisibility() == View.GONE);
        assertEquals("♥ × 3", text(row(0), R.id.msglist_txt_message));
        assertTrue(w_gift.received);
        // The coin total after accepting must agree between the server and the local user.
        assertEquals(303, user(ME).coin);
        assertEquals(303, m_app.getMe().Coin);
    }

    @Test
    public void befriendsBackFromTheNoticeRemovesAndIgnores() throws Exception
    {
        int w_linh = 1010;
        // A "Friend#add#" message is the friend-request notice, shown with the friend label rather
        // than as raw text.
        m_db.addMessage(w_linh, "Friend#add#", m_now, 0, 0, 0);
        MessageFragment w_chat = open(w_linh);
        assertEquals(m_app.getString(R.string.msglist_txt_friend), text(row(0), R.id.msglist_txt_message));
        row(0).findViewById(R.id.msglist_btn_action).performClick();
        // Accepting sets the local friend state to 2, adds 1010 to the server's friend set, and
        // replaces the notice with a single "friend" row.
        ServerRule.waitUntil(() -> m_db.isFriendUser(w_linh) == 2);
        assertTrue(user(ME).friends.contains(w_linh));
        assertEquals(1, list().getCount());
        assertEquals(m_app.getString(R.string.msguser_friend), text(row(0), R.id.msglist_txt_message));

        // The friend icon in the header removes the friendship: the state returns to 0, and a
        // "Friend#remove#" notice follows the "Friend#add#" one.
        tap(R.id.msg_img_friend);
        ServerRule.waitUntil(() -> m_db.isFriendUser(w_linh) == 0);
        assertFalse(user(ME).friends.contains(w_linh));
        assertEquals(Arrays.asList("Friend#add#", "Friend#remove#"), m_sent);

        // Ignoring a notice drops it from the conversation.
        m_db.addMessage(w_linh, "Friend#add#", m_now, 0, 0, 0);
        // Called with null after a new notice is stored, so the list shows the fresh request.
        w_chat.onNewMessage(null);
        row(0).findViewById(R.id.msglist_btn_ignore).performClick();
        assertEquals(1, list().getCount());
        // Ignoring removes the request row and clears the stored friend request for 1010.
        assertEquals(0, m_db.getFriendAddMsg(w_linh));
    }

    @Test
    public void blocksAndUnblocks() throws Exception
    {
        open(JUN);
        View w_video = m_main.findViewById(R.id.msg_btn_video);
        assertEquals(View.VISIBLE, w_video.getVisibility());
        tap(R.id.msg_btn_block);
        ServerRule.waitUntil(() -> m_db.isBlockUser(JUN));
        assertTrue(user(ME).blocks.contains(JUN));
        // While Jun is blocked the video button is hidden, and sending is refused with a toast and
        // no new row.
        assertEquals(View.INVISIBLE, w_video.getVisibility());
        type("hi");
        tap(R.id.msg_btn_send);
        assertEquals(m_app.getString(R.string.message_block), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getCount());

        // Tapping the same button again unblocks, restoring the server's block set and the video
        // button.
        tap(R.id.msg_btn_block);
        ServerRule.waitUntil(() -> !m_db.isBlockUser(JUN));
        assertFalse(user(ME).blocks.contains(JUN));
        assertEquals(View.VISIBLE, w_video.getVisibility());
    }

    @Test
    public void reportsWithTheTranscript() throws Exception
    {
        m_db.addMessage(JUN, "rude words <3", m_now, 0, 0, 0);
        open(JUN);
        tap(R.id.msg_btn_imgchoice);
        tap(R.id.msg_report);
        View w_dialog = dialog("Msg Menu Dialog");
        ((RadioGroup) w_dialog.findViewById(R.id.report_radio)).check(R.id.report_radio_02);
        ((EditText) w_dialog.findViewById(R.id.report_et_report)).setText("spam");
        w_dialog.findViewById(R.id.report_btn_report).performClick();
        ServerRule.waitUntil(() -> m_app.getString(R.string.msg_report_succece).equals(ShadowToast.getTextOfLatestToast()));
        State.Report w_report = m_server.state.reports.get(0);
        assertEquals(JUN, w_report.to);
        assertEquals(2, w_report.reason);
        assertEquals("spam", w_report.text);
        // The transcript is sent as HTML, with the message text escaped, so "<3" arrives as
        // "&lt;3".
        assertTrue(w_report.content, w_report.content.contains("rude words &lt;3</font>"));
    }

    @Test
    public void deletesAndLeavesSendingTheExitNoticeOnce() throws Exception
    {
        m_db.addMessage(JUN, "a", m_now, 0, 0, 0);
        open(JUN);
        // Deleting after confirmation clears Jun's messages and leaves the conversation screen;
        // nothing is sent.
        tap(R.id.msg_btn_del);
        dialog("YorN Dialog").findViewById(R.id.yorn_btn_yes).performClick();
        idle();
        assertTrue(m_db.getMsgList(JUN).isEmpty());
        assertFalse(screen() instanceof MessageFragment);

        m_db.addMessage(JUN, "b", m_now, 0, 0, 0);
        open(JUN);
        tap(R.id.msg_btn_imgchoice);
        // Leaving after confirmation clears the messages, returns to the user list, and sends an
        // exit notice: the ###EXIT###_ marker followed by the readable text.
        tap(R.id.msg_exit);
        dialog("YorN Dialog").findViewById(R.id.yorn_btn_yes).performClick();
        idle();
        assertTrue(screen() instanceof MsgUserListFragment);
        assertTrue(m_db.getMsgList(JUN).isEmpty());
        assertEquals(Arrays.asList("###EXIT###_Mina has left the chat."), m_sent);

        // When the other user left first, leaving sends no second notice.
        m_db.addMessage(JUN, "###EXIT###_Jun has left the chat.", m_now, 0, 0, 0);
        open(JUN);
        assertEquals("Jun has left the chat.", text(row(0), R.id.msglist_txt_message));
        tap(R.id.msg_btn_imgchoice);
        tap(R.id.msg_exit);
        dialog("YorN Dialog").findViewById(R.id.yorn_btn_yes).performClick();
        idle();
        // Because Jun has already left, leaving again sends nothing, so only the earlier notice is
        // in m_sent.
        assertEquals(1, m_sent.size());
    }

    @Test
    public void translatesATappedMessage() throws Exception
    {
        m_db.addMessage(JUN, "annyeong", m_now, 0, 0, 0);
        open(JUN);
        row(0).findViewById(R.id.msglist_txt_message).performClick();
        ServerRule.waitUntil(() -> row(0).findViewById(R.id.msglist_txt_translate).getVisibility() == View.VISIBLE);
        // The stub server's translation reply is shown in a separate line under the original text.
        assertEquals("[en] annyeong", text(row(0), R.id.msglist_txt_translate));
    }

    @Test
    public void showsAMessageReceivedWhileOpen() throws Exception
    {
        MessageFragment w_chat = open(JUN);
        m_db.addMessage(JUN, "are you there?", m_now, 0, 0, 0);
        // Passing the stored message to onNewMessage adds it to the open list without reopening
        // the screen.
        w_chat.onNewMessage(m_db.getMsgList(JUN).get(0));
        assertEquals("are you there?", text(row(0), R.id.msglist_txt_message));
    }

    @Test
    public void aWithdrawnUserClosesTheChat() throws Exception
    {
        m_db.addMessage(1011, "old", m_now, 0, 0, 0);
        m_main.FragMessage(1011);
        // Opening the conversation with 1011 ends with that user blocked locally, its messages
        // deleted and the screen closed.
        ServerRule.waitUntil(() -> m_db.isBlockUser(1011));
        assertTrue(m_db.getMsgList(1011).isEmpty());
        assertFalse(screen() instanceof MessageFragment);
    }
}

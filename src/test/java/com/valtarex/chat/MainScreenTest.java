/*
 * Drives MainActivity under Robolectric against the local test server that the ServerRule field
 * runs, checking the user grid's paging and search, the chat tab and the rank screen's dialogs.
 * start() stores ListSelect 1 before building the activity, so the rank screen lays out as a grid
 * whose cells can be tapped. Every helper works on that one activity. tap clicks and then drains
 * the main looper, shown finds an added fragment by class, and pageTo forces paging by binding the
 * last row. Server answers arrive asynchronously, so the tests wait on list sizes with waitUntil
 * rather than asserting at once.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valtarex.chat.data.MatchingInfo;
import com.valtarex.chat.data.MsgListInfo;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.VideoConnectActivity;
import com.valtarex.chat.ui.VideoTollFreeActivity;
import com.valtarex.chat.ui.fragment.ChatFragment;
import com.valtarex.chat.ui.fragment.MessageFragment;
import com.valtarex.chat.ui.fragment.MsgHeartDialogFragment;
import com.valtarex.chat.ui.fragment.MsgInputDialogFragment;
import com.valtarex.chat.ui.fragment.ProfileDialogFragment;
import com.valtarex.chat.ui.fragment.ProfileFragment;
import com.valtarex.chat.ui.fragment.RankDialogFragment;
import com.valtarex.chat.ui.fragment.RankFragment;
import com.valtarex.chat.ui.fragment.SearchDialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's user grid and search, the chat tab, and the user dialogs of the rank screen,
 * against the server stand-in, signed in as the seeded user 1001 (female, VIP, 120 hearts).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    /**
     * JUnit builds a new test object for every test method, so each test gets its own ServerRule
     * instance.
     */
    @Rule
    public ServerRule m_server = new ServerRule();
    private ApplicationSetting m_app;
    /**
     * Built in start(). All views, fragments and started intents are read from this one activity.
     */
    private MainActivity m_main;

    @Before
    public void start()
    {
        // The Robolectric application is the app's ApplicationSetting, which holds the signed-in
        // user (getMe) and the local database (getDbManager).
        m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
        // The rank screen as a grid, whose cells open the profile dialog.
        m_app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putInt("ListSelect", 1).commit();
        // setup() runs create through resume, so the views exist and the first user load is
        // already under way when a test body starts.
        m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment screen()
    {
        // This is the fragment in the main content container, which is the screen a bottom or menu
        // button switched to.
        return m_main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private <T> T shown(Class<T> p_class)
    {
        // Scans every fragment, not the container, because dialogs are not placed in main_content.
        // isAdded keeps a dismissed dialog from counting, so null after a tap means the dialog
        // closed.
        for (Fragment w_fragment : m_main.getSupportFragmentManager().getFragments())
            if (p_class.isInstance(w_fragment) && w_fragment.isAdded())
                return p_class.cast(w_fragment);
        return null;
    }

    private void tap(View p_view)
    {
        p_view.performClick();
        // Running the posted work, such as fragment commits and dialog shows, before returning
        // lets the caller assert on the result right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int p_id)
    {
        tap(m_main.findViewById(p_id));
    }

    /** The adapter behind a pull-to-refresh list or grid (the list adds a header row). */
    private Adapter adapter(int p_id)
    {
        Adapter w_adapter = ((PullToRefreshBase<AbsListView>) m_main.findViewById(p_id)).getRefreshableView().getAdapter();
        // The header row makes the list hand out a HeaderViewListAdapter. Unwrapping it means
        // positions given to getView count data rows only, with no header offset.
        return w_adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) w_adapter).getWrappedAdapter() : w_adapter;
    }

    /** Binds the last row, which asks for the next page, until p_list holds p_size rows. */
    private void pageTo(int p_id, List<?> p_list, int p_size) throws InterruptedException
    {
        // Waiting for the first page first keeps w_size - 1 from being -1 on a still empty list.
        waitUntil(() -> p_list.size() > 0);
        while (p_list.size() < p_size) {
            int w_size = p_list.size();
            // Binding a row through getView is what makes the adapter request the next page, so no
            // scrolling is needed. The null convertView and parent make it inflate a fresh view.
            adapter(p_id).getView(w_size - 1, null, null);
            // Each turn waits for the list to grow past its old size. With pages of four, reaching
            // 9 means binding row 3 (4 to 8) and then row 7 (8 to 9).
            waitUntil(() -> p_list.size() > w_size);
        }
        // Also fails if the last page overshoots p_size.
        assertEquals(p_size, p_list.size());
    }

    private static List<Integer> ids(List<UserInfo> p_users)
    {
        List<Integer> w_ids = new ArrayList<>();
        for (UserInfo w_user : p_users)
            w_ids.add(w_user.UserId);
        return w_ids;
    }

    private void search(String p_word)
    {
        tap(R.id.main_btn_search);
        SearchDialogFragment w_dlg = shown(SearchDialogFragment.class);
        ((EditText) w_dlg.getView().findViewById(R.id.search_et)).setText(p_word);
        tap(w_dlg.getView().findViewById(R.id.search_btn_send));
    }

    // Active users but me and the five I block, newest (highest id) first.
    private static final List<Integer> EVERYONE = Arrays.asList(1013, 1010, 1007, 1006, 1005, 1004, 1003, 1002, 901);

    @Test
    public void mainGridLoadsPagesAndOpensAProfile() throws Exception
    {
        // Pages of four: three requests reach the last user; an empty page adds nothing.
        pageTo(R.id.gv_today, m_main.m_ArrayUserInfo, 9);
        assertEquals(EVERYONE, ids(m_main.m_ArrayUserInfo));
        // Binds row 8, the last one, so one more page is requested beyond the ninth user.
        adapter(R.id.gv_today).getView(8, null, null);
        // When nothing should change there is no condition to wait for. A fixed pause gives the
        // request time to answer before the looper is drained and the size is checked again.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, m_main.m_ArrayUserInfo.size());

        // Cell 1 is user 1010. Tapping it replaces the main content with his profile.
        tap(adapter(R.id.gv_today).getView(1, null, null));
        assertTrue(screen() instanceof ProfileFragment);
    }

    @Test
    public void searchShowsMatchingUsersAndAnEmptyWordShowsAll() throws Exception
    {
        // Lets the initial grid load arrive before searching, so its answer does not land after
        // the search's result.
        waitUntil(() -> m_main.m_ArrayUserInfo.size() > 0);
        // Any case; Linh and Li hold "li", Mina (me) and Minh (blocked) are left out.
        search("LI");
        waitUntil(() -> m_main.m_ArrayUserInfo.size() > 0);
        // Results keep the grid's newest-first order, so 1010 comes before 1007.
        assertEquals(Arrays.asList(1010, 1007), ids(m_main.m_ArrayUserInfo));
        // While results are shown, the title bar holds the search caption.
        assertEquals(m_app.getString(R.string.menu_search), ((TextView) m_main.findViewById(R.id.main_txt_subject)).getText().toString());

        // The drawer's search button searches for what its field holds, and empties the field.
        EditText w_field = m_main.findViewById(R.id.menu_et_search);
        w_field.setText("linh");
        tap(R.id.menu_btn_search);
        waitUntil(() -> m_main.m_ArrayUserInfo.size() > 0);
        assertEquals(Arrays.asList(1010), ids(m_main.m_ArrayUserInfo));
        assertEquals("", w_field.getText().toString());

        // An empty word goes back to the full, paged list of nine users.
        search("");
        pageTo(R.id.gv_today, m_main.m_ArrayUserInfo, 9);
        assertEquals(EVERYONE, ids(m_main.m_ArrayUserInfo));
    }

    @Test
    public void chatTabListsLinesNewestFirstAndOpensAConversation() throws Exception
    {
        tap(R.id.main_btn_btm_chat);
        assertTrue(screen() instanceof ChatFragment);
        // Six lines over two pages; mine and the blocked user's are left out.
        pageTo(R.id.lv_chat, m_main.m_arrMatchingInfo, 6);
        List<Integer> w_ids = new ArrayList<>();
        for (MatchingInfo w_info : m_main.m_arrMatchingInfo)
            w_ids.add(w_info.UserInfo.UserId);
        // The order is the server's, not user ids sorted. Each row carries the other user in its
        // UserInfo.
        assertEquals(Arrays.asList(1002, 1004, 1006, 1010, 1003, 1007), w_ids);
        // Row 1 is user 1004's line. Its chat_txt_content shows the line's text.
        View w_row = adapter(R.id.lv_chat).getView(1, null, null);
        assertEquals("Who wants to practise Japanese?", ((TextView) w_row.findViewById(R.id.chat_txt_content)).getText().toString());

        // Tapping a chat row opens MessageFragment, with the message caption as the title.
        tap(w_row);
        assertTrue(screen() instanceof MessageFragment);
        assertEquals(m_app.getString(R.string.menu_msg), ((TextView) m_main.findViewById(R.id.main_txt_subject)).getText().toString());
    }

    /** Opens the rank screen (males by week points: Jun, Li, Ken, Tom on the first page). */
    private RankFragment openRank() throws InterruptedException
    {
        // The rank screen fills the same m_ArrayUserInfo list as the main grid.
        tap(R.id.main_btn_btm_rank);
        // Waits for the whole first page, because profileAction taps positions 0 to 3.
        waitUntil(() -> m_main.m_ArrayUserInfo.size() >= 4);
        return (RankFragment) screen();
    }

    /** Taps a rank cell, then one button of the profile dialog it opens. */
    private void profileAction(int p_position, int p_button, String p_msg)
    {
        // Binding and clicking the cell opens ProfileDialogFragment for that user.
        tap(adapter(R.id.gv_main).getView(p_position, null, null));
        View w_dlg = shown(ProfileDialogFragment.class).getView();
        // null leaves the message field as it is, while "" sets it empty.
        if (p_msg != null)
            ((EditText) w_dlg.findViewById(R.id.profiledlg_et_msg)).setText(p_msg);
        tap(w_dlg.findViewById(p_button));
        // Whatever else it does, each action button is expected to close the dialog.
        assertEquals(null, shown(ProfileDialogFragment.class));
    }

    /** Whether p_class was started since the last call; other starts (the main screen's popup) are passed over. */
    private boolean started(Class<?> p_class)
    {
        boolean w_found = false;
        // Drains the whole queue of started intents, so the next call only sees later starts. The
        // OR keeps scanning after a match so no stale intent is left behind.
        for (Intent w_intent; (w_intent = shadowOf(m_main).getNextStartedActivity()) != null; )
            w_found |= w_intent.getComponent().getClassName().equals(p_class.getName());
        return w_found;
    }

    private List<String> messagesTo(int p_userId)
    {
        List<String> w_texts = new ArrayList<>();
        // Reads the app's local message store, not the server, so it checks what the app saved
        // after a send.
        for (MsgListInfo w_msg : m_app.getDbManager().getMsgList(p_userId))
            w_texts.add(w_msg.message);
        return w_texts;
    }

    @Test
    public void profileDialogActionsReachTheirResults() throws Exception
    {
        openRank();
        profileAction(0, R.id.profiledlg_btn_video, null);
        // While user 1001 still has hearts, the video button starts VideoConnectActivity at once.
        assertTrue(started(VideoConnectActivity.class));
        profileAction(0, R.id.profiledlg_btn_tollfree, null);
        // The toll-free start does not come at once, so it is awaited instead of asserted.
        waitUntil(() -> started(VideoTollFreeActivity.class));

        // Zeroing the cached user's hearts makes the video button refuse with a toast and start
        // nothing. Hearts stay at 0 for the rest of this test.
        m_app.getMe().Heart = 0;
        profileAction(0, R.id.profiledlg_btn_video, null);
        assertEquals(m_app.getString(R.string.video_no_heart), ShadowToast.getTextOfLatestToast());
        assertFalse(started(VideoConnectActivity.class));

        // An empty message is refused with msg_send_notmsg.
        profileAction(0, R.id.profiledlg_btn_send, "");
        assertEquals(m_app.getString(R.string.msg_send_notmsg), ShadowToast.getTextOfLatestToast());
        profileAction(0, R.id.profiledlg_btn_send, "Hi Jun");
        assertEquals(m_app.getString(R.string.msg_send_ok), ShadowToast.getTextOfLatestToast());
        // Position 0 is Jun (1002), and this is the only text stored for him.
        assertEquals(Arrays.asList("Hi Jun"), messagesTo(1002));

        profileAction(0, R.id.profiledlg_btn_gift, null);
        assertNotNull(shown(MsgHeartDialogFragment.class));
        // Dismissed so that later shown() lookups find no leftover heart dialog.
        shown(MsgHeartDialogFragment.class).dismiss();

        // Tom is no friend yet: the button adds him, and then reads "remove" and removes him.
        List<Integer> w_friends = m_server.user(1001).friends;
        profileAction(3, R.id.profiledlg_btn_friend, null);
        // The local database is updated after the server call. Both the local record and the
        // server's list are checked.
        waitUntil(() -> m_app.getDbManager().isFriendUser(1005) > 0);
        assertTrue(w_friends.contains(1005));
        // Reopening the dialog reads the new friend state into the button's label.
        tap(adapter(R.id.gv_main).getView(3, null, null));
        Button w_friend = shown(ProfileDialogFragment.class).getView().findViewById(R.id.profiledlg_btn_friend);
        assertEquals(m_app.getString(R.string.profiledlg_friend_remove), w_friend.getText().toString());
        tap(w_friend);
        waitUntil(() -> m_app.getDbManager().isFriendUser(1005) == 0);
        assertFalse(w_friends.contains(1005));

        // The profile button replaces the main content with ProfileFragment.
        profileAction(0, R.id.profiledlg_btn_profile, null);
        assertTrue(screen() instanceof ProfileFragment);
    }

    @Test
    public void rankDialogButtonsAndTheMessageDialogReachRankFragment() throws Exception
    {
        RankFragment w_rank = openRank();
        // Row 0 of the rank page is Jun, id 1002.
        UserInfo w_jun = m_main.m_ArrayUserInfo.get(0);
        // The dialog is bound to the open RankFragment. The same instance is shown anew before
        // each button.
        RankDialogFragment w_dlg = RankDialogFragment.newInstance(w_rank);

        w_dlg.show(w_jun, m_main.getSupportFragmentManager());
        // show() commits a fragment transaction. Idling runs it so that getView() is not null.
        shadowOf(Looper.getMainLooper()).idle();
        tap(w_dlg.getView().findViewById(R.id.lv_img_off));
        assertTrue(started(VideoConnectActivity.class));

        w_dlg.show(w_jun, m_main.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        tap(w_dlg.getView().findViewById(R.id.lv_gift_img_off));
        assertNotNull(shown(MsgHeartDialogFragment.class));
        shown(MsgHeartDialogFragment.class).dismiss();

        w_dlg.show(w_jun, m_main.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        tap(w_dlg.getView().findViewById(R.id.lv_btn_img_friend));
        // The friend button adds Jun in the local database.
        waitUntil(() -> m_app.getDbManager().isFriendUser(1002) > 0);

        // The message button opens the message dialog; its send hands the text on, "" included.
        for (String w_text : new String[] {"", "Hello Jun"}) {
            w_dlg.show(w_jun, m_main.getSupportFragmentManager());
            shadowOf(Looper.getMainLooper()).idle();
            tap(w_dlg.getView().findViewById(R.id.lv_msg_img_off));
            View w_input = shown(MsgInputDialogFragment.class).getView();
            ((EditText) w_input.findViewById(R.id.msginput_et_msg)).setText(w_text);
            tap(w_input.findViewById(R.id.msginput_btn_send));
            // The input dialog closes on send even when the text is empty.
            assertEquals(null, shown(MsgInputDialogFragment.class));
        }
        assertTrue(messagesTo(1002).contains("Hello Jun"));
        // The empty send in the loop produced the refusal. showedToast searches every toast shown,
        // not only the latest one.
        assertTrue(ShadowToast.showedToast(m_app.getString(R.string.msg_send_notmsg)));

        // Calls RankFragment's profile callback directly with Jun, which switches the main content
        // to ProfileFragment.
        w_rank.onDP_Rank(w_jun);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof ProfileFragment);
    }
}

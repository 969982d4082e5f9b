/*
 * Drives MainActivity's friend, block and rank screens under Robolectric against the local server
 * from ServerRule. The tests seed and edit that server to change what each reload returns. Each
 * test opens a screen through the activity's menu handler and waits with waitUntil for the
 * asynchronous replies. It then reads the rows back from the adapters, or from the activity's
 * shared user list for the rank screen. Pull-down refreshes call the pull-to-refresh widget's own
 * listener, and row buttons are clicked on freshly bound views. That way the checks follow what
 * the screen code does with server replies and the local database.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valtarex.chat.data.DbManager;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/**
 * The friend, block and rank screens against the stand-in, signed in as user 1001 (VIP, so friend
 * adds are free unless VipLevel is 0). The server's page size is 4, 30 for the rank lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensNetTest
{
    /**
     * Starts the local server for each test and exposes its state, such as user(1001), for seeding
     * and for checking what the app sent.
     */
    @Rule
    public ServerRule m_server = new ServerRule();

    private final ApplicationSetting m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
    private final DbManager m_db = m_app.getDbManager();
    private MainActivity m_main;
    private Fragment m_screen;

    /**
     * Builds a fresh MainActivity and switches screens through the same handler a menu tap uses.
     * It drains the main looper so the fragment transaction is committed before the content
     * fragment is looked up.
     */
    private void open(int p_menuId)
    {
        m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
        m_main.btnMenuChange(m_main.findViewById(p_menuId));
        shadowOf(Looper.getMainLooper()).idle();
        m_screen = m_main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private PullToRefreshBase<?> list(int p_id)
    {
        return m_screen.getView().findViewById(p_id);
    }

    private List<Integer> ids(int p_id)
    {
        // Every adapter item is cast to UserInfo, so this helper only suits adapters whose rows
        // are users.
        Adapter w_adapter = ((AdapterView<?>) list(p_id).getRefreshableView()).getAdapter();
        List<Integer> w_ids = new ArrayList<>();
        for (int i = 0; i < w_adapter.getCount(); i++)
            w_ids.add(((UserInfo) w_adapter.getItem(i)).UserId);
        return w_ids;
    }

    /** The rank screen's rows: MainActivity's shared list its adapters show. */
    private List<Integer> rankIds()
    {
        List<Integer> w_ids = new ArrayList<>();
        for (UserInfo w_user : m_main.m_ArrayUserInfo)
            w_ids.add(w_user.UserId);
        return w_ids;
    }

    /** A button of the grid row at p_position, as the adapter binds it. */
    private View button(int p_position, int p_buttonId)
    {
        AdapterView<?> w_grid = (AdapterView<?>) list(R.id.gv_friend).getRefreshableView();
        // Binds a new row view with no recycled view. The buttons therefore reflect the adapter's
        // data and the local friend or block state at the time of the call.
        return w_grid.getAdapter().getView(p_position, null, w_grid).findViewById(p_buttonId);
    }

    private void click(int p_position, int p_buttonId)
    {
        button(p_position, p_buttonId).performClick();
    }

    /** What a pull-down release hands to the screen's refresh listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void pullDown(PullToRefreshBase<?> p_list) throws Exception
    {
        // Enters the refreshing state first, as a release would, so isRefreshing stays true until
        // the screen itself ends the refresh.
        p_list.setRefreshing(false);
        // The listener field is private to the library, so it is read by reflection and invoked as
        // if the user had pulled down.
        Field w_field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        w_field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) w_field.get(p_list)).onPullDownToRefresh((PullToRefreshBase) p_list);
    }

    @Test
    public void friendListPagesAndRefreshes() throws Exception
    {
        open(R.id.menu_btn_friend);
        // Six rows against a page size of four means the screen loaded a second page on its own.
        waitUntil(() -> ids(R.id.gv_friend).size() == 6);
        assertEquals(List.of(1002, 1003, 1004, 1005, 1006, 1007), ids(R.id.gv_friend));
        // Dropping 1002 on the server makes the refreshed list differ at its head. This shows the
        // pull reloaded from the start instead of appending.
        m_server.user(1001).friends.remove(Integer.valueOf(1002));
        pullDown(list(R.id.gv_friend));
        waitUntil(() -> ids(R.id.gv_friend).equals(List.of(1003, 1004, 1005, 1006, 1007)));
    }

    @Test
    public void friendRemoveThenAddFreeAndPaid() throws Exception
    {
        open(R.id.menu_btn_friend);
        waitUntil(() -> ids(R.id.gv_friend).size() == 6);
        // The loaded friends are recorded, so the first tap removes.
        click(1, R.id.gv_user_del);
        // The removal is checked both locally, where the friend state reads 0, and on the server.
        waitUntil(() -> m_db.isFriendUser(1003) == 0);
        assertFalse(m_server.user(1001).friends.contains(1003));
        assertEquals(m_main.getString(R.string.friend_remove), ShadowToast.getTextOfLatestToast());
        click(1, R.id.gv_user_del);
        waitUntil(() -> m_db.isFriendUser(1003) == 1);
        assertEquals(m_main.getString(R.string.friend_add), ShadowToast.getTextOfLatestToast());
        // The free re-add leaves the balance at 120; the paid add below takes 5 of it, leaving
        // 115.
        assertEquals(120, m_server.user(1001).heart);

        // Without VIP the add asks first, with the server's message price, and then pays it;
        // 1002 has 1001 too.
        click(0, R.id.gv_user_del);
        waitUntil(() -> m_db.isFriendUser(1002) == 0);
        // Only the local profile's VipLevel changes here; the screen decides between the free and
        // the paid path from it.
        m_app.getMe().VipLevel = 0;
        click(0, R.id.gv_user_del);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is found by its fragment tag once the looper has been drained.
        DialogFragment w_ask = (DialogFragment) m_main.getSupportFragmentManager().findFragmentByTag("YorN Dialog");
        assertEquals(String.format(m_main.getString(R.string.message_dlgmsg_send), 5),
                ((TextView) w_ask.getView().findViewById(R.id.yorn_txt_message)).getText().toString());
        w_ask.getView().findViewById(R.id.yorn_btn_yes).performClick();
        // The paid add to 1002 records state 2, where the free re-add of 1003 recorded 1.
        waitUntil(() -> m_db.isFriendUser(1002) == 2);
        assertEquals(115, m_server.user(1001).heart);
        assertEquals(115, m_app.getMe().Heart);
        // The paid add also stamps a heart time for 1002, the same mark DbManagerTest checks over
        // one day.
        assertTrue(m_db.isMsgHeartTime(1002));
    }

    @Test
    public void friendScreenBlocksAndUnblocks() throws Exception
    {
        open(R.id.menu_btn_friend);
        waitUntil(() -> ids(R.id.gv_friend).size() == 6);
        // Row 2 is 1004; the same button first blocks and then unblocks, checked both locally and
        // on the server.
        click(2, R.id.gv_user_block);
        waitUntil(() -> m_db.isBlockUser(1004));
        assertTrue(m_server.user(1001).blocks.contains(1004));
        click(2, R.id.gv_user_block);
        waitUntil(() -> !m_db.isBlockUser(1004));
        assertFalse(m_server.user(1001).blocks.contains(1004));
    }

    @Test
    public void blockListPagesRefreshesUnblocksAndAddsFriends() throws Exception
    {
        open(R.id.menu_btn_block);
        waitUntil(() -> ids(R.id.gv_friend).size() == 5);
        // The server's block order is kept as given, with user 905 in the middle.
        assertEquals(List.of(1008, 1009, 905, 1011, 1012), ids(R.id.gv_friend));
        m_server.user(1001).blocks.remove(Integer.valueOf(1008));
        pullDown(list(R.id.gv_friend));
        waitUntil(() -> ids(R.id.gv_friend).equals(List.of(1009, 905, 1011, 1012)));

        // The loaded users are recorded as blocked: the card offers unblock, and then the friend button.
        assertEquals(View.VISIBLE, button(0, R.id.gv_user_block).getVisibility());
        click(0, R.id.gv_user_block);
        // The unblocked row stays on the screen, so row 0 is still 1009 when its friend button is
        // clicked.
        waitUntil(() -> !m_db.isBlockUser(1009));
        assertFalse(m_server.user(1001).blocks.contains(1009));
        assertEquals(View.VISIBLE, button(0, R.id.gv_user_del).getVisibility());
        click(0, R.id.gv_user_del);
        waitUntil(() -> m_server.user(1001).friends.contains(1009));

        // Two quick unblocks: each reply acts on its own user.
        click(2, R.id.gv_user_block);
        click(3, R.id.gv_user_block);
        waitUntil(() -> !m_db.isBlockUser(1011) && !m_db.isBlockUser(1012));
    }

    @Test
    public void refreshesThatFindNoRowsEnd() throws Exception
    {
        open(R.id.main_btn_btm_rank);
        waitUntil(() -> rankIds().size() == 5);
        // The spinners' first selections load the list again; those answers come first.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting every other user's state to 5 makes the next rank reply hold no rows.
        for (State.User w_user : m_server.state.users)
            if (w_user.id != 1001)
                w_user.state = 5;
        pullDown(list(R.id.lv_main));
        // Waiting on isRefreshing shows the screen ends the refresh even when the reply is empty.
        // The assert after it shows the old rows are cleared rather than kept.
        waitUntil(() -> !list(R.id.lv_main).isRefreshing());
        assertEquals(List.of(), rankIds());

        open(R.id.menu_btn_friend);
        waitUntil(() -> ids(R.id.gv_friend).size() == 6);
        // Emptying the server's friend list, and the block list below, gives the same empty-reply
        // case on the other two screens.
        m_server.user(1001).friends.clear();
        pullDown(list(R.id.gv_friend));
        waitUntil(() -> !list(R.id.gv_friend).isRefreshing());
        assertEquals(List.of(), ids(R.id.gv_friend));

        open(R.id.menu_btn_block);
        waitUntil(() -> ids(R.id.gv_friend).size() == 5);
        m_server.user(1001).blocks.clear();
        pullDown(list(R.id.gv_friend));
        waitUntil(() -> !list(R.id.gv_friend).isRefreshing());
        assertEquals(List.of(), ids(R.id.gv_friend));

    }

    /** Waits until the rank screen's first page holds these users, in this order. */
    private void rankStartsWith(Integer... p_top) throws Exception
    {
        waitUntil(() -> rankIds().size() >= 4 && rankIds().subList(0, 4).equals(List.of(p_top)));
    }

    @Test
    public void rankGridFollowsSpinnersAndPages() throws Exception
    {
        // ListSelect set to 1 in the saved settings makes the rank screen open in grid style, with
        // the grid shown and the list gone.
        m_app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putInt("ListSelect", 1).commit();
        open(R.id.main_btn_btm_rank);
        assertEquals(View.VISIBLE, list(R.id.gv_main).getVisibility());
        assertEquals(View.GONE, list(R.id.lv_main).getVisibility());
        // Men by week points; showing the last row asks past the end, which leaves the list.
        waitUntil(() -> rankIds().equals(List.of(1002, 1007, 1003, 1005, 1013)));
        AdapterView<?> w_grid = (AdapterView<?>) list(R.id.gv_main).getRefreshableView();
        w_grid.getAdapter().getView(rankIds().size() - 1, null, w_grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1002, 1007, 1003, 1005, 1013), rankIds());
        ((Spinner) m_screen.getView().findViewById(R.id.spinner_sex)).setSelection(1);
        rankStartsWith(1004, 1010, 1006, 1001);
        ((Spinner) m_screen.getView().findViewById(R.id.spinner_day)).setSelection(1);
        rankStartsWith(1004, 1001, 1010, 1006);
    }

    @Test
    public void rankPagesAppend() throws Exception
    {
        // Thirty more men, below the seeded five: the list's second page holds the last five.
        for (int i = 0; i < 30; i++) {
            State.User w_user = new State.User();
            w_user.id = 2000 + i;
            w_user.nickname = "Man " + i;
            m_server.state.users.add(w_user);
        }
        open(R.id.main_btn_btm_rank);
        waitUntil(() -> rankIds().size() == 30);
        AdapterView<?> w_list = (AdapterView<?>) list(R.id.lv_main).getRefreshableView();
        ((HeaderViewListAdapter) w_list.getAdapter()).getWrappedAdapter().getView(29, null, w_list);
        waitUntil(() -> rankIds().size() == 35);
        assertEquals(List.of(1002, 1007, 1003, 1005, 1013), rankIds().subList(0, 5));
        assertEquals(List.of(2025, 2026, 2027, 2028, 2029), rankIds().subList(30, 35));
    }

    @Test
    public void rankListStyleAddsFriends() throws Exception
    {
        open(R.id.main_btn_btm_rank);
        assertEquals(View.VISIBLE, list(R.id.lv_main).getVisibility());
        // The list asks for more only at row 29: the first page holds up to 30 rows.
        waitUntil(() -> rankIds().equals(List.of(1002, 1007, 1003, 1005, 1013)));
        AdapterView<?> w_list = (AdapterView<?>) list(R.id.lv_main).getRefreshableView();
        // Row 1 is 1007 in the order asserted just above.
        View w_row = ((HeaderViewListAdapter) w_list.getAdapter()).getWrappedAdapter().getView(1, null, w_list);
        w_row.findViewById(R.id.lv_btn_img_friend).performClick();
        // An add from the rank list records state 2 locally and adds 1007 to the server's friend
        // list.
        waitUntil(() -> m_db.isFriendUser(1007) == 2);
        assertTrue(m_server.user(1001).friends.contains(1007));
    }
}

/*
 * Covers app start and MainActivity's navigation. The intro hands off to MainActivity, and each
 * drawer and bottom-bar entry shows its fragment and header title. Back returns to the main
 * screen, or at a base screen opens the end dialog. A profile is saved before each test so the
 * intro goes straight on to MainActivity. The helpers click real views and drain the main looper
 * after each step, because fragment changes are committed asynchronously.
 */
package com.valtarex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.ui.IntroActivity;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.ShopEventActivity;
import com.valtarex.chat.ui.SmsActivity;
import com.valtarex.chat.ui.WebViewActivity;
import com.valtarex.chat.ui.fragment.BlockListFragment;
import com.valtarex.chat.ui.fragment.ChatFragment;
import com.valtarex.chat.ui.fragment.CommunityFragment;
import com.valtarex.chat.ui.fragment.EndDialogFragment;
import com.valtarex.chat.ui.fragment.FriendFragment;
import com.valtarex.chat.ui.fragment.MainFragment;
import com.valtarex.chat.ui.fragment.MoreFragment;
import com.valtarex.chat.ui.fragment.MsgUserListFragment;
import com.valtarex.chat.ui.fragment.PaypalFragment;
import com.valtarex.chat.ui.fragment.PhotoFragment;
import com.valtarex.chat.ui.fragment.ProfileEditFragment;
import com.valtarex.chat.ui.fragment.ProfileFragment;
import com.valtarex.chat.ui.fragment.RankFragment;
import com.valtarex.chat.ui.fragment.SettingsFragment;
import com.valtarex.chat.ui.fragment.ShopFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start and MainActivity's navigation: the screens of the drawer and the top menu, and the
 * hand-kept back stack.
 */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest
{
    private ApplicationSetting m_app;

    @Before
    public void signIn()
    {
        m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
        // A saved profile for user 1001 with SignupType "0". With it present, the intro starts
        // MainActivity and finishes, as startFromLauncher asserts.
        UserInfo w_me = new UserInfo(1001, " ", "Mina", 1, 1995, "hello", 10, 0, "kr", 1, 1, "designer");
        w_me.SignupType = "0";
        w_me.save(m_app);
    }

    private MainActivity startFromLauncher()
    {
        IntroActivity w_intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent w_next = shadowOf(w_intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), w_next.getComponent().getClassName());
        assertTrue(w_intro.isFinishing());
        // MainActivity is built from the intro's own intent, so any extras the intro adds reach
        // the main screen.
        MainActivity w_main = Robolectric.buildActivity(MainActivity.class, w_next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return w_main;
    }

    private String title(MainActivity p_main)
    {
        // The header title, which changes with each screen shown.
        return ((TextView) p_main.findViewById(R.id.main_txt_subject)).getText().toString();
    }

    private Fragment screen(MainActivity p_main)
    {
        return p_main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private void tap(MainActivity p_main, int p_id)
    {
        // Drains the main looper after the click so the fragment switch has happened before
        // anything is asserted.
        p_main.findViewById(p_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensTheMainScreen()
    {
        MainActivity w_main = startFromLauncher();
        assertEquals(m_app.getString(R.string.lv_video_chat), title(w_main));
        assertEquals(View.VISIBLE, w_main.findViewById(R.id.main_ll_topmenu).getVisibility());
        DrawerLayout w_drawer = (DrawerLayout) w_main.findViewById(R.id.drawer_layout);
        assertFalse(w_drawer.isDrawerOpen(w_main.findViewById(R.id.left_drawer)));
        assertTrue(screen(w_main) instanceof MainFragment);
    }

    @Test
    public void eachEntryShowsItsScreenAndBackReturns()
    {
        MainActivity w_main = startFromLauncher();
        // Each entry holds the view to tap, the fragment class expected in the content area, and
        // the title string resource. Community is reached from two different buttons.
        Object[][] w_entries = {
                {R.id.main_btn_btm_send, MsgUserListFragment.class, R.string.menu_msg},
                {R.id.main_btn_btm_chat, ChatFragment.class, R.string.menu_chat},
                {R.id.main_btn_btm_cum, CommunityFragment.class, R.string.menu_community},
                {R.id.menu_img_user_mask, ProfileEditFragment.class, R.string.menu_profile_edit},
                {R.id.menu_btn_profile, ProfileFragment.class, R.string.menu_profile},
                {R.id.menu_btn_community, CommunityFragment.class, R.string.menu_community},
                {R.id.menu_btn_friend, FriendFragment.class, R.string.menu_friends},
                {R.id.menu_btn_block, BlockListFragment.class, R.string.menu_block},
                {R.id.menu_btn_buy, ShopFragment.class, R.string.menu_shop},
                {R.id.menu_btn_refund, PaypalFragment.class, R.string.menu_refund},
                {R.id.menu_btn_setting, SettingsFragment.class, R.string.menu_settings},
        };
        for(Object[] w_entry : w_entries)
        {
            tap(w_main, (Integer) w_entry[0]);
            assertEquals(w_entry[1], screen(w_main).getClass());
            assertEquals(m_app.getString((Integer) w_entry[2]), title(w_main));
            // Each of these screens is pushed on [FRAG_MAIN]: back returns to the main screen.
            w_main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen(w_main) instanceof MainFragment);
            assertEquals(m_app.getString(R.string.lv_video_chat), title(w_main));
        }

        // Rank, photo and more are base screens of their own.
        Object[][] w_bases = {
                {R.id.main_btn_btm_rank, RankFragment.class, R.string.menu_rank},
                {R.id.main_btn_btm_phto, PhotoFragment.class, R.string.menu_photo},
                {R.id.main_btn_btm_details, MoreFragment.class, R.string.menu_more},
        };
        // The loop taps these in turn with no back between, and each tap replaces the screen
        // shown.
        for(Object[] w_entry : w_bases)
        {
            tap(w_main, (Integer) w_entry[0]);
            assertEquals(w_entry[1], screen(w_main).getClass());
            assertEquals(m_app.getString((Integer) w_entry[2]), title(w_main));
        }
        // The video chat tab brings MainFragment back from the more screen.
        tap(w_main, R.id.main_btn_btm_videochat);
        assertTrue(screen(w_main) instanceof MainFragment);
    }

    @Test
    public void entriesThatOpenActivitiesLeaveTheMainScreen()
    {
        MainActivity w_main = startFromLauncher();
        // Entries that start another activity; after each tap the content area still shows
        // MainFragment.
        Object[][] w_entries = {
                {R.id.menu_btn_history, WebViewActivity.class},
                {R.id.menu_btn_qna, WebViewActivity.class},
                {R.id.menu_btn_share, SmsActivity.class},
                {R.id.main_btn_btm_gift_li, ShopEventActivity.class},
        };
        for(Object[] w_entry : w_entries)
        {
            tap(w_main, (Integer) w_entry[0]);
            // Read right after each tap, so each step sees the activity its own tap started.
            Intent w_started = shadowOf(w_main).getNextStartedActivity();
            assertEquals(((Class<?>) w_entry[1]).getName(), w_started.getComponent().getClassName());
            assertTrue(screen(w_main) instanceof MainFragment);
        }
    }

    @Test
    public void backAtTheBaseScreenOpensTheEndDialog()
    {
        MainActivity w_main = startFromLauncher();
        w_main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The end dialog is found by its tag, and the activity has not started finishing.
        EndDialogFragment w_end = (EndDialogFragment) w_main.getSupportFragmentManager().findFragmentByTag("End Dialog");
        assertFalse(w_main.isFinishing());

        // The rank tab is a base screen too, also after a profile opened from it.
        w_end.dismiss();
        tap(w_main, R.id.main_btn_btm_rank);
        // A profile opened over the rank tab: the first back returns to rank without the end
        // dialog, and the second back opens it.
        w_main.FragProfile(m_app.getMe(), true);
        w_main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(w_main) instanceof RankFragment);
        assertNull(w_main.getSupportFragmentManager().findFragmentByTag("End Dialog"));
        w_main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(w_main.getSupportFragmentManager().findFragmentByTag("End Dialog") instanceof EndDialogFragment);
    }
}

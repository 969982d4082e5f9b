/*
 * Robolectric tests of MainActivity's profile screens, run against the server that ServerRule
 * starts per test with user 1001 signed in. They cover the own profile, another user's profile,
 * reading a post, the edit screen and the signup dialog. Each test reaches a screen by a click, by
 * FragProfile or by an intent extra, taps views on rows that are bound fresh from the adapter,
 * then runs the main looper with waitUntil until the UI and the server's State agree. The helpers
 * idle the main looper before they look up fragments, so committed transactions are visible before
 * any check.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.data.WritingInfo;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.PhotoHistoryActivity;
import com.valtarex.chat.ui.PhotoWritingActivity;
import com.valtarex.chat.ui.VideoConnectActivity;
import com.valtarex.chat.ui.VideoTollFreeActivity;
import com.valtarex.chat.ui.fragment.EditprofileDialogFragment;
import com.valtarex.chat.ui.fragment.MainFragment;
import com.valtarex.chat.ui.fragment.MessageFragment;
import com.valtarex.chat.ui.fragment.ProfileEditFragment;
import com.valtarex.chat.ui.fragment.ProfileFragment;
import com.valtarex.chat.ui.fragment.ProfileReadFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.State;

/** The profile with its posts and actions, reading a post, and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest
{
    /**
     * The rule starts a new server around each test, so posts and users changed here do not carry
     * into the next test.
     */
    @Rule
    public ServerRule m_server = new ServerRule();

    /**
     * setup() creates and resumes the activity, and the idle after it runs posted work such as
     * fragment transactions before the test inspects the screen.
     */
    private MainActivity start(Intent p_intent)
    {
        MainActivity w_main = Robolectric.buildActivity(MainActivity.class, p_intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return w_main;
    }

    /**
     * Idles first so that pending fragment transactions commit; the result is whatever fragment
     * sits in main_content and may be null.
     */
    private static Fragment screen(MainActivity p_main)
    {
        shadowOf(Looper.getMainLooper()).idle();
        return p_main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** A freshly bound row of the profile list (ProfileAdapter builds a new view for each call). */
    private static View row(MainActivity p_main, int p_pos)
    {
        ListView w_list = list(p_main);
        // Calling getView directly also runs whatever the adapter does on binding, and the paging
        // checks rely on that.
        return w_list.getAdapter().getView(p_pos, null, w_list);
    }

    private static ListView list(MainActivity p_main)
    {
        // Only meaningful while the current screen's view holds a profile_list; otherwise this
        // returns null or throws.
        return (ListView) screen(p_main).getView().findViewById(R.id.profile_list);
    }

    private static void tap(View p_view, int p_id)
    {
        // performClick runs the listener synchronously, but any network reply it starts still
        // needs waitUntil before it shows.
        p_view.findViewById(p_id).performClick();
    }

    /** The next start of an activity of that class (others, such as popups, are skipped). */
    static ShadowActivity.IntentForResult started(Activity p_activity, Class<?> p_class) throws InterruptedException
    {
        // A one-slot array lets the lambda hand its result out, since captured locals must be
        // effectively final.
        ShadowActivity.IntentForResult[] w_found = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> {
            // Each entry taken from the queue and not matched is consumed and lost. A start
            // matches when its component names p_class, or, for Intent.class, when the intent has
            // no component, as the image picker's does. The loop stops at the first match, so
            // later starts stay queued.
            for (ShadowActivity.IntentForResult w_next; w_found[0] == null && (w_next = shadowOf(p_activity).getNextStartedActivityForResult()) != null; )
                if (p_class.getName().equals(w_next.intent.getComponent() == null ? null : w_next.intent.getComponent().getClassName())
                        || p_class == Intent.class && w_next.intent.getComponent() == null)
                    w_found[0] = w_next;
            return w_found[0] != null;
        });
        return w_found[0];
    }

    /**
     * Linear search of the server's posts by number; null means the server no longer holds it,
     * which the delete check relies on.
     */
    private State.Post post(int p_no)
    {
        for (State.Post w_post : m_server.state.posts)
            if (w_post.no == p_no)
                return w_post;
        return null;
    }

    /**
     * The post goes straight into the server's state, so the app sees it only on its next fetch.
     * p_time is in seconds, matching the currentTimeMillis()/1000 used below.
     */
    private State.Post addPost(int p_no, int p_userId, long p_time)
    {
        State.Post w_post = new State.Post();
        w_post.no = p_no;
        w_post.userid = p_userId;
        w_post.title = "Post " + p_no;
        w_post.time = p_time;
        m_server.state.posts.add(w_post);
        return w_post;
    }

    @Test
    public void ownProfileListsPagesWritesDeletesAndOpens() throws Exception
    {
        // Seeds posts 100 to 103 for user 1001, one second apart.
        for (int i = 0; i < 4; i++)
            addPost(100 + i, 1001, 1700000000 + i);
        MainActivity w_main = start(new Intent());
        w_main.findViewById(R.id.menu_btn_profile).performClick();
        assertTrue(screen(w_main) instanceof ProfileFragment);
        ListView w_list = list(w_main);
        // One page of four posts under the header, newest first; binding the row before the last
        // asks for the next page, and an empty page ends the list.
        waitUntil(() -> w_list.getAdapter().getCount() == 5);
        // Index 0 is the header row, so the first post sits at index 1. Five rows are the header
        // plus a page of four.
        assertEquals(9, ((WritingInfo) w_list.getAdapter().getItem(1)).No);
        // With five rows, index 3 is the row before the last, so binding it requests the next
        // page.
        row(w_main, 3);
        waitUntil(() -> w_list.getAdapter().getCount() == 7);
        // Seven rows are the header plus six posts after a second page of two, with post 100 at
        // the end.
        assertEquals(100, ((WritingInfo) w_list.getAdapter().getItem(6)).No);
        // With seven rows, index 5 is the row before the last. The sleep between two idles gives
        // that request time to answer, and the count must stay at 7 because the page came back
        // empty.
        row(w_main, 5);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, w_list.getAdapter().getCount());

        // Write: PhotoWritingActivity for 1001, whose result MainActivity hands to the profile.
        tap(row(w_main, 0), R.id.pro_btn_msg);
        // On the own profile, pro_btn_msg starts PhotoWritingActivity. The request code asserted
        // here is 1001, the same number as the signed-in user.
        ShadowActivity.IntentForResult w_write = started(w_main, PhotoWritingActivity.class);
        assertEquals(1001, w_write.requestCode);
        // Post 110 is stamped with the current time so that it sorts above every seeded post once
        // the list reloads.
        addPost(110, 1001, System.currentTimeMillis() / 1000);
        shadowOf(w_main).receiveResult(w_write.intent, Activity.RESULT_OK, null);
        // The count drops back to 5, a single page, so the result reloaded the list from the start
        // rather than appending to it.
        waitUntil(() -> w_list.getAdapter().getCount() == 5 && ((WritingInfo) w_list.getAdapter().getItem(1)).No == 110);

        // Row 1 is post 110 at this point; the wait checks both the server's copy and the list's
        // new top post.
        tap(row(w_main, 1), R.id.profile_btn_del);
        waitUntil(() -> post(110) == null && ((WritingInfo) w_list.getAdapter().getItem(1)).No == 9);

        // The home picture opens the photo history with the images and counts.
        View w_header = row(w_main, 0);
        // The header's click listener appears only some time after binding, so the test waits for
        // it before tapping.
        waitUntil(() -> w_header.findViewById(R.id.home_img).hasOnClickListeners());
        tap(w_header, R.id.home_img);
        // Robolectric records the start without launching it, so the recorded intent is used to
        // build PhotoHistoryActivity by hand.
        PhotoHistoryActivity w_photos = Robolectric.buildActivity(PhotoHistoryActivity.class, started(w_main, PhotoHistoryActivity.class).intent).setup().get();
        assertEquals(w_photos.getString(R.string.history_count, 3, 3), ((TextView) w_photos.findViewById(R.id.history_txt_count)).getText().toString());
        assertEquals(3, ((LinearLayout) w_photos.findViewById(R.id.history_ll_images)).getChildCount());

        // Tapping a post's content opens ProfileReadFragment, and back returns to the profile
        // list.
        tap(row(w_main, 1), R.id.profile_ll_content);
        assertTrue(screen(w_main) instanceof ProfileReadFragment);
        w_main.onBackPressed();
        assertTrue(screen(w_main) instanceof ProfileFragment);
        tap(row(w_main, 0), R.id.pro_btn_edit);
        assertTrue(screen(w_main) instanceof ProfileEditFragment);
    }

    @Test
    public void otherProfileActionsReachTheServer() throws Exception
    {
        // Emptying post 2's recommenders makes a later recommendation raise the count to exactly
        // 1.
        post(2).recommenders.clear();
        MainActivity w_main = start(new Intent());
        ApplicationSetting w_app = (ApplicationSetting) w_main.getApplication();
        UserInfo w_jun = new UserInfo(1002, "", "Jun", 0, 1990, "Weekend hiker", 10, 0, "kr", 1, 1, "Engineer");
        w_main.FragProfile(w_jun, true);
        // Two rows are the header plus one post by user 1002.
        waitUntil(() -> list(w_main).getAdapter().getCount() == 2);

        tap(row(w_main, 0), R.id.pro_btn_like);
        waitUntil(() -> m_server.user(1002).likes == 6);
        // A second like is refused, and the server's error 10007 text comes back as a toast.
        tap(row(w_main, 0), R.id.pro_btn_like);
        waitUntil(() -> w_main.getString(R.string.server_error_10007).equals(ShadowToast.getTextOfLatestToast()));

        // Friend add is free for a VIP; a second tap removes.
        tap(row(w_main, 0), R.id.pro_btn_friend);
        // isFriendUser returns a number, positive while 1002 is stored locally as a friend.
        waitUntil(() -> w_app.getDbManager().isFriendUser(1002) > 0);
        tap(row(w_main, 0), R.id.pro_btn_friend);
        // Removal is checked both in the local database and in the server's friend list of 1001.
        waitUntil(() -> w_app.getDbManager().isFriendUser(1002) == 0 && !m_server.user(1001).friends.contains(1002));

        tap(row(w_main, 0), R.id.pro_btn_block);
        waitUntil(() -> w_app.getDbManager().isBlockUser(1002) && m_server.user(1001).blocks.contains(1002));
        // Blocked: no call buttons, the toll-free one included.
        assertEquals(View.GONE, row(w_main, 0).findViewById(R.id.pro_btn_videotollfree).getVisibility());
        tap(row(w_main, 0), R.id.pro_btn_block);
        waitUntil(() -> !w_app.getDbManager().isBlockUser(1002) && !m_server.user(1001).blocks.contains(1002));

        tap(row(w_main, 1), R.id.profile_btn_recommend);
        // The adapter's Recommends reads 1 because post 2's recommenders were emptied at the start
        // of the test.
        waitUntil(() -> post(2).recommenders.contains(1001) && ((WritingInfo) list(w_main).getAdapter().getItem(1)).Recommends == 1);

        tap(row(w_main, 0), R.id.pro_btn_video);
        // Each call button passes the shown user as the serializable "user" extra.
        assertEquals(1002, ((UserInfo) started(w_main, VideoConnectActivity.class).intent.getSerializableExtra("user")).UserId);
        tap(row(w_main, 0), R.id.pro_btn_videotollfree);
        assertEquals(1002, ((UserInfo) started(w_main, VideoTollFreeActivity.class).intent.getSerializableExtra("user")).UserId);

        tap(row(w_main, 0), R.id.pro_btn_msg);
        // On another user's profile, pro_btn_msg opens MessageFragment instead of the write screen
        // shown on the own profile.
        assertTrue(screen(w_main) instanceof MessageFragment);
    }

    @Test
    public void readingAPostRecommendsAndOpensTheAuthor() throws Exception
    {
        post(2).recommenders.clear();
        MainActivity w_main = start(new Intent());
        w_main.FragProfile(new UserInfo(1002, "", "Jun", 0, 1990, "", 10, 0, "kr", 1, 1, ""), true);
        waitUntil(() -> list(w_main).getAdapter().getCount() == 2);
        tap(row(w_main, 1), R.id.profile_ll_content);
        // After the tap, main_content holds the read fragment, whose view carries post 2's title,
        // text and category.
        View w_read = screen(w_main).getView();
        assertEquals("Mountain", ((TextView) w_read.findViewById(R.id.read_txt_title)).getText().toString());
        assertEquals("Top of the trail", ((TextView) w_read.findViewById(R.id.read_txt_content)).getText().toString());
        // The category label is the photalk string wrapped in square brackets.
        assertEquals("[" + w_main.getString(R.string.photalk) + "]", ((TextView) w_read.findViewById(R.id.read_txt_category)).getText().toString());

        tap(w_read, R.id.read_btn_recommend);
        // The recommend count label turns into "1" once the server accepts, since the recommenders
        // were emptied.
        waitUntil(() -> "1".equals(((TextView) w_read.findViewById(R.id.read_txt_recom)).getText().toString()));
        assertTrue(post(2).recommenders.contains(1001));

        // The UserInfo given to FragProfile had an empty motto, so the "Weekend hiker" checked
        // after this tap must come from the server's record for 1002.
        tap(w_read, R.id.read_ll_user);
        waitUntil(() -> screen(w_main) instanceof ProfileFragment);
        assertEquals("Weekend hiker", ((TextView) row(w_main, 0).findViewById(R.id.pro_txt_motto)).getText().toString());
    }

    @Test
    public void editingSavesAndEndsThePendingAction() throws Exception
    {
        // The picker result points at this three-byte file, and only its upload is checked,
        // through the server's image path.
        File w_face = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        Files.write(w_face.toPath(), new byte[]{1, 2, 3});
        // The movefreg extra of 1 opens ProfileEditFragment directly and hides the top menu.
        MainActivity w_main = start(new Intent().putExtra("movefreg", 1));
        assertTrue(screen(w_main) instanceof ProfileEditFragment);
        assertEquals(View.GONE, w_main.findViewById(R.id.main_ll_topmenu).getVisibility());
        View w_edit = screen(w_main).getView();
        ((EditText) w_edit.findViewById(R.id.edit_edt_nickname)).setText("Jun");
        tap(w_edit, R.id.edit_btn_save);
        // Saving with the nickname "Jun" is refused with error 10007, and the edit screen stays
        // open.
        waitUntil(() -> w_main.getString(R.string.server_error_10007).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen(w_main) instanceof ProfileEditFragment);

        tap(w_edit, R.id.edit_img_face);
        // The face picker is started by an intent with no component, hence the Intent.class
        // lookup.
        ShadowActivity.IntentForResult w_pick = started(w_main, Intent.class);
        shadowOf(w_main).receiveResult(w_pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(w_face)));
        ((EditText) w_edit.findViewById(R.id.edit_edt_nickname)).setText("Minah");
        ((EditText) w_edit.findViewById(R.id.edit_edt_age)).setText("1994");
        ((EditText) w_edit.findViewById(R.id.edit_edt_motto)).setText("Tea first");
        // Choosing male shows up on the server as sex 0.
        tap(w_edit, R.id.edit_rb_male);
        tap(w_edit, R.id.edit_btn_save);
        // A successful save leaves the edit screen for MainFragment.
        waitUntil(() -> screen(w_main) instanceof MainFragment);

        State.User w_me = m_server.user(1001);
        assertEquals("Minah", w_me.nickname);
        assertEquals(1994, w_me.age);
        assertEquals(0, w_me.sex);
        assertEquals("Tea first", w_me.motto);
        assertTrue(w_me.image.startsWith("/uploads/"));
        UserInfo w_saved = UserInfo.load(w_main);
        assertEquals("Minah", w_saved.NickName);
        // Saving resets m_profile_action to 0 and shows the top menu again.
        assertEquals(0, w_main.m_profile_action);
        assertEquals(View.VISIBLE, w_main.findViewById(R.id.main_ll_topmenu).getVisibility());
    }

    @Test
    public void signupDialogSavesOrLeaves() throws Exception
    {
        ApplicationSetting w_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
        // A SignupType of "1" makes MainActivity show the dialog tagged "Edit Profile Dialog";
        // ServerRule had saved "0".
        w_app.getMe().SignupType = "1";
        MainActivity w_first = start(new Intent());
        EditprofileDialogFragment w_dialog = (EditprofileDialogFragment) w_first.getSupportFragmentManager().findFragmentByTag("Edit Profile Dialog");
        tap(w_dialog.getView(), R.id.editprofile_btn_no);
        // Declining the dialog finishes the activity.
        assertTrue(w_first.isFinishing());

        // SignupType in getMe() is still "1", so the second activity shows the dialog again.
        MainActivity w_main = start(new Intent());
        View w_view = ((EditprofileDialogFragment) w_main.getSupportFragmentManager().findFragmentByTag("Edit Profile Dialog")).getView();
        ((EditText) w_view.findViewById(R.id.editprofile_edt_nickname)).setText("Mina K");
        ((EditText) w_view.findViewById(R.id.editprofile_edt_age)).setText("1997");
        tap(w_view, R.id.editprofile_rb_female);
        tap(w_view, R.id.editprofile_btn_ok);
        waitUntil(() -> w_main.getString(R.string.profile_edit_chage_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mina K", m_server.user(1001).nickname);
        assertEquals(1997, m_server.user(1001).age);
        // Once the dialog saves, the stored profile's SignupType turns "0" and the dialog is
        // removed.
        assertEquals("0", UserInfo.load(w_main).SignupType);
        assertTrue(w_main.getSupportFragmentManager().findFragmentByTag("Edit Profile Dialog") == null);
    }
}

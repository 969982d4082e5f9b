/*
 * A single Robolectric test walks the community board from MainActivity's bottom bar, waiting with
 * ServerRule.waitUntil for each asynchronous load. It switches to category 1 and pages through it
 * with the "more" button until that button hides, then uses the arrow buttons to move the category
 * pager. It opens one post, opens the poster's profile from it, and goes back twice. The final
 * checks confirm that the board kept its category and its loaded posts.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.chat.data.CommunityInfo;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.fragment.CommunityFragment;
import com.valtarex.chat.ui.fragment.CommunityViewFragment;
import com.valtarex.chat.ui.fragment.ProfileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The community board reached from the bottom bar, signed in as user 1001 (who blocks user 1008). */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest
{
    @Rule
    public ServerRule m_server = new ServerRule();

    /**
     * Clicks a view, then drains the main looper so that the click's posted work is done before
     * the caller asserts.
     */
    private static void tap(MainActivity p_main, int p_id)
    {
        p_main.findViewById(p_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity p_main, int p_id)
    {
        return ((TextView) p_main.findViewById(p_id)).getText().toString();
    }

    private static Fragment screen(MainActivity p_main)
    {
        return p_main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void postsByCategoryInPagesAndOnePostOpened() throws Exception
    {
        // Cleared before the activity is built, so no notice popup covers the main screen.
        m_server.state.popups.clear();
        MainActivity w_main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        tap(w_main, R.id.main_btn_btm_cum);
        // Every category at first: the newest page, without the posts of blocked users.
        waitUntil(() -> w_main.m_arrCommunityInfo.size() == 4);
        assertEquals("Ramen tips", w_main.m_arrCommunityInfo.get(0).Title);

        tap(w_main, R.id.junggo_btn_cate_1);
        // m_Select holds the chosen category, and the first category button sets it to 1.
        assertEquals(1, w_main.m_Select);
        waitUntil(() -> w_main.m_arrCommunityInfo.size() == 4);
        View w_more = w_main.findViewById(R.id.community_btn_more);
        // The first page of category 1 has four posts, and "more" adds the fifth.
        tap(w_main, R.id.community_btn_more);
        waitUntil(() -> w_main.m_arrCommunityInfo.size() == 5);
        // A second "more" brings nothing new and hides the button, leaving five posts.
        tap(w_main, R.id.community_btn_more);
        waitUntil(() -> w_more.getVisibility() == View.GONE);
        assertEquals(5, w_main.m_arrCommunityInfo.size());
        // Every loaded post must belong to the selected category.
        for (CommunityInfo w_info : w_main.m_arrCommunityInfo)
            assertEquals(1, w_info.Category);
        assertEquals("Ramen tips", w_main.m_arrCommunityInfo.get(0).Title);
        assertEquals("Hello all", w_main.m_arrCommunityInfo.get(4).Title);

        // The arrows move the category pager: next on the first page to the second, next there to
        // the third, prev on the third back to the second.
        ViewPager w_pager = w_main.findViewById(R.id.community_viewpager);
        // Each page of the category pager has its own arrow buttons, so the ids change from next1
        // to next2 to prev3 as the pages move.
        tap(w_main, R.id.junggo_btn_next1);
        assertEquals(1, w_pager.getCurrentItem());
        tap(w_main, R.id.junggo_btn_next2);
        assertEquals(2, w_pager.getCurrentItem());
        tap(w_main, R.id.junggo_btn_prev3);
        assertEquals(1, w_pager.getCurrentItem());

        ListView w_list = w_main.findViewById(R.id.community_list);
        // Position 1 is the second loaded post, "Good morning"; no row view is needed to fire the
        // click.
        w_list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(w_main) instanceof CommunityViewFragment);
        assertEquals("Good morning", text(w_main, R.id.community_view_txt_title));
        assertEquals("Coffee time", text(w_main, R.id.community_view_txt_content));
        assertEquals("Anna", text(w_main, R.id.community_view_txt_nickname));
        // Category 1 is shown with the category_01 string.
        assertEquals(w_main.getString(R.string.category_01), text(w_main, R.id.community_view_txt_category));

        tap(w_main, R.id.community_view_ll_user);
        assertTrue(screen(w_main) instanceof ProfileFragment);
        // Back from the profile returns to the same post.
        w_main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Good morning", text(w_main, R.id.community_view_txt_title));
        // Back on the board: the same category and posts, not asked for again.
        w_main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(w_main) instanceof CommunityFragment);
        // All five paged posts are still listed after returning, together with the selected
        // category.
        assertEquals(5, ((ListView) w_main.findViewById(R.id.community_list)).getCount());
        assertEquals(1, w_main.m_Select);
    }
}

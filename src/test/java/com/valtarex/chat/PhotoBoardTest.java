/*
 * Drives the photo board in MainActivity and the detail, writing and image-viewer activities it
 * starts, against the test server whose State the tests read and edit directly. board() opens the
 * board, waits for the first load of four photos, then taps a category tab and waits for its
 * count. cell() and row() bind adapter views by hand, so items can be read and clicked without any
 * layout. Started activities are found through ProfileTest.started and then built from their
 * intents. Server-side effects are checked on State's posts, comments, users and uploads.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ProfileTest.started;
import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ui.ImageViewActivity;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.PhotoDetailViewActivity;
import com.valtarex.chat.ui.PhotoWritingActivity;
import com.valtarex.chat.ui.fragment.ProfileFragment;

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

/** The photo board: its cells, a photo's detail with comments, writing a post, the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBoardTest
{
    @Rule
    public ServerRule m_server = new ServerRule();

    private MainActivity m_main;

    /** The board's grid once the category behind p_tab lists p_count photos. */
    private RecyclerView board(int p_tab, int p_count) throws InterruptedException
    {
        // Startup popups are cleared so they do not sit among the started intents that the tests
        // look up.
        m_server.state.popups.clear();
        m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
        m_main.findViewById(R.id.main_btn_btm_phto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View w_board = m_main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        RecyclerView w_grid = (RecyclerView) w_board.findViewById(R.id.ph_main);
        // The board's first load holds four photos. Waiting for it first keeps its answer from
        // being taken for the tab's answer.
        waitUntil(() -> w_grid.getAdapter() != null && w_grid.getAdapter().getItemCount() == 4);
        w_board.findViewById(p_tab).performClick();
        waitUntil(() -> w_grid.getAdapter().getItemCount() == p_count);
        return w_grid;
    }

    /** A cell of the grid as PhotoAdapter binds it into the first commit's PhotoHolders. */
    @SuppressWarnings("unchecked")
    private static View cell(RecyclerView p_grid, int p_pos)
    {
        RecyclerView.Adapter<RecyclerView.ViewHolder> w_adapter = p_grid.getAdapter();
        // Each call makes a new holder, so the returned view is separate from anything the grid
        // shows and is bound for this position only.
        RecyclerView.ViewHolder w_holder = w_adapter.createViewHolder(p_grid, 0);
        w_adapter.bindViewHolder(w_holder, p_pos);
        return w_holder.itemView;
    }

    private static String text(View p_view, int p_id)
    {
        return ((TextView) p_view.findViewById(p_id)).getText().toString();
    }

    private static View row(ListView p_list, int p_pos)
    {
        // Binding with a null convertView inflates a new row on every call. Binding a row near the
        // end can also make the detail list page on.
        return p_list.getAdapter().getView(p_pos, null, p_list);
    }

    @Test
    public void boardListsACategoryAndHoldsBackUnapprovedPhotos() throws Exception
    {
        // Category funny lists two photos. Cell 1 shows the title, the writer, the photo id and
        // the recommend count.
        RecyclerView w_grid = board(R.id.photo_list__btn_funy, 2);
        View w_cell = cell(w_grid, 1);
        assertEquals("My cat", text(w_cell, R.id.photo_item_gv_title));
        assertEquals("Ken", text(w_cell, R.id.photo_item_gv_nicname));
        assertEquals("3", text(w_cell, R.id.photo_item_gv_img_photoid));
        assertEquals("3", text(w_cell, R.id.photo_item_gv_recoment));

        // Category "self": post 6 awaits approval (status 8) and opens nothing.
        View w_self = m_main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        w_self.findViewById(R.id.photo_list_btn_self).performClick();
        waitUntil(() -> w_grid.getAdapter().getItemCount() == 2);
        View w_waiting = cell(w_grid, 0);
        // The status field shows the raw status code.
        assertEquals("8", text(w_waiting, R.id.photo_item_gv_img_status));
        w_waiting.performClick();
        assertEquals(m_main.getString(R.string.photo_photo_approval), ShadowToast.getTextOfLatestToast());
        // An unapproved post starts no activity.
        assertNull(shadowOf(m_main).getNextStartedActivity());

        // Two quick tab taps: only the second category shows.
        w_self.findViewById(R.id.photo_list__btn_funy).performClick();
        w_self.findViewById(R.id.photo_list_btn_photo).performClick();
        waitUntil(() -> w_grid.getAdapter().getItemCount() == 3);
        // The fixed pause lets a late answer to the first tap arrive. The count must still be
        // three after the looper applies it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, w_grid.getAdapter().getItemCount());
    }

    @Test
    public void detailListsCommentsAndItsActionsReachTheServer() throws Exception
    {
        // Post 0 is edited before the board loads. Removing 1001's recommend lets the button add
        // it, and three comments by 1002 spread the comments over more than one page of four.
        State.Post w_post = m_server.state.posts.get(0);
        w_post.recommenders.remove(Integer.valueOf(1001));
        for (int i = 0; i < 3; i++) {
            State.Comment w_comment = new State.Comment();
            w_comment.no = 50 + i;
            w_comment.userid = 1002;
            w_comment.comment = "More " + i;
            w_post.comments.add(w_comment);
        }
        RecyclerView w_grid = board(R.id.photo_list_btn_photo, 3);
        cell(w_grid, 2).performClick();
        PhotoDetailViewActivity w_detail = Robolectric.buildActivity(PhotoDetailViewActivity.class,
                started(m_main, PhotoDetailViewActivity.class).intent).setup().get();
        ListView w_list = (ListView) w_detail.findViewById(R.id.photodetail_list);
        // The post and a page of four comments; binding the row before the last asks for more.
        waitUntil(() -> w_list.getAdapter().getCount() == 5);
        assertEquals("Sunset", text(row(w_list, 0), R.id.photodetailmain_txt_title));
        assertEquals("[" + m_main.getString(R.string.photalk) + "]", text(row(w_list, 0), R.id.photodetailmain_txt_category));
        // Row 3 is the one before the last of five, so binding it asks for the next page.
        row(w_list, 3);
        waitUntil(() -> w_list.getAdapter().getCount() == 6);

        View w_head = row(w_list, 0);
        w_head.findViewById(R.id.photodetail_view_btn_commend).performClick();
        // Recommending adds 1001 on the server and raises the shown count to 4.
        waitUntil(() -> w_post.recommenders.contains(1001) && "4".equals(text(w_head, R.id.photodetail_view_recom)));

        // Row 1 is my own comment: its button deletes it.
        assertEquals("Beautiful!", text(row(w_list, 1), R.id.photodetailcomt_txt_comment));
        row(w_list, 1).findViewById(R.id.photodetailcomt_btn_profile).performClick();
        // After the server drops the comment, the list is read again: the post and a page of four
        // comments.
        waitUntil(() -> w_post.comments.size() == 4 && w_list.getAdapter().getCount() == 5);

        // Another writer's face opens the profile in MainActivity from String extras.
        row(w_list, 1).findViewById(R.id.photodetailcomt_img_face).performClick();
        Intent w_profile = started(w_detail, MainActivity.class).intent;
        // The extras are Strings, the user id included.
        assertEquals("1005", w_profile.getStringExtra("userid"));
        assertEquals("Surf and code", w_profile.getStringExtra("motto"));
        MainActivity w_other = Robolectric.buildActivity(MainActivity.class, w_profile).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(w_other.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProfileFragment);

        // The image opens the viewer, which puts the "http://" back.
        w_head.findViewById(R.id.photodetail_view_img).performClick();
        ImageViewActivity w_viewer = Robolectric.buildActivity(ImageViewActivity.class,
                started(w_detail, ImageViewActivity.class).intent).setup().get();
        // The viewer shows the absolute URL that state.abs builds from the post's stored image
        // path.
        assertEquals(m_server.state.abs(w_post.image), ((NetworkImageView) w_viewer.findViewById(R.id.imageview_img)).getImageURL());
        // Tapping the image closes the viewer.
        w_viewer.findViewById(R.id.imageview_img).performClick();
        assertTrue(w_viewer.isFinishing());

        // A gift moves hearts to the writer and comes back as a gift comment.
        w_head.findViewById(R.id.photodetail_read_btn_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View w_hearts = w_detail.getSupportFragmentManager().findFragmentByTag("Msg Heart Dialog").getView();
        ((ViewGroup) w_hearts.findViewById(R.id.msgheart_ll_hearts)).getChildAt(1).performClick();
        waitUntil(() -> m_server.user(1001).heart == 115 && m_server.user(1004).heart == 65);
        // The comments are read again; the gift comes last, so the row before the last pages on.
        waitUntil(() -> w_list.getAdapter().getCount() == 6 ? row(w_list, 5).findViewById(R.id.photodetailcomt_gift).getVisibility() == View.VISIBLE
                : w_list.getAdapter().getCount() == 5 && row(w_list, 3) == null);
    }

    @Test
    public void writingAPhotoPostUploadsAndPosts() throws Exception
    {
        // A three-byte file in the cache directory becomes the picked photo. Its bytes are
        // compared with the upload at the end.
        File w_photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(w_photo.toPath(), new byte[]{7, 8, 9});
        board(R.id.photo_list_btn_all, 4);
        View w_board = m_main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        w_board.findViewById(R.id.photo_btn_insert).performClick();
        PhotoWritingActivity w_write = Robolectric.buildActivity(PhotoWritingActivity.class,
                started(m_main, PhotoWritingActivity.class).intent).setup().get();

        w_write.findViewById(R.id.write_btn_send).performClick();
        // Sending without an image is refused before any request is made.
        assertEquals(w_write.getString(R.string.photo_write_no_image), ShadowToast.getTextOfLatestToast());
        w_write.findViewById(R.id.write_btn_image).performClick();
        ShadowActivity.IntentForResult w_pick = started(w_write, Intent.class);
        // The picker's result comes back to the writing screen with the file's URI as its data.
        shadowOf(w_write).receiveResult(w_pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(w_photo)));
        // The server refuses a post without a title.
        w_write.findViewById(R.id.write_btn_send).performClick();
        // With an image the post reaches the server, which refuses the missing title with error
        // 10001, shown as its string.
        waitUntil(() -> w_write.getString(R.string.server_error_10001).equals(ShadowToast.getTextOfLatestToast()));

        ((Spinner) w_write.findViewById(R.id.write_spn_category)).setSelection(3);
        ((EditText) w_write.findViewById(R.id.write_edt_title)).setText("Board game");
        ((EditText) w_write.findViewById(R.id.write_edt_content)).setText("Who plays?");
        // Spinner position 3 is sent as category 3, along with the title and the content.
        w_write.findViewById(R.id.write_btn_send).performClick();
        // On success the writing screen finishes with RESULT_OK.
        waitUntil(w_write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(w_write).getResultCode());
        State.Post w_new = m_server.state.posts.get(m_server.state.posts.size() - 1);
        assertEquals("Board game", w_new.title);
        assertEquals(3, w_new.category);
        assertEquals(1001, w_new.userid);
        // Uploads are stored under the image path the post records, so the new post points at the
        // uploaded bytes.
        assertArrayEquals(new byte[]{7, 8, 9}, m_server.state.uploads.get(w_new.image));
    }
}

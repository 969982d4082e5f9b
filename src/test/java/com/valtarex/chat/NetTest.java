/*
 * Calls Net directly from a bare Activity and records each answer in m_answers, with successes as
 * their result object and failures as "code name" text. The tests check two things. A server error
 * code and a lost connection both arrive as a code plus the name of a string resource, which
 * failureText turns back into the app's message. A call made with the dialog flag shows a
 * ProgressDialog until its answer arrives.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import com.valtarex.chat.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.List;

/** Net's own rules: failures reach the caller as string names, and the network dialog. */
@RunWith(RobolectricTestRunner.class)
public class NetTest
{
    @Rule
    public ServerRule m_server = new ServerRule();

    private final List<Object> m_answers = new ArrayList<>();

    private final Net.OnResponseListener m_listener = new Net.OnResponseListener()
    {
        @Override
        public void onSuccess(Net.ResponseResult p_result)
        {
            m_answers.add(p_result);
        }

        @Override
        public void onFailure(int p_ErrCode, String p_strErrorMsg)
        {
            // A space joins the code and the name, and failureText splits on that space.
            m_answers.add(p_ErrCode + " " + p_strErrorMsg);
        }
    };

    private String failureText(Activity p_activity)
    {
        // The name is the second space-separated word, so it must hold no space. getIdentifier
        // returns 0 for an unknown name, and getString would then throw.
        String w_name = ((String) m_answers.get(0)).split(" ")[1];
        return p_activity.getString(p_activity.getResources().getIdentifier(w_name, "string", p_activity.getPackageName()));
    }

    @Test
    public void serverErrorCodeReachesTheCallerAsItsString() throws Exception
    {
        Activity w_activity = Robolectric.setupActivity(Activity.class);
        // Asking for user 4242 draws error 10005 from the server.
        new Net().getUserInfo(w_activity, 4242, m_listener);
        waitUntil(() -> !m_answers.isEmpty());
        assertEquals("10005 server_error_10005", m_answers.get(0));
        assertEquals(w_activity.getString(R.string.server_error_10005), failureText(w_activity));
    }

    @Test
    public void noConnectionReachesTheCallerAsItsString() throws Exception
    {
        Activity w_activity = Robolectric.setupActivity(Activity.class);
        // With the server stopped nothing answers, so Net reports its own ERR_NETWORK code.
        m_server.server.stop();
        new Net().getUserItem(w_activity, 1001, m_listener);
        waitUntil(() -> !m_answers.isEmpty());
        assertEquals(Net.ERR_NETWORK + " server_error_network", m_answers.get(0));
        assertEquals(w_activity.getString(R.string.server_error_network), failureText(w_activity));
    }

    @Test
    public void networkDialogShowsWhileTheCallRuns() throws Exception
    {
        Activity w_activity = Robolectric.setupActivity(Activity.class);
        // true asks Net to show its progress dialog, which is already showing when the call
        // returns.
        new Net().getFriendList(w_activity, 1001, 0, true, m_listener);
        ProgressDialog w_dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(w_dialog.isShowing());
        waitUntil(() -> !m_answers.isEmpty());
        assertFalse(w_dialog.isShowing());
        // The friend list of user 1001 answers with four users.
        assertEquals(4, ((Net.UserList) m_answers.get(0)).Users.size());
    }
}

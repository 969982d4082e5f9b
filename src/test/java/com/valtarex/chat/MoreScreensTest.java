/*
 * Checks MainActivity's more, settings and drawer screens, the web view and popup activities, the
 * invite share screen and the three video screens, using Robolectric and the test server that
 * ServerRule runs. Activities are built straight from the intents an earlier activity started, so
 * each hop checks the intent the app itself produced. Most tests clear the server's popup list
 * before starting MainActivity, so startup popups do not join the started intents; the popup test
 * keeps them and expects two. Helpers tap a view and then drain the main looper, and they read
 * every started intent in start order.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.PopupActivity;
import com.valtarex.chat.ui.RecommenderActivity;
import com.valtarex.chat.ui.ShopEventActivity;
import com.valtarex.chat.ui.SmsActivity;
import com.valtarex.chat.ui.VideoAiConnectActivity;
import com.valtarex.chat.ui.VideoConnectActivity;
import com.valtarex.chat.ui.VideoTollFreeActivity;
import com.valtarex.chat.ui.WebViewActivity;
import com.valtarex.chat.ui.fragment.ShopFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The more and settings screens, the web pages, popups, sharing and the video stand-ins (user 1001). */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest
{
    @Rule
    public ServerRule m_server = new ServerRule();

    /**
     * The Robolectric application is the app's ApplicationSetting. It is used here for strings and
     * shared preferences.
     */
    private final ApplicationSetting m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();

    private static MainActivity start()
    {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    private static void tap(Activity p_activity, int p_id)
    {
        p_activity.findViewById(p_id).performClick();
        // Drains the main looper so that work posted by the click is done before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity p_activity, int p_id)
    {
        return ((TextView) p_activity.findViewById(p_id)).getText().toString();
    }

    /** The intents p_activity started, oldest first. */
    private static List<Intent> started(Activity p_activity)
    {
        List<Intent> w_list = new ArrayList<>();
        for (Intent w_intent; (w_intent = shadowOf(p_activity).getNextStartedActivity()) != null; )
            w_list.add(0, w_intent);
        return w_list;
    }

    private static String className(Intent p_intent)
    {
        return p_intent.getComponent().getClassName();
    }

    @Test
    public void moreOpensTheRecommenderAndTheEventShop()
    {
        m_server.state.popups.clear();
        MainActivity w_main = start();
        tap(w_main, R.id.main_btn_btm_details);
        // Empties the queue, so that indexes 0 and 1 below are the two button starts.
        started(w_main);
        tap(w_main, R.id.more_btn_recommender);
        tap(w_main, R.id.more_btn_event);
        List<Intent> w_started = started(w_main);
        assertEquals(RecommenderActivity.class.getName(), className(w_started.get(0)));
        assertEquals(ShopEventActivity.class.getName(), className(w_started.get(1)));
    }

    @Test
    public void settingsShowTheVideoStateAndSetTheRankingStyle()
    {
        m_server.state.popups.clear();
        MainActivity w_main = start();
        tap(w_main, R.id.menu_btn_setting);
        // For user 1001 the settings screen opens showing video as on.
        assertEquals(m_app.getString(R.string.settings_video_on), text(w_main, R.id.settings_txt_video));
        // Calls the drawer's video handler as a click would. The settings text follows the new
        // state without being reopened.
        w_main.btnMenuPush(w_main.findViewById(R.id.menu_btn_video));
        assertEquals(m_app.getString(R.string.settings_video_off), text(w_main, R.id.settings_txt_video));

        // In this test nothing stores ListSelect beforehand, and the list radio starts checked.
        assertTrue(((RadioButton) w_main.findViewById(R.id.settings_rb_list)).isChecked());
        tap(w_main, R.id.settings_rb_grid);
        // The chosen style applies when the rank screen is next opened: the grid is shown and the
        // list is gone.
        tap(w_main, R.id.main_btn_btm_rank);
        assertEquals(View.VISIBLE, w_main.findViewById(R.id.gv_main).getVisibility());
        assertEquals(View.GONE, w_main.findViewById(R.id.lv_main).getVisibility());

        tap(w_main, R.id.menu_btn_setting);
        // The choice is kept, so reopening settings shows grid checked.
        assertTrue(((RadioButton) w_main.findViewById(R.id.settings_rb_grid)).isChecked());
        tap(w_main, R.id.settings_rb_list);
        tap(w_main, R.id.main_btn_btm_rank);
        assertEquals(View.GONE, w_main.findViewById(R.id.gv_main).getVisibility());
        assertEquals(View.VISIBLE, w_main.findViewById(R.id.lv_main).getVisibility());
    }

    @Test
    public void webPageOfTheDrawerIsLoaded()
    {
        m_server.state.popups.clear();
        MainActivity w_main = start();
        // Clears intents started during startup, so index 0 below is the history page.
        started(w_main);
        tap(w_main, R.id.menu_btn_history);
        // Builds WebViewActivity from the intent the history button started. It loads the user's
        // heart history on the test server, with the path ending in the id 1001.
        WebViewActivity w_web = Robolectric.buildActivity(WebViewActivity.class, started(w_main).get(0)).setup().get();
        assertEquals(m_server.server.url() + "/usehistory/heartlist/1001",
                shadowOf((WebView) w_web.findViewById(R.id.webview_web)).getLastLoadedUrl());
    }

    @Test
    public void popupsShowTheirImageRunTheirBridgeAndSkipToday() throws Exception
    {
        MainActivity w_main = start();
        List<Intent> w_popups = new ArrayList<>();
        // Each call to started() drains the queue, so popup starts are collected across polls and
        // other starts are dropped.
        waitUntil(() -> {
            for (Intent w_intent : started(w_main))
                if (className(w_intent).equals(PopupActivity.class.getName()))
                    w_popups.add(w_intent);
            return w_popups.size() == 2;
        });

        // Popup 0 links to the event shop, popup 1 to the shop.
        PopupActivity w_popup = Robolectric.buildActivity(PopupActivity.class, w_popups.get(0)).setup().get();
        WebView w_web = w_popup.findViewById(R.id.popup_web);
        // The popup page is loaded as HTML data with a base URL. Its image link calls the
        // JavaScript bridge.
        String w_page = shadowOf(w_web).getLastLoadDataWithBaseURL().data;
        assertTrue(w_page.contains("<a href=\"javascript:window.Android.EventShop();\"><img src=\"" + m_server.server.url() + "/images/popup/event_shop.png\""));
        // The bridge's methods are looked up by reflection under the names the page's links call.
        Object w_bridge = shadowOf(w_web).getJavascriptInterface("Android");
        w_bridge.getClass().getMethod("EventShop").invoke(w_bridge);
        assertEquals(ShopEventActivity.class.getName(), className(started(w_popup).get(0)));
        // After handing off, the popup finishes itself.
        assertTrue(w_popup.isFinishing());

        w_popup = Robolectric.buildActivity(PopupActivity.class, w_popups.get(1)).setup().get();
        w_web = w_popup.findViewById(R.id.popup_web);
        w_bridge = shadowOf(w_web).getJavascriptInterface("Android");
        w_bridge.getClass().getMethod("ShowShop").invoke(w_bridge);
        // The intent from ShowShop reopens MainActivity, which shows ShopFragment once the looper
        // has run.
        MainActivity w_shop = Robolectric.buildActivity(MainActivity.class, started(w_popup).get(0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(w_shop.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ShopFragment);

        // "Not today" on popup 1 stores today's day of month where MainActivity looks.
        w_popup = Robolectric.buildActivity(PopupActivity.class, w_popups.get(1)).setup().get();
        tap(w_popup, R.id.popup_btn_today);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                m_app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("AD_OneDayCheck1", 0));
        assertTrue(w_popup.isFinishing());
    }

    @Test
    public void invitationIsSharedWithTheShareKey() throws Exception
    {
        SmsActivity w_sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
        // The send button stays hidden until the screen has loaded from the server.
        waitUntil(() -> w_sms.findViewById(R.id.sms_btn_send).getVisibility() == View.VISIBLE);
        tap(w_sms, R.id.sms_btn_send);
        // The started intent carries the real send intent under EXTRA_INTENT, as a chooser does.
        Intent w_share = started(w_sms).get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, w_share.getAction());
        String w_text = w_share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(text(w_sms, R.id.sms_txt_ment), w_text);
        // The text is the sms_ment template filled with the nickname Mina, and it ends with the
        // share key MINA1001.
        assertTrue(w_text.startsWith(String.format(m_app.getString(R.string.sms_ment), "Mina")));
        assertTrue(w_text.endsWith("MINA1001"));
    }

    @Test
    public void videoScreensShowTheirUser()
    {
        // The user is built in place, so the video screens need no server data. Only the nickname
        // Ken is checked.
        UserInfo w_user = new UserInfo(1003, "", "Ken", 0, 1988, "", 20, 0, "jp", 1, 0, "");
        Class<?>[] w_classes = {VideoConnectActivity.class, VideoAiConnectActivity.class, VideoTollFreeActivity.class};
        for (Class<?> w_class : w_classes) {
            // SendCall is false only for VideoConnectActivity, which then shows the incoming
            // caption. The other two show the calling caption.
            Intent w_intent = new Intent(m_app, w_class).putExtra("user", w_user).putExtra("SendCall", w_class != VideoConnectActivity.class);
            Activity w_video = Robolectric.buildActivity(w_class.asSubclass(Activity.class), w_intent).setup().get();
            int w_nText = w_class == VideoConnectActivity.class ? R.string.video_incoming : R.string.video_calling;
            assertEquals(m_app.getString(w_nText, "Ken"), text(w_video, R.id.video_txt_user));
            tap(w_video, R.id.video_btn_end);
            assertTrue(w_video.isFinishing());
            // Ending the AI call finishes with RESULT_OK, and the other two finish with
            // RESULT_CANCELED.
            assertEquals(w_class == VideoAiConnectActivity.class ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(w_video).getResultCode());
        }
    }
}

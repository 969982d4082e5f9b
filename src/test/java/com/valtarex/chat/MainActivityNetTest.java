/*
 * Checks the server-driven jobs MainActivity and IntroActivity run on start and resume. These are
 * the balance refresh, daily popups, the refund rate, check-in, video toggles, opening a post, the
 * new-user call check and first sign-in. Each test seeds the ServerRule state and starts the
 * activity under Robolectric. It then polls with waitUntil until the reply has landed in the local
 * profile, the saved preferences, the database or the server's own state.
 */
package com.valtarex.chat;

import static com.valtarex.chat.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.ui.IntroActivity;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.PopupActivity;
import com.valtarex.chat.ui.VideoConnectActivity;
import com.valtarex.chat.ui.fragment.ProfileReadFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** MainActivity's server jobs against the stand-in, signed in as user 1001 (a woman, flag kr). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNetTest
{
    @Rule
    public ServerRule m_server = new ServerRule();

    private final ApplicationSetting m_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
    /**
     * The preferences file where the app keeps user settings and daily markers. Tests write to it
     * to set up state and read it to see what the app stored.
     */
    private final SharedPreferences m_prefs = m_app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

    private MainActivity start(Intent p_intent)
    {
        return Robolectric.buildActivity(MainActivity.class, p_intent).setup().get();
    }

    /**
     * Drains every activity the main screen started and keeps only those of the given class. The
     * drained intents are gone afterward, so a second call sees only later starts.
     */
    private List<Intent> started(MainActivity p_main, Class<?> p_class)
    {
        List<Intent> w_list = new ArrayList<>();
        for (Intent w_intent; (w_intent = shadowOf(p_main).getNextStartedActivity()) != null; )
            if (w_intent.getComponent() != null && w_intent.getComponent().getClassName().equals(p_class.getName()))
                w_list.add(w_intent);
        return w_list;
    }

    @Test
    public void resumeRefreshesHeartsAndCoins() throws Exception
    {
        // These values differ from the local profile, so seeing them locally proves the resume
        // request reached the server and was applied.
        m_server.user(1001).heart = 777;
        m_server.user(1001).coin = 55;
        start(new Intent());
        waitUntil(() -> m_app.getMe().Heart == 777 && m_app.getMe().Coin == 55);
    }

    @Test
    public void duePopupsStartPopupActivityOncePerPopupADay() throws Exception
    {
        // Popup 0 was already shown today; popup 1 (the ShowShop link) was not.
        int w_today = Integer.parseInt(new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis())));
        m_prefs.edit().putInt("AD_OneDayCheck0", w_today).commit();
        MainActivity w_main = start(new Intent());
        // The test waits for this first-payment flag before collecting the started activities.
        waitUntil(() -> m_prefs.getInt("w_FistPaymentCheck", 0) == 1);
        List<Intent> w_popups = started(w_main, PopupActivity.class);
        assertEquals(1, w_popups.size());
        // Only popup 1 starts, with its number, link and image address passed as extras; showing
        // it also sets the EventShop flag.
        assertEquals(1, w_popups.get(0).getIntExtra("num", -1));
        assertEquals("javascript:window.Android.ShowShop();", w_popups.get(0).getStringExtra("link"));
        assertEquals(m_server.server.url() + "/images/popup/first_pay.png", w_popups.get(0).getStringExtra("imgsrc"));
        assertEquals(1, m_prefs.getInt("EventShop", 0));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void refundRateIsStoredAndOfferedToKoreanWomen() throws Exception
    {
        m_server.state.refund_rate = 65;
        MainActivity w_main = start(new Intent());
        // The Korean locale plus this woman's profile lead to the refund offer, detected by its
        // fragment tag.
        waitUntil(() -> w_main.getSupportFragmentManager().findFragmentByTag("User Profile Info") != null);
        assertEquals(65, m_app.getMe().Refund);
        // UserInfo.load reads the saved profile, so the rate is persisted and not only held in
        // memory.
        assertEquals(65, UserInfo.load(m_app).Refund);
    }

    @Test
    public void checkInOncePerDay() throws Exception
    {
        // Starting from zero coins means the 300 seen after resume must come from the server.
        m_app.getMe().Coin = 0;
        MainActivity w_main = start(new Intent());
        android.widget.TextView w_info = w_main.findViewById(R.id.menu_txt_checkin);
        // The reward text, and the balance refreshed on resume.
        waitUntil(() -> w_info.getText().toString().equals(w_main.getString(R.string.setting_checkininfo_f, 10)) && m_app.getMe().Coin == 300);
        m_app.getMe().Confirm = 1;
        w_main.btnMenuChange(w_main.findViewById(R.id.menu_btn_checkin));
        // The reward is 10 coins, the value the info text shows, so 300 becomes 310 both locally
        // and on the server.
        waitUntil(() -> m_app.getMe().Coin == 310);
        assertEquals(310, m_server.user(1001).coin);
        assertEquals(w_main.getString(R.string.setting_checkin_success), ShadowToast.getTextOfLatestToast());
        // A second check-in the same day is refused with the fail toast, and the server's coin
        // count stays at 310.
        w_main.btnMenuChange(w_main.findViewById(R.id.menu_btn_checkin));
        waitUntil(() -> w_main.getString(R.string.setting_checkin_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(310, m_server.user(1001).coin);
    }

    @Test
    public void videoAndTollFreeTogglesReachServerAndProfile() throws Exception
    {
        MainActivity w_main = start(new Intent());
        // One push of each button leaves video state 0 and toll-free 1, both on the server and in
        // the saved profile.
        w_main.btnMenuPush(w_main.findViewById(R.id.menu_btn_video));
        w_main.btnMenuPush(w_main.findViewById(R.id.menu_btn_video_tollfree));
        waitUntil(() -> m_server.user(1001).videostate == 0 && m_server.user(1001).tollfree == 1);
        assertEquals(0, UserInfo.load(m_app).VideoState);
        assertEquals(1, UserInfo.load(m_app).VideoTollFreeState);
    }

    @Test
    public void postNoStartOpensThePostReadScreen() throws Exception
    {
        // Opening with a PostNo extra shows the post screen. Post 3 sits at index 2 of the
        // server's list, and its hit count reads 51 afterward.
        MainActivity w_main = start(new Intent().putExtra("PostNo", 3));
        waitUntil(() -> w_main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProfileReadFragment);
        assertEquals(51, m_server.state.posts.get(2).hits);
    }

    @Test
    public void newUserCheckStoresTheCallerAndStartsTheCall() throws Exception
    {
        // Signed in as 1013, whose new-user flag on the server is checked at the end.
        m_server.signIn(1013);
        MainActivity w_main = start(new Intent());
        // Sending message 0 to the activity's handler runs the new-user check at once.
        w_main.newuserHandler.sendEmptyMessage(0);
        // A one-slot array lets the lambda store the started intent, since a lambda can only
        // capture effectively final locals.
        Intent[] w_call = new Intent[1];
        waitUntil(() -> (w_call[0] = shadowOf(w_main).getNextStartedActivity()) != null
                && w_call[0].getComponent().getClassName().equals(VideoConnectActivity.class.getName()));
        // The call targets user 1001 with SendCall false. 1001 also gets one message and one
        // message-user row, and the server clears 1013's flag.
        assertEquals(1001, ((UserInfo) w_call[0].getSerializableExtra("user")).UserId);
        assertFalse(w_call[0].getBooleanExtra("SendCall", true));
        assertEquals(1, m_app.getDbManager().getMsgList(1001).size());
        assertEquals(1, DatabaseUtils.longForQuery(m_app.getDbManager().getReadableDatabase(),
                "SELECT count(*) FROM msguser WHERE userid = 1001", null));
        assertFalse(m_server.user(1013).newuser);
    }

    @Test
    public void aClosedMainScreenMakesNoNewUserCheck() throws Exception
    {
        m_server.signIn(1013);
        ActivityController<MainActivity> w_main = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is fully destroyed before any delayed check could run.
        w_main.pause().stop().destroy();
        // Advances the main looper 21 seconds so any posted check would have fired. The sleep then
        // lets a background reply arrive before the final idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m_server.user(1013).newuser);
    }

    @Test
    public void firstStartSignsInTheSettingsUser() throws Exception
    {
        // Clears the saved profile so the intro treats this as a first start and signs in through
        // the server.
        m_app.getMe().allClear(m_app);
        m_server.user(1001).tollfree = 1;
        m_server.user(1001).recommend_cnt = 7;
        m_server.user(1001).newuser = true;
        IntroActivity w_intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitUntil(() -> w_intro.isFinishing());
        Intent w_next = shadowOf(w_intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), w_next.getComponent().getClassName());
        assertEquals(1001, m_app.getMe().UserId);
        assertEquals("Mina", UserInfo.load(m_app).NickName);
        assertEquals(1, UserInfo.load(m_app).Sex);
        // The server's toll-free state, recommendation count and new-user flag are kept too.
        assertEquals(1, UserInfo.load(m_app).VideoTollFreeState);
        assertEquals(7, UserInfo.load(m_app).Recommend_cnt);
        assertTrue(UserInfo.load(m_app).NewUser);
    }
}

package com.valtarex.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtarex.chat.data.UserInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.State;

/**
 * Starts the stand-in server in-process on a free port, points ApplicationSetting.URL at it and
 * signs in seeded user 1001 (getMe() and the saved profile). Use as {@code @Rule}.
 */
public class ServerRule extends ExternalResource
{
    public StubServer server;
    public State state;

    @Override
    protected void before() throws Throwable
    {
        server = StubServer.start(0);
        state = server.state;
        ApplicationSetting.URL = server.url();
        signIn(1001);
    }

    /** Makes the seeded user p_id getMe() and the saved profile. */
    public void signIn(int p_id)
    {
        State.User w_user = state.find(p_id);
        ApplicationSetting w_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
        UserInfo w_me = w_app.getMe();
        w_me.UserId = w_user.id;
        w_me.NickName = w_user.nickname;
        w_me.Sex = w_user.sex;
        w_me.Age = w_user.age;
        w_me.ImageUrl = state.abs(w_user.image);
        w_me.FlagCode = w_user.flagcode;
        w_me.VipLevel = w_user.viplevel;
        w_me.VideoState = w_user.videostate;
        w_me.VideoTollFreeState = w_user.tollfree;
        w_me.Heart = w_user.heart;
        w_me.Coin = w_user.coin;
        w_me.Recommend_cnt = w_user.recommend_cnt;
        w_me.NewUser = w_user.newuser;
        w_me.SignupType = "0";
        w_me.save(w_app);
    }

    @Override
    protected void after()
    {
        server.stop();
    }

    public State.User user(int p_id)
    {
        return state.find(p_id);
    }

    /**
     * Runs the paused main looper until p_done holds; fails after about 5 seconds. (It counts
     * rounds: Robolectric's clock does not move by itself.)
     */
    public static void waitUntil(BooleanSupplier p_done) throws InterruptedException
    {
        for (int i = 0; !p_done.getAsBoolean(); i++) {
            if (i > 500)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

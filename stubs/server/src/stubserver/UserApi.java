// Stand-in for the app's server: user profile endpoints (info, items, video and toll-free state,
// likes, photos, the new-user call, reports).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer.Fail;

final class UserApi
{
    static void register(StubServer p_server)
    {
        // Known users of any state; userstate 5 (withdrawn) or 2 (suspended) tells the app to drop them.
        p_server.api("getUserInfo", (r, st) -> {
            State.User w_user = st.find(r.i("userid"));
            if (w_user == null)
                throw new Fail(StubServer.NO_USER);
            JsonObject w_out = new JsonObject();
            w_out.add("user", st.userJson(w_user));
            w_out.addProperty("userstate", w_user.state);
            w_out.addProperty("tollfree", w_user.tollfree);
            w_out.addProperty("recommend_cnt", w_user.recommend_cnt);
            w_out.addProperty("newuser", w_user.newuser);
            return w_out;
        });
        p_server.api("getUserItem", (r, st) -> {
            State.User w_me = r.user("myid", st);
            JsonObject w_out = new JsonObject();
            w_out.addProperty("heart", w_me.heart);
            w_out.addProperty("coin", w_me.coin);
            return w_out;
        });
        p_server.api("setUserVideoState", (r, st) -> {
            r.user("myid", st).videostate = r.i("onoff", 0, 1);
            return new JsonObject();
        });
        p_server.api("setUserTollFree", (r, st) -> {
            r.user("myid", st).tollfree = r.i("onoff", 0, 1);
            return new JsonObject();
        });
        // 1 when the user takes toll-free calls now: toll-free on and video on.
        p_server.api("getUserTollFree", (r, st) -> {
            State.User w_user = r.user("userid", st);
            JsonObject w_out = new JsonObject();
            w_out.addProperty("videoindex", w_user.tollfree == 1 && w_user.videostate == 1 ? 1 : 0);
            return w_out;
        });
        p_server.api("getUserLike", (r, st) -> {
            JsonObject w_out = new JsonObject();
            w_out.addProperty("videoindex", r.user("userid", st).likes);
            return w_out;
        });
        // count: the profile user's photos; mycount: the asking user's own.
        p_server.api("getUserImageList", (r, st) -> {
            State.User w_user = r.user("userid", st);
            State.User w_me = r.user("myid", st);
            JsonArray w_images = new JsonArray();
            for (State.Image w_image : w_user.images) {
                JsonObject w_json = new JsonObject();
                w_json.addProperty("image", w_image.image.isEmpty() ? "null" : st.abs(w_image.image));
                w_json.addProperty("imagestatus", w_image.status);
                w_json.addProperty("new_image", w_image.new_image.isEmpty() ? "null" : st.abs(w_image.new_image));
                w_images.add(w_json);
            }
            JsonObject w_out = new JsonObject();
            w_out.addProperty("count", w_user.images.size());
            w_out.addProperty("mycount", w_me.images.size());
            w_out.add("images", w_images);
            return w_out;
        });
        // Once per new user: the first active user of the other sex with video on (not an AI id
        // at or below 1000, not blocked) calls them; videoindex 1 with that user, else 0.
        p_server.api("getCheckNewUser", (r, st) -> {
            State.User w_me = r.user("myid", st);
            JsonObject w_out = new JsonObject();
            JsonArray w_users = new JsonArray();
            if (w_me.newuser) {
                w_me.newuser = false;
                for (State.User w_user : st.users)
                    if (w_user.state == 0 && w_user.sex != w_me.sex && w_user.videostate == 1 && w_user.id > 1000
                            && !w_me.blocks.contains(w_user.id)) {
                        w_users.add(st.userJson(w_user));
                        break;
                    }
            }
            w_out.addProperty("videoindex", w_users.size() > 0 ? 1 : 0);
            w_out.add("users", w_users);
            return w_out;
        });
        p_server.api("postReport", (r, st) -> {
            State.Report w_report = new State.Report();
            w_report.from = r.user("myid", st).id;
            w_report.to = r.i("targetid");
            if (st.find(w_report.to) == null)
                throw new Fail(StubServer.NO_USER);
            w_report.reason = r.i("reason", -1, 5);
            w_report.text = r.s("text");
            w_report.content = r.s("content");
            st.reports.add(w_report);
            return new JsonObject();
        });
    }
}

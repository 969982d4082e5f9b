// Stand-in for the app's server: friends, blocks and the rank lists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Fail;

final class FriendApi
{
    static final int RANK_PAGE = 30;

    static void register(StubServer p_server)
    {
        // isfriend: 2 when the other user has me as a friend too, else 1.
        p_server.api("addFriend", (r, st) -> {
            State.User w_me = r.user("myid", st);
            State.User w_target = target(r, st, w_me, false);
            if (!w_me.friends.contains(w_target.id))
                w_me.friends.add(w_target.id);
            JsonObject w_out = new JsonObject();
            w_out.addProperty("isfriend", w_target.friends.contains(w_me.id) ? 2 : 1);
            return w_out;
        });
        p_server.api("removeFriend", (r, st) -> {
            State.User w_me = r.user("myid", st);
            w_me.friends.remove(Integer.valueOf(target(r, st, w_me, true).id));
            return new JsonObject();
        });
        p_server.api("setBlock", (r, st) -> {
            State.User w_me = r.user("myid", st);
            State.User w_target = target(r, st, w_me, true);
            w_me.blocks.remove(Integer.valueOf(w_target.id));
            if (r.i("block", 0, 1) == 1)
                w_me.blocks.add(w_target.id);
            return new JsonObject();
        });
        p_server.api("setUnblock", (r, st) -> {
            State.User w_me = r.user("myid", st);
            w_me.blocks.remove(Integer.valueOf(target(r, st, w_me, true).id));
            return new JsonObject();
        });
        p_server.api("getFriendList", (r, st) -> {
            State.User w_me = r.user("myid", st);
            JsonObject w_out = new JsonObject();
            w_out.add("users", st.userPage(w_me.friends, r.i("offset", 0, Integer.MAX_VALUE), w_me));
            return w_out;
        });
        p_server.api("getBlockList", (r, st) -> {
            State.User w_me = r.user("myid", st);
            JsonObject w_out = new JsonObject();
            w_out.add("users", st.userPage(w_me.blocks, r.i("offset", 0, Integer.MAX_VALUE), w_me));
            return w_out;
        });
        // Active users of one sex (0 male, 1 female) not blocked by me, optionally matching a
        // nickname search, by week (day 0) or month (day 1) points, highest first, one page of 30
        // rows from offset (LVRankAdapter asks for more at rows 29, 59, ...); empty when nothing
        // lies past offset, which ends RankFragment's paging.
        p_server.api("getRankList", (r, st) -> {
            State.User w_me = r.user("myid", st);
            int w_sex = r.i("sex", 0, 1);
            int w_day = r.i("day", 0, 1);
            int w_offset = r.i("offset", 0, Integer.MAX_VALUE);
            String w_search = r.s("search").trim().toLowerCase(Locale.ROOT);
            List<State.User> w_rank = new ArrayList<>();
            for (State.User w_user : st.users)
                if (w_user.state == 0 && w_user.sex == w_sex && !w_me.blocks.contains(w_user.id)
                        && w_user.nickname.toLowerCase(Locale.ROOT).contains(w_search))
                    w_rank.add(w_user);
            w_rank.sort(Comparator.comparingInt((State.User u) -> w_day == 0 ? u.weekpoint : u.monthpoint).reversed()
                    .thenComparingInt(u -> u.id));
            JsonArray w_users = new JsonArray();
            for (int i = w_offset; i < w_rank.size() && i < w_offset + RANK_PAGE; i++)
                w_users.add(st.userJson(w_rank.get(i), w_me));
            JsonObject w_out = new JsonObject();
            w_out.add("users", w_users);
            return w_out;
        });
    }

    /** The other user of a friend or block request: known, not me, and active unless p_any. */
    private static State.User target(StubServer.Req p_req, State p_st, State.User p_me, boolean p_any) throws Fail
    {
        State.User w_target = p_any ? p_st.find(p_req.i("targetid")) : p_req.user("targetid", p_st);
        if (w_target == null)
            throw new Fail(StubServer.NO_USER);
        if (w_target == p_me)
            throw new Fail(StubServer.BAD_INPUT);
        return w_target;
    }
}

// Stand-in for the app's server: the community board (posts by category), refund requests and the
// free raffle draws left.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer.Fail;

final class CommunityApi
{
    static void register(StubServer p_server)
    {
        // Category 1..9, or 0 for all; newest first, without posts of users I blocked; one page from offset.
        p_server.api("getCommunityList", (r, st) -> {
            State.User w_me = r.user("myid", st);
            int w_category = r.i("category", 0, 9);
            int w_offset = r.i("offset", 0, Integer.MAX_VALUE);
            JsonArray w_list = new JsonArray();
            int w_index = 0;
            for (int i = st.community.size() - 1; i >= 0 && w_list.size() < st.page_size; i--) {
                State.Post w_post = st.community.get(i);
                if (w_me.blocks.contains(w_post.userid) || (w_category != 0 && w_post.category != w_category) || w_index++ < w_offset)
                    continue;
                JsonObject w_json = new JsonObject();
                w_json.addProperty("no", w_post.no);
                w_json.add("user", st.userJson(st.find(w_post.userid)));
                w_json.addProperty("category", w_post.category);
                w_json.addProperty("title", w_post.title);
                w_json.addProperty("content", w_post.content);
                w_json.addProperty("imageurl", st.abs(w_post.image));
                w_json.addProperty("time", w_post.time);
                w_list.add(w_json);
            }
            JsonObject w_out = new JsonObject();
            w_out.add("community", w_list);
            return w_out;
        });
        // The coins leave the balance now and the request waits, at today's rate, in refunds.
        p_server.api("setRefund", (r, st) -> {
            State.User w_me = r.user("myid", st);
            int w_coin = r.i("coin", 1, Integer.MAX_VALUE);
            if (w_me.coin < w_coin)
                throw new Fail(StubServer.NO_COIN);
            st.spend(w_me, 0, -w_coin, "refund request");
            State.Refund w_refund = new State.Refund();
            w_refund.userid = w_me.id;
            w_refund.coin = w_coin;
            w_refund.rate = st.refund_rate;
            w_refund.time = System.currentTimeMillis() / 1000;
            st.refunds.add(w_refund);
            JsonObject w_out = new JsonObject();
            w_out.addProperty("heart", w_me.heart);
            w_out.addProperty("coin", w_me.coin);
            return w_out;
        });
        p_server.api("getRaffleCount", (r, st) -> {
            JsonObject w_out = new JsonObject();
            w_out.addProperty("videoindex", r.user("myid", st).raffle);
            w_out.add("users", new JsonArray());
            return w_out;
        });
    }
}

// Stand-in for the app's server: the main screen's user list and the chat tab's rows.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class MainApi
{
    static void register(StubServer p_server)
    {
        // Users newest first (highest id), one page from offset.
        p_server.api("getUserList", (r, st) -> {
            State.User w_me = r.user("myid", st);
            String w_search = search(r);
            List<Integer> w_ids = new ArrayList<>();
            for (State.User w_user : st.users)
                if (shown(w_user, w_me, w_search))
                    w_ids.add(w_user.id);
            w_ids.sort(Comparator.reverseOrder());
            JsonObject w_out = new JsonObject();
            w_out.add("users", st.userPage(w_ids, r.i("offset", 0, Integer.MAX_VALUE), w_me));
            return w_out;
        });
        // The lines users left on the chat tab, newest first, one page from offset.
        p_server.api("getMatchingList", (r, st) -> {
            State.User w_me = r.user("myid", st);
            String w_search = search(r);
            int w_offset = r.i("offset", 0, Integer.MAX_VALUE);
            List<State.Talk> w_talks = new ArrayList<>();
            for (State.Talk w_talk : st.talks) {
                State.User w_user = st.find(w_talk.userid);
                if (w_user != null && shown(w_user, w_me, w_search))
                    w_talks.add(w_talk);
            }
            w_talks.sort(Comparator.comparingLong((State.Talk t) -> t.time).reversed());
            JsonArray w_lists = new JsonArray();
            for (int i = w_offset; i < w_talks.size() && i < w_offset + st.page_size; i++) {
                State.Talk w_talk = w_talks.get(i);
                JsonObject w_json = new JsonObject();
                w_json.add("user", st.userJson(st.find(w_talk.userid)));
                w_json.addProperty("content", w_talk.text);
                w_json.addProperty("time", w_talk.time);
                w_lists.add(w_json);
            }
            JsonObject w_out = new JsonObject();
            w_out.add("lists", w_lists);
            return w_out;
        });
    }

    private static String search(StubServer.Req p_req) throws StubServer.Fail
    {
        return p_req.s("search").trim().toLowerCase(Locale.ROOT);
    }

    /** Active users other than me and those I block, whose nickname holds the word ("" holds). */
    private static boolean shown(State.User p_user, State.User p_me, String p_search)
    {
        return p_user.state == 0 && p_user != p_me && !p_me.blocks.contains(p_user.id)
                && p_user.nickname.toLowerCase(Locale.ROOT).contains(p_search);
    }
}

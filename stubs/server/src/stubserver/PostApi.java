// Stand-in for the app's server: posts and the photo board.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Fail;

final class PostApi
{
    /** Category 4 lists posts with at least this many recommendations. */
    static final int RECOMMENDED = 3;

    static void register(StubServer p_server)
    {
        // Each read counts as a hit.
        p_server.api("getPost", (r, st) -> {
            State.Post w_post = post(st, r.i("no"));
            w_post.hits++;
            JsonObject w_json = json(st, w_post);
            JsonObject w_out = new JsonObject();
            w_out.add("post", w_json);
            return w_out;
        });
        // Categories 0..3 as stored, 4 recommended (most recommended first), 5 my own, 6 all;
        // newest first otherwise, without posts of users I blocked; one page from offset.
        p_server.api("getPhotoDetailList", (r, st) -> {
            State.User w_me = r.user("myid", st);
            int w_category = r.i("category", 0, 6);
            int w_offset = r.i("offset", 0, Integer.MAX_VALUE);
            List<State.Post> w_list = new ArrayList<>();
            for (State.Post w_post : st.posts)
                if (!w_me.blocks.contains(w_post.userid) && (w_category == 6 || (w_category == 5 && w_post.userid == w_me.id)
                        || (w_category == 4 && w_post.recommenders.size() >= RECOMMENDED) || w_category == w_post.category))
                    w_list.add(w_post);
            w_list.sort(Comparator.comparingLong((State.Post p) -> w_category == 4 ? p.recommenders.size() : p.time).reversed());
            JsonArray w_photos = new JsonArray();
            for (int i = w_offset; i < w_list.size() && i < w_offset + st.page_size; i++) {
                State.Post w_post = w_list.get(i);
                JsonObject w_json = new JsonObject();
                w_json.addProperty("no", w_post.no);
                w_json.add("user", st.userJson(st.find(w_post.userid)));
                w_json.addProperty("content", w_post.content);
                w_json.addProperty("imageurl", st.abs(w_post.image));
                w_json.addProperty("recommends", w_post.recommenders.size());
                w_json.addProperty("time", w_post.time);
                w_json.addProperty("status", w_post.status);
                w_json.addProperty("title", w_post.title);
                w_json.addProperty("category", w_post.category);
                w_json.addProperty("hits", w_post.hits);
                w_json.addProperty("comments", w_post.comments.size());
                w_photos.add(w_json);
            }
            JsonObject w_out = new JsonObject();
            w_out.add("photos", w_photos);
            return w_out;
        });
        // One recommendation per user and post.
        p_server.api("recommendPhoto", (r, st) -> {
            State.User w_me = r.user("myid", st);
            State.Post w_post = post(st, r.i("no"));
            if (w_post.recommenders.contains(w_me.id))
                throw new Fail(StubServer.ALREADY_DONE);
            w_post.recommenders.add(w_me.id);
            return new JsonObject();
        });
    }

    static State.Post post(State p_st, int p_no) throws Fail
    {
        for (State.Post w_post : p_st.posts)
            if (w_post.no == p_no)
                return w_post;
        throw new Fail(StubServer.NOT_FOUND);
    }

    /** A post in the form getPost and getUserPostList answer. */
    static JsonObject json(State p_st, State.Post p_post)
    {
        State.User w_user = p_st.find(p_post.userid);
        JsonObject w_json = new JsonObject();
        w_json.addProperty("no", p_post.no);
        w_json.addProperty("userid", p_post.userid);
        w_json.addProperty("category", p_post.category);
        w_json.addProperty("status", p_post.status);
        w_json.addProperty("sex", w_user.sex);
        w_json.addProperty("viplevel", w_user.viplevel);
        w_json.addProperty("userimage", p_st.abs(w_user.image));
        w_json.addProperty("nickname", w_user.nickname);
        w_json.addProperty("title", p_post.title);
        w_json.addProperty("content", p_post.content);
        w_json.addProperty("imageurl", p_st.abs(p_post.image));
        w_json.addProperty("time", p_post.time);
        w_json.addProperty("photo_category", String.valueOf(p_post.category));
        w_json.addProperty("comments", p_post.comments.size());
        w_json.addProperty("recommends", p_post.recommenders.size());
        return w_json;
    }
}

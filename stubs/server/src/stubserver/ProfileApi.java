// Stand-in for the app's server: a user's posts, likes, the profile, and the photo board's
// comments, gifts and new posts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Year;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Fail;

final class ProfileApi
{
    static void register(StubServer p_server)
    {
        // A user's posts, newest first, one page from offset (the form of getPost's "post").
        p_server.api("getUserPostList", (r, st) -> {
            State.User w_user = r.user("userid", st);
            int w_offset = r.i("offset", 0, Integer.MAX_VALUE);
            List<State.Post> w_list = new ArrayList<>();
            for (State.Post w_post : st.posts)
                if (w_post.userid == w_user.id)
                    w_list.add(w_post);
            w_list.sort(Comparator.comparingLong((State.Post p) -> p.time).reversed());
            JsonArray w_posts = new JsonArray();
            for (int i = w_offset; i < w_list.size() && i < w_offset + st.page_size; i++) {
                State.Post w_post = w_list.get(i);
                JsonObject w_json = new JsonObject();
                w_json.addProperty("no", w_post.no);
                w_json.addProperty("userid", w_post.userid);
                w_json.addProperty("category", w_post.category);
                w_json.addProperty("status", w_post.status);
                w_json.addProperty("sex", w_user.sex);
                w_json.addProperty("viplevel", w_user.viplevel);
                w_json.addProperty("userimage", st.abs(w_user.image));
                w_json.addProperty("nickname", w_user.nickname);
                w_json.addProperty("title", w_post.title);
                w_json.addProperty("content", w_post.content);
                w_json.addProperty("imageurl", st.abs(w_post.image));
                w_json.addProperty("time", w_post.time);
                w_json.addProperty("photo_category", String.valueOf(w_post.category));
                w_json.addProperty("comments", w_post.comments.size());
                w_json.addProperty("recommends", w_post.recommenders.size());
                w_posts.add(w_json);
            }
            JsonObject w_out = new JsonObject();
            w_out.add("posts", w_posts);
            return w_out;
        });
        // Only the writer deletes a post.
        p_server.api("deletePost", (r, st) -> {
            State.User w_me = r.user("myid", st);
            State.Post w_post = PostApi.post(st, r.i("no"));
            if (w_post.userid != w_me.id)
                throw new Fail(StubServer.NOT_ALLOWED);
            st.posts.remove(w_post);
            return new JsonObject();
        });
        // One like per user and profile, none for oneself.
        p_server.api("setUserLike", (r, st) -> {
            State.User w_me = r.user("myid", st);
            State.User w_user = r.user("userid", st);
            if (w_user == w_me)
                throw new Fail(StubServer.NOT_ALLOWED);
            if (w_user.likers.contains(w_me.id))
                throw new Fail(StubServer.ALREADY_DONE);
            w_user.likers.add(w_me.id);
            w_user.likes++;
            return new JsonObject();
        });
        // Nickname (not empty, not another user's), sex, birth year (1900..this year - 14), motto,
        // job and face image (a URL this server gave, or ""). Answers the saved user.
        p_server.api("setProfile", (r, st) -> {
            State.User w_me = r.user("myid", st);
            String w_nickname = r.s("nickname").trim();
            int w_year = Year.now().getValue();
            if (w_nickname.isEmpty())
                throw new Fail(StubServer.BAD_INPUT);
            for (State.User w_user : st.users)
                if (w_user != w_me && w_user.nickname.equalsIgnoreCase(w_nickname))
                    throw new Fail(StubServer.ALREADY_DONE);
            w_me.sex = r.i("sex", 0, 1);
            w_me.age = r.i("age", 1900, w_year - 14);
            w_me.nickname = w_nickname;
            w_me.motto = r.s("motto");
            w_me.job = r.s("job");
            w_me.image = path(st, r.s("image"));
            JsonObject w_out = new JsonObject();
            w_out.add("user", st.userJson(w_me));
            return w_out;
        });
        // A photo post's comments, oldest first, one page from offset.
        p_server.api("getPhotoCommentList", (r, st) -> {
            State.Post w_post = PostApi.post(st, r.i("no"));
            int w_offset = r.i("offset", 0, Integer.MAX_VALUE);
            JsonArray w_comments = new JsonArray();
            for (int i = w_offset; i < w_post.comments.size() && i < w_offset + st.page_size; i++) {
                State.Comment w_comment = w_post.comments.get(i);
                State.User w_user = st.find(w_comment.userid);
                if (w_user == null)
                    continue;
                JsonObject w_json = new JsonObject();
                w_json.addProperty("no", w_comment.no);
                w_json.add("user", st.userJson(w_user));
                w_json.addProperty("comment", w_comment.comment);
                w_json.addProperty("time", w_comment.time);
                w_comments.add(w_json);
            }
            JsonObject w_out = new JsonObject();
            w_out.add("comments", w_comments);
            return w_out;
        });
        // The comment's writer or the post's writer deletes a comment.
        p_server.api("deleteComment", (r, st) -> {
            State.User w_me = r.user("myid", st);
            int w_no = r.i("no");
            for (State.Post w_post : st.posts)
                for (State.Comment w_comment : w_post.comments)
                    if (w_comment.no == w_no) {
                        if (w_comment.userid != w_me.id && w_post.userid != w_me.id)
                            throw new Fail(StubServer.NOT_ALLOWED);
                        w_post.comments.remove(w_comment);
                        return new JsonObject();
                    }
            throw new Fail(StubServer.NOT_FOUND);
        });
        // Hearts from me to the post's writer, shown as a gift comment; answers my balance.
        p_server.api("giftPhoto", (r, st) -> {
            State.User w_me = r.user("myid", st);
            State.Post w_post = PostApi.post(st, r.i("no"));
            int w_heart = r.i("heart", 1, Integer.MAX_VALUE);
            State.User w_writer = st.find(w_post.userid);
            if (w_writer == w_me)
                throw new Fail(StubServer.NOT_ALLOWED);
            if (w_me.heart < w_heart)
                throw new Fail(StubServer.NO_HEART);
            st.spend(w_me, -w_heart, 0, "photo gift to " + w_writer.id);
            st.spend(w_writer, w_heart, 0, "photo gift from " + w_me.id);
            State.Comment w_comment = new State.Comment();
            for (State.Post w_other : st.posts)
                for (State.Comment w_old : w_other.comments)
                    w_comment.no = Math.max(w_comment.no, w_old.no);
            w_comment.no++;
            w_comment.userid = w_me.id;
            w_comment.comment = "\u2665 \u00d7 " + w_heart + "####gift";
            w_comment.time = System.currentTimeMillis() / 1000;
            w_post.comments.add(w_comment);
            JsonObject w_out = new JsonObject();
            w_out.addProperty("userheart", w_me.heart);
            return w_out;
        });
        // A new photo post (category 0..3) with an uploaded image, shown at once.
        p_server.api("writePhoto", (r, st) -> {
            State.User w_me = r.user("myid", st);
            State.Post w_post = new State.Post();
            w_post.category = r.i("category", 0, 3);
            w_post.title = r.s("title").trim();
            w_post.content = r.s("content");
            w_post.image = path(st, r.s("image"));
            if (w_post.title.isEmpty() || w_post.image.isEmpty())
                throw new Fail(StubServer.BAD_INPUT);
            w_post.userid = w_me.id;
            w_post.time = System.currentTimeMillis() / 1000;
            for (State.Post w_other : st.posts)
                w_post.no = Math.max(w_post.no, w_other.no);
            w_post.no++;
            st.posts.add(w_post);
            JsonObject w_out = new JsonObject();
            w_out.addProperty("no", w_post.no);
            return w_out;
        });
    }

    /** The server path of a URL this server gave ("" stays ""); any other URL is bad input. */
    private static String path(State p_st, String p_url) throws Fail
    {
        if (p_url.trim().isEmpty())
            return "";
        if (!p_url.startsWith(p_st.base + "/"))
            throw new Fail(StubServer.BAD_INPUT);
        return p_url.substring(p_st.base.length());
    }
}

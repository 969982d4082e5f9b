// Stand-in for the app's server: its whole state, in memory, read from stubs/server/seed.json at start.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Fields are public so areas and tests can read and change them; every change happens while the
 * server holds the lock on this object. Image fields hold server paths ("/images/..."); answers
 * turn them into full URLs with abs().
 */
public class State
{
    public static class User
    {
        public int id;
        public String nickname;
        public int sex;
        /** Birth year, as the app expects. */
        public int age;
        public String motto = "";
        public String job = "";
        public int callheart;
        public String flagcode = "zz";
        public double lat;
        public double lng;
        /** Last sign-in, seconds since the epoch. */
        public long login;
        public int videostate;
        public int tollfree;
        public int viplevel;
        public String image = "";
        public int heart;
        public int coin;
        public int weekpoint;
        public int monthpoint;
        /** 0 active, 2 suspended, 5 withdrawn. */
        public int state;
        public int likes;
        /** Users who liked this profile. */
        public List<Integer> likers = new ArrayList<>();
        public int recommend_cnt;
        public String recokey = "";
        /** Free raffle draws left. */
        public int raffle;
        public boolean newuser;
        /** Date (yyyy-MM-dd) of the last check-in. */
        public String checkin = "";
        public List<Integer> friends = new ArrayList<>();
        public List<Integer> blocks = new ArrayList<>();
        public List<Image> images = new ArrayList<>();
        public List<Use> history = new ArrayList<>();
    }

    public static class Image
    {
        public String image = "";
        /** 0 pending, 1 approved. */
        public int status;
        public String new_image = "";
    }

    /** One line of a user's heart and coin history. */
    public static class Use
    {
        public long time;
        public String what;
        public int heart;
        public int coin;
    }

    public static class Post
    {
        public int no;
        public int userid;
        /** Photo category 0..3 (photo, funny, self, etc). */
        public int category;
        /** 0 shown, 8 awaiting approval, 9 no photo. */
        public int status;
        public String title = "";
        public String content = "";
        public String image = "";
        /** Seconds since the epoch. */
        public long time;
        public int hits;
        public List<Integer> recommenders = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static class Comment
    {
        public int no;
        public int userid;
        public String comment = "";
        public long time;
    }

    public static class Popup
    {
        public String imgsrc;
        public String link;
        /** Shown from start to end (yyyy-MM-dd, inclusive). */
        public String start;
        public String end;
    }

    public static class Gift
    {
        public int no;
        public int from;
        public int to;
        public int heart;
        public long time;
        public boolean received;
    }

    public static class Report
    {
        public int from;
        public int to;
        public int reason;
        public String text;
        public String content;
    }

    public static class Qna
    {
        public int userid;
        public String question;
        public String answer;
    }

    /** A line a user left on the chat tab. */
    public static class Talk
    {
        public int userid;
        public String text = "";
        /** Seconds since the epoch. */
        public long time;
    }

    /** A coin refund asked for, at the rate of that day. */
    public static class Refund
    {
        public int userid;
        public int coin;
        public int rate;
        public long time;
    }

    public List<User> users = new ArrayList<>();
    public List<Talk> talks = new ArrayList<>();
    public List<Post> posts = new ArrayList<>();
    /** Community posts (category 1..9), oldest first. */
    public List<Post> community = new ArrayList<>();
    public List<Refund> refunds = new ArrayList<>();
    public List<String> emoticons = new ArrayList<>();
    public List<Popup> popups = new ArrayList<>();
    public List<Qna> qna = new ArrayList<>();
    public List<Gift> gifts = new ArrayList<>();
    public List<Report> reports = new ArrayList<>();
    /** Uploaded files by their server path. */
    public transient Map<String, byte[]> uploads = new HashMap<>();
    /** Every image path the seed names; WebPages serves these. */
    public transient Set<String> images = new HashSet<>();
    public transient String base;

    public int page_size = 4;
    public int refund_rate;
    public int msg_heart;
    public int checkin_heart;
    public int checkin_coin;
    public int raffle_price;
    public List<Integer> raffle_prizes = new ArrayList<>();
    public int reco_heart_need;
    public int reco_heart_reward;
    public int reco_coin_need;
    public int reco_coin_reward;

    static State load(Path p_seed, String p_base)
    {
        try {
            String w_text = new String(Files.readAllBytes(p_seed), StandardCharsets.UTF_8);
            State w_state = new Gson().fromJson(w_text, State.class);
            w_state.base = p_base;
            w_state.uploads = new HashMap<>();
            w_state.images = new HashSet<>();
            collectImages(JsonParser.parseString(w_text), w_state.images);
            return w_state;
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static void collectImages(JsonElement p_json, Set<String> p_out)
    {
        if (p_json.isJsonObject())
            p_json.getAsJsonObject().entrySet().forEach(e -> collectImages(e.getValue(), p_out));
        else if (p_json.isJsonArray())
            p_json.getAsJsonArray().forEach(e -> collectImages(e, p_out));
        else if (p_json.isJsonPrimitive() && p_json.getAsString().startsWith("/images/"))
            p_out.add(p_json.getAsString());
    }

    /** The user with that id, whatever its state, or null. */
    public User find(int p_id)
    {
        for (User w_user : users)
            if (w_user.id == p_id)
                return w_user;
        return null;
    }

    /** A full URL for a server path; "" stays "". */
    public String abs(String p_path)
    {
        return p_path == null || p_path.isEmpty() ? "" : base + p_path;
    }

    /** The user in the JSON form the app's UserInfo.fromJSONObject reads. */
    public JsonObject userJson(User p_user)
    {
        JsonObject w_json = new JsonObject();
        w_json.addProperty("id", p_user.id);
        w_json.addProperty("userimage", abs(p_user.image));
        w_json.addProperty("nickname", p_user.nickname);
        w_json.addProperty("sex", p_user.sex);
        w_json.addProperty("age", p_user.age);
        w_json.addProperty("motto", p_user.motto);
        w_json.addProperty("callheart", p_user.callheart);
        w_json.addProperty("flagcode", p_user.flagcode);
        w_json.addProperty("videostate", p_user.videostate);
        w_json.addProperty("viplevel", p_user.viplevel);
        w_json.addProperty("job", p_user.job);
        return w_json;
    }

    /**
     * The user as a list row seen by p_me: also the distance in km, the last sign-in and the
     * friend status (1 p_me has the user as a friend, 2 both ways).
     */
    public JsonObject userJson(User p_user, User p_me)
    {
        JsonObject w_json = userJson(p_user);
        double w_dLat = Math.toRadians(p_user.lat - p_me.lat);
        double w_dLng = Math.toRadians(p_user.lng - p_me.lng);
        double w_a = Math.pow(Math.sin(w_dLat / 2), 2)
                + Math.cos(Math.toRadians(p_me.lat)) * Math.cos(Math.toRadians(p_user.lat)) * Math.pow(Math.sin(w_dLng / 2), 2);
        w_json.addProperty("distance", String.format(Locale.ROOT, "%.1f", 12742 * Math.asin(Math.sqrt(w_a))));
        w_json.addProperty("reg_time", String.valueOf(p_user.login));
        w_json.addProperty("friendstatus", p_me.friends.contains(p_user.id) ? (p_user.friends.contains(p_me.id) ? 2 : 1) : 0);
        return w_json;
    }

    /** The users with these ids (unknown ids left out), from p_offset, one page, as p_me sees them. */
    public JsonArray userPage(List<Integer> p_ids, int p_offset, User p_me)
    {
        JsonArray w_array = new JsonArray();
        for (int i = p_offset; i < p_ids.size() && i < p_offset + page_size; i++) {
            User w_user = find(p_ids.get(i));
            if (w_user != null)
                w_array.add(userJson(w_user, p_me));
        }
        return w_array;
    }

    /** Changes a user's balance and writes it into the user's history. */
    public void spend(User p_user, int p_heart, int p_coin, String p_what)
    {
        p_user.heart += p_heart;
        p_user.coin += p_coin;
        Use w_use = new Use();
        w_use.time = System.currentTimeMillis() / 1000;
        w_use.what = p_what;
        w_use.heart = p_heart;
        w_use.coin = p_coin;
        p_user.history.add(w_use);
    }

    public static String today()
    {
        return LocalDate.now().toString();
    }

    /** The popups whose date range holds today. */
    public List<Popup> duePopups()
    {
        List<Popup> w_due = new ArrayList<>();
        for (Popup w_popup : popups)
            if (today().compareTo(w_popup.start) >= 0 && today().compareTo(w_popup.end) <= 0)
                w_due.add(w_popup);
        return w_due;
    }
}

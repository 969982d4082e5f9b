// Stand-in for the app's server: hearts and coins (message price, gifts, raffle, check-in,
// recommender rewards), the refund rate and the popups due.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

import stubserver.StubServer.Fail;

final class ItemApi
{
    private static final Random s_random = new Random();

    static void register(StubServer p_server)
    {
        p_server.api("getMsgHeart", (r, st) -> userHeart(st.msg_heart));
        // Charges one paid message (kind 2: a message or a friend add); answers the new balance.
        p_server.api("setMsgHeartTime", (r, st) -> {
            State.User w_me = r.user("myid", st);
            r.i("kind", 1, 2);
            pay(st, w_me, st.msg_heart, "paid message");
            return userHeart(w_me.heart);
        });
        // A direct present: my hearts go to the other user at once, as coins.
        p_server.api("presentHeartpointLog", (r, st) -> {
            State.User w_me = r.user("myid", st);
            Gift w_gift = gift(r, st, w_me);
            w_gift.log.received = true;
            st.spend(w_gift.target, 0, w_gift.log.heart, "present from " + w_me.nickname);
            return userHeart(w_me.heart);
        });
        // A chat gift: my hearts leave now; the receiver claims them with msgReceiveGiftHeart.
        p_server.api("msgGiftHeart", (r, st) -> {
            State.User w_me = r.user("myid", st);
            r.l("time");
            Gift w_gift = gift(r, st, w_me);
            return giftAnswer(w_me.heart, 1, w_gift.log.no);
        });
        // The receiver's hearts arrive as coins; "heart" answers the receiver's new coin balance.
        p_server.api("msgReceiveGiftHeart", (r, st) -> {
            State.User w_me = r.user("myid", st);
            int w_sender = r.i("senderid");
            int w_no = r.i("logno");
            State.Gift w_log = null;
            for (State.Gift w_each : st.gifts)
                if (w_each.no == w_no)
                    w_log = w_each;
            if (w_log == null)
                throw new Fail(StubServer.NOT_FOUND);
            if (w_log.to != w_me.id || w_log.from != w_sender)
                throw new Fail(StubServer.NOT_ALLOWED);
            if (w_log.received)
                throw new Fail(StubServer.ALREADY_DONE);
            w_log.received = true;
            st.spend(w_me, 0, w_log.heart, "gift " + w_log.no + " received");
            return giftAnswer(w_me.coin, 0, w_log.no);
        });
        // Type 0 uses a free draw, type 1 costs raffle_price hearts. The prize (videoindex) is paid
        // in coins to women (sex 1) on a free draw, otherwise in hearts.
        p_server.api("getRaffleResult", (r, st) -> {
            State.User w_me = r.user("myid", st);
            r.i("sex", 0, 1);
            int w_type = r.i("type", 0, 1);
            int w_prize = st.raffle_prizes.get(s_random.nextInt(st.raffle_prizes.size()));
            if (w_type == 0) {
                if (w_me.raffle <= 0)
                    throw new Fail(StubServer.NO_DRAWS);
                w_me.raffle--;
                if (w_me.sex == 1)
                    st.spend(w_me, 0, w_prize, "free draw");
                else
                    st.spend(w_me, w_prize, 0, "free draw");
            } else {
                pay(st, w_me, st.raffle_price, "heart draw");
                st.spend(w_me, w_prize, 0, "heart draw prize");
            }
            return videoIndex(w_prize);
        });
        p_server.api("getCheckInInfo", (r, st) -> heartCoin(st.checkin_heart, st.checkin_coin));
        // Once a day: women (sex 1) get checkin_coin coins, others checkin_heart hearts.
        p_server.api("setCheckIn", (r, st) -> {
            State.User w_me = r.user("myid", st);
            r.i("day", 1, 31);
            if (State.today().equals(w_me.checkin))
                throw new Fail(StubServer.DONE_TODAY);
            w_me.checkin = State.today();
            if (w_me.sex == 1)
                st.spend(w_me, 0, st.checkin_coin, "check-in");
            else
                st.spend(w_me, st.checkin_heart, 0, "check-in");
            return heartCoin(w_me.heart, w_me.coin);
        });
        p_server.api("getRefund", (r, st) -> {
            r.user("myid", st);
            return videoIndex(st.refund_rate);
        });
        p_server.api("getCheckPopup", (r, st) -> {
            r.user("myid", st);
            return videoIndex(st.duePopups().isEmpty() ? 0 : 1);
        });
        p_server.api("getPopupImg", (r, st) -> {
            r.user("myid", st);
            JsonArray w_lists = new JsonArray();
            for (State.Popup w_popup : st.duePopups()) {
                JsonObject w_json = new JsonObject();
                w_json.addProperty("imgsrc", st.abs(w_popup.imgsrc));
                w_json.addProperty("link", w_popup.link);
                w_lists.add(w_json);
            }
            JsonObject w_out = new JsonObject();
            w_out.add("lists", w_lists);
            return w_out;
        });
        // Rewards spend recommendations: reco_heart_need of them for hearts, reco_coin_need for coins.
        p_server.api("setRecommenderHeart", (r, st) -> recommend(st, r.user("myid", st), st.reco_heart_need, st.reco_heart_reward, 0));
        p_server.api("setRecommenderCoin", (r, st) -> recommend(st, r.user("myid", st), st.reco_coin_need, 0, st.reco_coin_reward));
        // The user's share key, "0" when the user has none.
        p_server.api("checkRecommenderKey", (r, st) -> {
            State.User w_me = r.user("myid", st);
            JsonObject w_out = new JsonObject();
            w_out.addProperty("roomurl", w_me.recokey.isEmpty() ? "0" : w_me.recokey);
            return w_out;
        });
    }

    private static void pay(State p_st, State.User p_user, int p_heart, String p_what) throws Fail
    {
        if (p_user.heart < p_heart)
            throw new Fail(StubServer.NO_HEART);
        p_st.spend(p_user, -p_heart, 0, p_what);
    }

    private static class Gift
    {
        State.User target;
        State.Gift log;
    }

    /** Takes "heart" hearts from me for "targetid" and logs the gift with the next number. */
    private static Gift gift(StubServer.Req p_req, State p_st, State.User p_me) throws Fail
    {
        Gift w_gift = new Gift();
        w_gift.target = p_req.user("targetid", p_st);
        int w_heart = p_req.i("heart", 1, Integer.MAX_VALUE);
        if (w_gift.target == p_me)
            throw new Fail(StubServer.BAD_INPUT);
        pay(p_st, p_me, w_heart, "gift to " + w_gift.target.nickname);
        w_gift.log = new State.Gift();
        w_gift.log.no = p_st.gifts.size() + 1;
        w_gift.log.from = p_me.id;
        w_gift.log.to = w_gift.target.id;
        w_gift.log.heart = w_heart;
        w_gift.log.time = System.currentTimeMillis() / 1000;
        p_st.gifts.add(w_gift.log);
        return w_gift;
    }

    private static JsonObject recommend(State p_st, State.User p_me, int p_need, int p_heart, int p_coin) throws Fail
    {
        if (p_me.recommend_cnt < p_need)
            throw new Fail(StubServer.NO_RECOMMEND);
        p_me.recommend_cnt -= p_need;
        p_st.spend(p_me, p_heart, p_coin, "recommender reward");
        JsonObject w_out = new JsonObject();
        w_out.addProperty("reco_cnt", p_me.recommend_cnt);
        return w_out;
    }

    private static JsonObject userHeart(int p_heart)
    {
        JsonObject w_out = new JsonObject();
        w_out.addProperty("userheart", p_heart);
        return w_out;
    }

    private static JsonObject heartCoin(int p_heart, int p_coin)
    {
        JsonObject w_out = new JsonObject();
        w_out.addProperty("heart", p_heart);
        w_out.addProperty("coin", p_coin);
        return w_out;
    }

    private static JsonObject videoIndex(int p_value)
    {
        JsonObject w_out = new JsonObject();
        w_out.addProperty("videoindex", p_value);
        w_out.add("users", new JsonArray());
        return w_out;
    }

    private static JsonObject giftAnswer(int p_heart, int p_iphone, int p_logNo)
    {
        JsonObject w_out = new JsonObject();
        w_out.addProperty("heart", p_heart);
        w_out.addProperty("iphone", p_iphone);
        w_out.addProperty("logno", p_logNo);
        return w_out;
    }
}

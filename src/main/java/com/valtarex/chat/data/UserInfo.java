/*
 * Holds one user's profile, balances and notification settings as public fields, and moves them
 * between three forms: a private SharedPreferences file named "UserInfo", a JSONObject, and Java
 * serialization. save writes a chosen subset of fields and load reads the same keys back with a
 * default for each key, so a key added to one must be added to the other under the same spelling.
 * toJSONObject writes a smaller profile subset under lowercase keys, which fromJSONObject and
 * fromJSONObjectDecode read back; the decode variant also URL-decodes the nickname and motto.
 * allClear resets fields and then calls save, overwriting the stored copy.
 */
package com.valtarex.chat.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable
{
    /**
     * -1 marks no user; isValid accepts only values above 0, so both this -1 and the 0 written by
     * allClear count as invalid.
     */
    public int UserId = -1;
    /**
     * Starts as a single space rather than empty; save never stores it, so load leaves this
     * initializer in place.
     */
    public String ImageUrl = " ";
    public String ChatImageUrl = " ";
    public String NickName = " ";
    public int Sex = 0;
    public int Age = 0;
    public int CallHeart;
    public int Local;
    public String Distance;
    /**
     * Also the fallback fromJSONObject uses when "flagcode" is absent, while load falls back to an
     * empty string and allClear writes an empty string.
     */
    public String FlagCode = "zz";
    public String National;
    /**
     * The JSON readers and allClear also use 1, but load falls back to 0 when the key is missing.
     */
    public int VideoState = 1;
    /**
     * -1 means unset; load replaces a stored or missing -1 with a value chosen from Sex.
     */
    public int VideoTollFreeState = -1;
    public String Job = " ";
    public String Motto = " ";
    public String Login;
    public String RankPoint;
    public int Coin;
    public int Heart;
    public int Vip;
    public int VipLevel;
    public long VipLevelDate;
    public int Category;
    public int ChatStatus;
    public int FriendStatus;
    public String Reg_time;

    public String Local1 = "";
    public String Latitude;
    public String Longitude;
    public int Notification;
    public int Notification_push;
    public int NotiSound;
    public int NotiVibration;
    public String Version = "";
    public boolean NewUser = false;
    /**
     * Not written by save or read by load, so only the initializer and Java serialization carry
     * it.
     */
    public boolean NewUserchat = true;
    public String SignupType;
    public String Like;
    public int Refund = 0;
    public int Sms = 1;

    public int PostCommentNoti;

    public int Confirm;

    public UserInfo UserInfo;

    /**
     * Leaves every field at its initializer; load starts from this and then overwrites each
     * persisted key.
     */
    public UserInfo()
    {
    }

    /**
     * Sets twelve profile fields in parameter order; any field not passed keeps its initializer,
     * e.g. Coin 0 and Local1 empty.
     */
    public UserInfo(int p_nUserId, String p_UserImage,  String p_strNickName, int p_nSex, int p_nAge, String p_strMotto, int p_nCallHeart, int p_nLocal, String p_strFlagCode, int p_nVideoState, int p_nVipLevel, String p_strJob)
    {
        this.UserId = p_nUserId;
        this.ImageUrl = p_UserImage;
        this.NickName = p_strNickName;
        this.Sex = p_nSex;
        this.Age = p_nAge;
        this.Motto = p_strMotto;
        this.CallHeart = p_nCallHeart;
        this.Local = p_nLocal;
        this.FlagCode = p_strFlagCode;
        this.VideoState = p_nVideoState;
        this.VipLevel = p_nVipLevel;
        this.Job = p_strJob;
    }

    /**
     * Stores the persisted subset in the private "UserInfo" preferences file; fields such as
     * ImageUrl, Vip, Category and FriendStatus are not written, so they do not come back through
     * load.
     */
    public void save(Context p_context)
    {
        SharedPreferences w_sp = p_context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor w_editor = w_sp.edit();
        w_editor.putInt("UserId", this.UserId);
        w_editor.putString("NickName", this.NickName);
        w_editor.putInt("Sex", this.Sex);
        w_editor.putInt("Age", this.Age);
        w_editor.putInt("CallHeart", this.CallHeart);
        w_editor.putInt("Local", this.Local);
        w_editor.putString("FlagCode", this.FlagCode);
        w_editor.putString("Motto", this.Motto);
        w_editor.putString("Job", this.Job);
        w_editor.putInt("VideoState", this.VideoState);
        w_editor.putInt("VideoTollFreeState", this.VideoTollFreeState);
        w_editor.putInt("Coin", this.Coin);
        w_editor.putInt("Heart", this.Heart);
        w_editor.putInt("VipLevel", this.VipLevel);
        w_editor.putInt("Notification", this.Notification);
        w_editor.putInt("Notification_push", this.Notification_push);
        w_editor.putInt("NotiSound", this.NotiSound);
        w_editor.putInt("NotiVibration", this.NotiVibration);
        w_editor.putInt("PostCommentNoti", this.PostCommentNoti);
        w_editor.putString("Local1", this.Local1);
        w_editor.putString("Latitude", this.Latitude);
        w_editor.putString("Longitude", this.Longitude);
        w_editor.putInt("ChatStatus", this.ChatStatus);
        w_editor.putString("Version", this.Version);
        w_editor.putBoolean("NewUser", this.NewUser);
        // The key is lowercase "recommend_cnt", unlike the field name; load reads the same
        // spelling.
        w_editor.putInt("recommend_cnt", this.Recommend_cnt);
        w_editor.putString("SignupType", this.SignupType);
        w_editor.putString("Like", this.Like);
        w_editor.putInt("Refund", this.Refund);
        w_editor.putInt("Sms", this.Sms);
        // commit applies the edit synchronously, so the values are stored by the time save
        // returns.
        w_editor.commit();
    }

    /**
     * Rebuilds an instance from the keys written by save, taking a default for each missing key,
     * e.g. UserId -1, so isValid is false before any save. Returns null only if
     * getSharedPreferences returns null.
     */
    public static UserInfo load(Context p_context)
    {
        UserInfo w_userInfo = null;
        SharedPreferences w_sp = p_context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if(w_sp != null)
        {
            w_userInfo = new UserInfo();
            w_userInfo.UserId = w_sp.getInt("UserId", -1);
            w_userInfo.NickName = w_sp.getString("NickName", "");
            // A missing key gives -1 here, not the field initializer 0, and that -1 then feeds the
            // VideoTollFreeState choice below.
            w_userInfo.Sex = w_sp.getInt("Sex", -1);
            w_userInfo.Age = w_sp.getInt("Age", -1);
            w_userInfo.CallHeart = w_sp.getInt("CallHeart", 0);
            w_userInfo.Local = w_sp.getInt("Local", 0);
            w_userInfo.FlagCode = w_sp.getString("FlagCode", "");
            w_userInfo.Motto = w_sp.getString("Motto", "");
            w_userInfo.Job = w_sp.getString("Job", "");
            w_userInfo.VideoState = w_sp.getInt("VideoState", 0);
            w_userInfo.VideoTollFreeState = w_sp.getInt("VideoTollFreeState", -1);
            // A stored or missing -1 is replaced using Sex: Sex 1 gives 0, and any other value,
            // including the -1 default, gives 1.
            if(w_userInfo.VideoTollFreeState == -1)
            {
                if(w_userInfo.Sex == 1)
                    w_userInfo.VideoTollFreeState = 0;
                else
                    w_userInfo.VideoTollFreeState = 1;
            }
            w_userInfo.Coin = w_sp.getInt("Coin", 0);
            w_userInfo.Heart = w_sp.getInt("Heart", 0);
            w_userInfo.VipLevel = w_sp.getInt("VipLevel", 0);
            // The four notification flags and PostCommentNoti default to 1, the same values
            // allClear writes.
            w_userInfo.Notification = w_sp.getInt("Notification", 1);
            w_userInfo.Notification_push = w_sp.getInt("Notification_push", 1);
            w_userInfo.NotiSound = w_sp.getInt("NotiSound", 1);
            w_userInfo.NotiVibration = w_sp.getInt("NotiVibration", 1);
            w_userInfo.PostCommentNoti = w_sp.getInt("PostCommentNoti", 1);
            w_userInfo.Local1 = w_sp.getString("Local1", "");
            w_userInfo.Latitude = w_sp.getString("Latitude", "");
            w_userInfo.Longitude = w_sp.getString("Longitude", "");
            w_userInfo.ChatStatus = w_sp.getInt("ChatStatus", 0);
            w_userInfo.Version = w_sp.getString("Version", "");
            w_userInfo.NewUser = w_sp.getBoolean("NewUser", false);
            w_userInfo.Recommend_cnt = w_sp.getInt("recommend_cnt", 0);
            w_userInfo.SignupType = w_sp.getString("SignupType", "");
            w_userInfo.Like = w_sp.getString("Like", "");
            w_userInfo.Refund = w_sp.getInt("Refund", 0);
            w_userInfo.Sms = w_sp.getInt("Sms", 1);
        }

        return w_userInfo;
    }

    /**
     * True only for a positive id: -1 from the initializer or load and 0 from allClear both give
     * false.
     */
    public boolean isValid()
    {
        return (this.UserId > 0);
    }

    /**
     * Writes the lowercase keys read by fromJSONObject, plus Local1, Latitude and Longitude under
     * capitalised keys that neither JSON reader looks at. Returns null if any put throws
     * JSONException.
     */
    public JSONObject toJSONObject()
    {
        JSONObject w_json = new JSONObject();
        try{
            w_json.put("id", this.UserId);
            w_json.put("userimage", this.ImageUrl);
            w_json.put("nickname", this.NickName);
            w_json.put("sex", this.Sex);
            w_json.put("age", this.Age);
            w_json.put("motto", this.Motto);
            w_json.put("callheart", this.CallHeart);
            w_json.put("local", this.Local);
            w_json.put("flagcode", this.FlagCode);
            w_json.put("videostate", this.VideoState);
            w_json.put("viplevel", this.VipLevel);
            w_json.put("job", this.Job);
            w_json.put("Local1", this.Local1);
            w_json.put("Latitude", this.Latitude);
            w_json.put("Longitude", this.Longitude);
        }
        catch (JSONException ex)
        {
            w_json = null;
        }

        return w_json;
    }

    /**
     * id, userimage, nickname, sex and age are required: if one is missing or cannot be converted,
     * getInt or getString throws and the method returns null. The other keys are optional; their
     * defaults match the field initializers, except motto and job, which become empty instead of a
     * single space.
     */
    public static UserInfo fromJSONObject(JSONObject p_json)
    {
        UserInfo w_userInfo = null;
        try{
            int w_nUserId = p_json.getInt("id");
            String w_strUserImage = p_json.getString("userimage");
            String w_strNickName = p_json.getString("nickname");
            int w_nSex = p_json.getInt("sex");
            int w_nAge = p_json.getInt("age");
            String w_strMotto = "";
            if(p_json.has("motto"))
                w_strMotto = p_json.getString("motto");
            int w_nCallHeart = 0;
            if(p_json.has("callheart"))
                w_nCallHeart = p_json.getInt("callheart");
            int w_nLocal = 0;
            if(p_json.has("local"))
                w_nLocal = p_json.getInt("local");
            String w_strFlagCode = "zz";
            if(p_json.has("flagcode"))
                w_strFlagCode = p_json.getString("flagcode");
            int w_nVideoState = 1;
            if(p_json.has("videostate"))
                w_nVideoState = p_json.getInt("videostate");
            int w_nVipLevel = 0;
            if(p_json.has("viplevel"))
                w_nVipLevel = p_json.getInt("viplevel");
            String w_strJob = "";
            if(p_json.has("job"))
                w_strJob = p_json.getString("job");
            w_userInfo = new UserInfo(w_nUserId, w_strUserImage, w_strNickName, w_nSex, w_nAge, w_strMotto, w_nCallHeart, w_nLocal, w_strFlagCode, w_nVideoState, w_nVipLevel, w_strJob);
        }
        catch (JSONException ex)
        {
        }
        return w_userInfo;
    }

    /**
     * Reads the same keys with the same defaults and null-on-failure rule as fromJSONObject, then
     * URL-decodes the nickname and a non-empty motto as UTF-8, so "%20" or "+" becomes a space.
     */
    public static UserInfo fromJSONObjectDecode(JSONObject p_json)
    {
        UserInfo w_userInfo = null;
        try{
            int w_nUserId = p_json.getInt("id");
            String w_strUserImage = p_json.getString("userimage");
            String w_strNickName = p_json.getString("nickname");
            int w_nSex = p_json.getInt("sex");
            int w_nAge = p_json.getInt("age");
            String w_strMotto = "";
            if(p_json.has("motto"))
                w_strMotto = p_json.getString("motto");
            int w_nCallHeart = 0;
            if(p_json.has("callheart"))
                w_nCallHeart = p_json.getInt("callheart");
            int w_nLocal = 0;
            if(p_json.has("local"))
                w_nLocal = p_json.getInt("local");
            String w_strFlagCode = "zz";
            if(p_json.has("flagcode"))
                w_strFlagCode = p_json.getString("flagcode");
            int w_nVideoState = 1;
            if(p_json.has("videostate"))
                w_nVideoState = p_json.getInt("videostate");
            int w_nVipLevel = 0;
            if(p_json.has("viplevel"))
                w_nVipLevel = p_json.getInt("viplevel");
            String w_strJob = "";
            if(p_json.has("job"))
                w_strJob = p_json.getString("job");

            // A decoding failure, such as a stray "%" in "100%" raising IllegalArgumentException,
            // is swallowed: if the nickname fails, neither string is decoded, and if only the
            // motto fails, the decoded nickname is kept; the user is built either way.
            try {
                w_strNickName = URLDecoder.decode(w_strNickName, "utf-8");
                if(!"".equals(w_strMotto))
                {
                    w_strMotto = URLDecoder.decode(w_strMotto, "utf-8");
                }
            }
            catch (Exception ex)
            {
            }

            w_userInfo = new UserInfo(w_nUserId, w_strUserImage, w_strNickName, w_nSex, w_nAge, w_strMotto, w_nCallHeart, w_nLocal, w_strFlagCode, w_nVideoState, w_nVipLevel, w_strJob);
        }
        catch (JSONException ex)
        {
        }

        return w_userInfo;
    }

    /**
     * Resets the session fields to logged-out values, e.g. UserId 0 and FlagCode empty rather than
     * "zz". VideoTollFreeState and Version are not reset, so save writes their current values.
     */
    public void allClear(Context p_context)
    {
        this.UserId = 0;
        this.ImageUrl = "";
        this.NickName = "";
        this.Sex = 0;
        this.Age = 0;
        this.CallHeart = 0;
        this.Local = 0;
        this.FlagCode = "";
        this.National = "";
        this.VideoState = 1;
        this.Job = "";
        this.Motto = "";
        this.Login = "";
        this.RankPoint = "";
        this.Coin = 0;
        this.Heart = 0;
        this.VipLevel = 0;
        this.Notification = 1;
        this.Notification_push = 1;
        this.NotiSound = 1;
        this.NotiVibration = 1;
        this.PostCommentNoti = 1;
        this.Local1 = "";
        this.Latitude = "";
        this.Longitude = "";
        this.ChatStatus = 0;
        this.NewUser = false;
        this.SignupType = "";
        this.Like = "";
        this.Refund = 0;
        this.Sms = 1;
        // Must run after the resets so the stored copy matches; without it, a later load would
        // bring back the previous account.
        this.save(p_context);
    }

    /**
     * Parses both coordinate strings; a null string makes parseDouble throw NullPointerException
     * and a non-number throws NumberFormatException, and both are caught as unknown. Example:
     * "37.5" and "127.0" give true, while "0.5" and "127.0" give false.
     */
    public boolean isLocationKnown()
    {
        // An empty or missing coordinate means the location is not known
        try {
            double w_dLatitude = Double.parseDouble(this.Latitude);
            // Only values further than 1 from 0 count, north or south, east or west; a coordinate
            // of 0 or one between -1 and 1 also reads as unknown.
            return (Math.abs(w_dLatitude) > 1 && Math.abs(Double.parseDouble(this.Longitude)) > 1);
        }
        catch (NumberFormatException | NullPointerException ex)
        {
            return false;
        }
    }

    /**
     * Package-private flag that neither save nor toJSONObject touches, so it lives only in this
     * object and its serialized form.
     */
    boolean isOpen = false;

    public boolean isOpen()
    {
        return isOpen;
    }
    public void setOpen(boolean p_isOpen)
    {
        isOpen = p_isOpen;
    }

    /**
     * Persisted by save under "recommend_cnt" and restored by load with default 0; although
     * declared last, it is initialized with the other fields before any constructor body runs.
     */
    public int Recommend_cnt = 0;

}

package com.valtarex.chat.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The local database: chat messages, one conversation row per user, friends and blocked users.
 */
public class DbManager extends SQLiteOpenHelper
{
    private static final String DB_NAME = "chat.db";
    private static final int DB_VERSION = 1;
    /**
     * Messages older than this are purged by set7dayDeleteMsg.
     */
    private static final long KEEP_MSG_TIME = 7L * 24 * 60 * 60 * 1000;
    /**
     * After hearts are paid for a conversation, messages in it are free for this long.
     */
    private static final long HEART_TIME = 24L * 60 * 60 * 1000;
    /**
     * The text of a received friend-add notice; it stays until setFriendAddMsg clears it.
     */
    private static final String FRIEND_ADD_MSG = "Friend#add#";

    public DbManager(Context p_context)
    {
        super(p_context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase p_db)
    {
        p_db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, message TEXT, "
                + "time INTEGER, me INTEGER, status INTEGER, type INTEGER, translate TEXT)");
        p_db.execSQL("CREATE TABLE msguser (userid INTEGER PRIMARY KEY, imageurl TEXT, nickname TEXT, sex INTEGER, "
                + "time INTEGER, lastmsg TEXT, flag INTEGER, viplevel INTEGER, hearttime INTEGER DEFAULT 0)");
        p_db.execSQL("CREATE TABLE friend (userid INTEGER PRIMARY KEY, state INTEGER)");
        p_db.execSQL("CREATE TABLE block (userid INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase p_db, int p_oldVersion, int p_newVersion)
    {
    }

    /**
     * p_me is 1 for my own message and 0 for a received one; p_status 0 is unread.
     */
    public void addMessage(int p_userId, String p_message, long p_time, int p_me, int p_status, int p_type)
    {
        ContentValues w_values = new ContentValues();
        w_values.put("userid", p_userId);
        w_values.put("message", p_message);
        w_values.put("time", p_time);
        w_values.put("me", p_me);
        w_values.put("status", p_status);
        w_values.put("type", p_type);
        getWritableDatabase().insert("message", null, w_values);
    }

    /**
     * Oldest first.
     */
    public ArrayList<MsgListInfo> getMsgList(int p_userId)
    {
        ArrayList<MsgListInfo> w_list = new ArrayList<MsgListInfo>();
        Cursor w_cursor = getReadableDatabase().rawQuery("SELECT userid, message, time, me, status, type, translate FROM message "
                + "WHERE userid = ? ORDER BY time, _id", new String[]{String.valueOf(p_userId)});
        while(w_cursor.moveToNext())
        {
            MsgListInfo w_info = new MsgListInfo();
            w_info.userId = w_cursor.getInt(0);
            w_info.message = w_cursor.getString(1);
            w_info.time = w_cursor.getLong(2);
            w_info.me = w_cursor.getInt(3);
            w_info.status = w_cursor.getInt(4);
            w_info.type = w_cursor.getInt(5);
            w_info.translate = w_cursor.getString(6);
            w_list.add(w_info);
        }
        w_cursor.close();
        return w_list;
    }

    /**
     * The text of the conversation's last message, or "" if it has none.
     */
    public String isMsgListCheck(int p_userId)
    {
        Cursor w_cursor = getReadableDatabase().rawQuery("SELECT message FROM message WHERE userid = ? ORDER BY time DESC, _id DESC LIMIT 1",
                new String[]{String.valueOf(p_userId)});
        String w_message = "";
        if(w_cursor.moveToFirst() && w_cursor.getString(0) != null)
            w_message = w_cursor.getString(0);
        w_cursor.close();
        return w_message;
    }

    public void setReadAll(int p_userId)
    {
        ContentValues w_values = new ContentValues();
        w_values.put("status", 1);
        getWritableDatabase().update("message", w_values, "userid = ? AND me = 0", new String[]{String.valueOf(p_userId)});
    }

    public boolean getNewMsgCheck()
    {
        return getNewMsgCount() > 0;
    }

    /**
     * Received messages not yet read, over all conversations.
     */
    public int getNewMsgCount()
    {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "message", "me = 0 AND status = 0", null);
    }

    /**
     * The list position (as getMsgList orders it) of the first unread message, or of the last
     * message when all are read.
     */
    public int getNoReadPosion(int p_userId)
    {
        ArrayList<MsgListInfo> w_list = getMsgList(p_userId);
        for(int i = 0; i < w_list.size(); i++)
        {
            if(w_list.get(i).me == 0 && w_list.get(i).status == 0)
                return i;
        }
        return Math.max(w_list.size() - 1, 0);
    }

    /**
     * Deletes the conversation: its messages and its row in the conversation list.
     */
    public void removeMessage(int p_userId)
    {
        String[] w_args = new String[]{String.valueOf(p_userId)};
        getWritableDatabase().delete("message", "userid = ?", w_args);
        getWritableDatabase().delete("msguser", "userid = ?", w_args);
    }

    /**
     * Leaving a chat deletes the conversation.
     */
    public void setDeleteMsg(int p_userId)
    {
        removeMessage(p_userId);
    }

    public void set7dayDeleteMsg()
    {
        long w_limit = System.currentTimeMillis() - KEEP_MSG_TIME;
        getWritableDatabase().delete("message", "time < ?", new String[]{String.valueOf(w_limit)});
    }

    public void setTranslateMsg(int p_userId, String p_original, String p_translated)
    {
        ContentValues w_values = new ContentValues();
        w_values.put("translate", p_translated);
        getWritableDatabase().update("message", w_values, "userid = ? AND message = ?", new String[]{String.valueOf(p_userId), p_original});
    }

    /**
     * A received gift is stored as "<hearts>_<LogNo>"; once accepted it keeps only the hearts.
     */
    public void setReceiveGiftHeartMsg(int p_userId, String p_HeartLogNo, String p_hearts)
    {
        ContentValues w_values = new ContentValues();
        w_values.put("message", p_hearts);
        getWritableDatabase().update("message", w_values, "userid = ? AND type = 2 AND message = ?", new String[]{String.valueOf(p_userId), p_HeartLogNo});
    }

    /**
     * Adds or updates the user's row in the conversation list. A paid heart time already stored
     * is kept.
     */
    public void addMsgUser(int p_userId, String p_imageUrl, String p_nickName, int p_sex, long p_time, String p_lastMsg, boolean p_flag, int p_vipLevel)
    {
        ContentValues w_values = new ContentValues();
        w_values.put("imageurl", p_imageUrl);
        w_values.put("nickname", p_nickName);
        w_values.put("sex", p_sex);
        w_values.put("time", p_time);
        w_values.put("lastmsg", p_lastMsg);
        w_values.put("flag", p_flag ? 1 : 0);
        w_values.put("viplevel", p_vipLevel);
        SQLiteDatabase w_db = getWritableDatabase();
        if(w_db.update("msguser", w_values, "userid = ?", new String[]{String.valueOf(p_userId)}) == 0)
        {
            w_values.put("userid", p_userId);
            w_db.insert("msguser", null, w_values);
        }
    }

    /**
     * Same as addMsgUser, and records p_heartTime as the time hearts were paid.
     */
    public void addMsgUserHeartTime(int p_userId, String p_imageUrl, String p_nickName, int p_sex, long p_time, String p_lastMsg, boolean p_flag, int p_vipLevel, long p_heartTime)
    {
        addMsgUser(p_userId, p_imageUrl, p_nickName, p_sex, p_time, p_lastMsg, p_flag, p_vipLevel);
        ContentValues w_values = new ContentValues();
        w_values.put("hearttime", p_heartTime);
        getWritableDatabase().update("msguser", w_values, "userid = ?", new String[]{String.valueOf(p_userId)});
    }

    /**
     * True while the hearts paid for this conversation still cover new messages.
     */
    public boolean isMsgHeartTime(int p_userId)
    {
        Cursor w_cursor = getReadableDatabase().rawQuery("SELECT hearttime FROM msguser WHERE userid = ?", new String[]{String.valueOf(p_userId)});
        boolean w_free = w_cursor.moveToFirst() && w_cursor.getLong(0) > System.currentTimeMillis() - HEART_TIME;
        w_cursor.close();
        return w_free;
    }

    /**
     * p_state is the server's friend state: above 0 a friend, 2 both ways.
     */
    public void addFriendUser(int p_userId, int p_state)
    {
        ContentValues w_values = new ContentValues();
        w_values.put("userid", p_userId);
        w_values.put("state", p_state);
        getWritableDatabase().insertWithOnConflict("friend", null, w_values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFriendUser(int p_userId)
    {
        getWritableDatabase().delete("friend", "userid = ?", new String[]{String.valueOf(p_userId)});
    }

    /**
     * The friend state, 0 when not a friend.
     */
    public int isFriendUser(int p_userId)
    {
        Cursor w_cursor = getReadableDatabase().rawQuery("SELECT state FROM friend WHERE userid = ?", new String[]{String.valueOf(p_userId)});
        int w_state = w_cursor.moveToFirst() ? w_cursor.getInt(0) : 0;
        w_cursor.close();
        return w_state;
    }

    /**
     * How many friend-add notices from this user are waiting for an answer.
     */
    public int getFriendAddMsg(int p_userId)
    {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "message", "userid = ? AND me = 0 AND message = ?",
                new String[]{String.valueOf(p_userId), FRIEND_ADD_MSG});
    }

    /**
     * Clears the user's waiting friend-add notices.
     */
    public void setFriendAddMsg(int p_userId)
    {
        getWritableDatabase().delete("message", "userid = ? AND me = 0 AND message = ?", new String[]{String.valueOf(p_userId), FRIEND_ADD_MSG});
    }

    public void addBlockUser(int p_userId)
    {
        ContentValues w_values = new ContentValues();
        w_values.put("userid", p_userId);
        getWritableDatabase().insertWithOnConflict("block", null, w_values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeBlockUser(int p_userId)
    {
        getWritableDatabase().delete("block", "userid = ?", new String[]{String.valueOf(p_userId)});
    }

    public boolean isBlockUser(int p_userId)
    {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "block", "userid = ?", new String[]{String.valueOf(p_userId)}) > 0;
    }

    /**
     * The conversation list, newest first, each row with its count of unread received messages.
     */
    public ArrayList<MsgUserInfo> getMsgUserList()
    {
        ArrayList<MsgUserInfo> w_list = new ArrayList<MsgUserInfo>();
        Cursor w_cursor = getReadableDatabase().rawQuery("SELECT u.userid, u.imageurl, u.nickname, u.sex, u.viplevel, u.lastmsg, u.time, "
                + "(SELECT COUNT(*) FROM message m WHERE m.userid = u.userid AND m.me = ? AND m.status = ?) FROM msguser u ORDER BY u.time DESC",
                new String[]{"0", "0"});
        while(w_cursor.moveToNext())
        {
            MsgUserInfo w_info = new MsgUserInfo();
            w_info.userId = w_cursor.getInt(0);
            w_info.imageUrl = w_cursor.getString(1);
            w_info.nickName = w_cursor.getString(2);
            w_info.sex = w_cursor.getInt(3);
            w_info.vipLevel = w_cursor.getInt(4);
            w_info.lastMsg = w_cursor.getString(5);
            w_info.time = w_cursor.getLong(6);
            w_info.newMsg = w_cursor.getInt(7);
            w_list.add(w_info);
        }
        w_cursor.close();
        return w_list;
    }
}

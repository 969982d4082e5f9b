/*
 * Exercises the chat's local database through the application's shared DbManager under
 * Robolectric. It covers unread counts and the first-unread position, the one-day heart time on a
 * message user, friend and block state, the seven-day purge, and the rewriting of gift and
 * translated messages. Every timestamp a test writes is an offset from one clock reading taken in
 * setup. That keeps ages such as eight days old exact relative to a single instant.
 */
package com.valtarex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.chat.data.DbManager;
import com.valtarex.chat.data.MsgListInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The local database rules the chat relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest
{
    /**
     * One day in milliseconds, 86,400,000. It places messages and heart times just inside or just
     * past the one- and seven-day limits.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private DbManager m_db;
    private long m_now;

    @Before
    public void open()
    {
        // The manager comes from the application object instead of being built here, so the tests
        // work on the same database the app itself uses.
        m_db = ((ApplicationSetting) RuntimeEnvironment.getApplication()).getDbManager();
        // Read once so that all offsets within a test are measured from the same instant.
        m_now = System.currentTimeMillis();
    }

    @Test
    public void unreadCountAndPosition()
    {
        // The fourth argument is 1 only on this row, and the asserts below count it as not unread.
        // That leaves three unread rows across chats 7 and 8, with chat 7's first unread at index
        // 1.
        m_db.addMessage(7, "mine", m_now - 3000, 1, 0, 0);
        m_db.addMessage(7, "first unread", m_now - 2000, 0, 0, 0);
        m_db.addMessage(7, "second unread", m_now - 1000, 0, 0, 0);
        m_db.addMessage(8, "other chat", m_now, 0, 0, 0);
        assertTrue(m_db.getNewMsgCheck());
        assertEquals(3, m_db.getNewMsgCount());
        assertEquals(1, m_db.getNoReadPosion(7));

        // Marking chat 7 read leaves only chat 8's row unread, so the count falls from 3 to 1.
        m_db.setReadAll(7);
        assertEquals(1, m_db.getNewMsgCount());
        // All read: the position is the last message.
        assertEquals(2, m_db.getNoReadPosion(7));
        // The newest text of chat 7 is returned, and chat 9, which has no rows, gives the empty
        // string.
        assertEquals("second unread", m_db.isMsgListCheck(7));
        assertEquals("", m_db.isMsgListCheck(9));
    }

    @Test
    public void heartTimeCoversMessagesForADay()
    {
        // A plain user row carries no heart time, so the check stays false until the heart-time
        // variant writes one.
        m_db.addMsgUser(5, "", "Jin", 0, m_now, "hi", false, 0);
        assertFalse(m_db.isMsgHeartTime(5));
        m_db.addMsgUserHeartTime(5, "", "Jin", 0, m_now, "hi", false, 0, m_now);
        assertTrue(m_db.isMsgHeartTime(5));
        // A later row update keeps the paid time.
        m_db.addMsgUser(5, "", "Jin", 0, m_now, "again", false, 0);
        assertTrue(m_db.isMsgHeartTime(5));
        // A heart time one day and one second old lies past the one-day window, so user 6 reports
        // none.
        m_db.addMsgUserHeartTime(6, "", "Ara", 1, m_now, "hi", false, 0, m_now - DAY - 1000);
        assertFalse(m_db.isMsgHeartTime(6));
    }

    @Test
    public void friendAndBlockState()
    {
        m_db.addFriendUser(3, 1);
        assertEquals(1, m_db.isFriendUser(3));
        m_db.addFriendUser(3, 2);
        assertEquals(2, m_db.isFriendUser(3));
        m_db.removeFriendUser(3);
        assertEquals(0, m_db.isFriendUser(3));

        // After this message text arrives, getFriendAddMsg reports 1 for the user until
        // setFriendAddMsg resets it to 0.
        m_db.addMessage(3, "Friend#add#", m_now, 0, 0, 0);
        assertEquals(1, m_db.getFriendAddMsg(3));
        m_db.setFriendAddMsg(3);
        assertEquals(0, m_db.getFriendAddMsg(3));

        // Blocking twice must not leave a second row behind: the single removeBlockUser below is
        // enough to clear the block.
        m_db.addBlockUser(3);
        m_db.addBlockUser(3);
        assertTrue(m_db.isBlockUser(3));
        m_db.removeBlockUser(3);
        assertFalse(m_db.isBlockUser(3));
    }

    @Test
    public void oldMessagesArePurgedAfterSevenDays()
    {
        // Eight days old falls past the purge limit and six days old falls inside it, so only
        // "recent" survives set7dayDeleteMsg.
        m_db.addMessage(4, "old", m_now - 8 * DAY, 0, 0, 0);
        m_db.addMessage(4, "recent", m_now - 6 * DAY, 0, 0, 0);
        m_db.set7dayDeleteMsg();
        ArrayList<MsgListInfo> w_list = m_db.getMsgList(4);
        assertEquals(1, w_list.size());
        assertEquals("recent", w_list.get(0).message);
    }

    @Test
    public void giftAcceptAndTranslationUpdateTheirMessage()
    {
        // The gift-accept call finds this row by its text "10_77" and rewrites it to "10". The
        // translation call fills the translate field of the "hello" row instead of changing its
        // text.
        m_db.addMessage(2, "10_77", m_now, 0, 0, 2);
        m_db.addMessage(2, "hello", m_now + 1, 0, 0, 0);
        m_db.setReceiveGiftHeartMsg(2, "10_77", "10");
        m_db.setTranslateMsg(2, "hello", "annyeong");
        ArrayList<MsgListInfo> w_list = m_db.getMsgList(2);
        assertEquals("10", w_list.get(0).message);
        assertEquals("annyeong", w_list.get(1).translate);

        m_db.addMsgUser(2, "", "Bo", 0, m_now, "hello", false, 0);
        // Removing chat 2 deletes its rows, and with them the unread rows that made getNewMsgCheck
        // true.
        m_db.removeMessage(2);
        assertEquals(0, m_db.getMsgList(2).size());
        assertFalse(m_db.getNewMsgCheck());
    }
}

/*
 * Stores one user's group chat messages in the SQLite table t_group_chat and reads them back. The
 * database file is named after the ChatUserId preference and is opened through SqltUtils. Each
 * method opens the database, runs one query, update, insert or delete, and releases the database
 * on both the normal path and the exception path. Exceptions are swallowed, so callers only see an
 * empty or partial result. add calls isexci first, so a message id that is already stored is never
 * inserted twice. Rows are keyed by the message id column AmsgId and grouped by thirdId.
 */
package com.misanix.teacher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.utils.SPUtils;

import java.util.ArrayList;

/**
 * 群消息记录
 */
public class GroupChat {
    /**
     * This field is static, so all instances share it. Each constructor overwrites it, which means
     * every instance and the static delete_id use the database of the most recently constructed
     * instance.
     */
    private static MySql sql;
    /**
     * The same list object is returned by every select call, and the next call clears it. Callers
     * that keep results must copy them.
     */
    private ArrayList<ShowData> list;

    public GroupChat(Context context) {
        String authorId = (String) SPUtils.get(context, "ChatUserId", "");
        // The database file name is the stored user id plus ".db"; for example, user id 42 gives
        // the file 42.db.
        sql = SqltUtils.getIntancet().create(context, authorId + ".db");
        list = new ArrayList<>();
    }

    /**
     * Returns one page of a group's messages, newest first by time. index is the row offset and
     * count is the page size. For example, index 20 and count 10 returns the 21st through 30th
     * newest rows. If an exception occurs, the rows added before it are returned.
     */
    public ArrayList<ShowData> select(long groupId, int index, int count) {
        if (list != null) {
            list.clear();
        }
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // index and count are ints concatenated into LIMIT; only groupId is a bound argument.
            Cursor cursor = db.rawQuery("SELECT * FROM  t_group_chat WHERE thirdId = ? order by time DESC LIMIT " + index + "," + count, new String[]{String.valueOf(groupId)});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String authorId = cursor.getString(cursor.getColumnIndex("authorId"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    int success = cursor.getInt(cursor.getColumnIndex("Success"));
                    String locality = cursor.getString(cursor.getColumnIndex("locality"));
                    String thirdIcon = cursor.getString(cursor.getColumnIndex("thirdIcon"));
                    String send = cursor.getString(cursor.getColumnIndex("Send"));
                    String thirdId = cursor.getString(cursor.getColumnIndex("thirdId"));
                    String thirdNick = cursor.getString(cursor.getColumnIndex("thirdNick"));
                    String uid = cursor.getString(cursor.getColumnIndex("Uid"));
                    String authorNick = cursor.getString(cursor.getColumnIndex("authorNick"));
                    String aLocality = cursor.getString(cursor.getColumnIndex("A_locality"));
                    String authorIcon = cursor.getString(cursor.getColumnIndex("authorIcon"));
                    String word = cursor.getString(cursor.getColumnIndex("word"));
                    String emotion = cursor.getString(cursor.getColumnIndex("emotion"));
                    String picture = cursor.getString(cursor.getColumnIndex("picture"));
                    String wPicture = cursor.getString(cursor.getColumnIndex("wPicture"));
                    String voice = cursor.getString(cursor.getColumnIndex("voice"));
                    String AmsgId = cursor.getString(cursor.getColumnIndex("AmsgId"));
                    // The column name voiceDurationn must match the name add writes.
                    int voiceDuration = cursor.getInt(cursor.getColumnIndex("voiceDurationn"));
                    String video = cursor.getString(cursor.getColumnIndex("video"));
                    String videoUrl = cursor.getString(cursor.getColumnIndex("VideoUrl"));
                    int videoisRead = cursor.getInt(cursor.getColumnIndex("V_IsRead"));
                    // The constructor arguments are positional, so this order must match
                    // ShowData's constructor parameters exactly.
                    ShowData data = new ShowData(wPicture, success, time, uid, send, thirdId, thirdNick, thirdIcon, AmsgId, locality, aLocality, authorId, authorNick, authorIcon, word, picture, voice, voiceDuration, video, emotion, videoUrl, videoisRead);
                    list.add(data);
                }
            }
            cursor.close();
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            // The failure is swallowed and the list is returned as filled so far.
            SqltUtils.getIntancet().closeDatabase(db);
        }
        return list;
    }

    /**
     * 更新已读状态
     */
    public void Up_Read(String msgId, int read) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues cv = new ContentValues();
            String whereClause = "AmsgId=?";
            String[] whereArgs = {msgId};
            // Every row with this message id is updated. If no row matches, nothing changes and no
            // error is raised.
            cv.put("V_IsRead", read);
            db.update("t_group_chat", cv, whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * Writes the send-status value for one message id. The status is put as a string, and select
     * reads this column back with getInt.
     */
    public void upSuccess(String msgId, String status) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues cv = new ContentValues();
            String whereClause = "AmsgId=?";
            String[] whereArgs = {msgId};
            cv.put("Success", status);
            //修改条件
            db.update("t_group_chat", cv, whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * Replaces only the voice column of the message. The stored duration is left unchanged.
     */
    public void Up_voice(String msgId, String voice) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues cv = new ContentValues();
            String whereClause = "AmsgId=?";
            String[] whereArgs = {msgId};
            cv.put("voice", voice);
            //修改条件
            db.update("t_group_chat", cv, whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * Inserts a message unless its id already exists, so a redelivered message does not create a
     * duplicate row. isexci opens and releases the database on its own, before this method opens
     * it again for the insert.
     */
    public void add(ShowData data) {
        if (isexci(data.getmsgId())) {
            return;
        }
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);

        try {
            ContentValues contentValues = new ContentValues();
            // The local path columns are written only together with their remote icon. When the
            // icon is null, both columns are left out and take the table's default.
            if (data.getThirdIcon() != null) {
                contentValues.put("thirdIcon", data.getThirdIcon());
                contentValues.put("locality", data.getLocality());
            }
            if (data.getAuthorIcon() != null) {
                contentValues.put("A_locality", data.getA_locality());
                contentValues.put("authorIcon", data.getAuthorIcon());
            }
            // These columns are written on every insert. The media and text columns below are
            // written only when they are non-null.
            contentValues.put("V_IsRead", data.getV_IsRead());
            contentValues.put("thirdId", data.getThirdId());
            contentValues.put("thirdNick", data.getThirdNick());
            contentValues.put("authorId", data.getAuthorId());
            contentValues.put("AmsgId", data.getmsgId());
            contentValues.put("time", data.getTime());
            contentValues.put("Success", data.Success());
            contentValues.put("Uid", data.getUid());
            contentValues.put("Send", data.getSend());
            contentValues.put("authorNick", data.getAuthorNick());
            if (data.getPicture() != null) {
                contentValues.put("picture", data.getPicture());
            }
            if (data.getwPicture() != null) {
                contentValues.put("wPicture", data.getwPicture());
            }
            if (data.getVideo() != null) {
                contentValues.put("video", data.getVideo());
            }
            if (data.getWord() != null) {
                contentValues.put("word", data.getWord());
            }
            if (data.getVideoUrl() != null) {
                contentValues.put("VideoUrl", data.getVideoUrl());
            }
            // The duration is stored only when a voice value is present, so a text message keeps
            // the column's default duration.
            if (data.getVoice() != null) {
                contentValues.put("voice", data.getVoice());
                contentValues.put("voiceDurationn", data.getVoiceDurationn());
            }
            if (data.getEmotion() != null) {
                contentValues.put("emotion", data.getEmotion());
            }
            // The insert's return value is not checked, so a failed insert simply leaves no row.
            db.insert("t_group_chat", null, contentValues);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * Replaces the picture column of the row with this message id.
     */
    public void Up_picture(String msgId, String picture) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues cv = new ContentValues();
            String whereClause = "AmsgId=?";
            String[] whereArgs = {msgId};
            cv.put("picture", picture);
            //修改条件
            db.update("t_group_chat", cv, whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * Removes every row with this message id.
     */
    public void delete_msg(String msgId) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            db.delete("t_group_chat", "AmsgId=?", new String[]{msgId});
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * This is a static method, so it uses whichever database the last constructor set. It deletes
     * every message whose thirdId equals id, and returns false only if the delete throws.
     */
    public static boolean delete_id(long id) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        boolean b;
        try {
            db.delete("t_group_chat", "thirdId=?", new String[]{String.valueOf(id)});
            SqltUtils.getIntancet().closeDatabase(db);
            b = true;
        } catch (Exception e) {
            SqltUtils.getIntancet().closeDatabase(db);
            b = false;
        }
        return b;
    }

    /**
     * Returns true as soon as one row with this message id exists. It returns false when no row
     * matches or when the query throws. The finally block releases the database on every path,
     * including after the returns.
     */
    public boolean isexci(String msgId) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            Cursor cursor = db.rawQuery("select * from t_group_chat where AmsgId=?", new String[]{msgId});
            if (cursor.getCount() == 0) {
                cursor.close();
                return false;
            }
            while (cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        } catch (Exception e) {
            // An exception counts as "not present", so add will go on and attempt the insert.
            return false;
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }
}

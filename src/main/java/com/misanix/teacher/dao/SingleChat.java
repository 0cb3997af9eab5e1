/*
 * Stores one-to-one chat messages in t_single_chat of the current user's database, one row per
 * msgId, and reads them back page by page. The constructor points the static sql helper at the
 * database named from the stored ChatUserId plus ".db". Each method then opens a handle through
 * SqltUtils, runs one statement and closes it, most of them in a finally block. add inserts only
 * after isexci finds no row with the same msgId. Up_Read, upSuccess, Up_picture and Up_voice later
 * change single columns of that row, and select rebuilds one shared list from an author's newest
 * rows.
 */
package com.misanix.teacher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.utils.SPUtils;

import java.util.ArrayList;

public class SingleChat {
    /**
     * Static and set only by the constructor, so the static delete_msg relies on an instance
     * having been built, and each new instance repoints all of them.
     */
    private static MySql sql;
    /**
     * Reused by select: each call clears and refills this same object, so an earlier result
     * changes too.
     */
    private ArrayList<ShowData> list;

    /**
     * ChatUserId picks the file; for example, "1001" gives 1001.db.
     */
    public SingleChat(Context context) {
        String ChatUserId = (String) SPUtils.get(context, "ChatUserId", "");
        sql = SqltUtils.getIntancet().create(context, ChatUserId + ".db");
        list = new ArrayList<>();
    }

    /**
     * 分页查询私信
     */
    public ArrayList<ShowData> select(long id, int start, int stop) {
        if (list != null) {
            list.clear();
        }
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // SQLite reads LIMIT start,stop as an offset followed by a count, so stop is a page
            // size, not an end index. For example, start 20 and stop 10 return that author's 21st
            // to 30th newest messages.
            Cursor query = db.rawQuery("SELECT * FROM  t_single_chat WHERE authorId = ? order by time DESC LIMIT " + start + "," + stop + "", new String[]{String.valueOf(id)});
            if (query.getCount() != 0) {
                while (query.moveToNext()) {
                    String authorIds = query.getString(query.getColumnIndex("authorId"));
                    String time = query.getString(query.getColumnIndex("time"));
                    int Success = query.getInt(query.getColumnIndex("Success"));
                    String emotion = query.getString(query.getColumnIndex("emotion"));
                    String Send = query.getString(query.getColumnIndex("Send"));
                    String authorNick = query.getString(query.getColumnIndex("authorNick"));
                    String authorIcon = query.getString(query.getColumnIndex("authorIcon"));
                    String word = query.getString(query.getColumnIndex("word"));
                    String picture = query.getString(query.getColumnIndex("picture"));
                    String wPicture = query.getString(query.getColumnIndex("wPicture"));
                    String voice = query.getString(query.getColumnIndex("voice"));
                    int voiceDurationn = query.getInt(query.getColumnIndex("voiceDurationn"));
                    String video = query.getString(query.getColumnIndex("video"));
                    String locality = query.getString(query.getColumnIndex("locality"));
                    String VideoUrl = query.getString(query.getColumnIndex("VideoUrl"));
                    int V_IsRead = query.getInt(query.getColumnIndex("V_IsRead"));
                    // Columns are passed to this constructor by position; msgId and Uid are not
                    // among its parameters and are set on the item afterwards.
                    ShowData item = new ShowData(wPicture, time, Send, authorIds, authorNick,
                            authorIcon, word, picture, voice, voiceDurationn, video,
                            Success, locality, emotion, VideoUrl, V_IsRead);
                    item.setmsgId(query.getString(query.getColumnIndex("msgId")));
                    item.setUid(query.getString(query.getColumnIndex("Uid")));
                    list.add(item);
                }

            }
            query.close();
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            // On an exception the handle is closed and the rows read so far are returned.
            SqltUtils.getIntancet().closeDatabase(db);
        }
        return list;
    }

    /**
     * Keyed on msgId, as upSuccess, Up_picture and Up_voice are.
     */
    public void Up_Read(String msgId, int read) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues values = new ContentValues();
            String whereClause = "msgId=?";
            String[] whereArgs = {msgId};
            // An unknown msgId updates nothing, and no row is created.
            values.put("V_IsRead", read);
            db.update("t_single_chat", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * 修改发送状态
     */
    public void upSuccess(String msg_id, String Succesf) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues values = new ContentValues();
            String whereClause = "msgId=?";
            String[] whereArgs = {msg_id};
            // The status arrives as a string and is stored as given, while Up_Read takes an int.
            values.put("Success", Succesf);
            db.update("t_single_chat", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }


    /**
     * 修改图片
     */
    public void Up_picture(String msg_id, String picture) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues values = new ContentValues();
            String whereClause = "msgId=?";
            String[] whereArgs = {msg_id};
            // Only picture changes; wPicture keeps the value stored by add.
            values.put("picture", picture);
            db.update("t_single_chat", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }

    }

    /**
     * 修改语音
     */
    public void Up_voice(String msg_id, String url) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues values = new ContentValues();
            String whereClause = "msgId=?";
            String[] whereArgs = {msg_id};
            // Only voice changes; voiceDurationn keeps the value stored by add.
            values.put("voice", url);
            db.update("t_single_chat", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }

    }

    /**
     * 添加私信
     */
    public void add(ShowData showData) {
        // isexci opens and closes its own handle before this method opens one. A message delivered
        // twice with the same msgId is therefore stored once, and the first copy's values are
        // kept.
        if (!isexci(showData.getmsgId())) {
            SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
            try {
                ContentValues values = new ContentValues();
                values.put("authorId", showData.getAuthorId());
                values.put("msgId", showData.getmsgId());
                values.put("time", showData.getTime());
                values.put("Success", showData.Success());
                values.put("Uid", showData.getUid());
                values.put("Send", showData.getSend());
                values.put("V_IsRead", showData.getV_IsRead());
                // locality is written only together with a non-null authorIcon, so with a null
                // icon it stays unset even when a locality was given.
                if (showData.getAuthorIcon() != null) {
                    values.put("authorIcon", showData.getAuthorIcon());
                    values.put("locality", showData.getLocality());
                }
                // authorNick is written even when it is null.
                values.put("authorNick", showData.getAuthorNick());
                if (showData.getPicture() != null) {
                    values.put("picture", showData.getPicture());
                }
                if (showData.getWord() != null) {
                    values.put("word", showData.getWord());
                }
                if (showData.getVideoUrl() != null) {
                    values.put("VideoUrl", showData.getVideoUrl());
                }
                if (showData.getVoice() != null) {
                    values.put("voice", showData.getVoice());
                    // voiceDurationn is stored only alongside a voice value, so messages without
                    // voice keep the column unset.
                    values.put("voiceDurationn", showData.getVoiceDurationn());
                }
                if (showData.getwPicture() != null) {
                    values.put("wPicture", showData.getwPicture());
                }
                if (showData.getEmotion()!=null){
                    values.put("emotion", showData.getEmotion());
                }
                db.insert("t_single_chat", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SqltUtils.getIntancet().closeDatabase(db);
            }
        }

    }

    /**
     * 删除指定authorId的数据
     */
    public static boolean delete_msg(long authorId) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            String whereClause = "authorId=?";
            String[] whereArgs = {String.valueOf(authorId)};
            db.delete("t_single_chat", whereClause, whereArgs);
            // true only means that no exception was thrown. It is also returned when no row
            // matched, because the deleted count is not read.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * 判断msgId是否存在
     *
     * @return true 存在
     * false 不存在
     */
    public boolean isexci(String msgId) {
        // Opens and closes its own handle and cursor on every path; any exception counts as not
        // found.
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            Cursor query = db.rawQuery("select * from t_single_chat where msgId=?", new String[]{msgId});
            if (query.getCount() == 0) {
                query.close();
                SqltUtils.getIntancet().closeDatabase(db);
                return false;
            }
            // After a non-zero count the first move succeeds, so in practice this returns true.
            if (query.moveToNext()) {
                query.close();
                SqltUtils.getIntancet().closeDatabase(db);
                return true;
            }
            query.close();
            SqltUtils.getIntancet().closeDatabase(db);
            return false;
        } catch (Exception e) {
            SqltUtils.getIntancet().closeDatabase(db);
        }
        return false;
    }
}

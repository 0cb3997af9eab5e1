/*
 * Keeps the recent-conversations list in t_recently_msg. Each row holds an unread count, the last
 * content, a time, an icon and a locality, plus className, ignore and schoolId copied from
 * t_group_list. The constructor points the static sql helper at the current user's database, and
 * most methods then open a handle through SqltUtils, run their statement and close it. add and
 * AddGroup first call isexci, which both tests whether the (authorId, authorType) row exists and
 * loads its stored unread count into num. They then either insert a new row or update the existing
 * one with num plus the incoming count. select_all and select read rows back newest first into one
 * reused list, and supplement fills missing group details later on a ThreadHelper thread.
 */
package com.misanix.teacher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.utils.SPUtils;

import java.util.ArrayList;

/**
 * Data access for t_recently_msg, one row per conversation keyed by authorId and authorType, in
 * the per-user database named from the stored "ChatUserId" plus ".db".
 */
public class RecentlyMsg {
    /**
     * Log tag used by the error logging in add and isexci.
     */
    private final static String TAG = "RecentlyMsg";
    /**
     * Static and set only by the constructor, so each new instance repoints every instance and the
     * static colse_context at the database of the ChatUserId read at that moment.
     */
    private static MySql sql;
    /**
     * Unread count that isexci loads from the row it finds, or 0 when there is none. add and
     * AddGroup add the incoming count to it, so isexci must run earlier in the same call.
     */
    private int num = 0;
    /**
     * Result buffer shared by select_all and select. Each call clears and refills this same
     * object, so a list returned earlier changes on the next query.
     */
    private ArrayList<ShowData> list;

    /**
     * Must run before any other method, including the static colse_context, because it is what
     * sets sql; with a stored ChatUserId of "1001" the helper is created for 1001.db.
     */
    public RecentlyMsg(Context context) {
        String ChatUserId = (String) SPUtils.get(context, "ChatUserId", "");
        sql = SqltUtils.getIntancet().create(context, ChatUserId + ".db");
        list = new ArrayList<>();
    }

    /**
     * 补充修改最近聊天中的信息
     */
    public void supplement() {
        // Runs on a ThreadHelper thread and fills ignore, schoolId and className for recent rows
        // whose schoolId is null, taking them from t_group_list.
        Runnable add_school_grade = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
                // Only rows whose schoolId is still null are visited, so rows already filled by
                // add or an earlier run are not touched again.
                Cursor query = db.rawQuery("select * from t_recently_msg where schoolId is null", null);
                if (query.getCount() != 0) {
                    while (query.moveToNext()) {
                        // The group row must match the recent row's authorId as id and its
                        // authorType as AuthorType. With no match, the recent row keeps its null
                        // schoolId and is visited again on the next run.
                        Cursor query1 = db.rawQuery("select * from t_group_list where id = ? and AuthorType = ?", new String[]{query.getString(query.getColumnIndex("authorId")), query.getString(query.getColumnIndex("authorType"))});
                        if (query1.getCount() != 0) {
                            // Every matching group row triggers an update of the same recent rows,
                            // so when several match, the values of the last one read are what
                            // remain.
                            while (query1.moveToNext()) {
                                // The group id equals the recent row's authorId; the update hits
                                // the recent rows with that authorId and the same authorType.
                                String[] whereArgs = {String.valueOf(query1.getLong(query1.getColumnIndex("id"))), query.getString(query.getColumnIndex("authorType"))};
                                String whereClause = "authorId= ? and authorType= ?";
                                ContentValues values = new ContentValues();
                                values.put("ignore", query1.getLong(query1.getColumnIndex("ignore")));
                                values.put("schoolId", query1.getLong(query1.getColumnIndex("schoolId")));
                                values.put("className", query1.getString(query1.getColumnIndex("gname")));
                                db.update("t_recently_msg", values, whereClause, whereArgs);
                            }
                        }
                        // The inner cursor is closed after each outer row, whether or not it
                        // matched.
                        query1.close();
                        // The outer cursor and the handle are closed once the last outer row has
                        // been handled, because the loop itself has no close after it.
                        if (query.isLast()) {
                            query.close();
                            SqltUtils.getIntancet().closeDatabase(db);
                        }
                    }
                } else {
                    // An empty result closes the cursor and the handle at once without any update.
                    query.close();
                    SqltUtils.getIntancet().closeDatabase(db);
                }
            }
        };
        // Only queues the Runnable. The rows change when ThreadHelper runs it, not during this
        // call.
        ThreadHelper.getInstance().addThread(add_school_grade);
    }

    /**
     * 清空指定authorId的未读数和内容
     */
    public static void colse_context(long id) {
        // Static, but it uses the sql set by a constructor, so an instance must have been built
        // first. The where clause ignores authorType, so every row of this authorId gets number 0
        // and an empty content, and other columns stay.
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues values = new ContentValues();
            String whereClause = "authorId=?";
            String[] whereArgs = {String.valueOf(id)};
            values.put("number", 0);
            values.put("content","");
            db.update("t_recently_msg", values, whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新私信/群组的未读消息
     */
    public void up_number(ShowData showData) {
        // Overwrites number with the given count instead of adding to it and time with the given
        // timestamp; icon, locality and content keep their stored values when the given ones are null.
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            ContentValues values = new ContentValues();
            String whereClause = "authorId=? and authorType=?";
            String[] whereArgs = {showData.getAuthorId(), showData.getAuthorType()};
            // A count of 0 clears the unread count of the conversation, since the value replaces
            // the stored one.
            values.put("number", showData.getNumber());
            if (showData.getAuthorIcon() != null) {
                values.put("authorIcon", showData.getAuthorIcon());
            }
            if (showData.getLocality() != null) {
                values.put("locality", showData.getLocality());
            }
            if (showData.getWord() != null) {
                values.put("content", showData.getWord());
            }
            values.put("time", showData.getTimestamp());
            // When no row has this authorId and authorType, the update changes nothing and no row
            // is created. Creating rows is left to add and AddGroup.
            db.update("t_recently_msg", values, whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有数据
     */
    public ArrayList<ShowData> select_all() {
        // The list is cleared in place rather than replaced, so a caller holding an earlier result
        // sees it emptied and refilled.
        if (list != null) {
            list.clear();
        }
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // All rows regardless of ignore, newest first by the time column.
            Cursor query = db.rawQuery("SELECT * FROM  t_recently_msg order by time desc", null);
            if (query.getCount() != 0) {
                while (query.moveToNext()) {
                    String authorIds = query.getString(query.getColumnIndex("authorId"));
                    String authorType = query.getString(query.getColumnIndex("authorType"));
                    String AmsgId = query.getString(query.getColumnIndex("AmsgId"));
                    int number = query.getInt(query.getColumnIndex("number"));
                    long time = query.getLong(query.getColumnIndex("time"));
                    String locality = query.getString(query.getColumnIndex("locality"));
                    String authorNick = query.getString(query.getColumnIndex("authorNick"));
                    String authorIcon = query.getString(query.getColumnIndex("authorIcon"));
                    String word = query.getString(query.getColumnIndex("content"));
                    String className = query.getString(query.getColumnIndex("className"));
                    int ignore = query.getInt(query.getColumnIndex("ignore"));
                    long schoolId = query.getLong(query.getColumnIndex("schoolId"));
                    // Values go to the ShowData constructor by position. Swapping two arguments of
                    // the same type would still compile but would put a column into the wrong
                    // field.
                    ShowData item = new ShowData(AmsgId, authorIds, authorNick, time,
                            authorIcon, word, authorType, locality, number, className,ignore,schoolId);
                    list.add(item);
                }

            }
            // If an exception is thrown partway through, the rows read so far stay in list and are
            // still returned.
            query.close();
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 按ignore查询数据
     */
    public ArrayList<ShowData> select(int ignoreStatus) {
        // Clears the same shared list that select_all uses.
        if (list != null) {
            list.clear();
        }
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // Same as select_all but only rows whose ignore column equals ignoreStatus.
            Cursor query = db.rawQuery("SELECT * FROM  t_recently_msg where ignore = ? order by time desc", new String[]{String.valueOf(ignoreStatus)});
            // An ignoreStatus that no row has yields an empty list.
            if (query.getCount() != 0) {
                while (query.moveToNext()) {
                    String authorIds = query.getString(query.getColumnIndex("authorId"));
                    String authorType = query.getString(query.getColumnIndex("authorType"));
                    String AmsgId = query.getString(query.getColumnIndex("AmsgId"));
                    int number = query.getInt(query.getColumnIndex("number"));
                    long time = query.getLong(query.getColumnIndex("time"));
                    String locality = query.getString(query.getColumnIndex("locality"));
                    String authorNick = query.getString(query.getColumnIndex("authorNick"));
                    String authorIcon = query.getString(query.getColumnIndex("authorIcon"));
                    String word = query.getString(query.getColumnIndex("content"));
                    String className = query.getString(query.getColumnIndex("className"));
                    int ignore = query.getInt(query.getColumnIndex("ignore"));
                    long schoolId = query.getLong(query.getColumnIndex("schoolId"));
                    ShowData item = new ShowData(AmsgId, authorIds, authorNick, time,
                            authorIcon, word, authorType, locality, number, className,ignore,schoolId);
                    list.add(item);
                }

            }
            query.close();
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the shared list, so a later select_all or select call overwrites what the caller
        // holds.
        return list;
    }

    /**
     * 查询t_group_list中对应id和类型的记录
     */
    public Cursor select_personal(int type, String authorId) {
        // Takes the helper's writable database directly instead of going through
        // SqltUtils.openDatabase. The cursor is left open for the caller to close, as add does.
        SQLiteDatabase db = sql.getWritableDatabase();
        String[] t;
        // A recent-row type of 1 maps to group types 3 or 4, and any other value maps to 1 or 2.
        // For example, type 1 with authorId "42" matches the group row with id 42 whose type is 3
        // or 4.
        if (1 == type) {
            t = new String[]{"3", "4"};
        } else {
            t = new String[]{"1", "2"};
        }
        // The returned cursor starts before its first row, so the caller must move it before
        // reading.
        return db.rawQuery("select * from t_group_list where id = ? and (type = ? or type = ?)", new String[]{authorId, t[0], t[1]});
    }

    /**
     * 添加数据
     */
    public void add(ShowData showData) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        // parseInt on authorType runs outside the try blocks, so a non-numeric type throws to the
        // caller before anything is written.
        Cursor query1 = select_personal(Integer.parseInt(showData.getAuthorType()), showData.getAuthorId());
        // Besides choosing update or insert, isexci loads the stored unread count into num, which
        // the update branch builds on.
        if (isexci(db, showData.getAuthorId(), showData.getAuthorType())) {//判断authorId 是否存在,存在则更改，不存在则插入
            try {
                // This whole-table query serves only as a non-empty check, which holds whenever
                // isexci has just found the row.
                Cursor query = db.query("t_recently_msg", null, null, null, null, null, null);
                if (query.getCount() != 0) {//如果数据存在
                    ContentValues values = new ContentValues();
                    // The count accumulates: a stored 3 plus an incoming 2 writes number 5,
                    // whereas up_number overwrites it.
                    num = num + showData.getNumber();//在查询中执行过了
                    values.put("number", num);
                    if (showData.getLocality() != null) {
                        values.put("locality", showData.getLocality());
                    }
                    if (showData.getAuthorIcon() != null) {
                        values.put("authorIcon", showData.getAuthorIcon());
                    }
                    if (showData.getWord() != null) {
                        values.put("content", showData.getWord());
                    }
                    values.put("time", showData.getTimestamp());
                    // Only the first group row from select_personal is used, and className, ignore
                    // and schoolId come from it.
                    if (query1.getCount() != 0) {
                        if (query1.moveToNext()) {
                            values.put("className", query1.getString(query1.getColumnIndex("gname")));
                            // An empty ignore string in the group row becomes 0; otherwise its
                            // integer value is copied.
                            if (query1.getString(query1.getColumnIndex("ignore")).isEmpty()) {
                                values.put("ignore", 0);
                            } else {
                                values.put("ignore", query1.getInt(query1.getColumnIndex("ignore")));
                            }
                            values.put("schoolId", query1.getInt(query1.getColumnIndex("schoolId")));
                        }
                    } else {
                        // With no group row, ignore is reset to 0, and className and schoolId keep
                        // whatever the row already had.
                        values.put("ignore", 0);
                    }
                    String whereClause = "authorId=? and authorType=?";
                    String[] whereArgs = {showData.getAuthorId(), showData.getAuthorType()};
                    // The where clause uses both authorId and authorType, matching the key that
                    // isexci checked.
                    db.update("t_recently_msg", values, whereClause, whereArgs);
                    query.close();
                    query1.close();
                    SqltUtils.getIntancet().closeDatabase(db);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        } else {
            try {
                // authorId, number, time, authorType and authorNick are always written, and the
                // other columns only when a value is present.
                ContentValues values = new ContentValues();
                values.put("authorId", showData.getAuthorId());
                values.put("number", showData.getNumber());
                values.put("time", showData.getTimestamp());
                values.put("authorType", showData.getAuthorType());
                values.put("authorNick", showData.getAuthorNick());

                // Group details follow the same rules as in the update branch: first row only, an
                // empty ignore becomes 0, and ignore is 0 with no group row.
                if (query1.getCount() != 0) {
                    if (query1.moveToNext()) {
                        values.put("className", query1.getString(query1.getColumnIndex("gname")));
                        if (query1.getString(query1.getColumnIndex("ignore")).isEmpty()) {
                            values.put("ignore", 0);
                        } else {
                            values.put("ignore", query1.getInt(query1.getColumnIndex("ignore")));
                        }
                        values.put("schoolId", query1.getInt(query1.getColumnIndex("schoolId")));
                    }
                } else {
                    values.put("ignore", 0);
                }
                // AmsgId is written only on insert, here and in AddGroup, and it is the column
                // delete_msgId deletes by.
                if (showData.getmsgId() != null) {
                    values.put("AmsgId", showData.getmsgId());
                }
                if (showData.getLocality() != null) {
                    values.put("locality", showData.getLocality());
                }
                if (showData.getAuthorIcon() != null) {
                    values.put("authorIcon", showData.getAuthorIcon());
                }
                if (showData.getWord() != null) {
                    values.put("content", showData.getWord());
                }
                db.insert("t_recently_msg", null, values);
                query1.close();
                SqltUtils.getIntancet().closeDatabase(db);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 设忽略组
     */
    public void up_ignore(String authorId, int ignore) {
        // Keyed on authorId alone, so every authorType of that id gets the new ignore value, which
        // select then filters on.
        try {
            SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
            String[] whereArgs = {authorId};
            String whereClause = "authorId=?";
            ContentValues values = new ContentValues();
            values.put("ignore", ignore);
            db.update("t_recently_msg", values, whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 添加群组
     */
    public void AddGroup(ShowData showData) {
        // Same existence test as add, but with the branches in the opposite order: insert when
        // isexci finds no row.
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        if (!isexci(db, showData.getAuthorId(), showData.getAuthorType())) {//判断authorId 是否存在,存在则更改，不存在则插入
            try {
                // Unlike add, this insert takes no group details, so className, ignore and
                // schoolId are not written.
                ContentValues values = new ContentValues();
                values.put("authorId", showData.getAuthorId());
                values.put("number", showData.getNumber());
                values.put("time", showData.getTimestamp());
                values.put("authorType", showData.getAuthorType());
                values.put("authorNick", showData.getAuthorNick());

                if (showData.getmsgId() != null) {
                    values.put("AmsgId", showData.getmsgId());
                }
                if (showData.getLocality() != null) {
                    values.put("locality", showData.getLocality());
                }
                if (showData.getAuthorIcon() != null) {
                    values.put("authorIcon", showData.getAuthorIcon());
                }
                if (showData.getWord() != null) {
                    values.put("content", showData.getWord());
                }
                db.insert("t_recently_msg", null, values);
                SqltUtils.getIntancet().closeDatabase(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The same whole-table non-empty check as in add.
                Cursor query = db.query("t_recently_msg", null, null, null, null, null, null);
                if (query.getCount() != 0) {//如果数据存在
                    ContentValues values = new ContentValues();
                    // The same accumulation as add: the num loaded by isexci plus the incoming
                    // count.
                    num = num + showData.getNumber();//在查询中执行过了
                    values.put("number", num);
                    values.put("time", showData.getTimestamp());
                    if (showData.getLocality() != null) {
                        values.put("locality", showData.getLocality());
                    }
                    if (showData.getAuthorIcon() != null) {
                        values.put("authorIcon", showData.getAuthorIcon());
                    }
                    if (showData.getWord() != null) {
                        values.put("content", showData.getWord());
                    }
                    values.put("time", showData.getTimestamp());
                    // The update leaves className, ignore and schoolId as stored, so group details
                    // come only from add or supplement.
                    String whereClause = "authorId=? and authorType=?";
                    String[] whereArgs = {showData.getAuthorId(), showData.getAuthorType()};
                    db.update("t_recently_msg", values, whereClause, whereArgs);
                    query.close();
                    SqltUtils.getIntancet().closeDatabase(db);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除指定authorId和schoolId的数据
     */
    public void delete_school(String id, String schooId) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // Both ids are bound as strings. In SQL a null never equals anything, so rows whose
            // schoolId is still null are never deleted here.
            String whereClause = "authorId=? and schoolId=?";
            String[] whereArgs = {id, schooId};
            db.delete("t_recently_msg", whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定authorId的数据
     */

    public void delete_msg(String authorId) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // Removes every row of this authorId across all authorTypes.
            String whereClause = "authorId=?";
            String[] whereArgs = {authorId};
            db.delete("t_recently_msg", whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by AmsgId. Rows inserted without a message id have a null AmsgId and never match.
     */
    public void delete_msgId(String MsgId) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            String whereClause = "AmsgId=?";
            String[] whereArgs = {MsgId};
            db.delete("t_recently_msg", whereClause, whereArgs);
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断authorId是否存在
     *
     * @return true 存在
     * false 不存在
     */
    public boolean isexci(SQLiteDatabase db, String authorId, String authorType) {
        // Reads through the caller's db and leaves it open; only the cursor is closed here, and
        // the caller closes the handle.
        try {
            // num is reset first, so a missing row leaves 0 for the caller's later addition.
            num = 0;
            Cursor query = db.rawQuery("select * from t_recently_msg where authorId=? and authorType=?", new String[]{authorId, authorType});
            if (query.getCount() == 0) {
                num = 0;
                query.close();
                return false;
            } else {
                // The query already filters on authorType, so the first row takes the equals
                // branch. The method returns on that first row, and num gets its stored number.
                while (query.moveToNext()) {
                    String authorTypes = query.getString(query.getColumnIndex("authorType"));
                    if (authorType.equals(authorTypes)) {
                        num = query.getInt(query.getColumnIndex("number"));
                        query.close();
                        return true;
                    } else {
                        num = 0;
                        query.close();
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null authorId or authorType among the bind arguments, ends
            // in false.
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return false;
    }


}

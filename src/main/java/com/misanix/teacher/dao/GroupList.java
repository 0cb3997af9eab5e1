/*
 * Keeps one user's group and contact entries in the SQLite table t_group_list, inside the same
 * per-user database file pattern (ChatUserId plus ".db"). A row is identified by the three values
 * id, type and schoolId. new_add checks that key with new_isexci before inserting, and new_updata
 * and new_delete match on it too. The select methods query by name substring, id, school or all
 * rows, and refill one shared list. Every method opens the database through SqltUtils and releases
 * it in a finally block or a catch branch. Errors are printed or swallowed, never rethrown.
 */
package com.misanix.teacher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.utils.SPUtils;

import java.util.ArrayList;

public class GroupList {
    private static final String TAG = "GroupList";
    /**
     * This field is static, so the most recently constructed instance decides which database every
     * instance uses.
     */
    private static MySql sql;
    /**
     * All the select methods share this list. Each select clears and refills it, so a list
     * returned earlier by any select changes as well.
     */
    private ArrayList<SocketAccept.AddS> list;
    private ArrayList<ChatLists> lists;

    public GroupList(Context context) {
        String authorId = (String) SPUtils.get(context, "ChatUserId", "");
        sql = SqltUtils.getIntancet().create(context, authorId + ".db");
        list = new ArrayList<>();
    }

    /**
     * Finds rows whose name contains the text. For example, "li" matches "Alice". Any % or _
     * inside name also acts as a LIKE wildcard. Unlike select_ignore and select_all, this method
     * does not fill schoolId.
     */
    public ArrayList<SocketAccept.AddS> select_like(String name) {
        if (list != null) {
            list.clear();
        }
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // A null name is concatenated as the text "null", so it searches for that literal
            // text.
            Cursor cursor = db.rawQuery("select * from t_group_list where name like ?", new String[]{"%" + name + "%"});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    SocketAccept.AddS data = new SocketAccept.AddS();
                    data.setPhoto_locality(cursor.getString(cursor.getColumnIndex("photo_locality")));
                    data.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    data.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    data.setGname(cursor.getString(cursor.getColumnIndex("gname")));
                    data.setIgnore(cursor.getInt(cursor.getColumnIndex("ignore")));
                    data.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    list.add(data);
                }
            }
            cursor.close();
            SqltUtils.getIntancet().closeDatabase(db);
        } catch (Exception e) {
            SqltUtils.getIntancet().closeDatabase(db);
        }
        return list;
    }

    /**
     * 根据id查成员
     */
   public ArrayList<SocketAccept.AddS> select_ignore(long id) {
        if (list != null) {
            list.clear();
        }
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            Cursor cursor = db.rawQuery("select * from t_group_list where id = ? ", new String[]{String.valueOf(id)});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    SocketAccept.AddS data = new SocketAccept.AddS();
                    data.setPhoto_locality(cursor.getString(cursor.getColumnIndex("photo_locality")));
                    data.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    data.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setGname(cursor.getString(cursor.getColumnIndex("gname")));
                    data.setIgnore(cursor.getInt(cursor.getColumnIndex("ignore")));
                    data.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    data.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    data.setSchoolId(cursor.getLong(cursor.getColumnIndex("schoolId")));
                    list.add(data);
                }
            }
            // The cursor is closed here, and the finally block releases the database even if
            // reading fails.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
        return list;
    }

    /**
     * 查群
     */
    public ArrayList<SocketAccept.AddS> select_garden(long schoolId) {
        if (list != null) {
            list.clear();
        }
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            Cursor cursor = db.rawQuery("select * from t_group_list where schoolId= ? ", new String[]{String.valueOf(schoolId)});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    SocketAccept.AddS data = new SocketAccept.AddS();
                    data.setPhoto_locality(cursor.getString(cursor.getColumnIndex("photo_locality")));
                    data.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    data.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    data.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setGname(cursor.getString(cursor.getColumnIndex("gname")));
                    data.setIgnore(cursor.getInt(cursor.getColumnIndex("ignore")));
                    data.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    list.add(data);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
        return list;
    }

    /**
     * 查团队
     */
    public ArrayList<SocketAccept.AddS> select_all() {
        if (list != null) {
            list.clear();
        }
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // A query with all-null arguments reads every row of the table, in no specified order.
            Cursor cursor = db.query("t_group_list", null, null, null, null, null, null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    SocketAccept.AddS data = new SocketAccept.AddS();
                    data.setPhoto_locality(cursor.getString(cursor.getColumnIndex("photo_locality")));
                    data.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    data.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setGname(cursor.getString(cursor.getColumnIndex("gname")));
                    data.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    data.setIgnore(cursor.getInt(cursor.getColumnIndex("ignore")));
                    data.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    data.setSchoolId(cursor.getLong(cursor.getColumnIndex("schoolId")));
                    list.add(data);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
        return list;
    }

    /**
     * Sets the ignore flag on every row with this id, whatever its type or school.
     */
    public void up_ignore(long sid, int status) {
        // db starts as null so the finally block has a value to pass even if opening the database
        // throws.
        SQLiteDatabase db = null;
        try {
            db = SqltUtils.getIntancet().openDatabase(sql);
            String[] whereArgs = {String.valueOf(sid)};
            String whereClause = "id=?";
            ContentValues cv = new ContentValues();
            cv.put("ignore", status);
            db.update("t_group_list", cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * Deletes the row matching all three key values. They are numeric, so the concatenated SQL
     * stays well formed; for example, 5, 1 and 3 give "delete from t_group_list where id=5 and
     * type=1 and schoolId=3". schoolId is an int here, while the other methods take a long.
     */
    public void new_delete(long sid, int type, int schoolId) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            db.execSQL("delete from t_group_list where id=" + sid + " and type=" + type + " and schoolId=" + schoolId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * Overwrites the row matching id, type and schoolId. If no row matches, nothing is inserted.
     * schoolId and AuthorType keep their stored values.
     */
    public void new_updata(SocketAccept.AddS user) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            String[] whereArgs = {String.valueOf(user.getId()), String.valueOf(user.getType()), String.valueOf(user.getSchoolId())};
            String whereClause = "id=? and type=? and schoolId=?";
            ContentValues cv = new ContentValues();
            // The photo columns are overwritten only when the new value is non-null, so a stored
            // image survives an update that lacks one.
            if (user.getPhoto_locality() != null) {
                cv.put("photo_locality", user.getPhoto_locality());
            }
            cv.put("ignore", user.getIgnore());
            if (user.getPhoto() != null) {
                cv.put("photo", user.getPhoto());
            }
            // id and type are put with the same values used in the where clause, so they do not
            // change the key.
            cv.put("id", user.getId());
            cv.put("type", user.getType());
            cv.put("name", user.getName());
            cv.put("gname", user.getGname());
            cv.put("phone", user.getPhone());
            cv.put("gid", user.getGid());
            //修改条件
            db.update("t_group_list", cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * Inserts the entry only if its (id, type, schoolId) key is absent. The same open database is
     * passed to new_isexci, so the existence check and the insert share one connection.
     */
    public void new_add(SocketAccept.AddS user) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        if (new_isexci(db, user.getId(), user.getType(), user.getSchoolId())) {
            // The early return still releases the database before leaving.
            SqltUtils.getIntancet().closeDatabase(db);
            return;
        } else {
            try {
                ContentValues contentValues = new ContentValues();
                if (user.getPhoto_locality() != null) {
                    contentValues.put("photo_locality", user.getPhoto_locality());
                }
                contentValues.put("ignore", user.getIgnore());
                if (user.getPhoto() != null) {
                    contentValues.put("photo", user.getPhoto());
                }
                // AuthorType is derived from type: 1 or 2 give 2, and any other type gives 1. For
                // example, type 3 is stored with AuthorType 1.
                if (user.getType() == 1 || user.getType() == 2) {
                    contentValues.put("AuthorType", 2);
                } else {
                    contentValues.put("AuthorType", 1);
                }
                contentValues.put("schoolId", user.getSchoolId());
                contentValues.put("id", user.getId());
                contentValues.put("type", user.getType());
                contentValues.put("phone", user.getPhone());
                contentValues.put("name", user.getName());
                contentValues.put("gname", user.getGname());
                contentValues.put("gid", user.getGid());
                db.insert("t_group_list", null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SqltUtils.getIntancet().closeDatabase(db);
            }
        }
    }

    /**
     * Clears this school's rows of the user's table. Returns false only if the delete throws.
     */
    public boolean delete(long schoolId) {
        SQLiteDatabase db = SqltUtils.getIntancet().openDatabase(sql);
        try {
            db.delete("t_group_list", "schoolId=?", new String[]{String.valueOf(schoolId)});
            // The finally block still releases the database after this return.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            SqltUtils.getIntancet().closeDatabase(db);
        }
    }

    /**
     * Checks whether a row with all three key values exists, using the caller's already open
     * database. It does not release that database, because the caller owns it. It returns false
     * when no row matches or when the query throws.
     */
    public boolean new_isexci(SQLiteDatabase db, long id, int type, long schoolId) {
        try {
            Cursor cursor = db.rawQuery("select * from t_group_list where id= ? and type= ? and schoolId = ?", new String[]{String.valueOf(id), String.valueOf(type), String.valueOf(schoolId)});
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
            e.printStackTrace();
            return false;
        }
    }
}

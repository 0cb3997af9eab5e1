/*
 * Stores and queries group-member rows in t_group_member_list, inside a per-user SQLite file
 * chosen from the saved ChatUserId. Each method opens the database through SqltUtils, runs its
 * statement and closes it in a finally block, so no connection is held between calls. Add first
 * calls isexci, so a given authorId and groupId pair is inserted only once. The three readers fill
 * one shared list that is cleared at the start of each call. Errors are caught inside each method
 * and show up only as a return value or a printed stack trace.
 */
package com.misanix.teacher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.utils.SPUtils;

import java.util.ArrayList;

public class GroupMemberList {
    /**
     * Static, so each new instance replaces the helper for every instance, and all of them then
     * use the file of the most recently constructed one.
     */
    private static MySql sql;
    /**
     * Reused as the result of selects, sing_select and select. Each of those clears it first, so a
     * list returned earlier is emptied and refilled by the next query on this instance.
     */
    private ArrayList<ChatLists> lists;
    public GroupMemberList(Context context) {
        //  按当前聊天用户打开对应的数据库
        String ChatUserId= (String) SPUtils.get(context,"ChatUserId","");
        // The file name is the user id plus .db, for example id 1001 gives 1001.db, so members
        // saved under one user are not seen under another.
        sql = SqltUtils.getIntancet().create(context,ChatUserId+".db");
        lists = new ArrayList<>();
    }
    /**
     * Reports whether a row with this groupId and authorId already exists. An empty cursor or any
     * exception gives false, and the first row found gives true.
     */
    public boolean isexci(String authorId,String groupId){
        SQLiteDatabase database = SqltUtils.getIntancet().openDatabase(sql);
        try{
            Cursor cursor = database.rawQuery("select * from t_group_member_list where groupId=? and authorId=?", new String[]{
                    groupId,authorId
            });
            if (cursor.getCount() == 0) {
                cursor.close();
                return false;
            }
            // Runs at most once, because reaching the first row is enough to prove a match.
            while (cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }catch (Exception e){
        }finally {
            SqltUtils.getIntancet().closeDatabase(database);
        }
        return false;
    }
    //  添加数据
    public void Add(ChatLists chatLists) {
        // The duplicate check opens and closes the database on its own before this method opens it
        // again.
        if(isexci(chatLists.getAuthorId(), chatLists.getGroupId())){
            return;
        }
        SQLiteDatabase database = SqltUtils.getIntancet().openDatabase(sql);
        try{
            ContentValues values = new ContentValues();
            // Icon and locality are set only when non-null, leaving those columns NULL otherwise;
            // the other fields are put as given.
            if(chatLists.getAuthorIcon()!=null)
                values.put("authorIcon", chatLists.getAuthorIcon());
            if(chatLists.getLocality()!=null)
                values.put("locality", chatLists.getLocality());
            values.put("authorId", chatLists.getAuthorId());
            values.put("authorNick",chatLists.getAuthorNick());
            values.put("mobile",chatLists.getMobile());
            values.put("sign",chatLists.getSign());
            values.put("type",chatLists.getType());
            values.put("groupId",chatLists.getGroupId());
            // Insert failures are printed rather than thrown, and the returned row id is not used,
            // so callers cannot tell whether a row was added.
            database.insert("t_group_member_list", null, values);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            SqltUtils.getIntancet().closeDatabase(database);
        }
    }
    //  查询某个群的所有成员
    public ArrayList<ChatLists> selects(long groupId) {
        if (lists != null) {
            lists.clear();
        }
        SQLiteDatabase database = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // The long id is bound as text and compared with the text groupId column, so 42
            // matches rows stored as "42" but not "042".
            Cursor cursor = database.rawQuery("select * from t_group_member_list where groupId = ?", new String[]{groupId+""});
            if (cursor.getCount() == 0) {
                cursor.close();
                return lists;
            }
            while (cursor.moveToNext()) {
                String authorId= cursor.getString(cursor.getColumnIndex("authorId"));
                String authorNick=cursor.getString(cursor.getColumnIndex("authorNick"));
                String authorIcon=cursor.getString(cursor.getColumnIndex("authorIcon"));
                String locality=cursor.getString(cursor.getColumnIndex("locality"));
                String mobile=cursor.getString(cursor.getColumnIndex("mobile"));
                String sign=cursor.getString(cursor.getColumnIndex("sign"));
                // The type column is declared text in the table, and getInt converts a stored
                // numeral such as "2" to 2.
                int type=cursor.getInt(cursor.getColumnIndex("type"));
                String groupId1=cursor.getString(cursor.getColumnIndex("groupId"));

                // The constructor takes its arguments in a different order from the column reads:
                // sign and groupId come first and mobile comes last.
                ChatLists chatList = new ChatLists(sign,groupId1,type,locality,authorId,authorNick,authorIcon,mobile);
                lists.add(chatList);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            SqltUtils.getIntancet().closeDatabase(database);
        }
        // Returned even after an exception, holding whatever rows were added before it.
        return lists;
    }
    /**
     * Uses the same row mapping as selects but filters by authorId, so one author can return one
     * row for each group they belong to.
     */
    public ArrayList<ChatLists> sing_select(long authorIds) {
        if (lists != null) {
            lists.clear();
        }
        SQLiteDatabase database = SqltUtils.getIntancet().openDatabase(sql);
        try {
            Cursor cursor = database.rawQuery("select * from t_group_member_list where authorId=?", new String[]{ authorIds+""});
            if (cursor.getCount() == 0) {
                cursor.close();
                return lists;
            }
            while (cursor.moveToNext()) {
                String authorId= cursor.getString(cursor.getColumnIndex("authorId"));
                String authorNick=cursor.getString(cursor.getColumnIndex("authorNick"));
                String authorIcon=cursor.getString(cursor.getColumnIndex("authorIcon"));
                String locality=cursor.getString(cursor.getColumnIndex("locality"));
                String mobile=cursor.getString(cursor.getColumnIndex("mobile"));
                String sign=cursor.getString(cursor.getColumnIndex("sign"));
                int type=cursor.getInt(cursor.getColumnIndex("type"));
                String groupId=cursor.getString(cursor.getColumnIndex("groupId"));
                ChatLists chatList = new ChatLists(sign,groupId,type,locality,authorId,authorNick,authorIcon,mobile);
                lists.add(chatList);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            SqltUtils.getIntancet().closeDatabase(database);
        }
        return lists;
    }
    public ArrayList<ChatLists> select(String nick) {
        if (lists != null) {
            lists.clear();
        }
        SQLiteDatabase database = SqltUtils.getIntancet().openDatabase(sql);
        try {
            // Matches a substring of the nickname: nick Li matches Lily and Ali. SQLite's LIKE
            // ignores case for ASCII letters, and a % or _ inside nick also acts as a wildcard.
            Cursor cursor = database.rawQuery("select * from t_group_member_list where authorNick like ?", new String[]{ "%"+nick+"%"});
            if (cursor.getCount() == 0) {
                cursor.close();
                return lists;
            }
            while (cursor.moveToNext()) {
                String authorId= cursor.getString(cursor.getColumnIndex("authorId"));
                String authorNick=cursor.getString(cursor.getColumnIndex("authorNick"));
                String authorIcon=cursor.getString(cursor.getColumnIndex("authorIcon"));
                String locality=cursor.getString(cursor.getColumnIndex("locality"));
                String mobile=cursor.getString(cursor.getColumnIndex("mobile"));
                String sign=cursor.getString(cursor.getColumnIndex("sign"));
                int type=cursor.getInt(cursor.getColumnIndex("type"));
                String groupId=cursor.getString(cursor.getColumnIndex("groupId"));
                ChatLists chatList = new ChatLists(sign,groupId,type,locality,authorId,authorNick,authorIcon,mobile);
                lists.add(chatList);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            SqltUtils.getIntancet().closeDatabase(database);
        }
        return lists;
    }

    /**
     * Removes every member row of one group. It returns true whenever execSQL does not throw,
     * including when no row matched.
     */
    public boolean delete_group_member(long groupId){
        SQLiteDatabase database=SqltUtils.getIntancet().openDatabase(sql);
        try {
            // The id is appended as a numeric literal rather than bound, and SQLite converts it to
            // text to compare it with the text groupId column.
            database.execSQL("delete from t_group_member_list where groupId = "+groupId);
            return true;
        }catch (Exception e){
            return false;
        }finally {
            SqltUtils.getIntancet().closeDatabase(database);
        }
    }
    /**
     * Empties the whole member table in the current user's database file but keeps the table
     * itself.
     */
    public boolean delete(){
        SQLiteDatabase database=SqltUtils.getIntancet().openDatabase(sql);
        try {
            database.execSQL("delete from t_group_member_list");
            return true;
        }catch (Exception e){
            return false;
        }finally {
            SqltUtils.getIntancet().closeDatabase(database);
        }
    }
}

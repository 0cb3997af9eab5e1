/*
 * Defines the schema of the per-user chat database at version 4 and migrates older files to it.
 * For a new file, onCreate builds six tables: single and group chat messages, notices, recent
 * messages, group members and group lists. For an older file, onUpgrade picks one block by the
 * file's old version, adds columns and rebuilds t_group_list. Each block runs on its own, with no
 * fall-through into the next.
 */
package com.misanix.teacher.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySql extends SQLiteOpenHelper {
    public MySql(Context context, String name) {
        // Version 4 makes files created at versions 1 to 3 go through onUpgrade. The null factory
        // means the default cursor is used.
        super(context, name, null,4);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //单聊消息
        sqLiteDatabase.execSQL("create table t_single_chat(id integer primary key autoincrement,Uid text,Send text,msgId text,authorId text,authorNick text,authorIcon text,word text,emotion text,picture text,voice text,voiceDurationn text,video text,VideoUrl text,time text,wPicture text,locality text, Success text,V_IsRead text)");
        //群聊消息
        sqLiteDatabase.execSQL("create table t_group_chat(id integer primary key autoincrement,Uid text,thirdId text,thirdNick text ,thirdIcon text,AmsgId text,authorId text,authorNick text,authorIcon text,word text,picture text,voice text,voiceDurationn text,video text,VideoUrl text,Send text,A_locality text,emotion text,locality text,time text,wPicture text,Success text,V_IsRead text)");
        //通知
        sqLiteDatabase.execSQL("create table t_notice(id integer primary key autoincrement,AmsgId text,authorId text,authorNick text,authorIcon text,redirect text,cover text,desc text,title text)");
        //最近消息
        sqLiteDatabase.execSQL("create table t_recently_msg(id integer primary key autoincrement,AmsgId text,authorId text,authorNick text,authorIcon text,content text,authorType text,locality text,number text,time text,className text,ignore text, schoolId text)");
        //群成员数据
        sqLiteDatabase.execSQL("create table t_group_member_list(id integer primary key autoincrement,authorId text,authorNick text,authorIcon text,mobile text,locality text,sign text,type text,groupId text)");
        //群列表
        sqLiteDatabase.execSQL("create table t_group_list(kindex integer primary key ,id text,type text,name text,photo_locality text,photo text,ignore text, gid text, gname text , schoolId text, AuthorType text, phone text)");
    }
    /**
     * Each case ends with break, so exactly one block runs, and an oldVersion outside 1 to 3
     * changes nothing. Dropping and recreating t_group_list discards its stored rows, and the new
     * definition matches the one in onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                // Version 1 files get V_IsRead on both message tables in addition to everything
                // case 2 does.
                db.execSQL("ALTER TABLE t_group_chat ADD V_IsRead text");
                db.execSQL("ALTER TABLE t_single_chat ADD V_IsRead text");
                db.execSQL("ALTER TABLE t_recently_msg ADD className text");
                db.execSQL("ALTER TABLE t_recently_msg ADD ignore text");
                db.execSQL("ALTER TABLE t_recently_msg ADD schoolId text");
                db.execSQL("drop table t_group_list");
                db.execSQL("create table t_group_list(kindex integer primary key ,id text,type text,name text,photo_locality text,photo text,ignore text, gid text, gname text, schoolId text, AuthorType text, phone text)");
                break;
            case 2:
                // Version 2 files get className, ignore and schoolId on t_recently_msg, the same
                // as case 1 but without the read flags.
                db.execSQL("ALTER TABLE t_recently_msg ADD className text");
                db.execSQL("ALTER TABLE t_recently_msg ADD ignore text");
                db.execSQL("ALTER TABLE t_recently_msg ADD schoolId text");
                db.execSQL("drop table t_group_list");
                db.execSQL("create table t_group_list(kindex integer primary key ,id text,type text,name text,photo_locality text,photo text,ignore text, gid text, gname text, schoolId text, AuthorType text, phone text)");
                break;
            case 3:
                // Version 3 files get only schoolId, followed by the same t_group_list rebuild as
                // the other cases.
                db.execSQL("ALTER TABLE t_recently_msg ADD schoolId text");
                db.execSQL("drop table t_group_list");
                db.execSQL("create table t_group_list(kindex integer primary key ,id text,type text,name text,photo_locality text,photo text,ignore text, gid text, gname text, schoolId text, AuthorType text, phone text)");
                break;
        }
    }
}

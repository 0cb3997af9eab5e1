/*
 * Holds one shared instance that lazily builds one helper object per database type and returns the
 * same object on every later call. openDatabase and closeDatabase share a static counter, so the
 * SQLiteDatabase is closed only when the last opener releases it; callers must pair each open with
 * exactly one close. close() drops every cached helper, so the next create or init call builds a
 * fresh one.
 */
package com.misanix.teacher.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class SqltUtils {
	private static SqltUtils sqltUtils;
	private MySql mySql;
	private GroupList groupList;
	private GroupMemberList groupMemberList;
	private GroupChat groupChat;
	private RecentlyMsg recentlyMsg;
	private SingleChat singleChat;
	private static AtomicInteger mOpenCounter;
	private static final String TAG = "SqltUtils";

	/**
	 * Creates the instance and the open counter together on the first call. Since openDatabase and
	 * closeDatabase are instance methods, the counter always exists whenever they run.
	 */
	public static SqltUtils getIntancet() {
		if (sqltUtils == null) {
			sqltUtils = new SqltUtils();
			mOpenCounter = new AtomicInteger();
		}
		return sqltUtils;
	}

	/**
	 * Each call adds one to the shared count; closeDatabase takes it off again.
	 */
	public synchronized SQLiteDatabase openDatabase(MySql sql) {
		mOpenCounter.incrementAndGet();
		return sql.getWritableDatabase();
	}

	/**
	 * With two opens, the first close brings the count to 1 and leaves the database open; the
	 * second brings it to 0 and closes it. A close with no matching open takes the count below
	 * zero, so that database is not closed.
	 */
	public synchronized void closeDatabase(SQLiteDatabase sql) {
		if (mOpenCounter.decrementAndGet() == 0) {
			sql.close();
		}
	}

	/**
	 * 初始化用户账号登陆数据库
	 * 
	 */
	public MySql create(Context context,String userAccount) {
		// The helper is built from the first account passed in. Later calls return it even for a
		// different userAccount until close() clears it.
		if (mySql == null) {
			Log.i(TAG, userAccount);
			mySql = new MySql(context,userAccount);
		}
		return mySql;
	}

	/**
	 * 初始化群列表
	 * 
	 * @param context
	 * @return
	 */
	public GroupList initGroupList(Context context) {
		if (groupList == null) {
			groupList = new GroupList(context);
		}
		return groupList;
	}

	/**
	 * 初始化群成员信息数据库
	 * 
	 * @param context
	 * @return
	 */
	public GroupMemberList initGroupMemberList(Context context) {
		if (groupMemberList == null) {
			groupMemberList = new GroupMemberList(context);
		}
		return groupMemberList;
	}

	/**
	 * 初始化群聊数据库
	 * 
	 * @param context
	 * @return
	 */
	public GroupChat initGroupChat(Context context) {
		if (groupChat == null) {
			groupChat = new GroupChat(context);
		}
		return groupChat;
	}

	/**
	 * 初始化最近联系人信息数据库
	 * 
	 * @param context
	 * @return
	 */
	public RecentlyMsg initRecentlyMsg(Context context) {
		if (recentlyMsg == null) {
			recentlyMsg = new RecentlyMsg(context);
		}
		return recentlyMsg;
	}

	/**
	 * 初始化单聊聊天信息数据库
	 * 
	 * @param context
	 * @return
	 */
	public SingleChat initSingleChat(Context context) {
		if (singleChat == null) {
			singleChat = new SingleChat(context);
		}
		return singleChat;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// This only drops the cached references. It calls close on none of the helpers and leaves
		// the open counter unchanged.
		mySql = null;
		groupMemberList = null;
		singleChat = null;
		recentlyMsg = null;
		groupChat = null;
		groupList = null;
	}
}

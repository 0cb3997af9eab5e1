/*
 * Reuses MaiItmeAdapter's avatar-and-name rows, only passing the chat_item layout and its header
 * and name view ids.
 */
package com.misanix.teacher.adapter;

import android.content.Context;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.SocketAccept;

import java.util.List;

/**
 * 群列表：MaiItmeAdapter的头像和名字，用chat_item的布局
 */
public class ChatListAdapter extends MaiItmeAdapter {

	public ChatListAdapter(Context context, List<SocketAccept.AddS> list) {
		super(context, list, R.layout.chat_item, R.id.header, R.id.name);
	}
}

/*
 * Converts search hits from ChatLists into SocketAccept.AddS rows, so GroupSeekAdapter's rows can
 * show them.
 */
package com.misanix.teacher.adapter;

import android.content.Context;

import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.bean.SocketAccept;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索到的人：GroupSeekAdapter的行（头像、名字里匹配的字标绿），数据是ChatLists
 */
public class SeekAdapter extends GroupSeekAdapter {

	public SeekAdapter(Context context) {
		super(context);
	}

	public void switchData(ArrayList<ChatLists> list) {
		// Only the nick and icon are copied, into name and photo; the other fields of each new row
		// stay unset. An empty input hands an empty list to the parent.
		List<SocketAccept.AddS> rows = new ArrayList<SocketAccept.AddS>();
		for (ChatLists chatLists : list) {
			SocketAccept.AddS row = new SocketAccept.AddS();
			row.setName(chatLists.getAuthorNick());
			row.setPhoto(chatLists.getAuthorIcon());
			rows.add(row);
		}
		super.switchData(rows);
	}
}

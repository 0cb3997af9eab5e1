/*
 * Uses the same one-line rows as TeacherMobileAdapter, but getText casts each item to
 * BusLocation.Teacher and shows its nick.
 */
package com.misanix.teacher.adapter;

import android.content.Context;

import com.misanix.teacher.bean.BusLocation;

import java.util.List;

/**
 * 跟车老师：TeacherMobileAdapter的行，显示老师的名字
 */
public class TeacherAdapter extends TeacherMobileAdapter {

	public TeacherAdapter(Context context, List<BusLocation.Teacher> list) {
		super(context, list);
	}

	@Override
	protected String getText(int position) {
		return ((BusLocation.Teacher) getItem(position)).getNick();
	}
}

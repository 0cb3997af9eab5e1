/*
 * Shows one text line per list item in teacher_mobile_item rows. getView takes the text from
 * getText, which subclasses override, so one row layout serves lists of different item types.
 */
package com.misanix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.BusLocation;

import java.util.List;

/**
 * 孩子家长的电话
 */
@SuppressLint("InflateParams")
public class TeacherMobileAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Untyped so that subclasses can pass other item types. Each getText must cast to the type
	 * actually stored, or a ClassCastException follows.
	 */
	private List<?> list;

	/**
	 * list holds BusLocation.Student.Parent rows here, or the rows of a subclass's getText.
	 */
	public TeacherMobileAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.teacher_mobile_item, null);
			holder.teacher_mobile_tv = (TextView) convertView.findViewById(R.id.teacher_mobile_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() != 0 && position < list.size()) {
			// getText is overridable; TeacherAdapter's version puts a teacher's nick here instead
			// of a phone number.
			holder.teacher_mobile_tv.setText(getText(position));
		}
		return convertView;
	}

	/** 家长的电话 */
	protected String getText(int position) {
		return ((BusLocation.Student.Parent) list.get(position)).getMobile();
	}

	class ViewHolder {
		TextView teacher_mobile_tv;
	}
}

/*
 * Binds bus status entries to rows, reusing each row through a ViewHolder kept in its tag. Each
 * row shows the bus name, the student count, an at-depot or en-route status with a matching text
 * color, and the escort teachers' nicknames joined into one string. The whole fill step runs
 * inside a try block.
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

public class SchoolAdapter extends BaseAdapter {
	private List<BusLocation.BusStatuses> list;
	private Context context;

	/**
	 * Stored by reference and read live by every adapter method.
	 */
	public SchoolAdapter(Context context, List<BusLocation.BusStatuses> list) {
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

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.school_lv_item, null);
			holder.school_bus = (TextView) convertView.findViewById(R.id.school_bus);
			holder.school_number = (TextView) convertView.findViewById(R.id.school_number);
			holder.school_onbus = (TextView) convertView.findViewById(R.id.school_onbus);
			holder.school_teachers = (TextView) convertView.findViewById(R.id.school_teachers);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size()!=0) {
			int size=list.size();
			// Any exception while filling the row is caught and discarded, so the row keeps
			// whatever was set before the throw.
			try {
				if (position<size) {
					// Any onBus value other than 0 takes the en-route branch.
					if (list.get(position).getOnBus() == 0) {//0是在家里，1是在路上
						holder.school_onbus.setText("入库");
						holder.school_onbus.setTextColor(context.getResources().getColor(R.color.C000));
					} else {
						holder.school_onbus.setText("在途");
						holder.school_onbus.setTextColor(context.getResources().getColor(R.color.C33BA60));
					}
					if (list.get(position).getBus() != null) {
						holder.school_bus.setText(list.get(position).getBus());
					}
					// For example, a count of 12 shows as "12名学生".
					holder.school_number.setText(list.get(position).getStudentCount() + "名学生");
					// A null teacher list throws here and falls into the catch, leaving the
					// teacher text unchanged.
					if (list.get(position).getTeachers().size()!=0) {
						// str starts null so the first nickname gets no separator and each later
						// one is prefixed with "、": A, B, C give "A、B、C"; both inner branches join
						// the same way.
						String str = null;
						for (int i = 0; i < list.get(position).getTeachers().size(); i++) {
							if (i == list.get(position).getTeachers().size() - 1) {
								if (str != null) {
									str += "、" + list.get(position).getTeachers().get(i).getNick();
								} else {
									str = list.get(position).getTeachers().get(i).getNick();
								}
							} else {
								if (str != null) {
									str += "、" + list.get(position).getTeachers().get(i).getNick();
								} else {
									str = list.get(position).getTeachers().get(i).getNick();
								}
							}
						}
						
						holder.school_teachers.setText(str);
					} else {
						// An empty teacher list shows this fixed text instead of names.
						holder.school_teachers.setText("没有跟车老师");
					}	
				}
				
			}catch (Exception e) {
			}
		}
		return convertView;
	}

	/**
	 * Caches the four text views of a row for reuse.
	 */
	class ViewHolder {
		TextView school_bus, school_number, school_onbus, school_teachers;
	}
}

/*
 * Backs the school-switch list with UserData.SchoolList rows, one school name per row. Recycled
 * rows are reused through a ViewHolder tag.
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
import com.misanix.teacher.bean.UserData;

import java.util.ArrayList;

/**
 * 切换学校的列表：学校名
 */
@SuppressLint("InflateParams")
public class MailSwitchGroupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UserData.SchoolList> list;

	public MailSwitchGroupAdapter(Context context, ArrayList<UserData.SchoolList> list) {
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
		// Ids are positions, so an id equals the index into the school list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mail_switch_group_itme, null);
			holder.mail_switch_group_name = (TextView) convertView.findViewById(R.id.mail_switch_group_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When position lies past the list, nothing is set, and a recycled row keeps its old name.
		if (list.size() != 0 && position < list.size()) {
			holder.mail_switch_group_name.setText(list.get(position).getSchoolName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView mail_switch_group_name;
	}
}

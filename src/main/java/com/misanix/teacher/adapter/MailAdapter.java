/*
 * Shows the contact book as groups: each outer row has a group-name header and a nested MyListView
 * that lists the group's members through a MaiItmeAdapter. Tapping a member packs its fields into
 * a ChatPutExtra and opens either a profile screen or a chat screen, depending on the member's
 * type.
 */
package com.misanix.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.ChatActivity;
import com.misanix.teacher.activity.UserDataActivity;
import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.view.MyListView;

import java.util.List;

public class MailAdapter extends BaseAdapter {

	private String TAG = "MailAdapter";
	private Context context;
	/**
	 * Each inner list is one group and must hold at least one entry, because the header reads the
	 * group name from element 0.
	 */
	private List<List<SocketAccept.AddS>> list;

	public MailAdapter(Context context, List<List<SocketAccept.AddS>> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mail_lv_item, null);
			holder = new ViewHolder();
			holder.mail_lv_gname = (TextView) convertView
					.findViewById(R.id.mail_lv_gname);
			holder.mail_lv_lv = (MyListView) convertView
					.findViewById(R.id.mail_lv_lv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && list.size() != 0 && position < list.size()) {
			holder.mail_lv_gname.setText(list.get(position).get(0).getGname());
			// A new inner adapter and click listener are built on each bind, so a recycled row is
			// rebound to the current group's members.
			MaiItmeAdapter adapter = new MaiItmeAdapter(context,
					list.get(position));
			holder.mail_lv_lv.setAdapter(adapter);
			holder.mail_lv_lv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int index, long id) {
							// index is the tapped row within the inner list, and position is the
							// outer group captured when this row was last bound.
							ChatPutExtra putExtra = new ChatPutExtra();
							putExtra.setIgnore(list.get(position).get(index)
									.getIgnore());
							putExtra.setType(list.get(position).get(index)
									.getType());
							putExtra.setClassName(list.get(position).get(index)
									.getGname());
							putExtra.setId(list.get(position).get(index).getId());
							putExtra.setIcon(list.get(position).get(index)
									.getPhoto());
							putExtra.setLocality(list.get(position).get(index)
									.getPhoto_locality());
							putExtra.setName(list.get(position).get(index)
									.getName());
							putExtra.setPhone(list.get(position).get(index)
									.getPhone());
							// Types 3 and 4 open UserDataActivity and every other type opens
							// ChatActivity, and both get the same ChatPutExtra under the key
							// "putExtra".
							if (list.get(position).get(index).getType() == 3
									|| list.get(position).get(index).getType() == 4) {
								Intent intent = new Intent(context,
										UserDataActivity.class);
								intent.putExtra("putExtra", putExtra);
								context.startActivity(intent);
								return;
							} else {
								Intent intent = new Intent(context,
										ChatActivity.class);
								intent.putExtra("putExtra", putExtra);
								context.startActivity(intent);
							}
						}
					});
		}
		return convertView;
	}

	class ViewHolder {
		TextView mail_lv_gname;
		MyListView mail_lv_lv;
	}
}

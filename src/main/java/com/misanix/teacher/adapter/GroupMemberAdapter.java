/*
 * Lists group members, each with an avatar, a nickname, a role badge chosen by member type and a
 * phone icon that places a call. Data arrives only through switchData, which copies entries into
 * the adapter's own list. Until it is first called the list is null and getCount would throw, so
 * it has to run before the adapter is queried. switchData does not notify observers, so a caller
 * has to call notifyDataSetChanged itself for a list view to redraw.
 */
package com.misanix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
	private List<ChatLists> list;
	private Context context;

	/**
	 * The first call creates the list, and later calls clear and refill that same list object, so
	 * the caller's list itself is never held.
	 */
	public void switchData(List<ChatLists> list) {
		if (this.list != null) {
			this.list.clear();
			this.list.addAll(list);
		} else {
			this.list = new ArrayList<ChatLists>();
			this.list.addAll(list);
		}
	}

	public GroupMemberAdapter(Context context) {
		this.context = context;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_member_item, null);
			holder.group_member_item_icon = (CircleImageView) convertView
					.findViewById(R.id.group_member_item_icon);
			holder.group_member_role = (ImageView) convertView
					.findViewById(R.id.group_member_role);
			holder.group_member_item_name = (TextView) convertView
					.findViewById(R.id.group_member_item_name);
			holder.group_member_telephone = (ImageView) convertView
					.findViewById(R.id.group_member_telephone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			if (list != null && list.size() != 0 && position < list.size()) {
				if (list.size() != 0 && position < list.size()) {
					// Type 0 shows the parent badge and 1 the teacher badge, while any other
					// value, such as 2 or -1, shows the principal badge.
					if (list.get(position).getType() == 0) {
						holder.group_member_role
								.setImageResource(R.drawable.group_member_parent);
					} else if (list.get(position).getType() == 1) {
						holder.group_member_role
								.setImageResource(R.drawable.group_member_teacher);
					} else {
						holder.group_member_role
								.setImageResource(R.drawable.group_member_principal);
					}
					// A null icon URL leaves the image view as it was, which for a recycled row is
					// the previous member's avatar.
					if (list.get(position).getAuthorIcon() != null) {
						ImageLoader.getInstance().displayImage(
								list.get(position).getAuthorIcon(),
								holder.group_member_item_icon);
					}
					holder.group_member_telephone
							.setImageResource(R.drawable.group_member_telephone);
					holder.group_member_item_name.setText(list.get(position)
							.getAuthorNick());
					// The listener reads the list at click time through the captured position, so
					// it dials whichever member sits at that position when tapped.
					holder.group_member_telephone
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										// A null number shows a toast instead of dialing, and a
										// non-null one is sent as a tel: URI with ACTION_CALL. Any
										// exception from that, such as a missing call permission,
										// shows a failure toast.
										if (list.get(position).getMobile() != null) {
											Intent intents = new Intent(
													Intent.ACTION_CALL);
											Uri datas = Uri.parse("tel:"
													+ list.get(position)
															.getMobile());
											intents.setData(datas);
											context.startActivity(intents);
										} else {
											Toast.makeText(context, "电话号码为空",
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										Toast.makeText(context, "拨打电话失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView group_member_item_icon;
		TextView group_member_item_name;
		ImageView group_member_role;
		ImageView group_member_telephone;
	}
}

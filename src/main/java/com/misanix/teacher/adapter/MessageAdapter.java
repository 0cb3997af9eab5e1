/*
 * Binds a list of ShowData conversation entries to list rows, inflating each row once and reusing
 * it through a ViewHolder kept in the row's tag. For every row it fills in a relative time, an
 * avatar, the last message and the sender's nickname. It also shows either an unread-count badge
 * or a muted-unread marker, depending on the entry's ignore flag. The list is read on every call,
 * so changes to it appear once the list view refreshes.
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
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.utils.TimeUtils;
import com.misanix.teacher.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class MessageAdapter extends BaseAdapter {

	private static final String TAG = "MessageAdapter";
	private Context context;
	/**
	 * Stored by reference; getCount and getView read this same list each time they run.
	 */
	private List<ShowData> list;

	public MessageAdapter(Context context, List<ShowData> list) {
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		// A new row gets its child views looked up once and cached in a ViewHolder tag, so
		// recycled rows skip the findViewById calls.
		if (convertView == null) {
			view = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_lv_items, null);
			view.msg_item_header = (CircleImageView) convertView.findViewById(R.id.msg_item_header);
			view.msg_item_msg = (TextView) convertView.findViewById(R.id.msg_item_msg);
			view.msg_item_time = (TextView) convertView.findViewById(R.id.msg_item_time);
			view.msg_item_name = (TextView) convertView.findViewById(R.id.msg_item_name);
			view.unread_msg = (TextView) convertView.findViewById(R.id.unread_msg);
			view.ignore_read_msg= (TextView) convertView.findViewById(R.id.ignore_read_msg);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		// Guards against a position past the end if the list shrank before the view refreshed.
		if ((list.size() != 0)&&(position < list.size())) {
			view.msg_item_time.setText(TimeUtils.compare(list.get(position).getTimestamp()));
			if (list.get(position).getLocality()!=null && !"加载失败".equals(list.get(position).getLocality())) {
				ImageLoader.getInstance().displayImage("file:///" + list.get(position).getLocality(), view.msg_item_header);
			}else if (list.get(position).getAuthorIcon()!=null) {
				ImageLoader.getInstance().displayImage(list.get(position).getAuthorIcon(), view.msg_item_header);
			}else {// 无头像：不留下复用行的头像
				// The null call comes first so that the default face set on the next line is what
				// the recycled view ends up showing.
				ImageLoader.getInstance().displayImage(null, view.msg_item_header);
				view.msg_item_header.setImageResource(R.drawable.default_face);
			}
			if (list.get(position).getWord()!=null) {
				view.msg_item_msg.setText(list.get(position).getWord());
			}
			view.msg_item_name.setText(list.get(position).getAuthorNick());
			// Both badges are set explicitly in each branch because a recycled row may still show
			// the badge from its previous entry.
			if (list.get(position).getIgnore()==0) {//是否开启免打扰
				view.ignore_read_msg.setVisibility(View.GONE);
				if (list.get(position).getNumber()!=0) {
					view.unread_msg.setVisibility(View.VISIBLE);
					// The count is capped for display: 150 shows as "99+", 42 shows as "42".
					if (list.get(position).getNumber()>99) {
						view.unread_msg.setText("99+");
					}else {
						view.unread_msg.setText(""+list.get(position).getNumber());
					}
				}else {
					view.unread_msg.setVisibility(View.GONE);
				}	
			}else {
				// When muted, the count is never shown; ignore_read_msg only signals that number
				// is non-zero.
				view.unread_msg.setVisibility(View.GONE);
				if (list.get(position).getNumber()!=0) {
					view.ignore_read_msg.setVisibility(View.VISIBLE);
				}else {
					view.ignore_read_msg.setVisibility(View.GONE);
				}
				
			}
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so getView can rebind them without another lookup.
	 */
	class ViewHolder {
		CircleImageView msg_item_header;
		TextView msg_item_msg;
		TextView msg_item_time;
		TextView msg_item_name;
		TextView unread_msg;
		TextView ignore_read_msg;
	}
}

/*
 * Shows one row per chat entry with the author's icon and nickname, inflating each row once and
 * caching its views in a ViewHolder tag. Any exception while binding a row is caught, and the view
 * built so far is returned.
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
import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class CompileAdapter extends BaseAdapter {

	private Context context;
	private List<ChatLists> lists;

	public CompileAdapter(Context context, List<ChatLists> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.compile_item, null);
				holder = new ViewHolder();
				// If caching the child views fails, the freshly inflated row is returned with no
				// tag and no data bound.
				try {
					holder.compile_icon = (CircleImageView) convertView
							.findViewById(R.id.compile_icon);
					holder.compile_name = (TextView) convertView
							.findViewById(R.id.compile_name);
					convertView.setTag(holder);
				} catch (Exception e) {
					return convertView;
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (lists.size() != 0 && position < lists.size()) {
				// A null icon URL skips the image load, so a recycled row keeps whatever icon it
				// last showed, while the nickname is set every time the guard passes.
				if (lists.get(position).getAuthorIcon() != null) {
					ImageLoader.getInstance().displayImage(
							lists.get(position).getAuthorIcon(),
							holder.compile_icon);
				}
				holder.compile_name
						.setText(lists.get(position).getAuthorNick());
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView compile_icon;
		TextView compile_name;
	}
}

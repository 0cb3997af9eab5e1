/*
 * Shows SocketAccept.AddS rows as an avatar and a name for a ListView. The layout and the two view
 * ids are fields, so subclasses such as ChatListAdapter reuse getView with their own row layout.
 * Views are inflated only for rows the ListView cannot recycle and are kept in a ViewHolder tag.
 * Images go through the shared ImageLoader instance.
 */
package com.misanix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 通讯录里一个分组的成员：头像和名字
 */
@SuppressLint("InflateParams")
public class MaiItmeAdapter extends BaseAdapter {

	private Context context;
	private List<SocketAccept.AddS> list;
	/**
	 * The layout resource and the ids of its avatar and name views. The avatar view must be a
	 * CircleImageView, or the cast in getView fails.
	 */
	private int layout, head, name;

	public MaiItmeAdapter(Context context, List<SocketAccept.AddS> list) {
		// Default rows use the mail_item_item layout.
		this(context, list, R.layout.mail_item_item, R.id.mail_itme_head, R.id.mail_itme_name);
	}

	/**
	 * Rows of another layout holding the same two views, an avatar and a name.
	 */
	protected MaiItmeAdapter(Context context, List<SocketAccept.AddS> list, int layout, int head, int name) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.head = head;
		this.name = name;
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
		// Inflated only when the ListView has no row to recycle; a recycled row brings its holder
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder.head = (CircleImageView) convertView.findViewById(head);
			holder.name = (TextView) convertView.findViewById(name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() != 0 && position < list.size()) {
			// 有下载到本地的头像用本地的，否则用网络地址
			String locality = list.get(position).getPhoto_locality();
			if (!TextUtils.isEmpty(locality) && !"加载失败".equals(locality)) {
				ImageLoader.getInstance().displayImage("file:///" + locality, holder.head);
			} else {
				ImageLoader.getInstance().displayImage(list.get(position).getPhoto(), holder.head);
			}
			holder.name.setText(list.get(position).getName());
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView head;
		TextView name;
	}
}

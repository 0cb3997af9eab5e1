/*
 * Lists local videos from Videos rows in item_video rows, with the file name as the title and a
 * thumbnail that Glide loads into the state image view. Recycled rows keep their two views in a
 * ViewHolder tag.
 */
package com.misanix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misanix.teacher.R;
import com.misanix.teacher.bean.Videos;

import java.io.File;
import java.util.List;

/**
 * 本地视频：缩略图和文件名
 */
@SuppressLint("InflateParams")
public class VideoAdapter extends BaseAdapter {

	private Context context;
	private List<Videos> list;

	public VideoAdapter(Context context, List<Videos> list) {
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
			// item_video also has views this adapter leaves untouched, such as the time text that
			// PlayListAdapter finds.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
			holder.tv_videoname = (TextView) convertView.findViewById(R.id.tv_videoname);
			holder.iv_videostate = (ImageView) convertView.findViewById(R.id.iv_videostate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() != 0 && position < list.size()) {
			// getData holds the file path, and only its last part is shown as the name; for
			// example, /sdcard/DCIM/clip.mp4 shows as clip.mp4.
			File file = new File(list.get(position).getData());
			holder.tv_videoname.setText(file.getName());
			// Glide取视频的一帧做缩略图
			Glide.with(context).load(file).into(holder.iv_videostate);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_videoname;
		ImageView iv_videostate;
	}
}

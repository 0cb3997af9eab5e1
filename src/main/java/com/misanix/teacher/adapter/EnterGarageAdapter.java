/*
 * Adapts the list of BusLocation.Track trips for a ListView, inflating enter_list_itme only for
 * rows the ListView cannot recycle. Each row keeps its text view in a ViewHolder tag. The list is
 * held by reference, so the caller's changes show after notifyDataSetChanged.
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
import com.misanix.teacher.utils.TimeUtils;

import java.util.List;

/**
 * 校车的出行记录：每行一次出行的起止时间和日期
 */
@SuppressLint("InflateParams")
public class EnterGarageAdapter extends BaseAdapter {

	private Context context;
	private List<BusLocation.Track> list;

	public EnterGarageAdapter(Context context, List<BusLocation.Track> list) {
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
		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// in its tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.enter_list_itme, null);
			holder.record_time = (TextView) convertView.findViewById(R.id.record_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() != 0 && position < list.size()) {
			// 同BusFunctionActivity的出行时间：HH:mm-HH:mm   yyyy-MM-dd
			BusLocation.Track track = list.get(position);
			// Example: a trip from 08:00 to 08:40 shows as 08:00-08:40, three spaces, then the
			// date. The date is taken from start only, so a trip that ends after midnight shows
			// its start day.
			holder.record_time.setText(TimeUtils.TrackDay(track.getStart()) + "-"
					+ TimeUtils.TrackDay(track.getEnd()) + "   " + TimeUtils.TrackY(track.getStart()));
		}
		return convertView;
	}

	class ViewHolder {
		TextView record_time;
	}
}

/*
 * Lists cameras by name for PlayListActivity, giving each row either a captured bitmap or one of
 * two alternating background images. Which row gets the bitmap comes from static state in
 * PlayListActivity: its index and bitmap fields. clearData swaps in a fresh empty list and
 * refreshes the view.
 */
package com.misanix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.PlayListActivity;
import com.misanix.teacher.bean.CameraList;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PlayListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Public and replaced by clearData, so outside holders of the old reference do not see later
	 * changes.
	 */
	public ArrayList<CameraList.Cameras> list;
	private PlayListActivity activity;
	/**
	 * Two backgrounds, alternated by row parity.
	 */
	public static int bg[] = {
		 R.drawable.bg_video1,
		R.drawable.bg_vide2
	};

	public PlayListAdapter(Context mContext, ArrayList<CameraList.Cameras> videoListDate) {
		this.list = videoListDate;
		this.mContext = mContext;
		// The context must be a PlayListActivity, or this cast throws.
		activity = (PlayListActivity) mContext;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderForVideoList vh = null;
		if (convertView == null) {
			vh = new ViewHolderForVideoList();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video, null);
			vh.tvVideoName = (TextView) convertView.findViewById(R.id.tv_videoname);
			vh.tvVideoTime = (TextView) convertView.findViewById(R.id.tv_videotime);
			vh.flArea = (FrameLayout) convertView.findViewById(R.id.fl_playarea);
			vh.ivBg = (ImageView) convertView.findViewById(R.id.iv_videostate);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolderForVideoList) convertView.getTag();
		}
		if ((list.size() != 0)&&(position < list.size())) {
			vh.tvVideoName.setText(list.get(position).getCameraName());
			// Only the row matching PlayListActivity.index shows the bitmap; while that bitmap is
			// null, the row's image view is left as it was.
			if (PlayListActivity.index == position) {
				if (PlayListActivity.bitmap != null) {
					vh.ivBg.setImageBitmap(PlayListActivity.bitmap);
				}
			} else {
				// Position 0 gets bg_video1, 1 gets bg_vide2, 2 gets bg_video1 again.
				vh.ivBg.setImageResource(bg[position % 2]);
			}
		}
		return convertView;

	}

	class ViewHolderForVideoList {
		public FrameLayout flArea;
		public TextView tvVideoName; //名字
		public TextView tvVideoTime;
		public ImageView ivBg;
	}

	/**
	 * Does nothing when list is null; otherwise it points list at a new empty ArrayList, so the
	 * caller's original list object keeps its items, then notifies the view.
	 */
	public void clearData() {
		if (list != null) {
			list = null;
			list = new ArrayList<CameraList.Cameras>();
			this.notifyDataSetChanged();
		}
	}
}

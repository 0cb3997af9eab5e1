/*
 * Shows local photos, each with a check button, and keeps a selection of at most nine across the
 * grid. The selected count is not held in the adapter but in SPUtils under the key "num". Each
 * toggle updates three things together: the Photos artwork flag, that stored count and the host
 * PhotoActivity's photo_send label. The photo list is static, so the most recently constructed
 * adapter decides what every instance and any outside reader sees.
 */
package com.misanix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.PhotoActivity;
import com.misanix.teacher.bean.Photos;
import com.misanix.teacher.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint({ "InflateParams", "UseSparseArrays" })
public class PhotoAdapter extends BaseAdapter {

	private Context context;
	// Static and overwritten by each constructor call.
	public static List<Photos> list;
	private PhotoActivity activity;
	private static final String TAG = "PhotoAdapter";

	public PhotoAdapter(Context context, List<Photos> list) {
		this.context = context;
		PhotoAdapter.list = list;
		// The context must be a PhotoActivity; any other context makes this cast throw
		// ClassCastException.
		activity = (PhotoActivity) context;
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
		ViewHodler view;
		if (convertView == null) {
			view = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_item, null);
			view.photo_ch = (ImageButton) convertView.findViewById(R.id.photo_ch);
			view.photo_iv = (ImageView) convertView.findViewById(R.id.photo_iv);
			convertView.setTag(view);
		} else {
			view = (ViewHodler) convertView.getTag();
		}
		if ((list.size() != 0) && (position < list.size())) {
			// The artwork flag marks the photo as selected and picks the check icon.
			if (list.get(position).isArtwork()) {
				view.photo_ch.setBackgroundResource(R.drawable.icon_check_blue);
			} else {
				view.photo_ch.setBackgroundResource(R.drawable.jy_jb_btn_off);
			}
			Log.i(TAG, list.get(position).getData());
			ImageLoader.getInstance().displayImage("file:///" + list.get(position).getData(), view.photo_iv);
			// A final copy is needed so the anonymous listener can reach this row's holder; the
			// listener is replaced on every bind so it acts on the current position.
			final ViewHodler hodler=view;
			view.photo_ch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count is re-read from storage on each click and defaults to 0.
					int num=(Integer) SPUtils.get(activity, "num", 0);
					// The limit blocks only new selections: with num at 9, tapping an already
					// selected photo still reaches the deselect branch.
					if (num>=9 && !list.get(position).isArtwork()) {
						Toast.makeText(context, "一次只能选择九张", Toast.LENGTH_SHORT).show();//只能选9张图片
					}else {
						if (!list.get(position).isArtwork()) {
							list.get(position).setArtwork(true);//选择
							if (num==0) {
								activity.photo_send.setText("发送(1/9)");
								SPUtils.put(activity, "num",1);
							}else {
								// For example, num 3 is stored as 4 and the label becomes
								// "发送(4/9)".
								SPUtils.put(activity, "num",num+1);
								activity.photo_send.setText("发送("+(num+1)+"/9)");
							}
							hodler.photo_ch.setBackgroundResource(R.drawable.icon_check_blue);
						}else {
							list.get(position).setArtwork(false);//取消
							// The count never drops below zero: when num is already 0, deselecting
							// stores 0 again.
							if (num==0) {
								SPUtils.put(activity, "num",0);
								activity.photo_send.setText("发送(0/9)");
							}else {
								SPUtils.put(activity, "num",num-1);
								activity.photo_send.setText("发送("+(num-1)+"/9)");
							}
							hodler.photo_ch.setBackgroundResource(R.drawable.jy_jb_btn_off);
						}
					}
				}
			});
		}
		return convertView;
	}

	class ViewHodler {
		ImageButton photo_ch;
		ImageView photo_iv;
	}
}

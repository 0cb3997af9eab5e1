/*
 * Lists the students in a bus roster, each row showing a name, a photo loaded through ImageLoader
 * and a phone icon. Tapping the icon dims the host activity's window and opens a
 * TeacherMobilePopup listing that student's parents. It then dials the parent picked there, and
 * closing the popup restores full opacity. The context must be a BusAndChildrenActivity, because
 * the window attributes and window manager are taken from it.
 */
package com.misanix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.BusLocation;
import com.misanix.teacher.unfinished.BusAndChildrenActivity;
import com.misanix.teacher.utils.TeacherMobilePopup;
import com.misanix.teacher.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BusListAdapter extends BaseAdapter {

	private Context context;
	private List<BusLocation.Student> list;
	private BusAndChildrenActivity activity;
	private WindowManager.LayoutParams layoutParams;

	public BusListAdapter(Context context, List<BusLocation.Student> list) {
		this.context = context;
		this.list = list;
		// The cast throws ClassCastException for any other context, so this adapter can only be
		// built from that activity.
		this.activity = (BusAndChildrenActivity) context;
		// Kept so the click handlers can change alpha on this attributes object and push it back
		// with setAttributes.
		layoutParams = activity.getWindow().getAttributes();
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
		// Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
		// read that holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bus_list_itme, null);
			holder.bus_children_phone = (ImageView) convertView
					.findViewById(R.id.bus_children_phone);
			holder.bus_list_itme_name = (TextView) convertView
					.findViewById(R.id.bus_list_itme_name);
			holder.bus_list_itme_photo = (CircleImageView) convertView
					.findViewById(R.id.bus_list_itme_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When this guard fails the row is returned unchanged, so a recycled view keeps the
		// previous student's content.
		if (list.size() != 0 && position < list.size()) {
			holder.bus_list_itme_name.setText(list.get(position)
					.getChildName());
			ImageLoader.getInstance().displayImage(
					list.get(position).getPhotoPath(),
					holder.bus_list_itme_photo);
			holder.bus_children_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A student with no parents gets a toast instead of the popup.
					if (list.get(position).getParents().size() != 0) {
						// Half alpha dims the whole activity behind the popup until close() sets
						// it back to 1.
						layoutParams.alpha = 0.5f;
						activity.getWindow().setAttributes(layoutParams);
						TeacherMobilePopup teacherMobilePopup = TeacherMobilePopup
								.getInstance();
						teacherMobilePopup
								.setBRInteractionListener(new TeacherMobilePopup.TeacherMobileListener() {

									@Override
									public void setText(int index) {
										try {
											Intent intents = new Intent(
													Intent.ACTION_CALL);
											Uri datas = Uri
													.parse("tel:"
															+ list.get(
																	position)
																	.getParents()
																	.get(index)
																	.getMobile());
											intents.setData(datas);
											context.startActivity(intents);
										} catch (Exception e) {
										}
									}

									@Override
									public void close() {
										layoutParams.alpha = 1f;
										activity.getWindow().setAttributes(
												layoutParams);
									}
								});
						// The popup receives the display width in pixels and this student's parent
						// list.
						teacherMobilePopup.show(activity, activity
								.getWindowManager().getDefaultDisplay()
								.getWidth(), list.get(position).getParents());
					} else {
						Toast.makeText(context, "暂无绑定家长", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView bus_list_itme_photo;
		TextView bus_list_itme_name;
		ImageView bus_children_phone;
	}
}

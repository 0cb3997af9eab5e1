/*
 * Shows one photo at full size and lets the user toggle whether it is picked for sending and
 * whether the original is sent. The photo and its grid position arrive through newFragment, which
 * stores them in static fields, so the most recent newFragment call decides what every instance
 * shows. setData loads the image from its local path and copies the photo's picked flag onto a
 * radio button. The click handlers update the photo, the shared PhotoFragment list and adapter,
 * the persisted "num" count and PhotoActivity's send-button text together.
 */
package com.misanix.teacher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.PhotoActivity;
import com.misanix.teacher.bean.Photos;
import com.misanix.teacher.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("InflateParams")
public class PhotoBigFragment extends Fragment implements View.OnClickListener {
	private ImageView photo_big_iv;
	private LinearLayout photo_big_ll, photo_;
	private View view;
	private RadioButton isClien, isCliens;
	/**
	 * Static and shared by all instances; only newFragment sets it.
	 */
	private static Photos photos;
	private static int index;
	private PhotoActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.photo_big_frag, null);
		initview();
		activity = (PhotoActivity) getActivity();
		return view;
	}

	@Override
	public void onStart() {
		// Runs before super.onStart, so the image and check state are refreshed each time the
		// fragment starts again, for example after coming back from another screen.
		setData();
		super.onStart();
	}

	/**
	 *绑定数据
	 * 
	 */
	private void setData() {
		// getData() is used as a filesystem path and prefixed with a file URI scheme for the image
		// loader.
		ImageLoader.getInstance().displayImage("file:///" + photos.getData(),
				photo_big_iv);
		if (photos.isArtwork()) {
			isCliens.setChecked(true);
		} else {
			isCliens.setChecked(false);
		}
	}

	@Override
	public void onResume() {
		Listener();
		super.onResume();
	}

	/**
	 *空间监听事件
	 * 
	 */
	private void Listener() {
		photo_big_ll.setOnClickListener(this);
		photo_.setOnClickListener(this);
	}

	/**
	 *初始化控件
	 *
	 */
	private void initview() {
		photo_big_ll = (LinearLayout) view.findViewById(R.id.photo_big_ll);
		photo_ = (LinearLayout) view.findViewById(R.id.photo_);
		photo_big_iv = (ImageView) view.findViewById(R.id.photo_big_iv);
		isClien = (RadioButton) view.findViewById(R.id.isClien);
		isCliens = (RadioButton) view.findViewById(R.id.isCliens);
	}

	/**
	 * 获取Fragment
	 * 
	 * @param photos_
	 * @return fragment
	 */
	public static PhotoBigFragment newFragment(Photos photos_, int index_) {
		index = index_;
		photos = photos_;
		return new PhotoBigFragment();
	}

	/**
	 * The integer divisions happen before the float conversion, so the result is whole mebibytes
	 * rounded down: 6,815,744 bytes gives 6.0, and 6,291,455 gives 5.0.
	 */
	private float toMb(int i) {
		return i / 1024 / 1024;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*发送原图的选择*/
		case R.id.photo_:
			// getSize is parsed as a byte count, and a non-numeric value throws
			// NumberFormatException. Because toMb rounds down, only sizes below 6,291,456 bytes
			// get past the check.
			int size = Integer.parseInt(photos.getSize());
			float MB = toMb(size);
			if (MB >= 6) {
				Toast.makeText(activity, "该图片大于6M,不能发送原图", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// This only toggles the original-image radio button; nothing on photos records the
			// choice here.
			if (!isClien.isChecked()) {
				isClien.setChecked(true);
			} else {
				isClien.setChecked(false);
			}
			break;
			/*发图图片的添加与移除*/
		case R.id.photo_big_ll:
			// Count of picked photos, persisted under the "num" key through SPUtils and defaulting
			// to 0.
			int num = (int) SPUtils.get(getActivity(), "num", 0);
			// Only adding is refused at the limit; deselecting an already picked photo is still
			// allowed.
			if (num >= 9 && !photos.isArtwork()) {                              // =9的话提示发送9张
				Toast.makeText(activity, "一次只能选择九张", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (photos.isArtwork()) {                       //如果被点击的事件已经添加了 移除选中         
				isCliens.setChecked(false);
				// Keeps the stored count and button text from going to -1 when the count is
				// already 0.
				if (num != 0) {
					activity.photo_send.setText("发送(" + (num - 1) + "/9)");
					SPUtils.put(activity, "num", num-1);
				} else {
					activity.photo_send.setText("发送(0/9)");
					SPUtils.put(activity, "num", 0);
				}
				// Updates the shared PhotoFragment list entry at index and refreshes its grid.
				// This requires PhotoFragment to have already created list and adapter.
				PhotoFragment.list.get(index).setArtwork(false);
				PhotoFragment.adapter.notifyDataSetChanged();
				return;
			}else{                                   //没添加的话就添加上
				// Both branches leave the count one higher with matching button text: 0 becomes 1,
				// and 4 becomes 5.
				if(num != 0){
					activity.photo_send.setText("发送(" + (num +1) + "/9)");
					SPUtils.put(activity, "num",num+1);
				}else{
					SPUtils.put(activity, "num", 1);
					activity.photo_send.setText("发送(1/9)");
					
				}
				photos.setArtwork(true);
				PhotoFragment.list.get(index).setArtwork(true);
				PhotoFragment.adapter.notifyDataSetChanged();
				isCliens.setChecked(true);
			}
			break;
		}

	}

}

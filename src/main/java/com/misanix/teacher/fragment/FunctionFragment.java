/*
 * Shows the two buttons of the chat "+" panel. The camera button waits for a result that comes
 * back here. The album button only opens PhotoActivity and expects no result. A captured bitmap is
 * passed to the hosting ChatActivity's SendPhoto on the ThreadHelper queue, so it is sent after
 * any task already queued there.
 */
package com.misanix.teacher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.ChatActivity;
import com.misanix.teacher.activity.PhotoActivity;
import com.misanix.teacher.net.ThreadHelper;

/**
 * 聊天界面"+"的功能面板：拍照、相册
 */
@SuppressLint("InflateParams")
public class FunctionFragment extends Fragment implements View.OnClickListener {
	/**
	 * Is the request code that ties the camera result back to this fragment in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 1;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means any layout params on the layout's root are ignored.
		view = inflater.inflate(R.layout.fragment_function, null);
		view.findViewById(R.id.icon_chat_photo).setOnClickListener(this);
		view.findViewById(R.id.icon_chat_pic).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_chat_photo:// 拍照
			// No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail, found in
			// the "data" extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.icon_chat_pic:// 相册，选中的图片由PhotoActivity通过FirstEvent发回ChatActivity
			startActivity(new Intent(getActivity(), PhotoActivity.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the camera gives RESULT_CANCELED and may give null data, so both are checked
		// before extras are read.
		if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK && data != null
				&& data.getExtras() != null) {
			final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// The host must be a ChatActivity, as for EmojiFragment.
			final ChatActivity activity = (ChatActivity) getActivity();
			// The extra can be missing or not a bitmap; in that case nothing is sent.
			if (bitmap != null) {
				// SendPhoto uploads, so it runs off the UI thread
				ThreadHelper.getInstance().addThread(new Runnable() {
					@Override
					public void run() {
						activity.SendPhoto(bitmap, null, null, 0);
					}
				});
			}
		}
	}
}

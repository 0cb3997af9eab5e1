package com.misanix.teacher.connector;

import android.graphics.Bitmap;

/**
 * EventBus event: the last frame of a camera's live video.
 */
public class BitmapEvent {
	private Bitmap bitmap;

	public BitmapEvent(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}

package com.misanix.teacher.utils;

import android.content.Context;

import com.misanix.teacher.bean.Photos;

import java.util.List;

/**
 * EventBus event: the pictures picked on PhotoActivity; context is that PhotoActivity, which the
 * subscriber closes.
 */
public class FirstEvent {
	private List<Photos> photo;
	private Context context;

	public FirstEvent(List<Photos> photo, Context context) {
		this.photo = photo;
		this.context = context;
	}

	public List<Photos> getPhoto() {
		return photo;
	}
	public Context getContext() {
		return context;
	}
}

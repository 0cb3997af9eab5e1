/*
 * Reads the device's MediaStore for images and videos. Each row becomes a bean holding the path,
 * plus the size for images. A null cursor gives an empty list rather than an error.
 */
package com.misanix.teacher.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.misanix.teacher.bean.Photos;
import com.misanix.teacher.bean.Videos;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描手机里的图片和视频（MediaStore），最新的在前；没有时返回空列表
 */
public class MediaSeekUtils {

	public static List<Photos> Photo(Context context) {
		List<Photos> list = new ArrayList<Photos>();
		// The projection order fixes the column indexes read below: 0 is the path and 1 is the
		// size. The size is read as text.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// The query can return null, for example when the provider is unavailable.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new Photos(cursor.getString(0), cursor.getString(1)));
			}
			// Closed once every row has been copied, so no cursor escapes the method.
			cursor.close();
		}
		return list;
	}

	public static List<Videos> video(Context context) {
		List<Videos> list = new ArrayList<Videos>();
		// Only the path column is requested, so index 0 is the only one read.
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new Videos(cursor.getString(0)));
			}
			cursor.close();
		}
		return list;
	}
}

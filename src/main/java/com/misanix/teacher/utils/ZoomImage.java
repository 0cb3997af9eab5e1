package com.misanix.teacher.utils;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.connector.BitmapEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import de.greenrobot.event.EventBus;

/**
 * 图片处理：上传的字节、本地保存、导出到相册、视频最后一帧
 */
public class ZoomImage {
	private static ZoomImage instance;

	public static synchronized ZoomImage getInstance() {
		if (instance == null) {
			instance = new ZoomImage();
		}
		return instance;
	}

	/** JPEG bytes of the picture, as uploaded. */
	public byte[] bmToby(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Writes the picture as a JPEG under DDWX/.nomedia and returns the file. */
	public File saveImage(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DDWX/.nomedia");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(bmToby(bitmap));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 导出：copies the picture at path into the public Pictures folder and adds the copy to the
	 * media store (the album); true on success.
	 */
	public boolean dvrive(String path) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DDWX");
		dir.mkdirs();
		try {
			File copy = new File(dir, new File(path).getName());
			InputStream in = new FileInputStream(path);
			OutputStream out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, copy.getAbsolutePath());
			values.put(MediaStore.Images.Media.SIZE, copy.length());
			values.put(MediaStore.Images.Media.DATE_MODIFIED, copy.lastModified() / 1000);
			MyApplication.getIntance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The last frame of camera cameraId's live video: copied at once (the caller recycles the
	 * bitmap next) and posted as a BitmapEvent for the camera list's thumbnail.
	 */
	public void Play_back_save(Bitmap bitmap, String cameraId) {
		EventBus.getDefault().post(new BitmapEvent(bitmap.copy(bitmap.getConfig(), false)));
	}
}

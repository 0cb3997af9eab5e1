/*
 * Records microphone audio to one fixed AAC file in external storage through a static
 * MediaRecorder, then returns the file's bytes. prepareAudioRecorder deletes the old file, builds
 * a new recorder, configures it and starts it. releaseMediaRecorder stops and releases that
 * recorder and then reads the file. The static prepare flag links the two calls: it is set true
 * only once start() has succeeded.
 */
package com.welmenia.ddyssdk.audiorecord;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaRecord {

	/**
	 * This first instance is replaced each time prepareAudioRecorder runs.
	 */
	private static MediaRecorder mMediaRecorder = new MediaRecorder();
	private static String TEMP_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "aalal.aac";
	private static boolean prepare = false;

	private MediaRecord() {
	}

	public static MediaRecorder getInstance() {
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		}
		return mMediaRecorder;
	}

	@SuppressLint("InlinedApi")
	public static void prepareAudioRecorder() {
		try {
			// 每次录音都需要重新更新录音后的文件

			File file = new File(TEMP_FILE_PATH);
			// Deleting the old file ensures bytes from an earlier recording are never returned
			// after a new one starts.
			if (file.exists())
				file.delete();

			mMediaRecorder = new MediaRecorder();
			// 这一句必须在setOutputFormat之前 否则会发生错误
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// AAC_ADTS output puts a header on each frame, so the file's bytes can be read as a
			// raw stream.
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setOutputFile(TEMP_FILE_PATH);

			mMediaRecorder.prepare();
			mMediaRecorder.start();
			prepare = true;
		} catch (IOException e) {
			e.printStackTrace();
			prepare = false;
		}

	}

	/**
	 * release a MediaRecorder
	 * 
	 * @return the content of the recorded file, empty if it can't be read
	 */
	public static byte[] releaseMediaRecorder() {
		// Stopping a recorder that never started would throw, so stop, reset and release run only
		// after a successful start.
		prepare = prepare && mMediaRecorder != null ? true : false;
		if (prepare) {
			mMediaRecorder.stop();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			prepare = false;
		}
		// The file is read even when nothing was recorded, so the result can be empty or hold an
		// older recording.
		return File2byte(TEMP_FILE_PATH);
	}

	private static byte[] File2byte(String path) {
		byte[] buffer = new byte[0];
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			// Copies the file in 1024-byte chunks until read returns -1 at end of file.
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return buffer;
	}

}

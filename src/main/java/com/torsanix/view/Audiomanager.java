/*
 * Wraps one MediaRecorder behind a lazily created shared instance. prepareAudio makes a new .amr
 * file named by the current milliseconds, starts recording into it and calls the listener.
 * getVoiceLevel scales the current amplitude to a level. release stops the recorder and keeps the
 * file, while cancel deletes the file and then releases.
 */
package com.torsanix.view;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * A single shared instance with one listener, which the pressed AudioButton sets for its own
 * prepareAudio call.
 */
public class Audiomanager {
	private MediaRecorder mRecorder;
	private String mDir;
	/**
	 * Path of the latest file. release and cancel do not clear it, so after cancel it names a
	 * deleted file.
	 */
	private String mCurPath;
	private static Audiomanager mInstance;
	private onAudioStateListener mListener;

	// 回调准备完毕
	public interface onAudioStateListener {
		public void wellPrepare();
	}

	public void setOnAudioStateListener(onAudioStateListener listener) {
		mListener = listener;
	}

	// 单例
	private Audiomanager() {
		mDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DDWX/.nomedia";
	}

	public static Audiomanager getInstance() {
		// Created on first call. The second check inside the lock keeps two racing threads from
		// each creating one.
		if (mInstance == null) {
			synchronized (Audiomanager.class) {
				if (mInstance == null) {
					mInstance = new Audiomanager();
				}
			}
		}
		return mInstance;
	}

	private boolean isPrepared = false;

	// 录音准备
	public void prepareAudio() {
		try {
			File dir = new File(mDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 动态路径
			String fileName = System.currentTimeMillis() + ".amr";
			File file = new File(mDir, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			mCurPath = file.getAbsolutePath();
			// Stays false until start succeeds, so getVoiceLevel returns 1 in between or after a
			// failure.
			isPrepared = false;
			// mRecorder is replaced here, so callers release or cancel the previous recording
			// before preparing again.
			mRecorder = new MediaRecorder();
			mRecorder.setOutputFile(file.getAbsolutePath());
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频源
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置输出格式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置编码格式
			mRecorder.prepare();// 准备
			mRecorder.start();// 开始录制
			isPrepared = true;
			// 准备结束
			if (mListener != null) {
				mListener.wellPrepare();
			}
		} catch (IOException | RuntimeException e) { // e.g. the microphone is busy
		}
	}
	/**
	 * 根据当前最大振幅获取音量等级(1~maxLevel)，未准备好时返回1
	 */
	public int getVoiceLevel(int maxLevel){
		try {
			if (isPrepared) {
				// Integer math maps amplitude into 1 to maxLevel. With maxLevel 7: 0 gives 1,
				// 16384 gives 3+1 = 4, and 32767 gives 229369/32768 = 6, plus 1 = 7.
				return mRecorder.getMaxAmplitude() * maxLevel / 32768 + 1;
			}
		} catch (Exception e) {
		}
		// Also reached after release, when mRecorder is null and the caught exception falls
		// through to 1.
		return 1;
	}
	/**
	 * 获取录音文件路径
	 * @return
	 */
	public String getCurPath() {
		return mCurPath;
	}
	

	/**
	 * 释放资源
	 */
	public void release(){
		// Because mRecorder is nulled below, a second call does nothing.
		if(mRecorder!=null){
			try {
				mRecorder.stop();
			} catch (RuntimeException e) { // not started, or nothing recorded yet
			}
			mRecorder.release();
			mRecorder=null;
		}
	}
	/**
	 * 取消
	 */
	public void cancel(){
		 // Does nothing, not even release, if no prepare has ever set a path.
		 if(mCurPath!=null){
			 File file = new File(mCurPath);
			 file.delete();
			 release();
		 }
	}
}

/*
 * Shows a camera preview in a SurfaceView and records it to an .mp4 under DDWX/video for up to
 * RECORD_MAX_TIME seconds, advancing a progress bar once a second. The surface callbacks drive the
 * camera's life: creating the surface opens the camera and starts the preview, and destroying it
 * stops recording and releases the camera. record unlocks the camera for MediaRecorder and stop
 * locks it back, so the two pair up. Switching cameras stops any recording first. mVecordFile
 * keeps the last recorded file for getmVecordFile and delete.
 */
package com.misanix.teacher.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.ShotSmallVideoVC;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小视频录制控件：SurfaceView显示摄像头预览，MediaRecorder录成.mp4，进度条显示已录时长
 */
@SuppressWarnings("deprecation")
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {
	/** 最长录制时间，秒 */
	private static final int RECORD_MAX_TIME = 10;
	private SurfaceHolder surfaceHolder;
	private ProgressBar progressBar;
	private MediaRecorder mediaRecorder;
	private Camera camera;
	/**
	 * Index of the opened camera, -1 before one is chosen.
	 */
	private int cameraId = -1;
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private Timer timer;
	/**
	 * Seconds recorded so far, counted on the timer thread.
	 */
	private int timeCount;
	/**
	 * File of the current or last recording; null after a failed start or a successful delete.
	 */
	private File mVecordFile;

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.moive_recorder_view, this);
		SurfaceView surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(RECORD_MAX_TIME);
		surfaceHolder = surfaceview.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The camera is opened only once there is a surface to preview on.
				initCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// stop runs first so the recorder is released and the camera relocked before
				// freeCameraResource releases the camera.
				stop();
				freeCameraResource();
			}
		});
	}

	/** 打开facing方向的摄像头并开始预览 */
	private void initCamera() {
		// Releases any camera still open, so switching never leaves a second one open.
		freeCameraResource();
		Camera.CameraInfo info = new Camera.CameraInfo();
		cameraId = -1;
		// With cameras [back, front] and facing front, i=0 is taken because none is chosen yet,
		// then i=1 matches and replaces it; the last match wins.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			// 没有这个方向的摄像头时用第一个
			if (info.facing == facing || cameraId < 0) {
				cameraId = i;
			}
		}
		try {
			camera = Camera.open(cameraId);
			// Turns the preview 90 degrees for portrait display.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			// Continuous video focus is set only when the activity's flag is on and the camera
			// lists the mode.
			if (ShotSmallVideoVC.hasSystemFeature && parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure camera is left null, and record then skips unlock and setCamera.
			freeCameraResource();
		}
	}

	private void freeCameraResource() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 开始录制，到最长时间时停止并回调 */
	public void record(final OnRecordFinishListener onRecordFinishListener) {
		// A second call while recording is ignored.
		if (mediaRecorder != null) {
			return;
		}
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DDWX/video");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mVecordFile = new File(dir, System.currentTimeMillis() + ".mp4");
			mediaRecorder = new MediaRecorder();
			if (camera != null) {
				// unlock hands the camera to MediaRecorder; stop calls lock to take it back.
				camera.unlock();
				mediaRecorder.setCamera(camera);
			}
			mediaRecorder.setOnErrorListener(this);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			// The setters keep MediaRecorder's required order: sources, then output format, then
			// size, bit rate, encoders and output file, then prepare and start.
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// Uses the profile of the chosen camera, or camera 0 when none is chosen: 480p if that
			// camera has it, else its lowest quality. Only the frame size is taken from it.
			CamcorderProfile profile = CamcorderProfile.get(Math.max(cameraId, 0),
					CamcorderProfile.hasProfile(Math.max(cameraId, 0), CamcorderProfile.QUALITY_480P)
							? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW);
			if (profile != null) {
				mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
			}
			// 1024*1024 = 1048576 bits per second.
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 竖屏录制，前置摄像头方向相反
			mediaRecorder.setOrientationHint(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
			mediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the half-set-up recorder and relocks the camera, then deletes the file that
			// was never filled.
			stop();
			mVecordFile.delete();
			mVecordFile = null;
			return;
		}
		// The timer ticks every second from one second in; at the tenth tick the stop and the
		// listener call are posted to the UI thread, while the progress bar is set from the timer
		// thread.
		timeCount = 0;
		progressBar.setProgress(0);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timeCount++;
				progressBar.setProgress(timeCount);
				if (timeCount == RECORD_MAX_TIME) {
					post(new Runnable() {
						@Override
						public void run() {
							stop();
							if (onRecordFinishListener != null) {
								onRecordFinishListener.onRecordFinish();
							}
						}
					});
				}
			}
		}, 1000, 1000);
	}

	/** 停止录制，没在录制时什么也不做 */
	public void stop() {
		// The timer is cancelled first so no tick fires after recording ends.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaRecorder != null) {
			mediaRecorder.setOnErrorListener(null);
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 时间太短没有录到数据
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
			if (camera != null) {
				camera.lock();
			}
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// A recorder error ends recording like a user stop: the file stays and the finish listener
		// is not called.
		stop();
	}

	/** 前后摄像头互换 */
	public void CutCameras() {
		// The camera is about to be released and reopened, so any recording is stopped first.
		stop();
		facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		initCamera();
	}

	/** 换回后置摄像头 */
	public void CutCamera() {
		stop();
		facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		initCamera();
	}

	/** 删除录好的视频 */
	public boolean delete() {
		// Returns false with nothing changed when there is no file or deleting fails; on success
		// the progress bar resets.
		if (mVecordFile != null && mVecordFile.delete()) {
			mVecordFile = null;
			progressBar.setProgress(0);
			return true;
		}
		return false;
	}

	public File getmVecordFile() {
		return mVecordFile;
	}

	/**
	 * Called on the UI thread only when the time limit ends recording, not by stop or onError.
	 */
	public interface OnRecordFinishListener {
		void onRecordFinish();
	}
}

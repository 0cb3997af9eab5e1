/*
 * Records a short video with a press-and-hold button and passes the result to other screens
 * through shared preferences. onCreate sets "video_path" to empty. The touch listener starts
 * recording on press and stops on release. After that, isListener blocks a new recording until the
 * delete button clears it. The back key and the title button write a cancel marker to
 * "video_path". The confirm button writes the recorded file's path when one exists. All three of
 * these exits store this class's name under "Activity" and finish, and onPause stops any recording
 * in progress.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.view.MovieRecorderView;

/** 
 * 录制短视频的页面
*/
@SuppressLint({ "ClickableViewAccessibility", "InflateParams", "HandlerLeak" })
public class ShotSmallVideoVC extends BaseActivity implements View.OnClickListener{
	// Public and static, and set on every onCreate from whether the device reports camera
	// autofocus; this class only writes it.
	public static boolean hasSystemFeature = false;
	private CheckedTextView record_delete;
	private ImageView record_Ok;
	private ImageView record_controller;
	private MovieRecorderView record_preview;
	private ImageView title_back;
	// True once a press-and-release has happened. While it is true, a new press shows a hint
	// instead of recording. Delete and confirm set it back to false.
	private boolean isListener =false;
	// Nothing in this class changes this, so the switcher button takes the CutCameras branch.
	boolean isChecked = true;
	// Limits the "delete and re-record" toast to once per blocked period; delete and confirm reset
	// it.
	private boolean isOne = false;
	private ImageView record_camera_switcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shot_small_video_vc);
		hasSystemFeature = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		// Each visit starts with an empty "video_path". A reader can then tell a fresh visit apart
		// from the cancel marker or a saved path written on exit.
		SPUtils.put(ShotSmallVideoVC.this, "video_path","");

		initview();

	}



	/**
	 * [功能说明]：初始化控件
	 */
	private void initview() {
		record_delete = (CheckedTextView) findViewById(R.id.record_delete);
		record_Ok = (ImageView) findViewById(R.id.record_Ok);
		record_controller = (ImageView) findViewById(R.id.record_controller);
		record_preview = (MovieRecorderView) findViewById(R.id.record_preview);
		title_back = (ImageView) findViewById(R.id.title_back);
		record_camera_switcher = (ImageView) findViewById(R.id.record_camera_switcher);


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The back key and the title back button both cancel: this class name goes under "Activity".
			SPUtils.put(ShotSmallVideoVC.this, "video_path", "取消");
			SPUtils.put(this, "Activity", "ShotSmallVideoVC");
			finish();
			
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		// Listeners are attached on every resume, before super; attaching the same listener again
		// just replaces the previous one.
		Listener();
		super.onResume();

	}
	/**
	 * [功能说明]：点击事件监听
	 */
	private void Listener() {
        record_Ok.setOnClickListener(this);
		title_back.setOnClickListener(this);
		record_delete.setOnClickListener(this);
		record_camera_switcher.setOnClickListener(this);
		record_controller.setOnTouchListener(onTouchListener);
		
	}

	/**
	 * 录制按钮的触摸监听：按下开始录制，抬起停止录制
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Recording starts only while no take has been finished. The finish callback is empty,
			// so the recorded file is read later through getmVecordFile on confirm.
			case MotionEvent.ACTION_DOWN:// 按下
				if (!isListener) {
					record_preview
					.record(new MovieRecorderView.OnRecordFinishListener() {
						@Override
						public void onRecordFinish() {}//结束
					});
				}else{
					if (!isOne) {
					Toast.makeText(ShotSmallVideoVC.this, "请删除重新录制", Toast.LENGTH_SHORT).show();
					isOne=true;
					}
				}
			

				break;
			case MotionEvent.ACTION_UP:// 离开
				// This runs on every release, including releases after a blocked press, so
				// isListener stays true until delete or confirm.
				isListener = true;
				record_preview.stop();
				break;
			}
			// Returning true consumes the gesture, so the view keeps receiving the ACTION_UP that
			// stops recording.
			return true;
		}
	};

	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any recording when the page leaves the foreground; the view stays for the next press.
		if (record_preview != null) {
			record_preview.stop();
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back://退出页面
			SPUtils.put(getApplicationContext(), "video_path", "取消");
			SPUtils.put(this, "Activity", "ShotSmallVideoVC");
			finish();
			break;
		case R.id.record_camera_switcher://切换前后置摄像头
			if (isChecked) {
				record_preview.CutCameras();
			}else {
				record_preview.CutCamera();
			}
			break;
		case R.id.record_delete://删除视频
			isOne=false;
			isListener = false;
                  // Both flags are cleared before deleting, so the next press records again. If
                  // the view is null or delete returns false, "Activity" is set to empty and the
                  // page closes.
                  if (record_preview !=null && record_preview.delete()) {//删除视频
                	  Toast.makeText(ShotSmallVideoVC.this, "删除成功,可重新录制", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ShotSmallVideoVC.this, "删除失败", Toast.LENGTH_SHORT).show();
					SPUtils.put(this, "Activity", "");
					finish();
					
				}
			break;
		case R.id.record_Ok://录制结束
			isOne=false;
			isListener = false;
			 // The path is written only when getmVecordFile is non-null. Otherwise "video_path"
			 // keeps the empty string set in onCreate, and the page still finishes.
			 if (record_preview !=null ) {//录制控件存在时保存视频路径
					 if ((record_preview.getmVecordFile())!=null) {
						 SPUtils.put(ShotSmallVideoVC.this, "video_path", record_preview.getmVecordFile());
					} 	
			}
				SPUtils.put(this, "Activity", "ShotSmallVideoVC");
				finish();

			break;

		default:
			break;
		}

	}




}

/*
 * A press-and-hold voice record button. A long click starts the shared recorder, whose ready
 * callback posts PREPARED to the handler. The handler marks recording, shows the dialog and starts
 * a ticker thread that adds 0.1 to mTime every 100 ms and posts volume updates. Finger moves
 * switch the state between recording and cancel. On release the clip is dropped as too short,
 * deleted as cancelled, or kept and reported to the listener. reSet then clears all flags.
 */
package com.torsanix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.misanix.teacher.R;

// 1. 初始化麦克风
// 2. 长按事件
// 3. 录音
@SuppressLint("HandlerLeak")
public class AudioButton extends Button {
	// 录音状态
	//默认状态
	public static final int STATE_NORMAL = 1;
	/** 正在录音 **/
	public static final int STATE_RECORDING = STATE_NORMAL + 1;
	/** 取消状态 **/
	public static final int STATE_CANCEL = STATE_RECORDING + 1;
	/**
	 * changState returns early on a repeat, so text and background change only on real
	 * transitions.
	 */
	public int mCurState = STATE_NORMAL;

	// 开始录音的消息标识
	public static final int MSG_AUDIO_PREPARED = 17;
	// 声音大小变化的标识
	public static final int MSG_AUDIO_VOICECHANGE = 18;
	/***
	 * 关闭对话框
	 */
	public static final int MSG_AUDIO_DISSMISS = MSG_AUDIO_PREPARED + 3;

	/**
	 * Set true only by the PREPARED message. The ticker thread loops while it holds, and reSet
	 * clears it to stop that loop.
	 */
	private boolean isRecording = false;// 默认没开始录音
	private DialogManager dialogManager;
	private Audiomanager audioManager;
	/**
	 * Seconds counted in 0.1 steps by the ticker, not read from a clock. Sleeps that run long
	 * therefore make it lag real time.
	 */
	private float mTime;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUDIO_PREPARED:
				isRecording = true;
				dialogManager.showDialog(context);// 显示对话框
				// 当音频被准备好之后，应该去循环更新音量
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (isRecording) {
							try {
								mTime+=0.1f;
								//每隔0.1s的时间
								Thread.sleep(100L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mHandler.sendEmptyMessage(MSG_AUDIO_VOICECHANGE);
						}
					}
				}).start();
				break;
			case MSG_AUDIO_VOICECHANGE:
				// 更新音量
				if(isRecording)
				dialogManager.updateLevel(audioManager.getVoiceLevel(7));
				break;
			case MSG_AUDIO_DISSMISS:
				// Also reached 1.3 s after a too-short release, via the delayed message.
				dialogManager.dissmiss();
				break;
			default:
				break;
			}
		}
	};
	private Context context;
	/**
	 * Replaced in the constructor by 50 dp converted to pixels.
	 */
	private int offY = 50;
	/**
	 * Set by the long click. It tells ACTION_UP and ACTION_CANCEL that a recording was attempted
	 * and needs cleanup.
	 */
	private boolean isReady = false;

	public AudioButton(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		dialogManager = new DialogManager();
		audioManager = Audiomanager.getInstance();
		final Audiomanager.onAudioStateListener prepared = new Audiomanager.onAudioStateListener() {
			@Override
			public void wellPrepare() {
				// 准备好之后，应该发出通知
				mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
			}
		};
		// 上下滑出按钮超过50dp视为取消
		offY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
				.getDisplayMetrics());
		
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				isReady=true;
				// The shared recorder answers this button (wellPrepare comes within prepareAudio)
				// and keeps no button after it.
				audioManager.setOnAudioStateListener(prepared);
				// If preparation fails, wellPrepare never fires and isRecording stays false.
				// Release then takes the too-short branch, which deletes the file.
				audioManager.prepareAudio();
				audioManager.setOnAudioStateListener(null);
				return false;
			}
		});
		
	}

	/**
	 * Optional. Without it a finished recording is released but not reported.
	 */
	private onRecorderFinished onRecorderFinishedListener;

	public void setOnRecorderfinished(onRecorderFinished recorderFinishedListener) {
		this.onRecorderFinishedListener = recorderFinishedListener;
	}

	public interface onRecorderFinished {
		/**
		 * seconds is the ticker's mTime count.
		 */
		void finished(float seconds, String filePath);
	}

	public AudioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioButton(Context context) {
		this(context, null);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Switches the button to the recording look at once. The dialog is untouched here
			// because isRecording is still false until PREPARED arrives.
			changState(STATE_RECORDING);
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding has no effect until the recorder has reported ready.
			if (isRecording) {
				if (wantToCancel(x, y)) {
					changState(STATE_CANCEL);
				} else {
					changState(STATE_RECORDING);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap with no long press started nothing, so there is nothing to cancel.
			if(!isReady){
				reSet();
				return super.onTouchEvent(event);
			}
				
			
			// This branch also catches a prepare that never succeeded. tooShort and the delayed
			// dismiss do nothing if no dialog was shown.
			if (!isRecording||mTime<0.7 ) {
				dialogManager.tooShort();
				audioManager.cancel();
				mHandler.sendEmptyMessageDelayed(MSG_AUDIO_DISSMISS, 1300);// 1.3s后关闭对话框
			} else if (mCurState == STATE_CANCEL) {
				audioManager.cancel();
				dialogManager.dissmiss();
			} else if (mCurState == STATE_RECORDING) {
				// Stops the recorder but keeps the file, then reports its path with the elapsed
				// ticks.
				audioManager.release();
				dialogManager.dissmiss();
				// callbackToActivity
				if (onRecorderFinishedListener != null) {
					String path = audioManager.getCurPath();
					if(path!=null)
					onRecorderFinishedListener.finished(mTime, path);
				}
			}
			// Runs after every release, which also ends the ticker loop.
			reSet();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A parent took the gesture: the recording is dropped as if slid out.
			if (isReady) {
				audioManager.cancel();
				dialogManager.dissmiss();
			}
			reSet();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 恢复标记
	 */
	private void reSet() {
		// Clearing isRecording lets the ticker thread exit at its next loop check.
		isReady=false;
		isRecording = false;
		mTime=0;
		changState(STATE_NORMAL);
	}

	/**
	 * Coordinates are relative to the view. Horizontally there is no margin; vertically offY is
	 * added above and below. For example, with height 100 px and offY 150 px, y from -150 to 250
	 * keeps recording and y = -151 cancels.
	 */
	private boolean wantToCancel(int x, int y) {
		// 手指滑出按钮范围（上下再加offY）即视为取消
		if (x < 0 || x > getWidth()) {
			return true;
		}
		if (y < -offY || y > getHeight() + offY) {
			return true;
		}
		return false;
	}

	/**
	 * 改变状态
	 * 
	 * @param state
	 *            状态
	 */
	private void changState(int state) {
		if (mCurState == state) {
			return;
		}
		mCurState = state;
		switch (mCurState) {
		case STATE_NORMAL:
			setText(R.string.normal);
			setBackgroundResource(R.drawable.bg_normal);
			break;
		case STATE_RECORDING:
			setText(R.string.recording);
			setBackgroundResource(R.drawable.bg_recording);
			// The dialog is only told about the state once recording has actually started.
			if (isRecording) {
				dialogManager.recording();
			}
			break;
		case STATE_CANCEL:
			setText(R.string.cancel);
			setBackgroundResource(R.drawable.bg_normal);
			if (isRecording) {
				dialogManager.cancel();
			}
			break;
		default:
			break;
		}
	}

}

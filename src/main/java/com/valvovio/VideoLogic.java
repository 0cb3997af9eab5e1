/*
 * A View that plays a camera stream. play builds a DataQueue, a VideoRequest that fills it and a
 * VideoDecode thread that drains it; stop stops the receiver and the decoder and clears the queue.
 * Decoded frames arrive on the decode thread through mSdkHandle, are copied into a shared RGB_565
 * bitmap, and trigger postInvalidate. onDraw picks a path by currentStatus (fit, pinch matrix or
 * drag offset), and each path calls nextVideoDecode after drawing. onTouchEvent updates the
 * ratios, translations and matrix those paths read.
 */
package com.valvovio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.misanix.teacher.connector.VideoTitleGone;
import com.misanix.teacher.utils.ZoomImage;
import com.welmenia.Request.VideoRequest;
import com.welmenia.listener.CustomTouchListener;
import com.welmenia.listener.OnTapClickListener;
import com.welmenia.listener.VideoPlayListener;
import com.welmenia.utility.DataQueue;

import java.nio.ByteBuffer;

@SuppressLint("HandlerLeak")
public class VideoLogic extends View {

	private static final String TAG = "VideoPlayView";
	/**
	 * Draw modes read by onDraw. INIT refits the frame, ZOOM_OUT (fingers spreading) and ZOOM_IN
	 * (fingers closing) draw the pinch matrix, and MOVE applies the drag delta.
	 */
	public static final int STATUS_INIT = 1;
	public static final int STATUS_ZOOM_OUT = 2;
	public static final int STATUS_ZOOM_IN = 3;
	public static final int STATUS_MOVE = 4;
	private TextView textTime = null;
	private long lTime = 0;

	/**
	 * 是否尚未通知播放成功
	 */
	private boolean isPlay = true;

	/**
	 * 图片缩放比例
	 */
	private float totalRatio;

	/**
	 * 缩放的倍数
	 */
	private float scaledRatio;

	/**
	 * 初始缩放比例
	 */
	private float initRatio;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 摄像头编号
	 */
	private String cameraId;

	/**
	 * 两指同时按下时，两指中心点的横坐标值
	 */
	private float centerPointX;

	/**
	 * 两指同时按下时，两指中心点的纵坐标值
	 */
	private float centerPointY;

	/**
	 * 图片当前的横向偏移值
	 */
	private float totalTranslateX;

	/**
	 * 图片当前的纵向偏移值
	 */
	private float totalTranslateY;

	/**
	 * 图片当前的宽度
	 */
	private float currentBitmapWidth;

	/**
	 * 图片当前的高度
	 */
	private float currentBitmapHeight;

	/**
	 * 记录上次手指移动时的横坐标
	 */
	private float lastXMove = -1;

	/**
	 * 记录上次手指移动时的纵坐标
	 */
	private float lastYMove = -1;

	/**
	 * 记录手指在横坐标方向上的移动距离
	 */
	private float movedDistanceX;

	/**
	 * 记录手指在纵坐标方向上的移动距离
	 */
	private float movedDistanceY;

	/**
	 * 横坐标方向上的总移动距离
	 */
	private float totalMovedDistanceX;

	/**
	 * 是否横屏
	 */
	private boolean bLandscape = false;

	/**
	 * 是否多指触摸
	 */
	private boolean bMorePointerTouch = false;

	/**
	 * 当前操作状态
	 */
	private int currentStatus;

	/**
	 * View的宽度
	 */
	private int viewWidth;

	/**
	 * View的高度
	 */
	private int viewHeight;

	/**
	 * 上次两指之间的距离
	 */
	private double lastFingerDis;

	/**
	 * 图像源
	 */
	private Bitmap videoBitmap;

	/**
	 * 绘制图片用的变换矩阵
	 */
	private Matrix matrix = new Matrix();

	/**
	 * 点击图片时触发的接口
	 */
	private OnTapClickListener onTapClickListener;

	/**
	 * 滑动时图片时触发的接口
	 */
	private CustomTouchListener customTouchListener;

	/**
	 * 抬起手指时回调的标题栏监听
	 **/
	private VideoTitleGone onTitleLinstener;
	private Matrix matrixScale = new Matrix();
	/**
	 * 提示内容监听
	 **/
	private VideoPlayListener vPlayListener;

	/**
	 * 视频请求操作对象
	 **/
	private VideoRequest videoBusiness;
	/**
	 * VideoRequest fills this queue and VideoDecode drains it. Both are created together in play
	 * and stay null until then.
	 */
	private DataQueue videoDataQueue;
	private VideoDecode videoDecode;
	/**
	 * 播放View大小
	 **/
	private int mIntPlayWidth;
	/**
	 * When both play sizes are positive, the draw paths stretch the frame to exactly this size on
	 * each axis. Otherwise they fit it to the view and keep its aspect.
	 */
	private int mIntPlayHeight;
	/**
	 * Called from the decode thread, so drawing is requested with postInvalidate rather than
	 * invalidate.
	 */
	private SdkHandle mSdkHandle = new SdkHandle() {
		@Override
		public void videoDataCallback(byte[] szData, int nLen, long lTime,
				int nWidth, int nHeight,String sMalv) {
			// A width or height change recycles the bitmap; it is then recreated below at the new size.
			if(record_width != nWidth || videoBitmap != null && videoBitmap.getHeight() != nHeight)
			{
				// On the first frame no bitmap exists, so DestroyBitmap does nothing and only
				// record_width is taken.
				record_width = nWidth;
				DestroyBitmap();
			}
			if (videoDecode != null)
				videoDecode.nextVideoDecode();
			// Reports success once per play, and only when a listener is set. stop sets isPlay
			// back to true.
			if (isPlay) {
				if (vPlayListener != null) {
					isPlay = false;
					vPlayListener.onSuccess("播放成功");
				}
			}
			VideoLogic.this.lTime = lTime;

			// RGB_565 is two bytes per pixel, matching the decoder's frame buffer, e.g. 640x480
			// needs 614400 bytes.
			// Under the lock onDraw holds, so a frame is never drawn while it is refilled.
			synchronized (VideoLogic.this) {
				if (videoBitmap == null)
					videoBitmap = Bitmap
							.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
				videoBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(szData));
			}
			// matrixScale stretches the frame to the play area on each axis. For example, 1280x720
			// into 640x360 gives 0.5 and 0.5.
			matrixScale.reset();
			
			float scaleWidth = (float) mIntPlayWidth
					/ videoBitmap.getWidth();
			float scaleHeight = (float) mIntPlayHeight
					/ videoBitmap.getHeight();
			
			matrixScale.postScale(scaleWidth, scaleHeight);
			// move() adds these deltas to the translation on every draw. Without zeroing them
			// here, each new frame would repeat the last drag step.
			movedDistanceX = 0;
			movedDistanceY = 0;
			postInvalidate();
		}

		@Override
		public void audioDataCallback(byte[] szData, int nLen, int sampleRate,
				int channel, int bitSample) {

		}
	};

	public VideoLogic(Context context) {
		super(context);
		mContext = context;
	}

	public VideoLogic(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public VideoLogic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Width of the current bitmap as last seen by the frame callback; 0 until the first frame.
	 */
	private int record_width = 0;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The view size is captured only when the layout changes. The status returns to INIT so
		// the next draw refits the frame.
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			currentStatus = STATUS_INIT;
		}

		// Landscape halves the slide threshold used on ACTION_UP.
		bLandscape = getWidth() <= getHeight() ? false : true;
	}

	public void initViewsize(int nWidth, int nHeight) {
		mIntPlayWidth = nWidth;
		mIntPlayHeight = nHeight;

		// Fits the existing frame uniformly by the smaller axis ratio and centres it along the
		// other axis. For example, 640x480 into 1280x720 gives ratios 2 and 1.5, so the scale is
		// 1.5 and dx is (1280-960)/2 = 160.
		if (videoBitmap != null) {
			matrixScale.reset();
			
			float scaleWidth = (float) mIntPlayWidth
					/ videoBitmap.getWidth();
			float scaleHeight = (float) mIntPlayHeight
					/ videoBitmap.getHeight();
			
			if (scaleWidth < scaleHeight) {
				float dy = (mIntPlayHeight - videoBitmap.getHeight()
						* scaleWidth) / 2.0f;
				matrixScale.postScale(scaleWidth, scaleWidth);
				matrixScale.postTranslate(0, dy);
			} else {
				float dx = (mIntPlayWidth - videoBitmap.getWidth()
						* scaleHeight) / 2.0f;
				matrixScale.postScale(scaleHeight, scaleHeight);
				matrixScale.postTranslate(dx, 0);
			}
		}
	}

	/**
	 * 设置播放提示请求
	 **/
	public void setListener(VideoPlayListener listener){
		vPlayListener = listener;
	}
	
	/**
	 * 开始播放流媒体
	 **/
	public void play(String ip,int port,String sxt){
		cameraId = sxt;
		// Only the first call starts anything. While a stream runs, later calls just replace
		// cameraId.
		if(videoBusiness == null){
			videoDataQueue = new DataQueue();
			videoBusiness = new VideoRequest(videoDataQueue, vPlayListener);
			videoBusiness.startRecvData(ip, port, sxt);
			videoDecode = new VideoDecode(mSdkHandle, videoDataQueue);
			videoDecode.startDecode();
		}
	}
	/**
	 * 停止播放
	 **/
	public void stop(){
		// Setting isPlay again lets the next play report success once more.
		isPlay = true;
		// Locked so the bitmap handed to ZoomImage.Play_back_save is not recycled or refilled
		// while that call runs.
		synchronized (this) {
			if (videoBitmap != null) {
				ZoomImage.getInstance().Play_back_save(videoBitmap, cameraId);
			}
		}
		
		if(videoBusiness != null){
			videoBusiness.stopRecv();
			videoBusiness = null;
		}
		if(videoDecode != null){
			// stopDecode blocks the calling thread while it waits for the decode thread to finish.
			videoDecode.stopDecode();
			videoDecode = null;
		}
		
		if(videoDataQueue != null)
			videoDataQueue.clear();
	}
	
	/**
	 * Nulling the field makes the next frame callback create a fresh bitmap. Runs under the lock
	 * onDraw holds, so the UI thread never draws a recycled bitmap.
	 */
	private void DestroyBitmap() {
		try {
			if (videoBitmap != null && !videoBitmap.isRecycled()) {
				synchronized (this) {
					videoBitmap.recycle();
					videoBitmap = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the shared bitmap, not a copy. The decode thread keeps refilling it and recycles it
	 * on a size change.
	 */
	public Bitmap bitmap() {
		if (videoBitmap != null)
			return videoBitmap;
		return null;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The default status draws nothing, which is the case before the first changed layout.
		// Draw exceptions are caught and printed.
		try {
			switch (currentStatus) {
			case STATUS_ZOOM_OUT:
			case STATUS_ZOOM_IN:
				zoom(canvas);
				break;
			case STATUS_INIT:
				initBitmap(canvas);
				break;
			case STATUS_MOVE:
				move(canvas);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 计算两指之间中心点的坐标。
	 * 
	 * @param event
	 *            屏幕触摸事件
	 */
	private void centerPointBetweenFingers(MotionEvent event) {
		// Reads pointer indices 0 and 1, so it needs two pointers. The only caller checks the
		// count first.
		float xPoint0 = event.getX(0);
		float yPoint0 = event.getY(0);
		float xPoint1 = event.getX(1);
		float yPoint1 = event.getY(1);
		centerPointX = (xPoint0 + xPoint1) / 2;
		centerPointY = (yPoint0 + yPoint1) / 2;
	}

	/**
	 * 计算两个手指之间的距离。
	 * 
	 * @param event
	 *            屏幕触摸事件
	 * @return 两个手指之间的距离
	 */
	private double distanceBetweenFingers(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1. For example, offsets of 3 and 4 give 5.
		float disX = Math.abs(event.getX(0) - event.getX(1));
		float disY = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(disX * disX + disY * disY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				bMorePointerTouch = false;
				break;
			case MotionEvent.ACTION_UP:
				onTitleLinstener.onSueescc();
				lastXMove = -1;
				lastYMove = -1;
				// If the frame is zoomed below the initial scale on release, it snaps back to the
				// fitted view.
				if (totalRatio < initRatio) {
					currentStatus = STATUS_INIT;
					invalidate();
				}
				// Slides count only at the initial scale. The threshold is an eighth of the scaled
				// frame width in landscape and a quarter otherwise, so width 640 at ratio 1 in
				// portrait needs more than 160 px.
				if (customTouchListener != null && totalRatio == initRatio) {
					float w = videoBitmap != null ? videoBitmap.getWidth()
							: viewWidth;
					if (totalMovedDistanceX > (bLandscape ? (w*initRatio/8) : (w*initRatio/4))) {
						customTouchListener.onRightSlide();
					} else if (0 - totalMovedDistanceX > (bLandscape ? (w*initRatio/8) : (w*initRatio/4))) {
						customTouchListener.onLeftSlide();
					}
				}
				// Reset so each gesture's slide is measured from its own start.
				totalMovedDistanceX = 0;

				bMorePointerTouch = false;

				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1) {
					float xMove = event.getX();
					float yMove = event.getY();
					// After a reset, the first move adopts the current point, so its delta is zero
					// instead of a jump from the previous gesture.
					if (lastXMove == -1 && lastYMove == -1) {
						lastXMove = xMove;
						lastYMove = yMove;
					}
					currentStatus = STATUS_MOVE;
					movedDistanceX = xMove - lastXMove;
					movedDistanceY = yMove - lastYMove;
					// Accumulated before clamping, so slide detection sees the finger's travel
					// even when the frame cannot pan.
					totalMovedDistanceX += movedDistanceX;
					// A step is dropped on any axis where it would open a gap at either edge of
					// the view. For example, with totalTranslateX 0, any rightward step is
					// dropped.
					if (totalTranslateX + movedDistanceX > 0) {
						movedDistanceX = 0;
					} else if (viewWidth - (totalTranslateX + movedDistanceX) > currentBitmapWidth) {
						movedDistanceX = 0;
					}
					if (totalTranslateY + movedDistanceY > 0) {
						movedDistanceY = 0;
					} else if (viewHeight - (totalTranslateY + movedDistanceY) > currentBitmapHeight) {
						movedDistanceY = 0;
					}
					if (movedDistanceX != 0 || movedDistanceY != 0) {
						invalidate();
						System.out.println("ACTION_MOVE:"
								+ event.getPointerCount());
					}
					lastXMove = xMove;
					lastYMove = yMove;

				} else if (event.getPointerCount() == 2) {

					bMorePointerTouch = true;

					double fingerDis = distanceBetweenFingers(event);
					if (fingerDis > lastFingerDis) {
						currentStatus = STATUS_ZOOM_OUT;
					} else {
						currentStatus = STATUS_ZOOM_IN;
					}

					// Zoom applies only with a bitmap, a changed distance and room left in that
					// direction. totalRatio stays between a quarter and four times initRatio.
					if (videoBitmap != null
							&& fingerDis != lastFingerDis
							&& ((currentStatus == STATUS_ZOOM_OUT && totalRatio < 4 * initRatio) || (currentStatus == STATUS_ZOOM_IN && totalRatio > initRatio / 4))) {
						centerPointBetweenFingers(event);
						// scaledRatio is the new finger distance over the old one. For example,
						// 300/200 = 1.5 multiplies totalRatio, which is then clamped.
						scaledRatio = (float) (fingerDis / lastFingerDis);
						totalRatio = totalRatio * scaledRatio;
						if (totalRatio > 4 * initRatio) {
							totalRatio = 4 * initRatio;
						} else if (totalRatio < initRatio / 4) {
							totalRatio = initRatio / 4;
						}
						matrix.reset();
						// Per-axis stretch to the play area when it is set, otherwise 1.
						float ratioW = 1.0f, ratioH = 1.0f;
						if (mIntPlayHeight > 0 && mIntPlayWidth > 0) {
							ratioW = (mIntPlayWidth * 1f)
									/ (videoBitmap.getWidth() * 1f);
							ratioH = (mIntPlayHeight * 1f)
									/ (videoBitmap.getHeight() * 1f);
						}
						matrix.postScale(totalRatio * ratioW, totalRatio
								* ratioH);

						float scaledWidth = videoBitmap.getWidth()
								* totalRatio * ratioW;
						float scaledHeight = videoBitmap.getHeight()
								* totalRatio * ratioH;
						float translateX = 0f;
						float translateY = 0f;
						// While the previous width was narrower than the view, the frame is
						// centred. Otherwise the point between the fingers stays fixed via tx*s +
						// cx*(1-s), so -100*1.5 + 200*(-0.5) = -250, then the result is clamped to
						// keep the view covered.
						if (currentBitmapWidth < viewWidth) {
							translateX = (viewWidth - scaledWidth) / 2;
						} else {
							translateX = totalTranslateX * scaledRatio
									+ centerPointX * (1 - scaledRatio);
							if (translateX > 0) {
								translateX = 0;
							} else if (viewWidth - translateX > scaledWidth) {
								translateX = viewWidth - scaledWidth;
							}
						}
						if (currentBitmapHeight < viewHeight) {
							translateY = (viewHeight - scaledHeight) / 2;
						} else {
							translateY = totalTranslateY * scaledRatio
									+ centerPointY * (1 - scaledRatio);
							if (translateY > 0) {
								translateY = 0;
							} else if (viewHeight - translateY > scaledHeight) {
								translateY = viewHeight - scaledHeight;
							}
						}
						matrix.postTranslate(translateX, translateY);
						totalTranslateX = translateX;
						totalTranslateY = translateY;
						currentBitmapWidth = scaledWidth;
						currentBitmapHeight = scaledHeight;
						invalidate();
						// Updated only when a zoom step is applied, so a rejected step keeps
						// comparing with the older distance.
						lastFingerDis = fingerDis;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					// Sets the baseline distance when the second finger lands, so the first
					// two-finger move compares against it.
					lastFingerDis = distanceBetweenFingers(event);
				}
				bMorePointerTouch = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:

				// A count of two while a pointer lifts means one finger stays down. Resetting the
				// last point stops that finger's next move from jumping.
				if (event.getPointerCount() == 2) {

					lastXMove = -1;
					lastYMove = -1;
					if (totalRatio < initRatio) {
						currentStatus = STATUS_INIT;
						invalidate();
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true for every event, so the view keeps receiving the whole gesture.
		return true;
	}

	public void setOnTitleLinstener(VideoTitleGone onTitleLinstener) {
		this.onTitleLinstener = onTitleLinstener;
	}

	/**
	 * 对图片进行移动。
	 * 
	 * @param canvas
	 *            Canvas
	 */
	private void move(Canvas canvas) {
		if (videoBitmap != null) {
			matrix.reset();
			// Each draw folds the pending delta into the stored translation, and the frame
			// callback then zeroes it.
			float translateX = totalTranslateX + movedDistanceX;
			float translateY = totalTranslateY + movedDistanceY;

			if (mIntPlayHeight > 0 && mIntPlayWidth > 0) {
				float ratioW = (mIntPlayWidth * 1f)
						/ (videoBitmap.getWidth() * 1f);
				float ratioH = (mIntPlayHeight * 1f)
						/ (videoBitmap.getHeight() * 1f);
				matrix.postScale(totalRatio * ratioW, totalRatio * ratioH);
			} else {
				matrix.postScale(totalRatio, totalRatio);
			}
			matrix.postTranslate(translateX, translateY);

			totalTranslateX = translateX;
			totalTranslateY = translateY;

			canvas.drawBitmap(videoBitmap, matrix, null);
			// Drawing a frame grants the decoder its next permit. The zoom and fit paths do the
			// same.
			if (videoDecode != null)
				videoDecode.nextVideoDecode();
		}
	}

	/**
	 * 按当前缩放矩阵绘制图片。
	 * 
	 * @param canvas
	 *            Canvas
	 */
	private void zoom(Canvas canvas) {
		if (videoBitmap != null) {
			canvas.drawBitmap(videoBitmap, matrix, null);
			if (videoDecode != null)
				videoDecode.nextVideoDecode();
		}
	}

	/**
	 * 按初始比例绘制图片。
	 * 
	 * @param canvas
	 *            Canvas
	 */
	private void initBitmap(Canvas canvas) {
		if (videoBitmap != null) {
			// Recomputes the fit on every draw, so a new frame or view size is picked up and the
			// zoom ratios are reset.
			initSrcScale();
			canvas.drawBitmap(videoBitmap, matrix, null);
			if (videoDecode != null)
				videoDecode.nextVideoDecode();
		}
	}

	/**
	 * 将图片按照播放区域或View的宽高进行缩放并居中
	 */
	private void initSrcScale() {
		matrix.reset();
		int bitmapWidth = videoBitmap.getWidth();
		int bitmapHeight = videoBitmap.getHeight();

		// With a play area, the frame is stretched to it and centred in the view, and both ratios
		// become 1.
		if (mIntPlayHeight > 0 && mIntPlayWidth > 0) {
			float ratioW = (mIntPlayWidth * 1f) / (bitmapWidth * 1f);
			float ratioH = (mIntPlayHeight * 1f) / (bitmapHeight * 1f);
			float translateX = (viewWidth - bitmapWidth * ratioW) / 2;
			float translateY = (viewHeight - bitmapHeight * ratioH) / 2;
			matrix.postScale(ratioW, ratioH);
			matrix.postTranslate(translateX, translateY);
			totalTranslateX = translateX;
			totalTranslateY = translateY;
			initRatio = 1;
			totalRatio = 1;
			currentBitmapWidth = bitmapWidth * ratioW;
			currentBitmapHeight = bitmapHeight * ratioH;
		} else {
			// Without a play area, the smaller axis ratio fits the whole frame. For example, a
			// 640x480 frame in a 1080x720 view gives 1.6875 and 1.5, so the scale is 1.5,
			// translateX is (1080-960)/2 = 60 and translateY is 0.
			float ratioW = viewWidth / (bitmapWidth * 1f);
			float ratioH = viewHeight / (bitmapHeight * 1f);
			float ratio = ratioW >= ratioH ? ratioH : ratioW;
			float translateX = (viewWidth - bitmapWidth * ratio) / 2;
			float translateY = (viewHeight - bitmapHeight * ratio) / 2;
			matrix.postScale(ratio, ratio);
			matrix.postTranslate(translateX, translateY);
			totalTranslateX = translateX;
			totalTranslateY = translateY;
			initRatio = ratio;
			totalRatio = ratio;
			currentBitmapWidth = bitmapWidth * ratio;
			currentBitmapHeight = bitmapHeight * ratio;
		}
	}
}

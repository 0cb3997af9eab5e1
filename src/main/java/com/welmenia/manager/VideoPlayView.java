/*
 * Plays a camera stream inside a custom View and lets the user drag and pinch-zoom the picture.
 * play() creates one DataQueue and shares it between a VideoRequest, which fills it, and a
 * VideodataDecode, which drains it. Decoded frames come back through mVIdeoDecodeListener, are
 * copied into bitmapDataVideo, and trigger a redraw. onDraw picks a drawing path from
 * currentStatus, which onLayout and onTouchEvent set, and asks the decoder for the next frame
 * after each draw. Audio is played through a MyAudioTrack once the decoder reports audio
 * parameters, and stop() tears the pipeline down and clears the picture.
 */
package com.welmenia.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.misanix.teacher.connector.VideoTitleGone;
import com.misanix.teacher.utils.ZoomImage;
import com.welmenia.Request.VideoRequest;
import com.welmenia.Request.VideodataDecode;
import com.welmenia.listener.CustomTouchListener;
import com.welmenia.listener.GetParamInterface;
import com.welmenia.listener.ICmdListener;
import com.welmenia.listener.OnTapClickListener;
import com.welmenia.listener.VideoPlayListener;
import com.welmenia.utility.ConstantValue;
import com.welmenia.utility.DataQueue;
import com.welmenia.vo.CameraParam;

import java.nio.ByteBuffer;

/**
 * 类功能说明：视频播放View
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayView extends View implements ICmdListener {

    private static final String TAG = "VideoPlayView";
    /**
     * True until the first frame with a valid size has been reported through onSuccess; stop()
     * sets it back so the next session reports success again.
     */
    private boolean isSuccess = true;
    private VideoRequest videoBusiness;
    private VideodataDecode videoDecode;
    /**
     * Created in play() and handed to both the request and the decoder, so both work on the same
     * queue.
     */
    private DataQueue videoDataQueue;

    /**
     * When both play sizes are positive, frames are stretched to exactly this size, ignoring
     * aspect ratio; otherwise they are fitted into the view with aspect ratio kept.
     */
    private int mIntPlayWidth = 0;
    private int mIntPlayHeight = 0;

    /**
     * Reused for every draw; zoom() draws with the matrix exactly as onTouchEvent last built it,
     * while move() and initSrcScale() rebuild it.
     */
    private Matrix matrix = new Matrix();
    /**
     * Recomputed on every layout; in portrait the swipe threshold in onTouchEvent is doubled.
     */
    private boolean bLandscape = false;
    private boolean bMorePointerTouch = false;// 多点触碰 true:是，false不是
    /**
     * -1 in both coordinates means no previous touch point; reset on ACTION_UP and when the second
     * finger lifts.
     */
    private float lastXMove = -1; // 上次触屏的位置X
    private float lastYMove = -1; // 上次触屏的位置Y
    /**
     * Per-event drag delta, already clamped to the edges; the decode callback clears it to 0 so
     * redraws for new frames do not apply the same delta again.
     */
    private float movedDistanceX; // 在X轴图片移动的距离
    private float movedDistanceY; // 在Y轴图片移动的距离
    /**
     * Adds up raw horizontal drag before edge clamping, so a swipe still counts when the picture
     * cannot move; cleared on ACTION_UP.
     */
    private float totalMovedDistanceX; // 累计水平滑动距离，用于判断左右滑动
    private float totalTranslateX; // 图片在X轴偏移的距离
    private float totalTranslateY; // 图片在Y轴偏移的距离
    /**
     * initRatio is 1 in fixed play-size mode and the fit scale otherwise; pinch zoom keeps
     * totalRatio between initRatio/4 and 4*initRatio.
     */
    private float totalRatio; // 总缩放比例
    private float scaledRatio; // 本次缩放比例
    private float initRatio; // 初始化的缩放比例
    /**
     * Finger distance at the last applied zoom step, seeded when the second finger goes down.
     */
    private double lastFingerDis; // 用于辅助图片缩放的计算
    private float centerPointX; // 縮放中心點X
    private float centerPointY; // 縮放中心點Y

    /**
     * Displayed picture size in view pixels, used for the drag and zoom edge checks.
     */
    private float currentBitmapWidth; // 當前缩放后的图片宽
    private float currentBitmapHeight; // 當前缩放后的图片高
    private Bitmap bitmapDataVideo;
    // 视频播放页面屏幕参数
    private int viewWidth, viewHeight;

    /**
     * Starts at 0, which matches no case in onDraw, so nothing is drawn until onLayout sets
     * STATUS_INIT.
     */
    private int currentStatus;

    private String cameraId; // 摄像头编号

    /**
     * 初始化状态
     */
    public static final int STATUS_INIT = 1;

    /**
     * 图片放大状态（两指张开）
     */
    public static final int STATUS_ZOOM_OUT = 2;

    /**
     * 图片缩小状态（两指靠拢）
     */
    public static final int STATUS_ZOOM_IN = 3;

    /**
     * 图片拖动状态
     */
    public static final int STATUS_MOVE = 4;

    /**
     * 单击事件
     */
    public static final int CLICK = 10;

    private VideoPlayListener vPlayListener;
    private VideoTitleGone onTitleLinstener;
    @Deprecated
    private VideoRequest.RecvMediaDataListener recvMediaDataListener;
    private CustomTouchListener customTouchListener;
    private OnTapClickListener onTapClickListener;
    private GetParamInterface getParamInterface;

    private boolean allowAudio = true;
    private MyAudioTrack audioTrack;

    int width = 0;
    int height = 0;

    /**
     * The shorter constructors chain into this one; it adds no setup of its own.
     */
    public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(Context context) {
        this(context, null);
    }

    /**
     * A size change stores the new view size and returns to STATUS_INIT, so the next draw
     * recomputes the fit and centring for that size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = this.getWidth();
            viewHeight = this.getHeight();
            currentStatus = STATUS_INIT;
        }

        bLandscape = getWidth() > getHeight() ? true : false;
    }

    /**
     * 设置播放显示窗口的尺寸
     */
    public synchronized void setPlayShowSize(int width, int height) {
        mIntPlayWidth = width;
        mIntPlayHeight = height;
    }

    /**
     * Releases the track only when it reports it was initialised; the reference itself is kept.
     */
    public void releaseAudioDecoder() {
        if (audioTrack != null) {
            boolean isInit = audioTrack.isInit();
            if (isInit) {
                audioTrack.release();
            }
        }
    }

    public void setOnTitleLinstener(VideoTitleGone onTitleLinstener) {
        this.onTitleLinstener = onTitleLinstener;
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        this.vPlayListener = listener;
    }

    @Deprecated
    public void setRecvMediaDataListener(VideoRequest.RecvMediaDataListener listener) {
        this.recvMediaDataListener = listener;
    }

    public void setCustomTouchListener(CustomTouchListener listener) {
        this.customTouchListener = listener;
    }

    /**
     * cameraId is stored before validation, so stop() uses it for the snapshot even when play()
     * rejected its arguments.
     */
    public void play(String ip, int port, String cameraId) {
        this.cameraId = cameraId;
        if (TextUtils.isEmpty(ip) || port <= 0 || TextUtils.isEmpty(cameraId)) {
            if(vPlayListener!=null){
                vPlayListener.OnPlayFailed(VideoPlayListener.PARAMAS_ERROR, "摄像头请检查参数");
            }
            return;
        }
        // Only starts a session while no request exists; later calls do nothing until stop()
        // clears videoBusiness.
        if (videoBusiness == null) {
            videoDataQueue = new DataQueue();
            videoBusiness = new VideoRequest(videoDataQueue, vPlayListener);
            // Registers this view, an ICmdListener, with the request so that command results come
            // back through onRespResult.
            videoBusiness.setHandle(VideoPlayView.this);
            // Status 0 starts decoding from the shared queue; any other status is reported as
            // NO_AUTHORITY, and the request object stays set.
            int status = videoBusiness.startRecvData(ip, port, cameraId);
            if (status == 0) {
                videoDecode = new VideodataDecode(mVIdeoDecodeListener, videoDataQueue);
                videoDecode.startDecode();
            }else if (vPlayListener != null) {
                vPlayListener.OnPlayFailed(VideoPlayListener.NO_AUTHORITY, "没有权限");
            }
        }
    }

    /**
     * Saves the last frame through ZoomImage under cameraId before the bitmap is recycled, then
     * stops the receiver before the decoder and redraws, which draws nothing because the bitmap is
     * gone.
     */
    public void stop() {
        try {
            isSuccess = true;
            if (bitmapDataVideo != null) {
                ZoomImage.getInstance().Play_back_save(bitmapDataVideo, cameraId);
            }
            if (videoBusiness != null) {
                videoBusiness.stopRecv();
                videoBusiness = null;
            }
            if (videoDecode != null) {
                videoDecode.stopDecode();
                videoDecode = null;
            }
            DestroyBitmap();
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recycles the frame bitmap and drops the reference; the next decoded frame allocates a new
     * one.
     */
    private void DestroyBitmap() {
        try {
            if (bitmapDataVideo != null && !bitmapDataVideo.isRecycled()) {
                synchronized (bitmapDataVideo) {
                    bitmapDataVideo.recycle();
                    bitmapDataVideo = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int GetWidth() {
        return width;
    }

    public int GetHeight() {
        return height;
    }

    /**
     * Only sample rate, channel count and bit rate reach the track; dataFormat and timestamp are
     * ignored.
     */
    private void initAudioTrack(int dataFormat, int channel, int sampleRate, int bitRate, long timestamp) {
        audioTrack = new MyAudioTrack(sampleRate, channel, bitRate);
        audioTrack.init();
    }

    /**
     * Only GETPARAMCMD results are forwarded, and the payload is cast to CameraParam.
     */
    @Override
    public void onRespResult(int nType, int nCmdId, int nRet, Object object, String tag) {
        if (nType == ConstantValue.GETPARAMCMD && getParamInterface != null) {
            getParamInterface.onParam((CameraParam) object);
        }

    }

    /**
     * Any exception while drawing is printed and swallowed, so a bad frame leaves the view blank
     * for that pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            switch (currentStatus) {
                case STATUS_ZOOM_OUT:
                case STATUS_ZOOM_IN:
                    zoom(canvas);
                    break;
                case STATUS_MOVE:
                    move(canvas);
                    break;
                case STATUS_INIT:
                    initBitmap(canvas);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 矩阵变换操作
     */
    private void move(Canvas canvas) {
        if (bitmapDataVideo != null) {
            matrix.reset();
            float translateX = totalTranslateX + movedDistanceX;
            float translateY = totalTranslateY + movedDistanceY;
            // In fixed play-size mode the zoom ratio multiplies the stretch factors, matching
            // initSrcScale where totalRatio starts at 1.
            if (mIntPlayHeight > 0 && mIntPlayWidth > 0) {
                float fX = mIntPlayWidth / (bitmapDataVideo.getWidth() * 1.0f);
                float fY = mIntPlayHeight / (bitmapDataVideo.getHeight() * 1.0f);
                matrix.postScale(totalRatio * fX, totalRatio * fY);
            } else {
                matrix.postScale(totalRatio, totalRatio);
            }
            matrix.postTranslate(translateX, translateY);
            totalTranslateX = translateX;
            totalTranslateY = translateY;
            canvas.drawBitmap(bitmapDataVideo, matrix, null);

            // Asking for the next frame only after a draw means frames are requested at the pace
            // the view draws them.
            if (videoDecode != null) {
                videoDecode.nextVideoDecode();
            }
        }
    }

    /**
     * Does not rebuild the matrix; onTouchEvent already set the scale and offset for the current
     * pinch.
     */
    private void zoom(Canvas canvas) {
        if (bitmapDataVideo != null) {
            canvas.drawBitmap(bitmapDataVideo, matrix, null);

            if (videoDecode != null) {
                videoDecode.nextVideoDecode();
            }
        }
    }

    /**
     * While in STATUS_INIT the fit is recomputed on every frame, so a change in frame or view size
     * is picked up at once.
     */
    private void initBitmap(Canvas canvas) {

        if (bitmapDataVideo != null) {
            initSrcScale();
            canvas.drawBitmap(bitmapDataVideo, matrix, null);

            if (videoDecode != null) {
                videoDecode.nextVideoDecode();
            }
        }
    }

    /**
     * Resets zoom and pan to the starting position and stores the displayed size for later edge
     * checks.
     */
    private void initSrcScale() {
        matrix.reset();
        int bWid = bitmapDataVideo.getWidth();
        int bitHei = bitmapDataVideo.getHeight();
        float fScale = 1;
        float fX = 1, fY = 1;
        float transW = 0;
        float transH = 0;
        // Example: play size 1280x720, frame 640x360, view 1920x1080 gives fX = fY = 2, transW =
        // (1920-1280)/2 = 320, transH = (1080-720)/2 = 180.
        if (mIntPlayHeight > 0 && mIntPlayWidth > 0) {
            fX = mIntPlayWidth / (bWid * 1.0f);
            fY = mIntPlayHeight / (bitHei * 1.0f);
            transW = (viewWidth - bWid * fX) / 2;
            transH = (viewHeight - bitHei * fY) / 2;
            // 把图片放在中心点
            matrix.postScale(fX, fY);
            matrix.postTranslate(transW, transH);
            // 改变的是位移大小.
            totalTranslateX = transW;
            totalTranslateY = transH;

            initRatio = 1f;
            totalRatio = 1f;
            currentBitmapWidth = (bWid * fX);
            currentBitmapHeight = (bitHei * fY);
        } else {
            // Example: frame 640x480 in a 1080x1920 view gives fX = 1.6875, fY = 4, so fScale =
            // 1.6875, the picture is 1080x810, transW = 0 and transH = (1920-810)/2 = 555.
            fX = viewWidth / (bWid * 1.0f);
            fY = viewHeight / (bitHei * 1.0f);
            fScale = (fX < fY) ? fX : fY;
            transW = (viewWidth - bWid * fScale) / 2;
            transH = (viewHeight - bitHei * fScale) / 2;
            // 把图片放在中心点
            matrix.postScale(fScale, fScale);
            matrix.postTranslate(transW, transH);
            // 改变的是位移大小.
            totalTranslateX = transW;
            totalTranslateY = transH;

            initRatio = fScale;
            totalRatio = fScale;
            currentBitmapWidth = (bWid * fScale);
            currentBitmapHeight = (bitHei * fScale);
        }

    }

    /**
     * 计算两指之间的中心点
     */
    private void centerPointBetweenFingers(MotionEvent event) {
        float xPoint0 = event.getX(0);
        float yPoint0 = event.getY(0);
        float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);
        centerPointX = (xPoint0 + xPoint1) / 2;
        centerPointY = (yPoint0 + yPoint1) / 2;
    }

    /**
     * 计算两指之间的距离
     */
    private double distanceBetweenFingers(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1, used as the pinch measure.
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture; exceptions are
     * printed and swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    bMorePointerTouch = false;
                    break;
                case MotionEvent.ACTION_MOVE: // 1 手指缩放移动图片移除黑边,2 图片宽高大于屏幕时图片能完全显示
                    // One finger drags the picture by the change in position since the last move
                    // event.
                    if (event.getPointerCount() == 1) {
                        float xMove = event.getX();
                        float yMove = event.getY();

                        // After a reset the first move seeds the last point, so its delta is 0 and
                        // the picture does not jump.
                        if (lastXMove == -1 && lastYMove == -1) {
                            lastXMove = xMove;
                            lastYMove = yMove;
                        }
                        currentStatus = STATUS_MOVE;
                        // 进行边界检查，不允许将图片拖出边界，就是四周会留黑边
                        movedDistanceX = xMove - lastXMove; // 移动的距离
                        movedDistanceY = yMove - lastYMove; // 移动的距离

                        // 累计水平滑动距离
                        totalMovedDistanceX += movedDistanceX;

                        // The left edge must stay at or left of 0 and the right edge at or right
                        // of the view edge; a step that breaks this is dropped, not clamped.
                        // Example: view 1080, picture 2160, offset -1000, delta -200 gives
                        // 1080+1200 = 2280 > 2160, so the step becomes 0. A picture narrower than
                        // the view sits at a positive offset, so it can never move on that axis.
                        if (totalTranslateX + movedDistanceX > 0) {
                            movedDistanceX = 0;
                        } else if (viewWidth
                                - (totalTranslateX + movedDistanceX) > currentBitmapWidth) {
                            movedDistanceX = 0;
                        }
                        if (totalTranslateY + movedDistanceY > 0)
                            movedDistanceY = 0;
                        else if (viewHeight
                                - (totalTranslateY + movedDistanceY) > currentBitmapHeight) {
                            movedDistanceY = 0;
                        }

                        // Redraws only when some axis actually moved.
                        if (movedDistanceX != 0 || movedDistanceY != 0) {
                            invalidate();
                            System.out.println("ACTION_MOVE:"
                                    + event.getPointerCount());
                        }
                        lastXMove = xMove;
                        lastYMove = yMove;
                    } else if (event.getPointerCount() == 2) { // 多点触碰
                        bMorePointerTouch = true;
                        double fingerDis = distanceBetweenFingers(event);
                        if (fingerDis > lastFingerDis) {
                            currentStatus = STATUS_ZOOM_OUT;
                        } else {
                            currentStatus = STATUS_ZOOM_IN;
                        }

                        // 进行缩放倍数检查，最大检查总缩放比例不得超过4.0最小不得超过0.25为初始化时的缩放比例
                        if (bitmapDataVideo != null
                                && fingerDis != lastFingerDis
                                && ((currentStatus == STATUS_ZOOM_OUT && totalRatio < 4
                                * initRatio) || (currentStatus == STATUS_ZOOM_IN && totalRatio > initRatio / 4))) {

                            centerPointBetweenFingers(event); // 计算中心点
                            // Example: lastFingerDis 200 and fingerDis 240 give scaledRatio 1.2,
                            // so totalRatio 1.0 becomes 1.2, then clamped to the 4x range around
                            // initRatio.
                            scaledRatio = (float) (fingerDis / lastFingerDis); // 缩放比例
                            totalRatio = totalRatio * scaledRatio; // 总缩放比例
                            if (totalRatio > 4 * initRatio) // 最大检查总缩放比例不得超过4.0
                            {
                                totalRatio = 4 * initRatio;
                            } else if (totalRatio < initRatio / 4) {
                                totalRatio = initRatio / 4; // 最小不得超过0.25为初始化时的缩放比例
                            }
                            // 调整图片缩放比例
                            matrix.reset();
                            float fX = 1f;
                            float fY = 1f;
                            if (mIntPlayHeight > 0 && mIntPlayWidth > 0) {
                                fX = mIntPlayWidth
                                        / (bitmapDataVideo.getWidth() * 1.0f);
                                fY = mIntPlayHeight
                                        / (bitmapDataVideo.getHeight() * 1.0f);
                            }
                            matrix.postScale(totalRatio * fX, totalRatio * fY); // 照比例放大，不管是缩小还是放大
                            float scaledWidth = bitmapDataVideo.getWidth()
                                    * totalRatio * fX;
                            float scaledHeight = bitmapDataVideo.getHeight()
                                    * totalRatio * fY;
                            float translateX;
                            // Uses the width from before this step; a picture that was narrower
                            // than the view is centred, otherwise the point under the fingers
                            // stays fixed.
                            if (currentBitmapWidth < viewWidth) {
                                translateX = (viewWidth - scaledWidth) / 2f;
                            } else {
                                // Example: offset -100, scaledRatio 1.2, centre 500 gives -120 +
                                // 500*(-0.2) = -220; the picture point at 600 then lands at -220 +
                                // 600*1.2 = 500, still under the fingers.
                                translateX = totalTranslateX
                                        * scaledRatio
                                        + (centerPointX * (1 - scaledRatio));
                                // 进行边界检查，保证图片缩放后在水平或垂直方向上不会偏移出屏幕
                                if (translateX > 0) {
                                    translateX = 0;
                                } else if (viewWidth - translateX > scaledWidth) {
                                    translateX = viewWidth - scaledWidth;
                                }
                            }

                            // 调整中心点位置
                            float translateY;
                            // Same centring or fixed-point rule as the horizontal axis, with the
                            // same edge clamp.
                            if (currentBitmapHeight < viewHeight)
                                translateY = (viewHeight - scaledHeight) / 2f;
                            else {
                                translateY = totalTranslateY
                                        * scaledRatio
                                        + (centerPointY * (1 - scaledRatio));
                                if (translateY > 0) {
                                    translateY = 0;
                                } else if (viewHeight - translateY > scaledHeight) {
                                    translateY = viewHeight - scaledHeight;
                                }
                            }
                            // 计算偏移量
                            matrix.postTranslate(translateX, translateY);
                            // Stores the new offsets and size so later drags and zoom steps start
                            // from this result.
                            totalTranslateX = translateX;
                            totalTranslateY = translateY;
                            currentBitmapWidth = scaledWidth;
                            currentBitmapHeight = scaledHeight;
                            invalidate();
                            lastFingerDis = fingerDis;
                        }
                    }
                    break;
                // Seeds the distance when the second finger lands, so the first pinch move
                // compares against it.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 2) {
                        lastFingerDis = distanceBetweenFingers(event);
                    }
                    bMorePointerTouch = false;
                    break;
                // Count 2 here means going from two fingers to one; clearing the last point stops
                // the remaining finger from causing a jump, and a picture zoomed below the start
                // is snapped back through STATUS_INIT.
                case MotionEvent.ACTION_POINTER_UP:
                    if (event.getPointerCount() == 2) {
                        lastXMove = -1;
                        lastYMove = -1;
                        if (totalRatio < initRatio) {
                            currentStatus = STATUS_INIT;
                            invalidate();
                        }
                    }
                    break;
                // Ends the gesture: tells the title listener, snaps back if zoomed below the
                // start, then checks for a horizontal swipe.
                case MotionEvent.ACTION_UP:
                    if (onTitleLinstener != null) {
                        onTitleLinstener.onSueescc();
                    }
                    lastXMove = -1;
                    lastYMove = -1;
                    if (totalRatio < initRatio) {
                        currentStatus = STATUS_INIT;
                        invalidate();
                    }

                    if (customTouchListener != null) {
                        // Swipes are only reported at exactly the starting ratio, the value
                        // initSrcScale sets.
                        if (totalRatio == initRatio) {
                            // Example: frame width 640 and initRatio 1.6875 give w = 135, so a
                            // portrait swipe needs more than 270 pixels of total drag and a
                            // landscape swipe more than 135.
                            float w = (bitmapDataVideo != null ? bitmapDataVideo.getWidth() : viewWidth) * initRatio / 8;
                            if (totalMovedDistanceX > (bLandscape ? w : w * 2)) {
                                customTouchListener.onRightSlide();
                            } else if (0 - totalMovedDistanceX > (bLandscape ? w : w * 2)) {
                                customTouchListener.onLeftSlide();
                            }
                        }
                    }
                    // Cleared on every release so the next gesture's swipe is measured on its own.
                    totalMovedDistanceX = 0;
                    bMorePointerTouch = false;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 类功能说明：视频解码回调
     */
    private VideodataDecode.VideodataDecodeListener mVIdeoDecodeListener = new VideodataDecode.VideodataDecodeListener() {

        // A valid size reports success once per session, then copies the frame into the bitmap.
        @Override
        public void onVideoDataBack(byte[] szData, int nLen, long lTime, int nWidth,
                                    int nHeight, String sMalv) {
            try {
                if (nWidth > 0 && nHeight > 0) {
                    if (isSuccess && vPlayListener != null) {
                        isSuccess = false;
                        vPlayListener.onSuccess("播放成功");
                    }
                    // The bitmap is created from the first frame's size, and again when the size
                    // changes. RGB_565 uses 2 bytes per pixel, so szData must hold at least
                    // nWidth*nHeight*2 bytes; a 640x480 frame needs 614400 bytes.
                    if (bitmapDataVideo == null || bitmapDataVideo.getWidth() != nWidth
                            || bitmapDataVideo.getHeight() != nHeight) {
                        bitmapDataVideo = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
                    }
                    // ByteBuffer.wrap shares the decoder's array instead of copying it;
                    // copyPixelsFromBuffer then reads the pixels from the buffer position.
                    ByteBuffer buffer = ByteBuffer.wrap(szData);
                    buffer.rewind();
                    bitmapDataVideo.copyPixelsFromBuffer(buffer);
                }

                // Clearing the drag delta keeps redraws in STATUS_MOVE from applying the last drag
                // again; postInvalidate may be called from any thread and runs even when the frame
                // size was invalid.
                movedDistanceX = 0;
                movedDistanceY = 0;
                postInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each parameter report creates and initialises a new track with the reported settings.
        @Override
        public void onAudioParamsBack(int dataFormat, int channel, int sampleRate, int bitRate, long timestamp) {
            initAudioTrack(dataFormat, channel, sampleRate, bitRate, timestamp);
        }

        @Override
        public void onAudioDataBack(byte[] audioData, int channel, int sample_rate, int sample_bit, long timestamp) {
            // Audio data is dropped until onAudioParamsBack has created the track.
            if (audioTrack != null && allowAudio) {
                audioTrack.playAudioTrack(audioData, 0, audioData.length);
            }
        }

        // Video parameters are only logged; the bitmap size comes from each frame in
        // onVideoDataBack.
        @Override
        public void onVideoParamsBack(int dataFormat, int frameRate, int width, int height, long timestamp) {
            Log.d("Demo", "onVideoParamsBack");
        }


    };

    //点击事件
    public void setOnTapClickListener(OnTapClickListener onTapClickListener) {
        // Stores the listener; the tap handling shown here never calls it.
        this.onTapClickListener = onTapClickListener;
    }

}

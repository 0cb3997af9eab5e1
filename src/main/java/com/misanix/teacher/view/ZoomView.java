/*
 * Shows an image fitted to the view and lets the user pinch, double-tap and drag to zoom between
 * 1x and 4x. The shown matrix is baseMatrix, which centres and fits the drawable, followed by
 * zoomMatrix, which holds the user's zoom and pan. apply combines the two, keeps the image against
 * the view's edges and sets the result. A new drawable resets the zoom, and a size change refits
 * it.
 */
package com.misanix.teacher.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 查看大图：双指缩放、双击放大/还原、放大后拖动
 */
public class ZoomView extends ImageView {
	private static final float MAX_SCALE = 4f;
	/** 适应控件大小的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放、拖动的矩阵 */
	private final Matrix zoomMatrix = new Matrix();
	/**
	 * Current zoom factor, kept beside zoomMatrix and between 1 and MAX_SCALE.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// At scale 3, a pinch factor of 2 gives min(4, 6) = 4, so the matrix scales by 4/3
				// about the focus point.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				zoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				scale = target;
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					zoomMatrix.reset();
					scale = 1f;
				} else {
					scale = 2f;
					// setScale replaces any earlier pan, zooming 2x about the tapped point.
					zoomMatrix.setScale(scale, scale, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					// GestureDetector reports distance as the previous position minus the current
					// one, so it is negated to move the image with the finger.
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		zoomMatrix.reset();
		scale = 1f;
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大时不让ViewPager翻页，才能拖动图片
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		return true;
	}

	/** 图片居中，按比例缩到控件大小 */
	private void fit() {
		Drawable d = getDrawable();
		// scaleDetector is still null while the ImageView constructor runs, so calls made then are
		// skipped; a width of 0 means not yet laid out, and onSizeChanged refits later.
		if (scaleDetector == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		baseMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		apply();
	}

	/** 拖动时不让图片离开控件，再显示 */
	private void apply() {
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(zoomMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			m.mapRect(rect);
			float dx = 0, dy = 0;
			if (rect.width() <= getWidth()) {
				// Smaller than the view: centred, e.g. width 300 in 400 with left 20 gives dx = 50
				// - 20 = 30.
				dx = (getWidth() - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			// The correction also goes into zoomMatrix, so the next gesture starts from the
			// kept-in-bounds position.
			zoomMatrix.postTranslate(dx, dy);
			m.postTranslate(dx, dy);
		}
		setImageMatrix(m);
	}
}

/*
 * A View that draws a single Bitmap, scaled and centred with a Matrix that is rebuilt on every
 * draw. The view size is cached in onLayout. An optional play size set by setPlayShowSize forces
 * the bitmap to exactly that width and height. Without a play size, the bitmap is fitted inside
 * the view with its aspect ratio kept. setPlaybitmap and DestroyBitmap only change the field, so
 * the new picture appears on the next onDraw.
 */
package com.misanix.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class PictureView extends View {
	
	
	private int mIntPlayWidth = 0;
	private int mIntPlayHeight = 0;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	/**
	 * Both view sizes are updated only when onLayout reports a change, and they stay 0 until the
	 * first layout.
	 */
	private int viewWidth;
	private int viewHeight;
	
	public PictureView(Context context) {
		super(context);
	}

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public synchronized void setPlayShowSize(int nWidth, int nHeight) {
		mIntPlayWidth = nWidth;
		mIntPlayHeight = nHeight;
	}
	
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
	}

	public void setPlaybitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}


	/**
	 * A play size is used only when both of its values are above 0, and it stretches each axis on
	 * its own. For a 640x480 bitmap in a 1080x720 view, a 320x240 play size gives scale 0.5 on
	 * both axes with an offset of (380, 240).
	 */
	private void initSrcScale() {
		matrix.reset();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		if (mIntPlayHeight > 0 && mIntPlayWidth > 0) {
			float scaleWidth = (float) mIntPlayWidth / (float) (bitmapWidth * 1.0);
			float scaleHeight = (float) mIntPlayHeight / (float) (bitmapHeight * 1.0);

			// 缩放起始X
			float xStart = (viewWidth - bitmapWidth * scaleWidth) / 2f;
			float yStart = (viewHeight - bitmapHeight * scaleHeight) / 2f;

			matrix.postScale(scaleWidth, scaleHeight);
			matrix.postTranslate(xStart, yStart);	
		}else{
			float scaleWidth = (float) viewWidth / (float) (bitmapWidth * 1.0);
			float scaleHeight = (float) viewHeight / (float) (bitmapHeight * 1.0);
			
			// The smaller of the two ratios is used, so the whole bitmap fits. For 640x480 in
			// 1080x720 the ratios are 1.6875 and 1.5, so the scale is 1.5, the image is drawn at
			// 960x720, and it is offset by (60, 0).
			float scale = scaleWidth;
			if (scaleWidth < scaleHeight) {
				scale = scaleWidth;
			} else {
				scale = scaleHeight;
			}
			
			float xStart = (viewWidth - bitmapWidth * scale) / 2f;
			float yStart = (viewHeight - bitmapHeight * scale) / 2f;
			matrix.postScale(scale, scale);
			matrix.postTranslate(xStart, yStart);
		}
	}
	
	/**
	 * The bitmap is recycled and the field cleared, so later draws are skipped until a new bitmap
	 * is set; any exception is only printed.
	 */
	public void DestroyBitmap(){
		try {
			if (bitmap != null) {
				synchronized (bitmap) {
					bitmap.recycle();
					bitmap = null;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void initBitmap(Canvas canvas) {
		if (bitmap != null) {
			initSrcScale();
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initBitmap(canvas);
	}




	

}

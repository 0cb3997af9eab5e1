/*
 * Draws its image as a circle in the padded area, scaled to cover it and centred, with an optional
 * ring border. onDraw gets a bitmap from getBitmap, which caches it until the drawable object
 * changes. It then builds a shader matrix so the picture fills the inner circle, and strokes the
 * border last. The border attributes are read once, in the constructor.
 */
package com.misanix.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.misanix.teacher.R;

/**
 * 圆形头像：图片裁成圆形，可带边框（border_width、border_color、border_overlay）
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	private int borderColor;
	/** true: the border is drawn over the picture instead of around it. */
	private boolean borderOverlay;
	/**
	 * Its shader is replaced on every draw, so it always matches the current bitmap and size.
	 */
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	/**
	 * The last drawable seen and the bitmap made from it, kept so getBitmap can skip the rebuild.
	 */
	private Drawable drawable;
	private Bitmap bitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
		// A STROKE style centres the line on the circle's edge, which is why the border radius is
		// pulled in by half the border width.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;
		// Without overlay the picture shrinks by the border width so the ring sits around it, e.g.
		// radius 50 with border 4 gives a picture radius of 46.
		float inner = borderOverlay ? radius : radius - borderWidth;
		// Center-crop the picture into the inner circle.
		float scale = Math.max(2 * inner / bitmap.getWidth(), 2 * inner / bitmap.getHeight());
		// For a 200x100 bitmap and inner 46, scale = max(0.46, 0.92) = 0.92, so the short side
		// fills the 92-pixel diameter and the long side is cropped equally on both ends.
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, inner, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// With radius 50 and border 4 the stroke is centred at 48 and covers 46 to 50, just
			// outside the picture.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	/** The drawable as a bitmap, redrawn only when the drawable changes. */
	private Bitmap getBitmap() {
		Drawable current = getDrawable();
		// Compared by identity, so only a different drawable object triggers a rebuild.
		if (current != drawable) {
			drawable = current;
			bitmap = null;
			if (current instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) current).getBitmap();
			} else if (current != null) {
				// Drawables with no intrinsic size, such as colour drawables, are rendered at the
				// view size, at least 1 pixel, so createBitmap gets a valid size.
				int w = current.getIntrinsicWidth() > 0 ? current.getIntrinsicWidth() : Math.max(getWidth(), 1);
				int h = current.getIntrinsicHeight() > 0 ? current.getIntrinsicHeight() : Math.max(getHeight(), 1);
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				current.setBounds(0, 0, w, h);
				current.draw(canvas);
			}
		}
		return bitmap;
	}
}

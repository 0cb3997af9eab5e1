/*
 * Draws the 26 letters A to Z in equal rows down the view and maps a touch's Y position to a
 * letter. While pressed, the chosen letter is highlighted and shown in the TextView given by
 * setTextView, and the bar gets a background. Release or cancel clears all three.
 */
package com.misanix.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.misanix.teacher.R;

/**
 * 右侧A-Z字母索引条，按住时在setTextView给的TextView里显示当前字母
 */
public class SideBar extends View {
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Index of the highlighted letter, -1 for none.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView textView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int singleHeight = getHeight() / letters.length;
		// Text size is 70% of the row height or the width, whichever is smaller.
		paint.setTextSize(Math.min(width, singleHeight) * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			// 选中的字母换色
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			float x = (width - paint.measureText(letters[i])) / 2f;
			// The baseline sits 20% of a row above the row's bottom, e.g. a 520-pixel height gives
			// 20-pixel rows and letter 0 at y = 16.
			canvas.drawText(letters[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// E.g. y 130 of 520 gives 130 / 520 * 26 = 6.5, cast to 6 (G); touches above or below the
		// bar give out-of-range indices that the check below skips.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// Only a new, in-range letter updates the text.
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (textView != null) {
					textView.setText(letters[c]);
					textView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		invalidate();
		// Consumes every event so the bar keeps receiving the whole gesture.
		return true;
	}
}

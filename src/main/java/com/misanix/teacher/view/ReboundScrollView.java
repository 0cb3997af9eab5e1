/*
 * Lets the single child be dragged past the top or bottom at half the finger distance and animates
 * it back on release. dispatchTouchEvent does the work: down records whether the view is at an
 * edge, and move shifts the child with layout() relative to originalRect. Up or cancel lays the
 * child back, plays a TranslateAnimation from the offset to zero, and reports onTop or onBottom by
 * the offset's sign. originalRect is refreshed on every layout.
 */
package com.misanix.teacher.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 有弹性的ScrollView：拉过顶部或底部时内容跟着移动，松手弹回，并回调onTop/onBottom
 */
public class ReboundScrollView extends ScrollView {
	/** 拉动距离的比例，手指移动100像素内容移动50像素 */
	private static final float MOVE_FACTOR = 0.5f;
	private static final int ANIM_TIME = 300;
	/**
	 * Set by getView after inflation; while it is null, touches pass through unchanged.
	 */
	private View contentView;
	private Rect originalRect = new Rect();
	private float startY;
	/**
	 * Edge state captured at the start of a drag, or once the drag reaches an edge.
	 */
	private boolean canPullDown = false;
	private boolean canPullUp = false;
	private boolean isMoved = false;
	private OnScrollListener onScrollListener;

	public ReboundScrollView(Context context) {
		super(context);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 取得ScrollView里唯一的子控件 */
	public View getView() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		return contentView;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getView();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView != null) {
			originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
					contentView.getBottom());
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			canPullDown = isCanPullDown();
			canPullUp = isCanPullUp();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isMoved) {
				// Positive when pulled down at the top, negative when pulled up at the bottom.
				int offset = contentView.getTop() - originalRect.top;
				// 弹回原位
				TranslateAnimation anim = new TranslateAnimation(0, 0, offset, 0);
				anim.setDuration(ANIM_TIME);
				contentView.startAnimation(anim);
				// The real position is restored at once; the animation only draws the child moving
				// from the offset back to zero.
				contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
				isMoved = false;
				// Turned into CANCEL so the ScrollView ends the gesture without acting on the
				// release.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (onScrollListener != null) {
					if (offset > 0) {
						onScrollListener.onTop();
					} else if (offset < 0) {
						onScrollListener.onBottom();
					}
				}
			}
			canPullDown = false;
			canPullUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!canPullDown && !canPullUp) {
				// Not at an edge yet, so the start point follows the finger and a later pull
				// counts only the distance past the edge.
				startY = ev.getY();
				canPullDown = isCanPullDown();
				canPullUp = isCanPullUp();
				break;
			}
			float deltaY = ev.getY() - startY;
			if ((canPullDown && deltaY > 0) || (canPullUp && deltaY < 0)) {
				// E.g. a finger 80 pixels below startY at the top gives an offset of 40.
				int offset = (int) (deltaY * MOVE_FACTOR);
				contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right,
						originalRect.bottom + offset);
				isMoved = true;
				// Consumed so the ScrollView does not scroll while the child is being pulled.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 在顶部，可以往下拉 */
	private boolean isCanPullDown() {
		// Also true when the content is shorter than the view, so short content can be pulled both
		// ways.
		return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
	}

	/** 在底部，可以往上拉 */
	private boolean isCanPullUp() {
		return contentView.getHeight() <= getHeight() + getScrollY();
	}

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();
	}
}

package com.misanix.teacher.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misanix.teacher.R;

/**
 * @ClassName: PopupUtils
 * @Description:居中弹出的确认窗口
 *
 */

public class PopupUtils {
	/**
	 * These fields are static and shared, so every load replaces the window and views for all
	 * callers. popupDismiss lets go of them, so they keep no screen after it.
	 */
	private static PopupWindow windows;
	private static View view;
	private static TextView poputils_confirm,poputils_canner;
	private onPopColseListener listener;

	public static final PopupUtils getInstance() {
		return LazyHolder.chat_list;
	}

	private static class LazyHolder {
		private static final PopupUtils chat_list = new PopupUtils();
	}

	@SuppressLint("InflateParams")
	public void load (Context context,int width,int height){
		view = LayoutInflater.from(context).inflate(R.layout.popup_icon, null); 
		
		poputils_confirm = (TextView) view.findViewById(R.id.poputils_confirm);
		poputils_canner = (TextView) view.findViewById(R.id.poputils_canner);

		// Integer division: width 1080 gives 1080/4*3 = 810, and height 1920 gives 1920/5 = 384.
		windows = new PopupWindow(view, width/4*3, height/5, true);  
		
		windows.setAnimationStyle(R.style.mystyle);

		poputils_canner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				windows.setOnDismissListener(null); // the button answers for itself, once
				popupDismiss();
				// The listener must be set before the first click or dismissal; it is not
				// null-checked.
				listener.onNoColse();
			}
		});
		
		poputils_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				windows.setOnDismissListener(null);
				popupDismiss();
				listener.onColse();
			}
		});
		// A close other than by the two buttons (outside touch, back) counts as cancel.
		windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				PopupUtils.this.popupDismiss();
				listener.onNoColse();
			}
		});

		
	}
	
	/* 关闭窗口 */
	public void popupDismiss() {
		if (null != windows) {
			windows.dismiss();
			windows = null;
			view = null;
			poputils_confirm = null;
			poputils_canner = null;
		}
	}

	/**
	 * 居中显示窗口
	 */
	public void show() {
		// load must have run first, or windows is null. The parent is the loading screen's window.
		windows.showAtLocation(((Activity) view.getContext()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	
	public void setTrialCloseListener(onPopColseListener listener) {
		this.listener = listener;
	}
	/**
	 * @ClassName: onPopColseListener
	 * @Description: 关闭窗口
	 * 
	 */
	public interface onPopColseListener {
		void onColse();

		void onNoColse();
	}
	
}

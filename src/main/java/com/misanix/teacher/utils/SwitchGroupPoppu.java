/*
 * Shows the school list from MyApplication.school_list in a drop-down popup under a given view. It
 * reports the tapped row's position to a listener, then closes. Calls must run in this order:
 * load, setTrialCloseListener before any tap, then show. The window and view are static, so each
 * load replaces them for every caller.
 */
package com.misanix.teacher.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.MailSwitchGroupAdapter;
import com.misanix.teacher.application.MyApplication;

/**
 * @ClassName: SwitchGroupPoppu
 * @Description:学校切换
 *
 */

public class SwitchGroupPoppu {
	private static PopupWindow windows;
	private static View view;
	private onPopColseListener listener;
	/**
	 * This is an instance field on the shared singleton, so it refers to the list from the latest
	 * load.
	 */
	private ListView mail_switch_list;

	public static final SwitchGroupPoppu getInstance() {
		return LazyHolder.chat_list;
	}

	private static class LazyHolder {
		private static final SwitchGroupPoppu chat_list = new SwitchGroupPoppu();
	}

	@SuppressLint("InflateParams")
	public  SwitchGroupPoppu  load (Context context,int width,int height){
		view = LayoutInflater.from(context).inflate(R.layout.mail_switch_lv, null); 
		mail_switch_list = (ListView) view.findViewById(R.id.mail_switch_list);
		mail_switch_list.setAdapter(new MailSwitchGroupAdapter(context,MyApplication.school_list));
		
		// The popup is sized from the passed dimensions using integer division. For example, width
		// 1080 gives 1080/6*5 = 900 and height 1920 gives 480. Focusable is false.
		windows = new PopupWindow(view, width/6*5, height/4, false);  
		 
		windows.setAnimationStyle(R.style.mystyle);
		
		
		mail_switch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				 // The position is passed to the listener before the window closes.
				 listener.onResult(position);
				 popupDismiss();
			}
		});
		
		windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				  popupDismiss();
			}
		});
		return this;
		
	}
	
	/* 关闭窗口 */
	public void popupDismiss() {
		// windows is not cleared here, so show can still reuse it after a dismiss.
		if (null != windows) {
			windows.dismiss();
		}
	}

	
	/**
	 * 在指定控件下方显示学校列表
	 */
	public  SwitchGroupPoppu show(View view,int width) {
		// The x offset is half of the leftover sixth of the width. For example, 1080/6/2 = 90.
		windows.showAsDropDown(view, width/6/2, 0);  
		return this;
	}

	
	public SwitchGroupPoppu setTrialCloseListener(onPopColseListener listener) {
		this.listener = listener;
		return this;
	}
	/**
	 * @ClassName: onPopColseListener
	 * @Description: 选中学校后回调
	 * 
	 */
	public interface onPopColseListener {
           void onResult(int ids);
	}
	
}

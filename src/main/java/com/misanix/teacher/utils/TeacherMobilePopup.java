/*
 * Builds a new popup on every show, listing the parents' phone entries with a fresh adapter, and
 * centers it. Tapping a row reports its position through setText and then closes the window. Any
 * close calls close() on the listener and drops the adapter. The listener must be set through
 * setBRInteractionListener before the user interacts. Because the instance is a single shared one,
 * the latest show replaces its context, view and window.
 */
package com.misanix.teacher.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.TeacherMobileAdapter;
import com.misanix.teacher.bean.BusLocation;

import java.util.List;

public class TeacherMobilePopup {
	private TeacherMobileAdapter adapter;
	private	PopupWindow windows;
	private View view;
	private ListView teacher_moile_popup_list;
	private Context context;
	private TeacherMobileListener teacherMobileListener;

	 public static final TeacherMobilePopup getInstance() {
		return LazyHolder.chat_list;
	}

	private static class LazyHolder {
		private static final TeacherMobilePopup chat_list = new TeacherMobilePopup();
	}

	/**
	 * 初始化pupoWindos
	 * 
	 */
	@SuppressLint("InflateParams")
	private void load(int width,List<BusLocation.Student.Parent> list) {
		view = LayoutInflater.from(context).inflate(R.layout.teacher_moile_popup, null);

		teacher_moile_popup_list = (ListView) view.findViewById(R.id.teacher_moile_popup_list);
		adapter = new TeacherMobileAdapter(context, list);

		teacher_moile_popup_list.setAdapter(adapter);

		// The width is three quarters of the passed width. For example, 1080 gives 1080/4*3 = 810.
		// The height wraps the list's content.
		windows = new PopupWindow(view, width / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		windows.setOutsideTouchable(true);//点击外部消失  

	     windows.setFocusable(true); //设置可以获取焦点  

	     windows.setBackgroundDrawable(new BitmapDrawable()); //窗口背景必须设置，就算不设置背景，也不要注释掉
		
		windows.setAnimationStyle(R.style.mystyle);
		
		teacher_moile_popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				teacherMobileListener.setText(position);
				// Dismissing fires the dismiss listener, so close() always follows setText for the
				// same tap.
				windows.dismiss();
			}
		});

		windows.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				teacherMobileListener.close();
				// Clearing the adapter is harmless because the next show builds a new one in load.
				adapter = null;
			}
		});

	}

	/**
	 * 居中显示家长电话列表
	 */
	public void show(Context context,int width,List<BusLocation.Student.Parent> list) {
		// The context is stored first because load inflates the layout and builds the adapter with
		// it.
		this.context = context;
		load(width,list);
		windows.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void setBRInteractionListener( TeacherMobileListener teacherMobileListener) {
		this.teacherMobileListener = teacherMobileListener;
	}

	public interface TeacherMobileListener {

		void setText(int position);
		
		void close();

	}

}

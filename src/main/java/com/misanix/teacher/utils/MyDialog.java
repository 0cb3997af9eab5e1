/*
 * Shows a delete dialog. Tapping delete calls onDelete on the context passed to the constructor,
 * which must implement IDialogOnclickInterface. The dialog does not close itself, so onDelete or
 * the caller must dismiss it.
 */
package com.misanix.teacher.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.misanix.teacher.R;

/**
 * @ClassName: MyDialog
 * @Description:长按消息弹出的删除框，点删除回调打开它的界面的onDelete()
 *
 */
public class MyDialog extends Dialog {
	private Context context;

	/**
	 * The context must implement IDialogOnclickInterface, which the delete control calls.
	 */
	public MyDialog(Context context, int theme) {
		super(context, theme);
		// Kept so the delete click can reach the screen that opened the dialog.
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog);
		// The cast happens only on click, so a context without the interface compiles and shows
		// the dialog, then throws ClassCastException when delete is tapped.
		findViewById(R.id.my_delect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((IDialogOnclickInterface) context).onDelete();
			}
		});
	}

	/**
	 * @ClassName: IDialogOnclickInterface
	 * @Description: 删除按钮的回调
	 */
	public interface IDialogOnclickInterface {
		void onDelete();
	}
}

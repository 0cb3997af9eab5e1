/*
 * One shared instance that tracks the last progress dialog and the last single-choice dialog it
 * showed. Each show call overwrites the stored reference, and dismissDialog closes whichever of
 * the two is currently stored.
 */
package com.welmenia.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class PopupWindowUtil {
	ProgressDialog mProgressDialog;

	public void showDialog(Activity activity, String msg, String info,
			boolean isCancelable) {
		// The indeterminate flag is true; isCancelable decides whether the user can cancel the
		// dialog with back.
		mProgressDialog = ProgressDialog.show(activity, msg, info, true,
				isCancelable);
	}

	AlertDialog mDialog;

	public void dismissDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if (mDialog != null)
			mDialog.dismiss();
	}
	/**
	 * defaltChoice is the preselected index and listener receives the tapped index; with no
	 * buttons added, the dialog closes only through the listener, a cancel, or dismissDialog.
	 */
	public void showSingleChoiceDialog(Activity activity,String[] items,int defaltChoice,DialogInterface.OnClickListener listener) {
		 final AlertDialog.Builder singleChoiceDialog = 
	                new AlertDialog.Builder(activity)
	                .setSingleChoiceItems(items, defaltChoice,listener);
	          mDialog = singleChoiceDialog.show();

			mDialog.show();
	}
	static PopupWindowUtil mPopupWindowUtil;

	public static PopupWindowUtil getInstance() {
		if (mPopupWindowUtil == null)
			mPopupWindowUtil = new PopupWindowUtil();
		return mPopupWindowUtil;
	}
}

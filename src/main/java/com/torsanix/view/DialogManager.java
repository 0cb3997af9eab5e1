/*
 * Manages the recording dialog. showDialog builds or reuses the Dialog, inflates a fresh layout
 * and shows it. recording, cancel and tooShort swap the icon, visibility and prompt text, and
 * updateLevel picks the volume drawable by name. Every update method returns early unless the
 * dialog is showing. dissmiss drops the Dialog so the next show builds a new one.
 */
package com.torsanix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.teacher.R;

public class DialogManager {
	private Dialog dialog;
	private ImageView recorder;
	private ImageView voice;
	private TextView tv;
	private Context context;

	public void showDialog(Context context) {
		this.context=context;
		// Reused until dismissed. The layout is still re-inflated on every call, so the view
		// fields always point into the current content.
		if(dialog==null){
			dialog = new Dialog(context, R.style.AudioDialog);
		}
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.bg_dialog, null);
		dialog.setContentView(view);
		
		recorder= (ImageView) view.findViewById(R.id.dialog_recorder);
		voice = (ImageView) view.findViewById(R.id.dialog_voice);
		tv = (TextView) view.findViewById(R.id.dialog_tv);
		recorder.setImageResource(R.drawable.recorder);
		voice.setImageResource(R.drawable.v1);
		dialog.show();
	}

	public void recording(){
		// Calls before showDialog or after dissmiss are ignored.
		if(dialog == null ||!dialog.isShowing()){
			return;
		}else{
			recorder.setVisibility(View.VISIBLE);
			voice.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			recorder.setImageResource(R.drawable.recorder);
			tv.setText("手指上滑,取消发送");
		}
	}
	public void cancel(){
		if(dialog == null ||!dialog.isShowing()){
			return;
		}else{
			recorder.setVisibility(View.VISIBLE);
			// In the cancel and too-short looks the volume image is hidden.
			voice.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			recorder.setImageResource(R.drawable.cancel);
			tv.setText("松开手指,取消发送");
		}
	}
	public void tooShort(){
		if(dialog == null ||!dialog.isShowing()){
			return;
		}else{
			recorder.setVisibility(View.VISIBLE);
			voice.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			recorder.setImageResource(R.drawable.voice_to_short);
			tv.setText("录制时间过短");
		}
	}
	public void dissmiss() {
		if(dialog == null ||!dialog.isShowing()){
			return;
		
		}else {
			dialog.dismiss();
			// Nulling forces showDialog to construct a new Dialog next time.
			dialog = null;
		}
	}

	/**
	 * 更新音量等级
	 * @param level
	 */
	public void updateLevel(int level){
		if(dialog == null ||!dialog.isShowing()){
			return;
		}else{
			// The drawable is found by name, so level 4 loads "v4". context is the one saved by
			// the last showDialog.
			int drawAbleId = context.getResources().getIdentifier("v" + level, "drawable", context.getPackageName());
			voice.setImageResource(drawAbleId);
		}
		
	}
	
}

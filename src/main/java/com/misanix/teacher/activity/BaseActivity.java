package com.misanix.teacher.activity;

import android.app.Activity;
import android.os.Bundle;

import com.misanix.teacher.application.MyApplication;

/**
 * A screen in MyApplication's activity list from onCreate to onDestroy, so that the kick and
 * removeActivity can close it.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApplication) getApplication()).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		((MyApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}

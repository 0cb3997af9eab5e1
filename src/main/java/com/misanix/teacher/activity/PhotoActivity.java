/*
 * Hosts a photo picker that switches between a grid, PhotoFragment, and a single-photo view,
 * PhotoBigFragment, inside R.id.photo_fl. switchoverFragment hides the fragment held in last and
 * shows the target, adding it on first use. The back key and back button return from the single
 * view to the grid, or close the screen. Send gathers the grid's photos whose isArtwork is true
 * and posts them in a FirstEvent.
 */
package com.misanix.teacher.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.misanix.teacher.R;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.Photos;
import com.misanix.teacher.fragment.PhotoBigFragment;
import com.misanix.teacher.fragment.PhotoFragment;
import com.misanix.teacher.utils.FirstEvent;
import com.misanix.teacher.utils.SPUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends FragmentActivity implements View.OnClickListener {
	private FragmentTransaction beginTransaction;
	private FragmentManager fragmentManager;
	private PhotoFragment photo_frag;
	private PhotoBigFragment photo_big_frag;
	public Button photo_send;
	private ImageView photo_back;
	private Fragment last;
	private List<Photos> photos, list;
	private MyApplication application;
	
	@Override
	public Resources getResources() {
		// A default Configuration is applied every time resources are requested, so settings such
		// as the user's font scale do not change this screen's layout.
		Resources cr = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		cr.updateConfiguration(configuration, cr.getDisplayMetrics());
		return cr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		if (application == null) {
			application = (MyApplication) getApplication();
		}
		// Registers with MyApplication's activity list; onDestroy removes it to match.
		application.addActivity(this);
		
		initview();
		initialize();
	}

	private void initialize() {
		list = new ArrayList<>();
		photo_frag = new PhotoFragment();
		// last starts as a bare, unadded Fragment, so the first switch in index_cut has a
		// different fragment to hide and always shows the grid.
		last = new Fragment();
		index_cut(1, null, 0);
	}

	/**
	 * Index 1 shows the grid. Any other value builds a new PhotoBigFragment from p and position on
	 * every call and shows it.
	 */
	public void index_cut(int index, Photos p, int position) {
		if (index == 1) {
			switchoverFragment(photo_frag);
		} else {
			photo_big_frag = PhotoBigFragment.newFragment(p, position);
			switchoverFragment(photo_big_frag);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// photo_big_frag is null until the single view has been opened once. If it is visible,
			// back returns to the grid; otherwise back closes the screen.
			if (photo_big_frag != null) {
				if (!photo_big_frag.isHidden()) {
					switchoverFragment(photo_frag);
				} else {
					finish();
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void switchoverFragment(Fragment to) {
		fragmentManager = getSupportFragmentManager();
		beginTransaction = fragmentManager.beginTransaction();
		// Switching to the fragment already shown does nothing. The two branches differ only in
		// the first-time add, and last is updated so the next switch hides the right fragment.
		if (last != to) {
			if (!to.isAdded()) {
				// 尚未添加的Fragment先添加到容器中
				beginTransaction.add(R.id.photo_fl, to);
				beginTransaction.hide(last);
				beginTransaction.show(to);
				beginTransaction.commit();
			} else {
				beginTransaction.hide(last);
				beginTransaction.show(to);
				beginTransaction.commit();
			}
			last = to;
		}
	}

	@Override
	protected void onResume() {
		Listener();
		super.onResume();
	}

	private void Listener() {
		photo_back.setOnClickListener(this);
		photo_send.setOnClickListener(this);
	}

	private void initview() {
		photo_send = (Button) findViewById(R.id.photo_send);
		photo_back = (ImageView) findViewById(R.id.photo_back);
	}

	@Override
	protected void onDestroy() {
		// The "photo" and "num" preferences are reset to 0 when the picker closes.
		SPUtils.put(PhotoActivity.this, "photo", 0);
		SPUtils.put(PhotoActivity.this, "num", 0);
		EventBus.getDefault().unregister(this);
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.photo_back:
			if (photo_big_frag != null) {
				if (!photo_big_frag.isHidden()) {
					switchoverFragment(photo_frag);
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		case R.id.photo_send:// 发送选中的图片
			// list is emptied first so that each send posts only the current selection.
			if (list != null) {
				list.clear();
			}
			if (photos != null) {
				photos.clear();
			}
			photos = photo_frag.getPhotos();
			for (int i = 0; i < photos.size(); i++) {
				// Only photos whose isArtwork is true are posted.
				if (photos.get(i).isArtwork()) {
					list.add(photos.get(i));
				}
			}
			EventBus.getDefault().post(new FirstEvent(list, PhotoActivity.this));
			break;
		}
	}
}

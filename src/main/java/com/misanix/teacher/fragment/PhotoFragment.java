/*
 * Shows a grid of device photos, scanned through MediaSeekUtils only when no adapter exists, and
 * passes the tapped photo to PhotoActivity.index_cut. The photo list and adapter are public static
 * fields, so PhotoBigFragment can change a photo's picked flag and refresh this grid. onDestroy
 * nulls the adapter, so the next onStart rescans and binds a new one. onResume attaches the item
 * click listener and refreshes the grid on every resume.
 */
package com.misanix.teacher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.PhotoActivity;
import com.misanix.teacher.adapter.PhotoAdapter;
import com.misanix.teacher.bean.Photos;
import com.misanix.teacher.utils.MediaSeekUtils;

import java.util.List;

public class PhotoFragment extends Fragment {
	protected static final String TAG = "PhotoFragment";

	private View view;
	private GridView photo_gv;
	/**
	 * Static, so it outlives the instance until onDestroy clears it. PhotoBigFragment calls it
	 * directly.
	 */
	public static PhotoAdapter adapter;
	private PhotoActivity activity;
	public static int num;
	public static List<Photos> list;


	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.photo_fragment, null);
		initview();
		return view;

	}

	@Override
	public void onStart() {
		activity = (PhotoActivity) getActivity();       
		// Scanned with each new adapter, so the adapter, the big view and "send" share this list.
		if (adapter==null) {
			list = MediaSeekUtils.Photo(activity);//图片扫描图片          
			adapter = new PhotoAdapter(getActivity(), list);                    //给GridView绑定Adapter         
			photo_gv.setAdapter(adapter);	
		}else{
			adapter.notifyDataSetChanged();
		}
	

		super.onStart();
	}

	@Override
	public void onDestroy() {
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		listener();
		Adapter_Notify();
		
		super.onResume();
	}

	/**
	 * 刷新Adapter
	 */
	private void Adapter_Notify() {
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取选择图片的结果
	 * @return
	 */
	public List<Photos> getPhotos() {
		// Returns PhotoAdapter's static list, not this fragment's list field.
		return PhotoAdapter.list;
	}

	/**
	 *空间的监听事件
	 * 
	 */
	private void listener() {
		photo_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the static list, which lines up with the grid as long as the
				// adapter was built from that same list in onStart.
				activity.index_cut(2, list.get(position), position);
            	
			}

		});
	}

	/**
	 *初始化控件
	 * 
	 */
	private void initview() {
		photo_gv = (GridView) view.findViewById(R.id.photo_gv);
	
	}

}

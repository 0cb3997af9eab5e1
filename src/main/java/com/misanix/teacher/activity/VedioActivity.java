/*
 * Lists the device's videos in a grid and reads a tapped video's whole file into memory. onStart
 * fetches the list from MediaSeekUtils.video and sets a new VideoAdapter, so the grid is rebuilt
 * each time the page becomes visible. onResume attaches the item click listener. A click opens the
 * item's data path and copies it in 1024-byte chunks into bmTobies, which holds only the most
 * recently read file.
 */
package com.misanix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.VideoAdapter;
import com.misanix.teacher.bean.Videos;
import com.misanix.teacher.utils.MediaSeekUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;

public class VedioActivity extends BaseActivity {
	private GridView video_gv;
	private List<Videos> list;
	private FileInputStream fis;
	/**
	 * Bytes of the most recently tapped video; this class writes it and reads it nowhere else.
	 */
	byte[] bmTobies;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vedio);
		initview();
	}
	
	@Override
	protected void onStart() {
		Setdata();
		super.onStart();
	}

	@Override
	protected void onResume() {
		listener();
		super.onResume();
	}

	private void listener() {
		video_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					
					// position indexes the list built in Setdata, and getData is used as a file
					// path.
					fis = new FileInputStream(list.get(position).getData());
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					 
					byte[] buffer = new byte[1024];
					 
					int count = 0;

					// 读取视频文件的全部字节
					while((count = fis.read(buffer)) >0)
					{

					baos.write(buffer, 0, count);

					}
					 bmTobies = baos.toByteArray();
					 
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The file is closed after each read, whether it succeeded or not.
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		
	}

	private void Setdata() {
		list = MediaSeekUtils.video(this);
		VideoAdapter adapter = new VideoAdapter(this,list);
		video_gv.setAdapter(adapter);
	}

	private void initview() {
		video_gv = (GridView) findViewById(R.id.vedio_gv);
	}
}

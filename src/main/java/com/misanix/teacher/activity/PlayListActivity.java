/*
 * Shows the cameras the signed-in account may watch and opens PlayActivity for the one tapped.
 * Loading runs through the handler: message 1 calls setData, which reads the token and user type
 * from SPUtils, fetches and parses the camera list, refills videoListDate and passes the returned
 * state to dealErrorStatus, which chooses between the list and the empty view. Message 0 ends the
 * pull-to-refresh animation. Loads are queued from onCreate, onRestart and a pull-down. The public
 * static index and bitmap fields hold the tapped row and the latest frame delivered by a
 * BitmapEvent.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.PlayListAdapter;
import com.misanix.teacher.bean.CameraList;
import com.misanix.teacher.bean.NodeInfo;
import com.misanix.teacher.connector.BitmapEvent;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.NetUtils;
import com.misanix.teacher.utils.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

@SuppressLint({ "InflateParams","SimpleDateFormat", "HandlerLeak" })
public class PlayListActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "PlayListActivity";
	public PullToRefreshListView pullVideoList;
	private PlayListAdapter adapter;
	// Backing list handed to PlayListAdapter; each load clears and refills it in place, so the
	// adapter keeps reading the same list object.
	private ArrayList<CameraList.Cameras> videoListDate;
	// The adapter position (index into videoListDate) of the last tapped row; bitmap is its
	// camera's last frame, cleared at the tap until that camera's video posts one.
	public static int index = -1;
	private String playListJson;
	private CameraList cameraList;
	// Set in onPause and cleared in onResume; while it is set, a load still refills videoListDate
	// but neither notifies nor creates the adapter.
	private boolean isPause = false;
	private TextView play_list_errer;
	private ImageView play_list_null, play_back;
	public static Bitmap bitmap = null;
	private ListView listView;
	private String sCameraid;
	private String name;
	private String teacherId;

	// Message 0 ends the pull-to-refresh animation and message 1 runs a full load; both run on the
	// main thread.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pullVideoList.onRefreshComplete();
				break;

			case 1:
				try {
					setData();
				} catch (Exception e) {
					playListnull();
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		videoListDate = new ArrayList<CameraList.Cameras>();
		// Registration is paired with the unregister in onDestroy, so BitmapEvents reach this
		// screen only while it exists.
		EventBus.getDefault().register(this);
		initview();
		// The first load is queued instead of called directly, so it passes through the same
		// exception handling in the handler.
		handler.sendEmptyMessage(1);
	}

	// EventBus calls this on the main thread for each BitmapEvent; the newest frame overwrites the
	// static bitmap, which a row tap resets to null.
	public void onEventMainThread(BitmapEvent event) {
		bitmap = event.getBitmap();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Drops any queued load or refresh-end message so none of them runs after finish.
			handler.removeCallbacksAndMessages(null);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void setData() throws Exception {
		String user_type = (String) SPUtils.get(this, "user_type", "");
		String Token = (String) SPUtils.get(this, "Token", "");
		// Without a stored token no request is made and only the empty view is shown.
		if (Token == null || Token == "") {
			playListnull();
			return;
		}
		// User type 1 queries linkman_contacts with TeacherId; any other numeric type queries
		// play_list_port with schoolId, and either id is kept in teacherId.
		if (Integer.parseInt(user_type) == 1) {
			teacherId = (String) SPUtils.get(this, "TeacherId", "");
			playListJson = HttpUtils.PlayList(DDWXUrl.linkman_contacts, Token,
					teacherId, user_type);
		} else {
			teacherId = (String) SPUtils.get(this, "schoolId", "");
			playListJson = HttpUtils.PlayList(DDWXUrl.play_list_port, Token, teacherId,
					user_type);
		}
		if (playListJson != null) {
			cameraList = GsonUtils.getInstance().analysis(playListJson,
					CameraList.class);
			// A null parse result or a response without a state counts as empty. With a state the
			// list is replaced even when cameras is null, which leaves it empty.
			if (cameraList != null && cameraList.getState() != null) {
				String state = cameraList.getState();
				if (videoListDate != null) {
					videoListDate.clear();
				} else {
					videoListDate = new ArrayList<CameraList.Cameras>();
				}
				if (cameraList.getCameras() != null) {
					videoListDate.addAll(cameraList.getCameras());
				}
				dealErrorStatus(state);
			} else {
				playListnull();
				return;
			}
		} else {
			playListnull();
			return;
		}
	}

	// Shows the empty image and the error text, hides the list and sets the empty-list message; it
	// does not end a running refresh.
	private void playListnull() {
		if (play_list_null.getVisibility() == View.GONE) {
			play_list_null.setVisibility(View.VISIBLE);
			play_list_errer.setVisibility(View.VISIBLE);
		}
		pullVideoList.setVisibility(View.GONE);
		play_list_errer.setText("获取播放列表为空");
	}

	private void gotoPlayActivity(NodeInfo nodeInfo) {
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("nodeInfo", nodeInfo);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// Portrait is requested again on every resume, not only at creation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isPause = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Listeners are set again on each resume; every setter replaces the previous listener, so
		// nothing is registered twice.
		Listener();
		super.onResume();
	}

	// State -28 hides the list and leaves the message text as it was. State 1 shows either the
	// cameras or a "no camera" message. Any other state ends the refresh and shows the list as
	// setData left it.
	private void dealErrorStatus(String state) throws Exception {
		switch (Integer.parseInt(state)) {
		case -28:
			handler.sendEmptyMessage(0);
			if (play_list_null.getVisibility() == View.GONE) {
				play_list_null.setVisibility(View.VISIBLE);
			}
			play_list_errer.setVisibility(View.VISIBLE);
			pullVideoList.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			break;
		case 1:
			if (videoListDate != null) {
				if (videoListDate.size() != 0) {
					if (play_list_null.getVisibility() == View.VISIBLE) {
						play_list_null.setVisibility(View.GONE);
						play_list_errer.setVisibility(View.GONE);
					}
					pullVideoList.setVisibility(View.VISIBLE);
					// While paused, the refreshed data is not pushed to the adapter; onResume
					// notifies the adapter once the screen returns.
					if (!isPause) {
						if (adapter != null) {
							handler.sendEmptyMessage(0);
							adapter.notifyDataSetChanged();
						} else {
							handler.sendEmptyMessage(0);
							adapter = new PlayListAdapter(this, videoListDate);
							listView.setAdapter(adapter);
						}
					}
				} else {
					handler.sendEmptyMessage(0);
					if (play_list_null.getVisibility() == View.GONE) {
						play_list_errer.setVisibility(View.VISIBLE);
						play_list_null.setVisibility(View.VISIBLE);
					}
					pullVideoList.setVisibility(View.GONE);
					play_list_errer.setText("当前账号没有摄像头");
				}
			}
			break;

		default:
			handler.sendEmptyMessage(0);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	private void Listener() {
		play_back.setOnClickListener(this);
		pullVideoList.setOnRefreshListener(pullToRefreshBase);
		listView.setOnItemClickListener(adapterView);
	}

	AdapterView.OnItemClickListener adapterView = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				String mobileConnected = NetUtils.GetNetworkType(PlayListActivity.this);
				if("WIFI".equals(mobileConnected)){
				}else{
					Toast.makeText(PlayListActivity.this, "您正在使用非wifi网路，播放将产生流量费用", Toast.LENGTH_SHORT).show();
				}
				if(!"WIFI".equals(mobileConnected)){
				}else if("".equals(mobileConnected)){
					Toast.makeText(PlayListActivity.this, "您现在处于无网络状态，请设置网络", Toast.LENGTH_SHORT).show();
				}
				// Row positions run one ahead of videoListDate, so tapping position 1 sets index 0
				// and reads the first camera.
				index = position - 1;
				bitmap = null;
				// A camera with a non-empty TransIp opens with LA true plus that IP and its port;
				// otherwise LA is false and no address is passed.
				if (videoListDate.get(position - 1).getTransIp() != null
						&& !"".equals(videoListDate.get(position - 1)
								.getTransIp())) { // 判断当前里面是否有值
					NodeInfo nodeInfo;
					name = videoListDate.get(position - 1).getCameraName();
					sCameraid = videoListDate.get(position - 1)
							.getCameraSignature();
					nodeInfo = new NodeInfo();
					nodeInfo.setsNodeId(sCameraid);
					nodeInfo.setLA(true);
					nodeInfo.setNodeName(name);
					nodeInfo.setOpenTime(videoListDate.get(position - 1)
							.getOpenTimes());
					/* 设置IP于端口 */
					nodeInfo.setsMediaIP(videoListDate.get(position - 1)
							.getTransIp());
					// A port that is not a number throws NumberFormatException here; the catch
					// below prints it and no screen opens.
					nodeInfo.setnMediaPort(Integer.valueOf(videoListDate
							.get(position - 1).getTransPort()));
					gotoPlayActivity(nodeInfo);
				} else {
					NodeInfo nodeInfo = new NodeInfo();
					nodeInfo.setLA(false);
					name = videoListDate.get(position - 1).getCameraName();
					sCameraid = videoListDate.get(position - 1)
							.getCameraSignature();
					nodeInfo.setNodeName(name);
					nodeInfo.setOpenTime(videoListDate.get(position - 1)
							.getOpenTimes());
					nodeInfo.setsNodeId(sCameraid);
					gotoPlayActivity(nodeInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	PullToRefreshBase.OnRefreshListener<ListView> pullToRefreshBase = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");// 刷新时
				refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");// 刚下拉时
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");// 释放时
				String mobileConnected = NetUtils.GetNetworkType(PlayListActivity.this);
				// An empty network type shows a toast and queues no reload; any other type queues
				// message 1.
				if("".equals(mobileConnected)){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(PlayListActivity.this, "你当前网络不佳，请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// listView is the ListView inside the pull-to-refresh wrapper; the adapter and the item clicks
	// are set on it, not on the wrapper.
	private void initview() {
		play_list_errer = (TextView) this.findViewById(R.id.play_list_errer);
		play_list_null = (ImageView) this.findViewById(R.id.play_list_null);
		play_back = (ImageView) this.findViewById(R.id.play_back);
		pullVideoList = (PullToRefreshListView) this
				.findViewById(R.id.plv_videolist);
		listView = pullVideoList.getRefreshableView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
		isPause = true;
		if (this.isFinishing()) {
			onDestroy();
		}
	}

	@Override
	protected void onRestart() {
		try {
			// Queues a fresh load whenever the screen comes back from being stopped.
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus and clears pending handler messages, matching the register in
		// onCreate.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_back:
			handler.removeCallbacksAndMessages(null);
			finish();
			break;
		}
	}

}

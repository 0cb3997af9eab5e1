/*
 * Shows an AMap map in one of two modes picked from the stored user_type. For the bus teacher
 * ("1") the activity is the map's location source: AMap calls activate, which starts a location
 * client with a 2000 ms interval. Each fix moves the camera and is passed on to draw the position
 * marker, and the client is stopped on pause. Other users get the route history of the bus whose
 * id comes in the intent; the points go to LBSTraceClient, and onFinished draws the corrected line
 * with start and end markers. The MapView is driven through the activity lifecycle callbacks.
 */
package com.misanix.teacher.unfinished;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.misanix.teacher.R;
import com.misanix.teacher.activity.BaseActivity;
import com.misanix.teacher.bean.BusLocation;
import com.misanix.teacher.utils.BusTraceUtil;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class BusFunctionActivity extends BaseActivity implements
		View.OnClickListener, LocationSource, AMapLocationListener,
		TraceListener {
	/** 地图相关 */
	private AMap map;
	private MapView mapView;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
	 * set.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient = null;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Read from storage once and then cached, so later init calls keep the first role.
	 */
	private String user_type;

	/** 是否为老师 */
	private boolean isTeacher = true;
	/** 返回键 */
	private ImageView bus_function_back;
	/** 出行时间 */
	private TextView bus_travel;
	/** 车牌号 */
	private TextView bus_license_plate;
	/** 校长布局 */
	private LinearLayout principal_bus_fun;
	/** 老师布局 */
	private RelativeLayout teacher_bus_fun;
	/** 老师关闭按钮 */
	private ImageView bus_fun_close;
	/** 老师定位 */
	private ImageView bus_fun_location;
	/**
	 * Raw history points, kept so getBounds can frame the camera after the corrected line is
	 * drawn.
	 */
	private List<LatLng> list_lng = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_function);
		initview();
		// Runs after the views are found and before init calls getMap.
		mapView.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs init again, which reapplies the map setup and, outside teacher mode, requests and
		// draws the history again.
		init();
	}

	private synchronized void init() {
		if (map == null) {
			map = mapView.getMap();
		}
		if (user_type == null) {
			user_type = (String) SPUtils.get(BusFunctionActivity.this,
					"user_type", "");
		}
		// user_type 用户类型，1为校车老师
		if ("1".equals(user_type)) {
			isTeacher = true;
			// setUpMap sets LOCATE mode and teacher_init then switches to follow mode, so the call
			// order decides which mode stays.
			setUpMap();
			bus_fun_close.setVisibility(View.VISIBLE);
			bus_fun_location.setVisibility(View.VISIBLE);
			teacher_bus_fun.setVisibility(View.VISIBLE);
			bus_travel.setVisibility(View.GONE);
			bus_license_plate.setVisibility(View.GONE);
			principal_bus_fun.setVisibility(View.GONE);
			teacher_init();
		} else {
			isTeacher = false;
			setUpMap();

			bus_travel.setVisibility(View.VISIBLE);
			bus_license_plate.setVisibility(View.VISIBLE);
			principal_bus_fun.setVisibility(View.VISIBLE);

			bus_fun_close.setVisibility(View.GONE);
			bus_fun_location.setVisibility(View.GONE);
			teacher_bus_fun.setVisibility(View.GONE);
			principal_init();
		}
	}

	private void principal_init() {
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		String bus = intent.getStringExtra("bus");
		long start_time = 0l;
		long end_time = 0l;
		end_time = intent.getLongExtra("end_time", 0);
		start_time = intent.getLongExtra("start_time", 0);
		// Both times default to 0, so the travel-time text is set only when end_time came in the
		// intent and is non-zero.
		if (end_time != 0) {
			String trackY = TimeUtils.TrackY(start_time);
			String start_track = TimeUtils.TrackDay(start_time);
			String end_track = TimeUtils.TrackDay(end_time);
			bus_travel.setText("出行时间： " + start_track + "-" + end_track + "   "
					+ trackY);
		}
		if (bus != null) {
			bus_license_plate.setText(bus);
		}
		String token = (String) SPUtils.get(BusFunctionActivity.this, "Token",
				"");
		// The request runs on a worker thread; the result is shown on the main thread.
		new Thread() {
			public void run() {
				final String urlConnectionPost = HttpUtils
						.URLConnectionPost(DDWXUrl.app_url + DDWXUrl.Bus_Histories
								+ "id=" + id + "&token=" + token);
				runOnUiThread(new Runnable() {
					public void run() {
						if (urlConnectionPost != null) {

							BusLocation analysis = GsonUtils.getInstance()
									.analysis(urlConnectionPost, BusLocation.class);
							// A null response or a reply that fails to parse shows nothing; only a
							// parsed reply whose state is not 1 shows the failure toast.
							if (analysis != null) {

								if (analysis.getState() == 1) {
									List<BusLocation.Location> locations = analysis.getLocations();

									list_lng = new ArrayList<LatLng>();
									for (int i = 0; i < locations.size(); i++) {
										// getX becomes the latitude and getY the longitude of each
										// point.
										LatLng latLng = new LatLng(locations.get(i).getX(),
												locations.get(i).getY());
										list_lng.add(latLng);
									}
									setupRecord(locations);
								} else {
									Toast.makeText(BusFunctionActivity.this, "轨迹查询失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
		}.start();

	}

	/**
	 * Converts the points with BusTraceUtil and asks LBSTraceClient for a corrected trace with
	 * this activity as listener. The result arrives later in onFinished, which draws it.
	 */
	private void setupRecord(List<BusLocation.Location> locations) {
		LBSTraceClient mTraceClient = new LBSTraceClient(
				getApplicationContext());
		List<TraceLocation> mGraspTraceLocationList = BusTraceUtil
				.parseTraceLocationList(locations);
		mTraceClient.queryProcessedTrace(1, mGraspTraceLocationList,
				1, this);
	}

	private void addGraspTrace(List<LatLng> graspList) {
		try {
			// Fewer than two points draws nothing, because the line needs distinct start and end
			// markers.
			if (graspList == null || graspList.size() < 2) {
				return;
			}
			LatLng startPoint = graspList.get(0);
			LatLng endPoint = graspList.get(graspList.size() - 1);

			map.addPolyline(new PolylineOptions()
					.setCustomTexture(
							BitmapDescriptorFactory
									.fromResource(R.drawable.grasp_trace_line))
					.width(40).addAll(graspList));

			map.addMarker(new MarkerOptions().position(startPoint).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.start)));

			map.addMarker(new MarkerOptions().position(endPoint).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.end)));

			// The camera fits getBounds, which spans the raw points in list_lng rather than the
			// corrected ones, with padding 30. Any exception is printed and the rest of the
			// drawing is skipped.
			map.moveCamera(CameraUpdateFactory
					.newLatLngBounds(getBounds(), 30));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地图边界处理
	 * 
	 * @return
	 */
	private LatLngBounds getBounds() {
		LatLngBounds bounds = null;
		LatLngBounds.Builder b = LatLngBounds.builder();
		if (list_lng == null) {
			return bounds = b.build();
		}
		// Each raw point widens the builder's box, so the camera frames every point of the
		// history.
		for (int i = 0; i < list_lng.size(); i++) {
			b.include(list_lng.get(i));
		}
		bounds = b.build();
		return bounds;
	}

	private void teacher_init() {
		try {
			// Any exception from the map is dropped here, and the map keeps the mode setUpMap set.
			map.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW); // 设置定位的类型为跟随模式
		} catch (Exception e) {
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Only teacher mode makes this activity the location source, so activate and the location
		// client run for that role only.
		if (isTeacher) {
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.bus_location_position));
			map.setMyLocationStyle(myLocationStyle);
			map.setLocationSource(this);// 设置定位监听
			map.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		}
		map.setMyLocationEnabled(true);
		// 设置定位类型
		map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		map.getUiSettings().setZoomControlsEnabled(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are set again on each resume.
		mapView.onResume();
		Listener();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Teacher mode stops and destroys the location client while paused; deactivate nulls it so
		// that a later activate builds a new one.
		if (isTeacher) {
			deactivate();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Usually already null here, because onPause ran deactivate in teacher mode.
		if (isTeacher) {
			if (null != mlocationClient) {
				mlocationClient.onDestroy();
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		bus_function_back = (ImageView) findViewById(R.id.bus_function_back);
		bus_travel = (TextView) findViewById(R.id.bus_travel);
		bus_license_plate = (TextView) findViewById(R.id.bus_license_plate);
		principal_bus_fun = (LinearLayout) findViewById(R.id.principal_bus_fun);
		bus_fun_close = (ImageView) findViewById(R.id.bus_fun_close);
		bus_fun_location = (ImageView) findViewById(R.id.bus_fun_location);
		teacher_bus_fun = (RelativeLayout) findViewById(R.id.teacher_bus_fun);
		mapView = (MapView) findViewById(R.id.map);
	}

	/**
	 * 监听状态
	 */
	private void Listener() {
		bus_fun_location.setOnClickListener(this);
		bus_function_back.setOnClickListener(this);
		bus_fun_close.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bus_fun_location:
			// 班车定位点击事件，返回到中心点，需要先改变定位方式为跟随
			map.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW); // 设置定位的类型为跟随模式
			// init reruns setUpMap, which sets LOCATE mode, then teacher_init, which sets follow
			// mode again.
			init();
			break;
		case R.id.bus_function_back:
			// 取消定位，并返回到列表页面
			finish();
			break;
		case R.id.bus_fun_close:
			// 关闭定位，返回到列表页面
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A new client is built only when none exists, so repeated activation keeps a single
		// client.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			// 设置定位间隔,单位毫秒
			mLocationOption.setInterval(2000);
			// 设置定位模式为高精度模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();// 启动定位
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Only fixes with error code 0 are used. Each one moves the camera to the fix at zoom
			// 16 with no tilt and no rotation before being passed on.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				CameraPosition position = new CameraPosition(new LatLng(
						amapLocation.getLatitude(), amapLocation.getLongitude()),
						16, 0, 0);

				map.moveCamera(CameraUpdateFactory
						.newCameraPosition(position));
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			}
		}
	}

	@Override
	public void onRequestFailed(int errorCode, String errorInfo) {
	}

	@Override
	public void onTraceProcessing(int lineId, int index, List<LatLng> points) {
	}

	@Override
	public void onFinished(int lineId, List<LatLng> linepoints, int distance, int waitTime) {
		// Draws the final corrected points; lineId, distance and waitTime are not used.
		addGraspTrace(linepoints);
	}
}

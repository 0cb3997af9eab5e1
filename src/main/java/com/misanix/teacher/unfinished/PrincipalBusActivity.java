/*
 * Shows a bus on the map with its student count and teachers, refreshed every 10 seconds, and
 * below it the bus's trip history, whose rows open BusFunctionActivity. onStart runs setData,
 * which fetches the track list once on a new thread and starts a Timer whose task polls the bus
 * location. Both responses come back to the main thread through handler: what 1 goes to set_track
 * and what 0 goes to set_teacher. onPause cancels the timer so the next onStart can start a fresh
 * one, and the MapView is handed the activity's lifecycle calls. teacher_list and list are each
 * created once and shared with their adapters.
 */
package com.misanix.teacher.unfinished;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.misanix.teacher.R;
import com.misanix.teacher.activity.BaseActivity;
import com.misanix.teacher.adapter.EnterGarageAdapter;
import com.misanix.teacher.adapter.TeacherAdapter;
import com.misanix.teacher.bean.BusLocation;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrincipalBusActivity extends BaseActivity implements View.OnClickListener {

    private ImageView principal_bus_back;
    private TextView principal_bus_grade;
    private MapView principal_bus_map;
    private MyListView principal_bus_emter_lv;
    private TextView no_bus_teacher, no_bus_track;
    /**
     * Taken from principal_bus_map once, in initMap, and used by bus_location to draw the marker
     * and move the camera.
     */
    private AMap aMap;
    private String token;
    private long machineId;
    private MyListView principal_bus_teacher_lv;
    private LatLng latLng;
    private TextView principal_bus_number;
    private Timer timer;
    private TimerTask task;
    private EnterGarageAdapter adapter;
    private TeacherAdapter teacher_adapter;
    private List<BusLocation.Teacher> teacher_list;
    private List<BusLocation.Track> list;
    /**
     * Sent with the track request. Nothing here changes them, so every load asks for cursor 0 and
     * size 15.
     */
    private int cursor = 0;
    private int size = 15;
    /**
     * Stays true until the first location is drawn after onCreate or a pause, so the camera
     * centers on the bus once and later updates only move the marker.
     */
    private boolean isOneLoaction = true;
    private String bus;

    /**
     * Created on the main thread, so handleMessage runs there. It carries location responses from
     * the timer thread and the track response from setData's thread to the views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // addMarker's message keeps the what of 0 that Message.obtain gives it, so every
                // location response lands here.
                case 0:
                    set_teacher((String) msg.obj);
                    break;
                case 1:
                    // Any exception from set_track is printed and dropped, leaving the track views
                    // as they were.
                    try {
                        set_track((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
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
        setContentView(R.layout.activity_principal_bus);
        initView();
        // The MapView needs the activity's lifecycle forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy each pass theirs on too.
        principal_bus_map.onCreate(savedInstanceState);
        init();
        initMap();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        init();
        // initMap does nothing when aMap is already set, which it is after onCreate.
        initMap();
    }

    private void initMap() {
        if (aMap == null) {
            aMap = principal_bus_map.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    private void init() {
        // Both lists are made once and refilled in place, so the adapters built over them keep
        // showing what taps index, also while the data is loaded again after coming back.
        if (list == null) {
            teacher_list = new ArrayList<>();
            list = new ArrayList<>();
        }
        Intent intent = getIntent();
        bus = intent.getStringExtra("bus");
        // It is 0 when the extra is missing and is sent as it is in both the track and the
        // location requests.
        machineId = intent.getLongExtra("machineId", 0);
        token = (String) SPUtils.get(this, "Token", "");
        if (bus != null) {
            principal_bus_grade.setText(bus);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // setData starts the track request on its own thread and schedules the polling timer, so
        // a failed request leaves the polling running.
        try {
            setData();
        }catch (Exception e){

        }
    }

    private void setData() throws Exception{
        new Thread() {
            public void run() {
                // Runs once per setData call; the timer does not poll the track list.
                String data = HttpUtils.URLConnectionPost(DDWXUrl.app_url +
                        DDWXUrl.Bus_Histories_list +
                        "token=" + token +
                        "&machineId=" + machineId +
                        "&cursor=" + cursor +
                        "&size=" + size);
                // set_track touches views, so it runs through handler on the main thread.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        }.start();

        // Timer and task are null on the first start and after each onPause. These null checks
        // keep a second Timer from being made while one is still set.
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {

                    addMarker();
                }
            };
            // The first poll runs at once, then every 10000 ms. The task runs on the Timer's own
            // thread, so addMarker's network call blocks that thread and not the main one.
            timer.schedule(task, 0, 10000);
        }

    }


    /**
     * Runs on the Timer thread. data may be null, and set_teacher then shows no_bus_teacher.
     */
    public void addMarker() {
        String data = HttpUtils.URLConnectionPost(DDWXUrl.app_url +
                DDWXUrl.Bus_Location +
                "token=" + token +
                "&machineId=" + machineId);
        Message msg = Message.obtain();
        msg.obj = data;
        handler.sendMessage(msg);
    }

    private void set_teacher(String data) {

        // Any path other than state 1 with at least one teacher hides the teacher list and shows
        // no_bus_teacher. The count and the marker are updated whenever the state is 1.
        if (data != null) {
            BusLocation busLocation = GsonUtils.getInstance().analysis(data, BusLocation.class);
            if (busLocation != null) {
                if (busLocation.getState() == 1) {
                    // The count is turned into a String, since setText with an int would take it
                    // as a resource id.
                    principal_bus_number.setText(busLocation.getStudentCount() + "");
                    // The map is updated only on state 1; other responses leave the last marker
                    // where it was.
                    bus_location(busLocation.getX(), busLocation.getY());
                    if (busLocation.getTeachers().size() != 0) {
                        principal_bus_teacher_lv.setVisibility(View.VISIBLE);
                        no_bus_teacher.setVisibility(View.GONE);
                        teacher_list.clear();
                        teacher_list.addAll(busLocation.getTeachers());
                        if (teacher_adapter == null) {
                            // The adapter is made on the first response with teachers and shares
                            // teacher_list, so later responses only refill the list and notify it.
                            teacher_adapter = new TeacherAdapter(this, teacher_list);
                            principal_bus_teacher_lv.setAdapter(teacher_adapter);
                        } else {
                            teacher_adapter.notifyDataSetChanged();
                        }

                    } else {
                        principal_bus_teacher_lv.setVisibility(View.GONE);
                        no_bus_teacher.setVisibility(View.VISIBLE);
                    }
                }else {
                    principal_bus_teacher_lv.setVisibility(View.GONE);
                    no_bus_teacher.setVisibility(View.VISIBLE);
                }

            } else {
                principal_bus_teacher_lv.setVisibility(View.GONE);
                no_bus_teacher.setVisibility(View.VISIBLE);
            }

        } else {
            principal_bus_teacher_lv.setVisibility(View.GONE);
            no_bus_teacher.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Called on the main thread through handler. Unlike set_teacher, this does not check the
     * state; a response that does not parse shows no_bus_track, as no response does.
     */
    private void set_track(String data) throws Exception{
        if (data != null) {
            BusLocation busLocation = GsonUtils.getInstance().analysis(data, BusLocation.class);

            // A response that parses but has no tracks also shows no_bus_track.
            if (busLocation != null && busLocation.getTracks().size() != 0) {
                principal_bus_emter_lv.setVisibility(View.VISIBLE);
                no_bus_track.setVisibility(View.GONE);
                // Rows are replaced, not appended, since only the first page is ever requested
                // here.
                list.clear();
                list.addAll(busLocation.getTracks());
                if (adapter == null) {
                    adapter = new EnterGarageAdapter(this, list);
                    principal_bus_emter_lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }else {
                principal_bus_emter_lv.setVisibility(View.GONE);
                no_bus_track.setVisibility(View.VISIBLE);
            }

        }else {
            principal_bus_emter_lv.setVisibility(View.GONE);
            no_bus_track.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        principal_bus_map.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        principal_bus_map.onResume();
        Listener();
    }

    private void bus_location(double x, double y) {

        if (latLng != null) {
            latLng = null;
        }
        // x is passed as the latitude and y as the longitude.
        latLng = new LatLng(x, y);
        // Clearing the map removes every overlay added before, including the previous marker, so
        // only the latest position is drawn.
        aMap.clear();
        MarkerOptions markerOption = new MarkerOptions().
                position(latLng).
                draggable(true).
                icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource
                        (getResources(), R.drawable.bus_location_position)));
        aMap.addMarker(markerOption);
        if (isOneLoaction) {
            isOneLoaction = false;
            // CameraPosition(latLng, 16, 0, 0) sets zoom 16 with no tilt and no bearing.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(latLng, 16, 0, 0)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset so the first location after coming back centers the camera again.
        isOneLoaction = true;
        if (timer != null) {
            // Both are cancelled and nulled so that setData, on the next onStart, builds a new
            // Timer and task; a cancelled Timer cannot be scheduled again.
            timer.cancel();
            task.cancel();
            task = null;
            timer = null;
        }
        principal_bus_map.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Usually onPause has already done this, and the null check then skips it.
        if (timer != null) {
            timer.cancel();
            task.cancel();
            task = null;
            timer = null;
        }
        principal_bus_map.onDestroy();
    }

    private void initView() {
        no_bus_teacher = (TextView) findViewById(R.id.no_bus_teacher);
        no_bus_track = (TextView) findViewById(R.id.no_bus_track);
        principal_bus_emter_lv = (MyListView) findViewById(R.id.principal_bus_emter_lv);
        principal_bus_teacher_lv = (MyListView) findViewById(R.id.principal_bus_teacher_lv);
        principal_bus_number = (TextView) findViewById(R.id.principal_bus_number);
        principal_bus_grade = (TextView) findViewById(R.id.principal_bus_grade);
        principal_bus_map = (MapView) findViewById(R.id.principal_bus_map);
        principal_bus_back = (ImageView) findViewById(R.id.principal_bus_back);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns true, so the key is not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void Listener() {
        principal_bus_back.setOnClickListener(this);
        principal_bus_emter_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PrincipalBusActivity.this, BusFunctionActivity.class);
                // Here position indexes list directly with no row offset, unlike the
                // pull-to-refresh list in EnterGarageActivity.
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("end_time", list.get(position).getEnd());
                intent.putExtra("start_time", list.get(position).getStart());
                intent.putExtra("bus", bus);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only principal_bus_back is registered with this listener.
        switch (v.getId()) {
            case R.id.principal_bus_back:
                finish();
                break;
            default:
                break;

        }
    }
}

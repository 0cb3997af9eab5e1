/*
 * Shows a bus's trip history as a pull-to-refresh list loaded from the server page by page, and
 * opens BusFunctionActivity for a tapped trip. onCreate binds the views and reads the token,
 * machineId and bus name. onStart requests the current page on a worker thread, and onResume
 * attaches the back, pull and tap listeners. A pull widens the paging window and appends the
 * response to list. onRestart puts the paging values back, so the onStart that follows replaces
 * the rows with the first page, and the response handler and the tap handler both read the same
 * list and adapter.
 */
package com.misanix.teacher.unfinished;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.BaseActivity;
import com.misanix.teacher.adapter.EnterGarageAdapter;
import com.misanix.teacher.bean.BusLocation;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class EnterGarageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView enter_back;
    private PullToRefreshListView pullToRefreshListView;
    private ListView emter_lv;
    private String token;
    /**
     * Read from the launching intent. It is 0 when the extra is missing and is sent in the request
     * as it is.
     */
    private long machineId;
    private EnterGarageAdapter adapter;
    private List<BusLocation.Track> list;
    /**
     * cursor and size go into each request. They start at 0 and 15 and each grows by 15 per pull,
     * so after two pulls a request carries cursor=30 and size=45.
     */
    private int cursor = 0;
    private int size = 15;
    /**
     * Set to true on a pull, so setData appends the next page to list. init clears it with the
     * paging values, so coming back loads the first page again.
     */
    private boolean isPullRefresh = false;
    private TextView no_bus_data, bus_grade;
    private String bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_garage);
        initView();
        init();
    }

    private void init() {
        // The list is made once and refilled in place, so the adapter built over it keeps showing
        // what taps index, also while the first page is loaded again after coming back.
        if (list == null) {
            list = new ArrayList<>();
        }
        cursor = 0;
        size = 15;
        isPullRefresh = false;
        Intent intent = getIntent();
        // Holds the stored token, or an empty string if none is saved; either way it is put into
        // the request query.
        token = (String) SPUtils.get(this, "Token", "");
        machineId = intent.getLongExtra("machineId", 0);
        bus = intent.getStringExtra("bus");
        if (bus != null) {
            bus_grade.setText(bus);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart on a return to this screen, so the reset paging values are
        // in place when onStart loads again.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first show and on every return, each time as a single request with the current
        // paging values.
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are set again on each resume, and each call replaces the ones set before.
        Listener();
    }

    private void Listener() {
        enter_back.setOnClickListener(this);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                // isPullRefresh must be set before setData starts, so that the response is
                // appended to the rows rather than replacing them.
                isPullRefresh = true;
                cursor = cursor + 15;
                size = size + 15;
                setData();
                // This ends the refreshing state as soon as the request thread has started, not
                // when its response arrives.
                refreshView.onRefreshComplete();
            }
        });
        emter_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EnterGarageActivity.this, BusFunctionActivity.class);
                // position counts one row ahead of list, so a tap at position 1 reads list.get(0).
                // The same track supplies the id, end and start that are passed on.
                intent.putExtra("id", list.get(position -1).getId());
                intent.putExtra("end_time", list.get(position - 1 ).getEnd());
                intent.putExtra("start_time", list.get(position - 1 ).getStart());
                intent.putExtra("bus",bus);
                startActivity(intent);
            }
        });
    }

    private void setData() {
        // The request runs on a worker thread; the views are updated on the main thread once the
        // response is in.
        new Thread() {
            public void run() {
                // Sends a POST to the two joined URL constants with token, machineId, cursor and
                // size in the query; data is null when there is no response.
                final String data = HttpUtils.URLConnectionPost(DDWXUrl.app_url +
                        DDWXUrl.Bus_Histories_list +
                        "token=" + token +
                        "&machineId=" + machineId +
                        "&cursor=" + cursor +
                        "&size=" + size);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Every other path (no response, unparsable body, state other than 1, no
                        // tracks at all) hides the list and shows no_bus_data. A later page that
                        // comes back empty keeps the rows.
                        if (data != null){
                            BusLocation busLocation = GsonUtils.getInstance().analysis(data,BusLocation.class);
                            if (busLocation!=null){
                                if (busLocation.getState()==1){
                                    // When there are tracks, the rows are shown. On a first-page
                                    // load (isPullRefresh false), the old rows are dropped before
                                    // the new ones are added.
                                    if (busLocation.getTracks().size()!=0){
                                        no_bus_data.setVisibility(View.GONE);
                                        emter_lv.setVisibility(View.VISIBLE);
                                        if (!isPullRefresh){
                                            list.clear();
                                        }
                                        list.addAll(busLocation.getTracks());
                                        // The adapter is made on the first filled response; after
                                        // that it is only told of changes, since it shares list.
                                        if (adapter==null){
                                            adapter = new EnterGarageAdapter(EnterGarageActivity.this,list);
                                            emter_lv.setAdapter(adapter);
                                        }else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }else if (list.isEmpty()){
                                        no_bus_data.setVisibility(View.VISIBLE);
                                        emter_lv.setVisibility(View.GONE);
                                    }
                                }else {
                                    no_bus_data.setVisibility(View.VISIBLE);
                                    emter_lv.setVisibility(View.GONE);
                                }
                            }else {
                                no_bus_data.setVisibility(View.VISIBLE);
                                emter_lv.setVisibility(View.GONE);
                            }
                        }else {
                            no_bus_data.setVisibility(View.VISIBLE);
                            emter_lv.setVisibility(View.GONE);
                        }

                    }
                });
            }
        }.start();
    }

    private void initView() {
        enter_back = (ImageView) findViewById(R.id.enter_back);
        no_bus_data = (TextView) findViewById(R.id.no_bus_data);
        bus_grade = (TextView) findViewById(R.id.bus_grade);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.emter_plv);
        // Only a pull from the top of the list fires onRefresh, and that is the only path that
        // requests a further page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // emter_lv is the ListView inside the pull-to-refresh wrapper, and taps are listened for
        // on it.
        emter_lv = pullToRefreshListView.getRefreshableView();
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

    @Override
    public void onClick(View v) {
        // Only enter_back is registered with this listener.
        switch (v.getId()) {
            case R.id.enter_back:
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows bus-riding data in one of two modes picked from the stored user_type: a bus teacher sees
 * the students boarding or leaving their bus, and any other user sees the school's buses with a
 * count of active ones. Each refresh goes through setData, which posts a request on a worker
 * thread, stores the parsed reply in analysis and sends an empty message to handler. The handler
 * then runs assignment to fill the views. isTeacher and debusAndBus must be set before setData,
 * because both the worker and assignment read them.
 */
package com.misanix.teacher.unfinished;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.BaseActivity;
import com.misanix.teacher.adapter.BusListAdapter;
import com.misanix.teacher.adapter.SchoolAdapter;
import com.misanix.teacher.bean.BusLocation;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.view.MyListView;
import com.misanix.teacher.view.ReboundScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班车列表
 */
public class BusAndChildrenActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "BusAndChildrenActivity";
    /**
     * 班车定位
     */
    private ImageView bus_location_iv;
    /**
     * 上车
     */
    private View bus_children;
    /**
     * 下车
     */
    private View debus_children;
    /**
     * 当前身份
     */
    private TextView is_teacher;
    /**
     * 上车
     */
    private TextView bus_tv;
    /**
     * 下车
     */
    private TextView debus_tv;
    /**
     * 当班列表的滚动布局
     */
    private ReboundScrollView on_duty_sv;
    /**
     * 学生列表
     */
    private MyListView bus_children_list;
    /**
     * 搭乘人数（在途校车）
     */
    private TextView bus_number_tv;
    /**
     * 当班布局
     */
    private LinearLayout on_duty_ll;
    /**
     * 无数据
     */
    private LinearLayout no_children_data;
    /**
     * 是否为班车老师 根据登录信息确定
     */
    private boolean isTeacher = true;
    /**
     * 是否是班车老师
     */
    private LinearLayout role_teacher;
    /**
     * 上车、下车 切换
     * <p>
     * true 上车 <br>
     * false 下车
     */
    private boolean debusAndBus = true;
    /**
     * 上车
     */
    private LinearLayout bus_function;
    /**
     * 下车
     */
    private LinearLayout debus_function;
    /**
     * Backing list of the student adapter. It is created once in init and refilled in place by
     * teacher_assignment, so the adapter built over it sees each new reply.
     */
    private List<BusLocation.Student> list;
    private BusListAdapter adapter;
    /**
     * 没有班车是的布局
     */
    private LinearLayout not_on_duty;
    /**
     * Overwritten by the worker thread on every request before the handler message is sent, and
     * read by assignment on the main thread.
     */
    private BusLocation analysis;
    /**
     * 在途校车
     */
    private MyListView bus_list;
    private SchoolAdapter schoolAdapter;
    /**
     * Reordered copy of the reply's bus statuses that schoolAdapter shows, and that the item-click
     * handler indexes by tap position, so both must share this one instance.
     */
    private List<BusLocation.BusStatuses> bus_statuses_list;
    /**
     * 在途班车第一个布局返回键
     */
    private ImageView bus_list_back;

    /**
     * init runs before initRole so that list exists when the first reply arrives, and initView
     * runs before it because initRole changes view visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_and_children);
        init();
        initView();
        initRole();
    }

    /**
     * On return to this screen the role is read again and the data fetched again, without finding
     * views or rebuilding adapters.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        init();
        initRole();
    }

    /**
     * Creates list only on first use, so a restart keeps the instance that adapter was built over.
     */
    private void init() {
        if (list == null) {
            list = new ArrayList<>();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are set on every resume; setting the same listener again only replaces the
        // previous one.
        Listener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        is_teacher = (TextView) findViewById(R.id.is_teacher);
        bus_tv = (TextView) findViewById(R.id.bus_tv);
        debus_tv = (TextView) findViewById(R.id.debus_tv);
        on_duty_ll = (LinearLayout) findViewById(R.id.on_duty_ll);
        role_teacher = (LinearLayout) findViewById(R.id.role_teacher);
        debus_children = findViewById(R.id.debus_children);
        bus_children = findViewById(R.id.bus_children);
        bus_function = (LinearLayout) findViewById(R.id.bus_function);
        debus_function = (LinearLayout) findViewById(R.id.debus_function);
        no_children_data = (LinearLayout) findViewById(R.id.no_children_data);
        bus_children_list = (MyListView) findViewById(R.id.bus_children_list);
        bus_list = (MyListView) findViewById(R.id.bus_list);
        bus_number_tv = (TextView) findViewById(R.id.bus_number_tv);
        on_duty_sv = (ReboundScrollView) findViewById(R.id.on_duty_sv);
        not_on_duty = (LinearLayout) findViewById(R.id.not_on_duty);
        bus_location_iv = (ImageView) findViewById(R.id.bus_location_iv);
        bus_list_back = (ImageView) findViewById(R.id.bus_list_back);
    }

    /**
     * 判断当前身份
     */
    private void initRole() {
        // Any value other than "1", including a missing one, selects the school-wide bus view.
        String user_type = (String) SPUtils.get(BusAndChildrenActivity.this, "user_type", "");
        // user_type 用户类型，1为校车老师
        if ("1".equals(user_type)) {
            isTeacher = true;
            role_teacher.setVisibility(View.VISIBLE);
            bus_location_iv.setVisibility(View.VISIBLE);
            bus_children_list.setVisibility(View.VISIBLE);
            is_teacher.setText("车内学生");
            bus_list.setVisibility(View.GONE);
            // The tab colours follow debusAndBus, so after a restart the highlighted tab matches
            // the list that the next reply fills.
            debus_tv.setTextColor(getResources().getColor(debusAndBus ? R.color.C000 : R.color.C33BA60));
            bus_tv.setTextColor(getResources().getColor(debusAndBus ? R.color.C33BA60 : R.color.C000));
        } else {
            isTeacher = false;
            is_teacher.setText("在途校车");
            bus_children_list.setVisibility(View.GONE);
            bus_list.setVisibility(View.VISIBLE);
            role_teacher.setVisibility(View.GONE);
            bus_location_iv.setVisibility(View.GONE);
            // The list is made once and refilled in place, so the adapter built over it keeps
            // showing what taps index, also while the buses are fetched again after coming back.
            if (bus_statuses_list == null) {
                bus_statuses_list = new ArrayList<>();
            }
        }
        // setData only starts a thread, so this catch covers thread start-up; errors inside the
        // request happen later on the worker and are not caught here.
        try {
            setData();
        } catch (Exception e) {
        }
    }

    /**
     * 获取班车 数据
     *
     * @throws Exception
     */
    private synchronized void setData() throws Exception {
        // The worker reads isTeacher when it runs and picks the attendance endpoint with the
        // teacher id or the bus status endpoint with the school id; both replies parse into
        // BusLocation.
        new Thread() {
            public void run() {
                String token = (String) SPUtils.get(BusAndChildrenActivity.this, "Token", "");
                String data;
                if (isTeacher) {
                    String teacherId = (String) SPUtils.get(BusAndChildrenActivity.this, "TeacherId", "");
                    data = HttpUtils.URLConnectionPost(DDWXUrl.app_url + DDWXUrl.Bus_Attendance + "token=" + token
                            + "&teacherId=" + teacherId);
                    analysis = GsonUtils.getInstance().analysis(data, BusLocation.class);
                } else {
                    String schoolId = (String) SPUtils.get(BusAndChildrenActivity.this, "schoolId", "");
                    data = HttpUtils.URLConnectionPost(DDWXUrl.app_url + DDWXUrl.Buses_Status + "token=" + token
                            + "&schoolId=" + schoolId);
                    analysis = GsonUtils.getInstance().analysis(data, BusLocation.class);
                }
                // Sent after either branch whatever the parse produced, so a null analysis still
                // reaches assignment, which then shows a count of 0.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            assignment();

        }
    };

    /**
     * 接收到数据后 怎么办,去对页面进行赋值
     */
    private void assignment() {
        // 判空
        if (analysis != null) {
            // 获取到数据，转化状态
            if (analysis.getState() == 1) {
                // 班车老师：根据车辆状态赋值
                if (isTeacher) {
                    // 0 hides the duty layout and the location button. 1 shows the students with
                    // the location button, and 2 shows them without it. Any other value leaves the
                    // views as they were.
                    if (analysis.getOnBus() == 0) {
                        // 不在班
                        bus_location_iv.setVisibility(View.GONE);
                        not_on_duty.setVisibility(View.VISIBLE);
                        on_duty_ll.setVisibility(View.GONE);
                    } else if (analysis.getOnBus() == 1) {
                        bus_location_iv.setVisibility(View.VISIBLE);
                        teacher_assignment();
                    } else if (analysis.getOnBus() == 2) {
                        bus_location_iv.setVisibility(View.GONE);
                        teacher_assignment();
                    }
                } else {
                    // 非班车老师
                    if (analysis.getBusStatuses() != null && analysis.getBusStatuses().size() != 0) {
                        // Cleared and refilled rather than replaced, so schoolAdapter and
                        // bus_list_ItemClick keep working on the same list.
                        bus_statuses_list.clear();
                        bus_statuses_list.addAll(analysis.getBusStatuses());
                        int number = 0;
                        // Counts every bus whose getOnBus is not 0 and moves each bus with 1 to
                        // the front. Moving item i to index 0 shifts the items already visited up
                        // by one, so index i+1 is still the next unvisited item. Example: statuses
                        // 0,1,2,1 give a count of 3 and the order 1 (the later one), 1 (the
                        // earlier one), 0, 2. In-transit buses end up first, in reverse of their
                        // reply order.
                        for (int i = 0; i < bus_statuses_list.size(); i++) {
                            if (bus_statuses_list.get(i).getOnBus() != 0) {
                                number++;
                            }
                            if (bus_statuses_list.get(i).getOnBus() == 1) {
                                // 状态为1的班车放在第一个
                                BusLocation.BusStatuses busStatuses = bus_statuses_list.get(i);
                                bus_statuses_list.remove(i);
                                bus_statuses_list.add(0, busStatuses);
                            }
                        }
                        bus_number_tv.setText(number + "");
                        no_children_data.setVisibility(View.GONE);
                        bus_list.setVisibility(View.VISIBLE);
                        // The adapter is created on the first non-empty reply only; later replies
                        // just notify it, because it already holds bus_statuses_list.
                        if (schoolAdapter != null) {
                            schoolAdapter.notifyDataSetChanged();
                        } else {
                            schoolAdapter = new SchoolAdapter(this, bus_statuses_list);
                            bus_list.setAdapter(schoolAdapter);
                        }
                    } else {
                        // 没有班车，隐藏列表，赋值0，显示无数据
                        bus_number_tv.setText(0 + "");
                        // An empty or absent bus list hides the list and shows the no-data layout.
                        no_children_data.setVisibility(View.VISIBLE);
                        bus_list.setVisibility(View.GONE);
                    }
                }
            } else {
                // 没有车，显示数字0
                bus_number_tv.setText(0 + "");
            }
        } else {
            // 没有车，显示数字0
            bus_number_tv.setText(0 + "");
        }
    }

    /**
     * 赋值
     */
    private void teacher_assignment() {
        // Reached only when getOnBus is 1 or 2. It shows the duty layout and loads the boarding or
        // leaving students into list, depending on debusAndBus.
        not_on_duty.setVisibility(View.GONE);
        on_duty_ll.setVisibility(View.VISIBLE);
        // The no-data layout appears only when both lists are empty. If only the selected tab's
        // list is empty, an empty list is shown.
        if (analysis.getStudentsOn().size() == 0 && analysis.getStudentsOff().size() == 0) {
            bus_number_tv.setText(0 + "");
            no_children_data.setVisibility(View.VISIBLE);
            bus_children_list.setVisibility(View.GONE);
        } else {
            bus_children_list.setVisibility(View.VISIBLE);
            no_children_data.setVisibility(View.GONE);
            list.clear();
            if (debusAndBus) {
                list.addAll(analysis.getStudentsOn());
                // Only the boarding tab updates the count. On the leaving tab the number keeps
                // whatever was shown last.
                bus_number_tv.setText(list.size() + "");
            } else {
                list.addAll(analysis.getStudentsOff());
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new BusListAdapter(BusAndChildrenActivity.this, list);
                bus_children_list.setAdapter(adapter);
            }
        }
    }

    /**
     * 点击事件
     */
    private void Listener() {
        bus_location_iv.setOnClickListener(this);
        bus_list_back.setOnClickListener(this);
        debus_function.setOnClickListener(this);
        bus_function.setOnClickListener(this);
        on_duty_sv.getView();
        // Reaching either end of the scroll view starts a full refetch, which serves as this
        // screen's refresh.
        on_duty_sv.setOnScrollListener(new ReboundScrollView.OnScrollListener() {

            @Override
            public void onTop() {
                try {
                    setData();
                } catch (Exception e) {
                }

            }

            @Override
            public void onScroll() {

            }

            @Override
            public void onBottom() {
                try {
                    setData();
                } catch (Exception e) {
                }
            }
        });
        bus_list.setOnItemClickListener(bus_list_ItemClick);
    }

    AdapterView.OnItemClickListener bus_list_ItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // position indexes the reordered bus_statuses_list, which is the order the adapter
                // shows. A bus with getOnBus 1 opens PrincipalBusActivity and any other bus opens
                // EnterGarageActivity; both get the machine id and the bus value. Any exception,
                // such as a position past the list, is dropped and the tap does nothing.
                if (bus_statuses_list.get(position).getOnBus() == 1) {
                    // 在途班车，打开班车实时定位页面
                    Intent intent = new Intent(BusAndChildrenActivity.this, PrincipalBusActivity.class);
                    intent.putExtra("machineId", bus_statuses_list.get(position).getMachineId());
                    intent.putExtra("bus", bus_statuses_list.get(position).getBus());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BusAndChildrenActivity.this, EnterGarageActivity.class);
                    intent.putExtra("machineId", bus_statuses_list.get(position).getMachineId());
                    intent.putExtra("bus", bus_statuses_list.get(position).getBus());
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen directly instead of going through the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the map screen. initRole shows this button only for the teacher role, and
            // assignment hides it when getOnBus is 0 or 2.
            case R.id.bus_location_iv:
                // 班车定位
                Intent intent = new Intent(BusAndChildrenActivity.this, BusFunctionActivity.class);
                startActivity(intent);
                break;
            case R.id.bus_list_back:

                finish();
                break;
            case R.id.bus_function:
                // 上车，点击切换到上车
                debus_tv.setTextColor(getResources().getColor(R.color.C000));
                bus_tv.setTextColor(getResources().getColor(R.color.C33BA60));
                debus_children.setVisibility(View.GONE);
                bus_children.setVisibility(View.VISIBLE);
                // The flag is set before the refetch, so assignment fills list from the boarding
                // students.
                debusAndBus = true;
                try {
                    setData();
                } catch (Exception e) {
                }
                break;
            case R.id.debus_function:
                // 下车，点击切换到下车
                debus_tv.setTextColor(getResources().getColor(R.color.C33BA60));
                debus_children.setVisibility(View.VISIBLE);
                bus_children.setVisibility(View.GONE);
                bus_tv.setTextColor(getResources().getColor(R.color.C000));
                // The flag is set before the refetch, so assignment fills list from the leaving
                // students, and the count is not updated.
                debusAndBus = false;
                try {
                    setData();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }
}

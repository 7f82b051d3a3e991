/*
 * Lets the user build a lighting schedule for one mesh light or one group, then either send it to
 * the light over the mesh or hand it to OperatorByGroupActivity. Two modes share the screen. Mode
 * 1 edits up to four chained start/end windows, each with a brightness, stored as one DeviceTiming
 * or GroupTiming row per day item. Mode 2 edits four durations with power levels, a body-sensor
 * switch, a delay, a voltage and a morning duration, stored on DeviceInfo or GroupInfo. Every
 * picker choice, slider release and switch change is written to the database at once, so the
 * upload menu only checks and sends stored values. For a device, the upload sends one command and
 * performed drives the rest from reply notifications, until a completion reply cancels the timeout
 * task.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.adapter.BaseRecyclerViewAdapter;
import com.fenneto.out.lightcontrol.adapter.DayAdapter;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.model.Day;
import com.fenneto.out.lightcontrol.model.TimeIntervalData;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.fenneto.out.lightcontrol.utils.MathUtil;
import com.fenneto.out.lightcontrol.utils.sql.dao.DeviceInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.DeviceTimingDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupTimingDao;
import com.fenneto.out.lightcontrol.utils.sql.model.DeviceInfo;
import com.fenneto.out.lightcontrol.utils.sql.model.DeviceTiming;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupInfo;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupTiming;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.Arrays;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 灯具时间设置
 */
public class LightConfigTimeSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * 设备信息
     */
    private NodeInfo deviceInfo;
    /**
     * 时间模式
     */
    private Button model1Button;
    /**
     * onClick and refreshModelUI always set the two mode buttons opposite to each other.
     * onOptionsItemSelected reads model1Button.isSelected() to choose between uploading the day
     * windows and the interval plan. The stored timeModel only changes once an upload succeeds or
     * is handed on.
     */
    private Button model2Button;
    /**
     * 天数
     */
    private RecyclerView daysRv;
    /**
     * 模式1布局
     */
    private View ll1;
    /**
     * 模式2布局
     */
    private View ll2;

    // model1
    private TextView s1TextView;
    /**
     * Start labels 2 to 4 never open a picker. onClick toggles each one, through resetTimingTime,
     * between the previous window's end and 00:00. Only the first start is picked directly.
     */
    private TextView s2TextView;
    private TextView s3TextView;
    private TextView s4TextView;

    /**
     * Each end label opens the 24-hour clock picker, which checks the chosen end against the
     * previous end (or, for window 1, against the first start). For windows 2 to 4, an accepted
     * end also sets that window's start to the previous window's end.
     */
    private TextView e1TextView;
    private TextView e2TextView;
    private TextView e3TextView;
    private TextView e4TextView;

    // model2
    /**
     * 延时时间
     */
    private View dtView;
    /**
     * Shows delayTime in whole seconds. The delay row (dtView) is only visible while the
     * body-sensor switch is on.
     */
    private TextView dtTextView;
    /**
     * 电压
     */
    private TextView vTextView;
    /**
     * Its progress is read as whole volts. It is shown with a V suffix, saved as the device or
     * group voltage, and written as a single byte into the voltage command during the mode 2 reply
     * chain.
     */
    private SeekBar seekBarV;
    /**
     * 时间1
     */
    private TextView time1TextView;
    /**
     * 时间2
     */
    private TextView time2TextView;
    /**
     * 时间3
     */
    private TextView time3TextView;
    /**
     * 时间4
     */
    private TextView time4TextView;
    /**
     * 人体开关
     */
    private Switch onOffSwitch;
    /**
     * Posts cmdTimeoutTask after an upload starts. The completion branches in performed remove it,
     * so the timeout dialog only appears when no completion reply arrives in time.
     */
    private Handler delayHandler = new Handler();
    /**
     * 延时时间
     */
    private int delayTime = 20;
    /**
     * 设置电压
     */
    private int v = 8;

    // 时间模式2的时间 设置时间
    /**
     * 时间1
     */
    private View time1View;
    /**
     * 时间2
     */
    private View time2View;
    /**
     * 时间3
     */
    private View time3View;
    /**
     * 时间4
     */
    private View time4View;
    /**
     * Hours and minutes of the four mode 2 durations, set from pvNoLinkOptions1 (0:00 to 15:59).
     * They are saved as minutes on a DeviceInfo (1:30 → 90) but as seconds on a GroupInfo and in
     * commands (1:30 → 5400). Duration 1 left at 00:00 blocks the upload, and each later duration
     * can only be picked once the one before it is non-zero.
     */
    private int th1 = 0;
    private int tm1 = 0;
    private int th2 = 0;
    private int tm2 = 0;
    private int th3 = 0;
    private int tm3 = 0;
    private int th4 = 0;
    private int tm4 = 0;

    //Morning（首次亮灯前时间）
    private TextView timemTextView;
    private TextView lm1TextView;
    private TextView lm2TextView;
    private View timemView;
    /**
     * Hours and minutes of the morning duration, picked with the same 0–15 hour picker as the four
     * durations and saved like them (minutes on a device, seconds on a group). In the reply chain
     * it is sent on its own, as seconds split into two bytes.
     */
    private int thm = 0;
    private int tmm = 0;

    /**
     * Mode 2 power sliders. The ...1 bars are always sent. The ...2 bars are sent only while the
     * body-sensor switch is on, and 0 is sent in their place otherwise. seekBarm1 and seekBarm2
     * play the same two roles for the morning duration, and releasing any of these bars saves
     * through saveDeviceData.
     */
    private SeekBar seekBar01;
    private SeekBar seekBar11;
    private SeekBar seekBar21;
    private SeekBar seekBar31;
    private SeekBar seekBar41;
    private SeekBar seekBarm1;

    private SeekBar seekBar02;
    private SeekBar seekBar12;
    private SeekBar seekBar22;
    private SeekBar seekBar32;
    private SeekBar seekBar42;
    private SeekBar seekBarm2;

    /**
     * seekBar01 to seekBar04 are the mode 1 brightness sliders, one per window. Every timing row
     * written by saveTimingData stores them as Bt1 to Bt4. A release therefore saves them for the
     * selected day, or for all days while the schedule is still shared.
     */
    private SeekBar seekBar03;
    private SeekBar seekBar04;

    /**
     * Percentage labels for the sliders. onProgressChanged keeps them in step while dragging, and
     * the refresh methods set the mode 2 ones directly.
     */
    private TextView l01TextView;
    private TextView l11TextView;
    private TextView l21TextView;
    private TextView l31TextView;
    private TextView l41TextView;

    private TextView l02TextView;
    private TextView l12TextView;
    private TextView l22TextView;
    private TextView l32TextView;
    private TextView l42TextView;

    private TextView l03TextView;
    private TextView l04TextView;

    /**
     * 人体开启是否显示
     */
    private View p12View;
    /**
     * Rows for the with-sensor power levels. refreshPowerUI shows them, together with the delay
     * row, only while the body-sensor switch is on.
     */
    private View p22View;
    private View p32View;
    private View p42View;
    private View pm2View;

    /**
     * 时间1 时间段
     */
    private int dsh1 = 0, dsm1 = 0, deh1 = 0, dem1 = 0;
    /**
     * 时间2 时间段
     */
    private int dsh2 = 0, dsm2 = 0, deh2 = 0, dem2 = 0;
    /**
     * 时间3 时间段
     */
    private int dsh3 = 0, dsm3 = 0, deh3 = 0, dem3 = 0;
    /**
     * 时间4 时间段
     */
    private int dsh4 = 0, dsm4 = 0, deh4 = 0, dem4 = 0;

    /**
     * 所有天选项
     */
    private List<Day> days = new ArrayList<>();
    /**
     * Shows the days list in a four-column grid. The selected item has status 2, and the click
     * listener set in onCreate rewrites the other statuses before calling notifyDataSetChanged.
     */
    private DayAdapter mAdapter;

    /**
     * Label that the next picker choice is written to. onClick sets it before showing a picker,
     * and the picker callbacks compare it by identity to decide which fields the chosen time
     * updates, since two pickers serve many labels.
     */
    private TextView selectedTextView;
    /**
     * pvNoLinkOptions1 picks durations (hours 0–15) for the four times and the morning time.
     * pvNoLinkOptions2 picks clock times (hours 0–23) for the mode 1 windows. pvNoLinkOptions3
     * picks the delay as minutes 0–9 and seconds 0–59.
     */
    private OptionsPickerView pvNoLinkOptions1;
    private OptionsPickerView pvNoLinkOptions2;
    private OptionsPickerView pvNoLinkOptions3;

    /**
     * Picker option lists filled in onCreate. Each value equals its index (hour24 holds 0..23,
     * hour3 0..15, m10 0..9). This lets the callbacks read a selection from hour24 even when the
     * picker was built from hour3.
     */
    private ArrayList<Integer> hour24 = new ArrayList<>();
    private ArrayList<Integer> hour3 = new ArrayList<>();
    private ArrayList<List<Integer>> minute2h24 = new ArrayList<>();
    private ArrayList<List<Integer>> minute2h3 = new ArrayList<>();
    private ArrayList<Integer> m60 = new ArrayList<>();
    private ArrayList<Integer> m10 = new ArrayList<>();
    private ArrayList<List<Integer>> s60 = new ArrayList<>();

    /**
     * 数据库服务
     */
    private DeviceInfoDao deviceInfoDao;
    /**
     * Only one pair of DAOs is created: the device pair when from is 0, the group pair otherwise.
     * The other pair stays null, so code reached on one path must not touch the other path's DAOs.
     */
    private DeviceTimingDao deviceTimingDao;
    private GroupInfoDao groupInfoDao;
    private GroupTimingDao groupTimingDao;

    /**
     * Built on the first switch-on and reused for later ones, so its button and cancel listeners
     * are attached only once.
     */
    private AlertDialog confirmDialog;

    /**
     * Loaded from the database when a device mode 1 upload starts. sendTimingCommand and the reply
     * handler in performed then read it, and the handler walks it by sendDayIndex. The group path
     * fills groupTimingList, and only for the checks.
     */
    private List<DeviceTiming> deviceTimingList = null;
    private List<GroupTiming> groupTimingList = null;
    /**
     * Day name placed in front of each check toast, so the message says which day's schedule
     * failed.
     */
    private String weekDay;
    /**
     * 0 selects the device path: DeviceInfo, DeviceTiming, and commands sent from here. Any other
     * value selects the group path: GroupInfo, GroupTiming, and sending handed to
     * OperatorByGroupActivity. Read by onCreate, the day click listener, the save methods,
     * refreshModelUI and the upload menu.
     */
    private byte from = 0;

    /**
     * Database record for the device, found by MAC or created in onCreate. It stays null on the
     * group path. On the device path, onCreate finishes the activity before any use when no node
     * or MAC is found.
     */
    private DeviceInfo di = null;
    private GroupInfo groupInfo = null;
    /**
     * Mesh group address from the intent, 0xFFFF when the extra is missing. It is also the key for
     * the GroupInfo and GroupTiming rows.
     */
    private int groupAddress;

    /**
     * 正在发送指令的索引
     */
    private int sendDayIndex = 0;
    /**
     * 当前选中的星期
     */
    private int selectedDay = 0;

    /**
     * Runs when no completion reply cancels it in time: 15 s for a single timing send or the
     * interval plan, 25 s for the day-by-day sequence. It closes the waiting dialog and shows
     * failTip when checkFail(4) returns true, or the timeout message otherwise.
     */
    private Runnable cmdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dismissWaitingDialog();
            if (checkFail(4)) {
                showResultDialog(failTip);
            } else {
                showResultDialog(getResources().getString(R.string.tip_setting_timeout));
            }
        }
    };

    /**
     * Binds views, fills the picker lists and builds the three pickers. It then loads or creates
     * the database records for the device or group chosen by the from extra and fills both mode
     * panels from them. Day 0 starts selected, and if no day-0 timing row exists one is created
     * with the current empty windows, so refreshTimingUI always receives a row. Finally it
     * registers for the unknown-opcode notifications that performed parses as device replies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so BaseActivity's onCreate already finds the
        // content view in place.
        setContentView(R.layout.activity_light_config_time);
        super.onCreate(savedInstanceState);
        model1Button = findViewById(R.id.bt_model1);
        model2Button = findViewById(R.id.bt_model2);

        daysRv = findViewById(R.id.rv_days);
        ll1 = findViewById(R.id.layout_timing);
        ll2 = findViewById(R.id.layout_time_interval);

        s1TextView = findViewById(R.id.tv_start1);
        s2TextView = findViewById(R.id.tv_start2);
        s3TextView = findViewById(R.id.tv_start3);
        s4TextView = findViewById(R.id.tv_start4);

        e1TextView = findViewById(R.id.tv_end1);
        e2TextView = findViewById(R.id.tv_end2);
        e3TextView = findViewById(R.id.tv_end3);
        e4TextView = findViewById(R.id.tv_end4);

        s1TextView.setOnClickListener(this);
        s2TextView.setOnClickListener(this);
        s3TextView.setOnClickListener(this);
        s4TextView.setOnClickListener(this);

        e1TextView.setOnClickListener(this);
        e2TextView.setOnClickListener(this);
        e3TextView.setOnClickListener(this);
        e4TextView.setOnClickListener(this);

        daysRv.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new DayAdapter(this, days);

        model1Button.setOnClickListener(this);
        model2Button.setOnClickListener(this);

        // The day items come from MeshApplication.allDay. The list is filled after the adapter is
        // built but before it is attached to the RecyclerView.
        days.addAll(MeshApplication.allDay);

        daysRv.setAdapter(mAdapter);

        onOffSwitch = findViewById(R.id.switch_on_off);
        // Tag 1 marks that the switch has not yet changed. onCheckedChanged treats the first
        // change as the load of stored values, skips the save and the confirmation dialog, and
        // sets the tag to 2.
        onOffSwitch.setTag(1);
        onOffSwitch.setOnCheckedChangeListener(this);

        time1TextView = findViewById(R.id.tv_time1);
        time2TextView = findViewById(R.id.tv_time2);
        time3TextView = findViewById(R.id.tv_time3);
        time4TextView = findViewById(R.id.tv_time4);

        // 点击切换时间
        time1View = findViewById(R.id.layout_time1);
        time2View = findViewById(R.id.layout_time2);
        time3View = findViewById(R.id.layout_time3);
        time4View = findViewById(R.id.layout_time4);

        time1View.setOnClickListener(this);
        time2View.setOnClickListener(this);
        time3View.setOnClickListener(this);
        time4View.setOnClickListener(this);

        seekBar01 = findViewById(R.id.seekbar01);
        seekBar02 = findViewById(R.id.seekbar02);
        seekBar03 = findViewById(R.id.seekbar03);
        seekBar04 = findViewById(R.id.seekbar04);

        seekBar11 = findViewById(R.id.seekbar11);
        seekBar12 = findViewById(R.id.seekbar12);
        seekBar21 = findViewById(R.id.seekbar21);
        seekBar22 = findViewById(R.id.seekbar22);
        seekBar31 = findViewById(R.id.seekbar31);
        seekBar32 = findViewById(R.id.seekbar32);
        seekBar41 = findViewById(R.id.seekbar41);
        seekBar42 = findViewById(R.id.seekbar42);
        // 首次亮灯前时间（Morning）
        seekBarm1 = findViewById(R.id.seekbarm1);
        seekBarm2 = findViewById(R.id.seekbarm2);


        seekBar01.setOnSeekBarChangeListener(this);
        seekBar02.setOnSeekBarChangeListener(this);
        seekBar03.setOnSeekBarChangeListener(this);
        seekBar04.setOnSeekBarChangeListener(this);

        seekBar11.setOnSeekBarChangeListener(this);
        seekBar12.setOnSeekBarChangeListener(this);
        seekBar21.setOnSeekBarChangeListener(this);
        seekBar22.setOnSeekBarChangeListener(this);
        seekBar31.setOnSeekBarChangeListener(this);
        seekBar32.setOnSeekBarChangeListener(this);
        seekBar41.setOnSeekBarChangeListener(this);
        seekBar42.setOnSeekBarChangeListener(this);
        seekBarm1.setOnSeekBarChangeListener(this);
        seekBarm2.setOnSeekBarChangeListener(this);

        l01TextView = findViewById(R.id.tv_l01);
        l02TextView = findViewById(R.id.tv_l02);
        l03TextView = findViewById(R.id.tv_l03);
        l04TextView = findViewById(R.id.tv_l04);

        l11TextView = findViewById(R.id.tv_l11);
        l12TextView = findViewById(R.id.tv_l12);
        l21TextView = findViewById(R.id.tv_l21);
        l22TextView = findViewById(R.id.tv_l22);
        l31TextView = findViewById(R.id.tv_l31);
        l32TextView = findViewById(R.id.tv_l32);
        l41TextView = findViewById(R.id.tv_l41);
        l42TextView = findViewById(R.id.tv_l42);


        p12View = findViewById(R.id.layout_p12);
        p22View = findViewById(R.id.layout_p22);
        p32View = findViewById(R.id.layout_p32);
        p42View = findViewById(R.id.layout_p42);
        pm2View = findViewById(R.id.layout_pm2);

        // 延时时间
        dtView = findViewById(R.id.layout_dt);
        dtView.setOnClickListener(this);
        dtTextView = findViewById(R.id.tv_t);

        // 系统电压
        vTextView = findViewById(R.id.tv_v);
        seekBarV = findViewById(R.id.seekbar_v);
        seekBarV.setOnSeekBarChangeListener(this);

        // 首次亮灯前时间（Morning）
        timemTextView = findViewById(R.id.tv_timem);
        lm1TextView = findViewById(R.id.tv_lm1);
        lm2TextView = findViewById(R.id.tv_lm2);
        timemView = findViewById(R.id.layout_timem);
        timemView.setOnClickListener(this);

        // 准备数据
        for (int i = 0; i < 24; i++) {
            hour24.add(i);
        }

        // hour3 holds 0..15, so a duration is at most 15:59. In seconds that is (15 × 60 + 59) ×
        // 60 = 57540, which still fits in the two bytes each duration gets in the interval and
        // morning commands.
        for (int i = 0; i < 16; i++) {
            hour3.add(i);
        }

        // A single 0..59 list is added as every hour entry of minute2h24 and minute2h3 and every
        // entry of s60. The pickers only read it.
        List<Integer> m6 = new ArrayList<>();

        for (int i = 0; i < 60; i++) {
            m6.add(i);
            m60.add(i);
        }

        for (int i = 0; i < hour24.size(); i++) {
            minute2h24.add(m6);
        }

        for (int i = 0; i < hour3.size(); i++) {
            minute2h3.add(m6);
        }

        for (int i = 0; i < 10; i++) {
            m10.add(i);

        }
        for (int i = 0; i < m10.size(); i++) {
            s60.add(m6);
        }
        // Day 0 starts selected (status 2) to match selectedDay = 0, and every other day starts at
        // status 0.
        days.get(0).status = 2;
        for (int i = 1; i < days.size(); i++) {
            days.get(i).status = 0;
        }

        // 时间选择弹窗
        initTimingPicker();
        initDelayTimePicker();
        initTimePicker();

        Intent intent = getIntent();
        // A missing extra reads as 0, which selects the device path.
        from = intent.getByteExtra("from", (byte) 0);
        //如果为0则表示是通过设备列表点击过来，如果不为0则是通过分组
        if (from == 0) {
            deviceInfoDao = new DeviceInfoDao(this);
            deviceTimingDao = new DeviceTimingDao(this);
            int deviceAddress = intent.getIntExtra("deviceAddress", -1);

            // Looks up the mesh node by address, with -1 as the fallback when the extra is
            // missing. The node's meshAddress is the destination of every command this screen
            // sends.
            deviceInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(deviceAddress);
            // Without a node or MAC there is nothing to key the DeviceInfo on, so the activity
            // finishes and returns before di is ever used.
            if (deviceInfo != null && deviceInfo.macAddress != null) {
                di = deviceInfoDao.queryByMac(deviceInfo.macAddress);
                if (di == null) {
                    di = new DeviceInfo();
                    di.setMac(deviceInfo.macAddress);
                    di.setAddTime(System.currentTimeMillis());
                    di.setUpdateTime(di.getAddTime());
                    deviceInfoDao.create(di);
                }

                // Makes sure a day-0 row exists. saveTimingData, with selectedDay still 0 and all
                // window fields 0, creates it, and the row is then read back for refreshTimingUI.
                DeviceTiming deviceTiming = deviceTimingDao.queryByDeviceId(di.getId(), 0);
                if (deviceTiming == null) {
                    saveTimingData();
                }

                deviceTiming = deviceTimingDao.queryByDeviceId(di.getId(), 0);
                refreshTimingUI(deviceTiming);
                // 设置信息
                refreshDeviceLampControlUI();
            } else {
                finish();
                return;
            }
        } else {
            // Group records are keyed by address. A missing GroupInfo is created here with equal
            // add and update times, as the device branch does for DeviceInfo.
            groupAddress = intent.getIntExtra("groupAddress", 0xFFFF);
            groupTimingDao = new GroupTimingDao(this);
            groupInfoDao = new GroupInfoDao(this);
            groupInfo = groupInfoDao.queryByAddress(groupAddress);
            if (groupInfo == null) {
                groupInfo = new GroupInfo();
                groupInfo.setAddress(groupAddress);
                groupInfo.setAddTime(System.currentTimeMillis());
                groupInfo.setUpdateTime(groupInfo.getAddTime());
                groupInfoDao.create(groupInfo);
            }

            GroupTiming groupTiming = groupTimingDao.queryByGroupId(groupAddress, 0);
            if (groupTiming == null) {
                saveTimingData();
            }

            groupTiming = groupTimingDao.queryByGroupId(groupAddress, 0);
            refreshTimingUI(groupTiming);
            // 设置信息
            refreshGroupLampControlUI();
        }

        // Shows the panel of the mode stored in timeModel: 1 gives mode 2, and any other value
        // gives mode 1.
        refreshModelUI();

        // Day clicks switch which day's windows are edited. Picking an individual day (position >
        // 0) is refused while every is still -1, that is, until a non-empty first window has been
        // saved for day 0. Clicking the already selected day does nothing.
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                System.out.println("di==" + di);
                if (position > 0) {
                    if (from == 0) {
                        if (di.getEvery() == -1) {
                            Toast.makeText(LightConfigTimeSetActivity.this, getResources().getText(R.string.tip_must_set_every), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (groupInfo.getEvery() == -1) {
                            Toast.makeText(LightConfigTimeSetActivity.this, getResources().getText(R.string.tip_must_set_every), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // 其他日期处理
                Day data = days.get(position);
                if (data.status == 2) {
                    return;
                }

                // Statuses for the other days. Selecting day 0 sets every other item to 0.
                // Selecting an individual day sets the other individual days to 1 and day 0 to 0.
                // The clicked item then becomes 2.
                for (int i = 1; i < days.size(); i++) {
                    if (i != position) {
                        if (position == 0) {
                            days.get(i).status = 0;
                        } else {
                            days.get(i).status = 1;
                        }
                    }
                }
                // 所有天
                if (position != 0) {
                    days.get(0).status = 0;
                }
                selectedDay = position;
                data.status = 2;
                mAdapter.notifyDataSetChanged();
                // Loads the stored row for the new day. When none exists, the previous day's
                // windows stay on screen, and the next save writes them under the new day.
                DeviceTiming deviceTiming = null;
                if (from == 0) {
                    deviceTiming = deviceTimingDao.queryByDeviceId(di.getId(), selectedDay);
                    if (deviceTiming != null) {
                        refreshTimingUI(deviceTiming);
                    }
                } else {
                    GroupTiming groupTiming = groupTimingDao.queryByGroupId(groupAddress, selectedDay);
                    if (groupTiming != null) {
                        refreshTimingUI(groupTiming);
                    }
                }
            }
        });
        // performed receives these notifications and ignores them while isShow is false.
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);

        // Resets the failure counter that cmdTimeoutTask consults through checkFail.
        clearFailCount();
    }

    /**
     * For a device, the upload item checks and sends. For a group, it checks, stores the mode on
     * the GroupInfo and opens OperatorByGroupActivity. A failed check shows a toast and returns
     * true at once; every other path falls through to super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.item_upload) {
            if (from == 0) {
                if (model1Button.isSelected()) {
                    deviceTimingList = deviceTimingDao.queryByDevice(di.getId());
                    // Expects exactly eight timing rows for the device. Any other count stops the
                    // upload with the generic error toast.
                    if (deviceTimingList == null || deviceTimingList.size() != 8) {
                        Toast.makeText(this, getResources().getText(R.string.tip_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // Stays true unless at least one checked row passes every rule. Any failed
                        // rule returns at once, so reaching the end with allNo false means every
                        // checked row passed.
                        boolean allNo = true;
                        for (DeviceTiming deviceTiming : deviceTimingList) {
                            if (selectedDay == 0) {
                                // With day 0 selected, only the day-0 row is checked, and only
                                // when its first window is non-empty. A window counts as empty
                                // when its start and end hours and minutes are all 0.
                                if (!((deviceTiming.getSh1() == 0 && deviceTiming.getSm1() == 0 && deviceTiming.getEh1() == 0 && deviceTiming.getEm1() == 0) || deviceTiming.getDay() != 0)) {
                                    weekDay = Day.getWeekDay(deviceTiming.getDay());
                                    // The first start must be 12:00 or later, the same rule the
                                    // clock picker applies when start 1 is chosen.
                                    if (deviceTiming.getSh1() < 12) {
                                        Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_start_time_must_more_12), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                    // Finds the last non-empty window (4, then 3, then 2, else 1)
                                    // and requires its end hour to be below 12. Example:
                                    // 18:00–23:00 then 23:00–05:00, with windows 3 and 4 empty,
                                    // checks end hour 5 and passes. An end of 23:00 on that window
                                    // would be refused.
                                    if (deviceTiming.getSh4() == 0 && deviceTiming.getSm4() == 0 && deviceTiming.getEh4() == 0 && deviceTiming.getEm4() == 0) {
                                        if (deviceTiming.getSh3() == 0 && deviceTiming.getSm3() == 0 && deviceTiming.getEh3() == 0 && deviceTiming.getEm3() == 0) {
                                            if (deviceTiming.getSh2() == 0 && deviceTiming.getSm2() == 0 && deviceTiming.getEh2() == 0 && deviceTiming.getEm2() == 0) {
                                                if (!(deviceTiming.getEh1() < 12)) {
                                                    Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                    return true;
                                                }
                                            } else {
                                                if (!(deviceTiming.getEh2() < 12)) {
                                                    Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                    return true;
                                                }
                                            }
                                        } else {
                                            if (!(deviceTiming.getEh3() < 12)) {
                                                Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                return true;
                                            }
                                        }
                                    } else {
                                        if (!(deviceTiming.getEh4() < 12)) {
                                            Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                            return true;
                                        }
                                    }

                                    // The total from MathUtil.countTime must not exceed 1440 (24 ×
                                    // 60). Only a row that passes this last test clears allNo.
                                    if (MathUtil.countTime(deviceTiming) <= 1440) {
                                        allNo = false;
                                    } else {
                                        Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_time_long), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }

                                }
                            } else {
                                // With an individual day selected, the checked rows are those for
                                // days other than 0 with a non-empty first window. The rules below
                                // are the same as for day 0.
                                if (!((deviceTiming.getSh1() == 0 && deviceTiming.getSm1() == 0 && deviceTiming.getEh1() == 0 && deviceTiming.getEm1() == 0) || deviceTiming.getDay() == 0)) {
                                    weekDay = Day.getWeekDay(deviceTiming.getDay());
                                    if (deviceTiming.getSh1() < 12) {
                                        Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_start_time_must_more_12), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                    if (deviceTiming.getSh4() == 0 && deviceTiming.getSm4() == 0
                                            && deviceTiming.getEh4() == 0 && deviceTiming.getEm4() == 0) {
                                        if (deviceTiming.getSh3() == 0 && deviceTiming.getSm3() == 0 && deviceTiming.getEh3() == 0 && deviceTiming.getEm3() == 0) {
                                            if (deviceTiming.getSh2() == 0 && deviceTiming.getSm2() == 0 && deviceTiming.getEh2() == 0 && deviceTiming.getEm2() == 0) {
                                                if (!(deviceTiming.getEh1() < 12)) {
                                                    Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                    return true;
                                                }
                                            } else {
                                                if (!(deviceTiming.getEh2() < 12)) {
                                                    Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                    return true;
                                                }
                                            }
                                        } else {
                                            if (!(deviceTiming.getEh3() < 12)) {
                                                Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                return true;
                                            }
                                        }
                                    } else {
                                        if (!(deviceTiming.getEh4() < 12)) {
                                            Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                            return true;
                                        }
                                    }
                                    if (MathUtil.countTime(deviceTiming) <= 1440) {
                                        allNo = false;
                                    } else {
                                        Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_time_long), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }

                                }
                            }
                        }

                        // No row was checked, so there would be nothing to send.
                        if (allNo) {
                            Toast.makeText(this, getResources().getText(R.string.tip_at_least_one_time), Toast.LENGTH_SHORT).show();
                        } else {
                            uploadTimingData();
                        }
                    }
                } else {
                    //其他 时间设置方案
                    if (th1 == 0 && tm1 == 0) {
                        Toast.makeText(this, getResources().getText(R.string.tip_at_least_one_time), Toast.LENGTH_SHORT).show();
                    } else {
                        // Mode 2 needs duration 1 set, which is tested just above. With the
                        // body-sensor switch on, the delay must also be non-zero.
                        if (onOffSwitch.isChecked() && (delayTime == 0)) {
                            Toast.makeText(this, getResources().getText(R.string.tip_delay_time_must_more), Toast.LENGTH_SHORT).show();
                        } else {
                            sendTimeIntervalCommand();
                        }
                    }
                }
            } else {
                // Group path: nothing is sent from here. After the same checks the mode is stored
                // on the GroupInfo. OperatorByGroupActivity then receives the group address plus
                // either the selected day (from 11, mode 1) or the interval data (from 12, mode
                // 2).
                Intent intent = new Intent(this, OperatorByGroupActivity.class);
                if (model1Button.isSelected()) {
                    groupTimingList = groupTimingDao.queryByGroup(groupAddress);
                    if (groupTimingList == null || groupTimingList.size() != 8) {
                        Toast.makeText(this, getResources().getText(R.string.tip_error), Toast.LENGTH_SHORT).show();
                    } else {
                        boolean allNo = true;
                        for (GroupTiming groupTiming : groupTimingList) {
                            if (selectedDay == 0) {
                                if (!((groupTiming.getSh1() == 0 && groupTiming.getSm1() == 0 && groupTiming.getEh1() == 0 && groupTiming.getEm1() == 0) || groupTiming.getDay() != 0)) {
                                    weekDay = Day.getWeekDay(groupTiming.getDay());
                                    if (groupTiming.getSh1() < 12) {
                                        Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_start_time_must_more_12), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                    if (groupTiming.getSh4() == 0 && groupTiming.getSm4() == 0
                                            && groupTiming.getEh4() == 0 && groupTiming.getEm4() == 0) {
                                        if (groupTiming.getSh3() == 0 && groupTiming.getSm3() == 0 && groupTiming.getEh3() == 0 && groupTiming.getEm3() == 0) {
                                            if (groupTiming.getSh2() == 0 && groupTiming.getSm2() == 0 && groupTiming.getEh2() == 0 && groupTiming.getEm2() == 0) {
                                                if (!(groupTiming.getEh1() < 12)) {
                                                    Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                    return true;
                                                }
                                            } else {
                                                if (!(groupTiming.getEh2() < 12)) {
                                                    Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                    return true;
                                                }
                                            }
                                        } else {
                                            if (!(groupTiming.getEh3() < 12)) {
                                                Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                return true;
                                            }
                                        }
                                    } else {
                                        if (!(groupTiming.getEh4() < 12)) {
                                            Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                            return true;
                                        }
                                    }
                                    if (MathUtil.countTime(groupTiming) <= 1440) {
                                        allNo = false;
                                    } else {
                                        Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_time_long), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }

                                }
                            } else {
                                if (!((groupTiming.getSh1() == 0 && groupTiming.getSm1() == 0 && groupTiming.getEh1() == 0 && groupTiming.getEm1() == 0) || groupTiming.getDay() == 0)) {
                                    weekDay = Day.getWeekDay(groupTiming.getDay());
                                    if (groupTiming.getSh1() < 12) {
                                        Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_start_time_must_more_12), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                    if (groupTiming.getSh4() == 0 && groupTiming.getSm4() == 0
                                            && groupTiming.getEh4() == 0 && groupTiming.getEm4() == 0) {
                                        if (groupTiming.getSh3() == 0 && groupTiming.getSm3() == 0 && groupTiming.getEh3() == 0 && groupTiming.getEm3() == 0) {
                                            if (groupTiming.getSh2() == 0 && groupTiming.getSm2() == 0 && groupTiming.getEh2() == 0 && groupTiming.getEm2() == 0) {
                                                if (!(groupTiming.getEh1() < 12)) {
                                                    Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                    return true;
                                                }
                                            } else {
                                                if (!(groupTiming.getEh2() < 12)) {
                                                    Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                    return true;
                                                }
                                            }
                                        } else {
                                            if (!(groupTiming.getEh3() < 12)) {
                                                Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                                return true;
                                            }
                                        }
                                    } else {
                                        if (!(groupTiming.getEh4() < 12)) {
                                            Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_end_time_rule), Toast.LENGTH_SHORT).show();
                                            return true;
                                        }
                                    }
                                    if (MathUtil.countTime(groupTiming) <= 1440) {
                                        allNo = false;
                                    } else {
                                        Toast.makeText(this, weekDay + " " + getResources().getText(R.string.tip_time_long), Toast.LENGTH_SHORT).show();
                                        return true;
                                    }

                                }
                            }

                        }
                        if (allNo) {
                            Toast.makeText(this, getResources().getText(R.string.tip_at_least_one_time), Toast.LENGTH_SHORT).show();
                        } else {
                            // The group's mode is recorded before the hand-off. The device path
                            // records its mode only after the completion reply arrives in
                            // performed.
                            groupInfo.setTimeModel(0);
                            groupInfoDao.update(groupInfo);
                            intent.putExtra("groupAddress", groupAddress);
                            intent.putExtra("selectedDay", selectedDay);
                            intent.putExtra("from", (byte) 11);
                            intent.putExtra("title", getResources().getString(R.string.setting_by_group));
                            startActivity(intent);
                        }
                    }
                } else {
                    // 其他 时间模式
                    if (th1 == 0 && tm1 == 0) {
                        Toast.makeText(this, getResources().getText(R.string.tip_at_least_one_time), Toast.LENGTH_SHORT).show();
                    } else {
                        // Durations are carried in seconds, e.g. 1:30 → (1 × 60 + 30) × 60 = 5400.
                        // The with-sensor levels pn1 to pn4 are filled only when the switch is on.
                        TimeIntervalData timeIntervalData = new TimeIntervalData();
                        timeIntervalData.t1 = (th1 * 60 + tm1) * 60;
                        timeIntervalData.t2 = (th2 * 60 + tm2) * 60;
                        timeIntervalData.t3 = (th3 * 60 + tm3) * 60;
                        timeIntervalData.t4 = (th4 * 60 + tm4) * 60;
                        timeIntervalData.p1 = seekBar11.getProgress();
                        timeIntervalData.p2 = seekBar21.getProgress();
                        timeIntervalData.p3 = seekBar31.getProgress();
                        timeIntervalData.p4 = seekBar41.getProgress();
                        timeIntervalData.onOff = onOffSwitch.isChecked();
                        if (timeIntervalData.onOff) {
                            // 开启
                            timeIntervalData.pn1 = seekBar12.getProgress();
                            timeIntervalData.pn2 = seekBar22.getProgress();
                            timeIntervalData.pn3 = seekBar32.getProgress();
                            timeIntervalData.pn4 = seekBar42.getProgress();
                        }
                        groupInfo.setTimeModel(1);
                        groupInfoDao.update(groupInfo);
                        intent.putExtra("groupAddress", groupAddress);
                        intent.putExtra("from", (byte) 12);
                        intent.putExtra("title", getResources().getString(R.string.setting_by_group));
                        intent.putExtra("data", timeIntervalData);
                        startActivity(intent);
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return true;
    }

    /**
     * Routes clicks. The mode buttons swap panels without saving, since the mode is stored only on
     * upload. The time rows open the duration picker, the start/end labels open the clock picker
     * or toggle a start, and the delay row opens the delay picker.
     */
    @Override
    public void onClick(View view) {
        // Clicks that ClickUtils.isFastClick reports as too quick after the previous one are
        // dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.bt_model1) {
            if (!model1Button.isSelected()) {
                model1Button.setSelected(true);
                model2Button.setSelected(false);
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.bt_model2) {
            if (!model2Button.isSelected()) {
                model1Button.setSelected(false);
                model2Button.setSelected(true);
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.VISIBLE);
            }
        } else if (view == time1View) {
            selectedTextView = time1TextView;
            pvNoLinkOptions1.show();
        } else if (view == time2View) {
            // Each duration after the first can only be picked once the previous one is non-zero,
            // which keeps the set contiguous from duration 1.
            if (th1 == 0 && tm1 == 0) {
                Toast.makeText(this, getResources().getText(R.string.tip_first_set_time1), Toast.LENGTH_SHORT).show();
                return;
            }
            selectedTextView = time2TextView;
            pvNoLinkOptions1.show();
        } else if (view == time3View) {
            if (th2 == 0 && tm2 == 0) {
                Toast.makeText(this, getResources().getText(R.string.tip_first_set_time2), Toast.LENGTH_SHORT).show();
                return;
            }
            selectedTextView = time3TextView;
            pvNoLinkOptions1.show();
        } else if (view == time4View) {
            if (th3 == 0 && tm3 == 0) {
                Toast.makeText(this, getResources().getText(R.string.tip_first_set_time3), Toast.LENGTH_SHORT).show();
                return;
            }
            selectedTextView = time4TextView;
            pvNoLinkOptions1.show();
        } else if (view == s1TextView || view == e1TextView) {
            selectedTextView = (TextView) view;
            pvNoLinkOptions2.show();
        } else if (view == s2TextView || view == e2TextView) {
            // Window 2 stays locked while every field of window 1 is 0.
            if (dsh1 == deh1 && dsm1 == dem1) {
                if (dsh1 == 0 && dsm1 == 0) {
                    Toast.makeText(this, getResources().getText(R.string.tip_first_set_time1), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Clicking start 2 opens no picker. resetTimingTime(3) toggles it between end 1 and
            // 00:00 and clears end 2 and windows 3 and 4, and the result is saved at once.
            if (view == s2TextView) {
                resetTimingTime(3);
                saveTimingData();
            } else {
                selectedTextView = (TextView) view;
                pvNoLinkOptions2.show();
            }
        } else if (view == s3TextView || view == e3TextView) {
            if (dsh2 == deh2 && dsm2 == dem2) {
                if (dsh2 == 0 && dsm2 == 0) {
                    Toast.makeText(this, getResources().getText(R.string.tip_first_set_time2), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (view == s3TextView) {
                resetTimingTime(5);
                saveTimingData();
            } else {
                selectedTextView = (TextView) view;
                pvNoLinkOptions2.show();
            }
        } else if (view == s4TextView || view == e4TextView) {
            if (dsh3 == deh3 && dsm3 == dem3) {
                if (dsh3 == 0 && dsm3 == 0) {
                    Toast.makeText(this, getResources().getText(R.string.tip_first_set_time3), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (view == s4TextView) {
                resetTimingTime(7);
                saveTimingData();
            } else {
                selectedTextView = (TextView) view;
                pvNoLinkOptions2.show();
            }
        } else if (view == dtView) {
            pvNoLinkOptions3.show();
        } else if (view == timemView) {
            selectedTextView = timemTextView;
            pvNoLinkOptions1.show();
        }
    }

    /**
     * Handles the body-sensor switch. Turning it off saves and hides the with-sensor rows at once.
     * Turning it on asks for confirmation first, and Cancel, Back or a tap outside turns it off
     * again. The tag on the switch tells the first change, made while loading stored values, apart
     * from later changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (!b) {
            // Tag 1 means this change comes from loading values that are already stored, so the
            // only effect is to move the tag to 2.
            int status = (int) onOffSwitch.getTag();
            if (status == 1) {
                onOffSwitch.setTag(2);
            } else {
                saveDeviceData();
            }
            refreshPowerUI(b);
        } else {
            int status = (int) onOffSwitch.getTag();
            if (status == 1) {
                onOffSwitch.setTag(2);
                refreshPowerUI(true);
            } else {
                System.out.println("==>1");
                // Confirm saves the on state and shows the with-sensor rows. Cancel sets the
                // switch back off, which re-enters this method with b false and saves the off
                // state.
                if (confirmDialog == null) {
                    System.out.println("==>2");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getText(R.string.tip));
                    builder.setMessage(getResources().getText(R.string.tip_have_body_sensor));
                    builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            refreshPowerUI(true);
                            saveDeviceData();
                        }
                    });
                    builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onOffSwitch.setChecked(false);
                            dialogInterface.dismiss();
                        }
                    });
                    // Back or a tap outside answers as Cancel does.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            onOffSwitch.setChecked(false);
                        }
                    });
                    confirmDialog = builder.create();
                }
                // getButton is called after show because an AlertDialog creates its buttons when
                // first shown; before that the calls would return null.
                confirmDialog.show();
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            }
        }
    }

    /**
     * Only updates labels while dragging, and nothing is saved until the touch ends. It also runs
     * when the refresh methods call setProgress. Because refreshTimingUI sets the brightness bars
     * but not their labels, those labels follow loaded values through this callback.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String text = progress + "%";
        if (seekBar == seekBar11) {
            l11TextView.setText(text);
        } else if (seekBar == seekBar12) {
            l12TextView.setText(text);
        } else if (seekBar == seekBar21) {
            l21TextView.setText(text);
        } else if (seekBar == seekBar22) {
            l22TextView.setText(text);
        } else if (seekBar == seekBar31) {
            l31TextView.setText(text);
        } else if (seekBar == seekBar32) {
            l32TextView.setText(text);
        } else if (seekBar == seekBar41) {
            l41TextView.setText(text);
        } else if (seekBar == seekBar42) {
            l42TextView.setText(text);
        } else if (seekBar == seekBar01) {
            l01TextView.setText(text);
        } else if (seekBar == seekBar02) {
            l02TextView.setText(text);
        } else if (seekBar == seekBar03) {
            l03TextView.setText(text);
        } else if (seekBar == seekBar04) {
            l04TextView.setText(text);
        } else if (seekBar == seekBarV) {
            vTextView.setText(seekBar.getProgress() + "V");
        } else if (seekBar == seekBarm1) {
            lm1TextView.setText(text);
        } else if (seekBar == seekBarm2) {
            lm2TextView.setText(text);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        System.out.println("onStartTrackingTouch==");
    }

    /**
     * Saves when a drag ends. Brightness bars 01 to 04 belong to mode 1 and go through
     * saveTimingData into the day rows. Every other bar belongs to mode 2 and goes through
     * saveDeviceData into DeviceInfo or GroupInfo. setProgress calls made by the refresh methods
     * do not reach this method, so loading never saves.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        String text = seekBar.getProgress() + "%";
        if (seekBar == seekBar11) {
            l11TextView.setText(text);
            saveDeviceData();
        } else if (seekBar == seekBar12) {
            l12TextView.setText(text);
            saveDeviceData();
        } else if (seekBar == seekBar21) {
            l21TextView.setText(text);
            saveDeviceData();
        } else if (seekBar == seekBar22) {
            l22TextView.setText(text);
            saveDeviceData();
        } else if (seekBar == seekBar31) {
            l31TextView.setText(text);
            saveDeviceData();
        } else if (seekBar == seekBar32) {
            l32TextView.setText(text);
            saveDeviceData();
        } else if (seekBar == seekBar41) {
            l41TextView.setText(text);
            saveDeviceData();
        } else if (seekBar == seekBar42) {
            l42TextView.setText(text);
            saveDeviceData();
        } else if (seekBar == seekBar01) {
            l01TextView.setText(text);
            saveTimingData();
        } else if (seekBar == seekBar02) {
            l02TextView.setText(text);
            saveTimingData();
        } else if (seekBar == seekBar03) {
            l03TextView.setText(text);
            saveTimingData();
        } else if (seekBar == seekBar04) {
            l04TextView.setText(text);
            saveTimingData();
        } else if (seekBar == seekBarV) {
            vTextView.setText(seekBar.getProgress() + "V");
            System.out.println("seekBarV===>" + seekBar.getProgress());
            saveDeviceData();
        } else if (seekBar == seekBarm1) {
            lm1TextView.setText(text);
            saveDeviceData();
        } else if (seekBar == seekBarm2) {
            lm2TextView.setText(text);
            saveDeviceData();
        }
    }

    /**
     * Builds the clock picker for the mode 1 windows (hours 0–23). The callback checks the chosen
     * time against the window it belongs to, updates the start/end fields, and clears every later
     * window through resetTimingTime. It then writes the label and saves. A refused time shows a
     * toast and changes nothing.
     */
    private void initTimingPicker() {//条件选择器初始化
        //选项选择器
        pvNoLinkOptions2 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                int h = hour24.get(options1);
                int m = minute2h24.get(options1).get(option2);

                String tx = hour24.get(options1)
                        + ":" + minute2h24.get(options1).get(option2);

                if (selectedTextView != null) {
                    if (selectedTextView == s1TextView) {
                        // Setting start 1 also clears end 1 and every later window through
                        // resetTimingTime(1).
                        if (h < 12) {
                            Toast.makeText(LightConfigTimeSetActivity.this, getResources().getText(R.string.tip_start_time_must_more_12), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dsh1 = h;
                        dsm1 = m;
                        resetTimingTime(1);
                    } else if (selectedTextView == e1TextView) {
                        // An end before noon counts as the next morning and is always accepted for
                        // window 1. An evening end must be strictly after the start. Example: with
                        // start 18:30, an end of 18:00 is refused and an end of 05:00 is accepted.
                        if (h >= 12 && (h < dsh1 || (h == dsh1 && m <= dsm1))) {
                            Toast.makeText(LightConfigTimeSetActivity.this, "Time1 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        deh1 = h;
                        dem1 = m;
                        resetTimingTime(2);
                    } else if (selectedTextView == e2TextView) {

                        // End 2 must come after end 1, with times before noon counted as the next
                        // morning. An evening end after an evening end 1 must be later. An evening
                        // end after a morning end 1 is refused. A morning end after a morning end
                        // 1 must be later, and a morning end after an evening end 1 is always
                        // accepted. Example: with end 1 at 22:00, 21:00 is refused and 23:00 or
                        // 02:00 is accepted.
                        if (h >= 12 && deh1 >= 12 && (h < deh1 || (h == deh1 && m <= dem1))) {
                            Toast.makeText(LightConfigTimeSetActivity.this, "Time2 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (h >= 12 && deh1 < 12) {
                            Toast.makeText(LightConfigTimeSetActivity.this, "Time2 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (h < 12 && deh1 < 12) {
                            if (h < deh1 || (h == deh1 && m <= dem1)) {
                                Toast.makeText(LightConfigTimeSetActivity.this, "Time2 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // An accepted end 2 makes window 2 start where window 1 ended.
                        // resetTimingTime(4) then clears window 3 and window 4 and rewrites the
                        // start 2 label.
                        deh2 = h;
                        dem2 = m;
                        dsh2 = deh1;
                        dsm2 = dem1;
                        resetTimingTime(4);
                    } else if (selectedTextView == e3TextView) {
                        // Window 3 follows the same ordering rules as window 2, measured against
                        // end 2. On success it starts at end 2, and resetTimingTime(6) clears
                        // window 4.
                        if (h >= 12 && deh2 >= 12 && (h < deh2 || (h == deh2 && m <= dem2))) {
                            Toast.makeText(LightConfigTimeSetActivity.this, "Time3 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (h >= 12 && deh2 < 12) {
                            Toast.makeText(LightConfigTimeSetActivity.this, "Time3 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (h < 12 && deh2 < 12) {
                            if (h < deh2 || (h == deh2 && m <= dem2)) {
                                Toast.makeText(LightConfigTimeSetActivity.this, "Time3 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }

                        deh3 = h;
                        dem3 = m;
                        dsh3 = deh2;
                        dsm3 = dem2;
                        resetTimingTime(6);
                    } else if (selectedTextView == e4TextView) {
                        if (h >= 12 && deh3 >= 12 && (h < deh3 || (h == deh3 && m <= dem3))) {
                            Toast.makeText(LightConfigTimeSetActivity.this, "Time4 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (h >= 12 && deh3 < 12) {
                            Toast.makeText(LightConfigTimeSetActivity.this, "Time4 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (h < 12 && deh3 < 12) {
                            if (h < deh3 || (h == deh3 && m <= dem3)) {
                                Toast.makeText(LightConfigTimeSetActivity.this, "Time4 " + getResources().getText(R.string.tip_start_time_cannot_more_end), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Window 4 starts at end 3. resetTimingTime(8) clears nothing, since there
                        // is no later window.
                        deh4 = h;
                        dem4 = m;
                        dsh4 = deh3;
                        dsm4 = dem3;
                        s4TextView.setText((dsh4 < 10 ? "0" + dsh4 : "" + dsh4) + ":"
                                + (dsm4 < 10 ? "0" + dsm4 : "" + dsm4));
                        resetTimingTime(8);
                    }
                    // Zero-padded HH:MM (7 and 5 → 07:05), the format used for every time label on
                    // this screen.
                    selectedTextView.setText((h < 10 ? "0" + h : "" + h) + ":"
                            + (m < 10 ? "0" + m : "" + m));
                    // Each accepted pick is saved at once, so it is in the database before the
                    // next action.
                    saveTimingData();
                }
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }

        }).setCancelText(getResources().getText(R.string.cancel).toString())
                .setSubmitText(getResources().getText(R.string.confirm).toString()).setItemVisibleCount(7)
                .isDialog(false)
                .build();
        pvNoLinkOptions2.isDialog();
        pvNoLinkOptions2.setPicker(hour24, minute2h24);
        // Opens at 12:00, the earliest time accepted for start 1.
        pvNoLinkOptions2.setSelectOptions(12, 0);
    }

    /**
     * Builds the duration picker (hours 0–15, opening at 0:00) that the four times and the morning
     * time share. The callback writes the label and the matching hour and minute fields, then
     * saves through saveDeviceData.
     */
    private void initTimePicker() {//条件选择器初始化
        //选项选择器
        pvNoLinkOptions1 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                int h = hour24.get(options1);
                // Reading from hour24 and minute2h24 while this picker shows hour3 and minute2h3
                // gives the same numbers, because every list value equals its index.
                int m = minute2h24.get(options1).get(option2);
                String tx = hour24.get(options1)
                        + ":" + minute2h24.get(options1).get(option2);
                if (selectedTextView != null) {
                    selectedTextView.setText((h < 10 ? "0" + h : "" + h) + ":"
                            + (m < 10 ? "0" + m : "" + m));
                    if (selectedTextView == time1TextView) {
                        th1 = h;
                        tm1 = m;
                    } else if (selectedTextView == time2TextView) {
                        th2 = h;
                        tm2 = m;
                    } else if (selectedTextView == time3TextView) {
                        th3 = h;
                        tm3 = m;
                    } else if (selectedTextView == time4TextView) {
                        th4 = h;
                        tm4 = m;
                    } else if (selectedTextView == timemTextView) {
                        thm = h;
                        tmm = m;
                    }
                }
                saveDeviceData();
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }

        }).setCancelText(getResources().getText(R.string.cancel).toString())
                .setSubmitText(getResources().getText(R.string.confirm).toString()).setItemVisibleCount(7)
                .isDialog(false)
                .build();

        pvNoLinkOptions1.isDialog();
        pvNoLinkOptions1.setPicker(hour3, minute2h3);
        pvNoLinkOptions1.setSelectOptions(0, 0);
    }

    /**
     * Builds the delay picker as minutes 0–9 and seconds 0–59, and opens it at delayTime split
     * back into those two parts.
     */
    private void initDelayTimePicker() {//条件选择器初始化
        //选项选择器
        pvNoLinkOptions3 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                int h = m10.get(options1);
                int m = s60.get(options1).get(option2);

                // Delay in seconds, e.g. 1 min 30 s → 1 × 60 + 30 = 90. The largest value is 9 ×
                // 60 + 59 = 599.
                delayTime = h * 60 + m;
                dtTextView.setText(delayTime + getResources().getString(R.string.second));

                saveDeviceData();
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }

        }).setCancelText(getResources().getText(R.string.cancel).toString())
                .setSubmitText(getResources().getText(R.string.confirm).toString()).setItemVisibleCount(7)
                .isDialog(false)
                .build();
        pvNoLinkOptions3.isDialog();
        pvNoLinkOptions3.setPicker(m10, s60);
        pvNoLinkOptions3.setSelectOptions(delayTime / 60, delayTime % 60);
    }

    /**
     * Keeps the chain of windows consistent by clearing the windows after the one just edited.
     * index names the edit: 1 start 1, 2 end 1, 3 start 2 toggled, 4 end 2, 5 start 3 toggled, 6
     * end 3, 7 start 4 toggled, 8 end 4. The blocks below handle window 4, window 3, window 2 and
     * end 1 in turn, running for every index up to 7, 5, 3 and 1, so a smaller index clears more.
     */
    private void resetTimingTime(int index) {
        // End 4 was just set, so start 4 is only refreshed from end 3 and nothing is cleared.
        if (index == 8) {
            // 时间4，开始时间为时间3结束时间
            dsh4 = deh3;
            dsm4 = dem3;
            s4TextView.setText((dsh4 < 10 ? "0" + dsh4 : "" + dsh4) + ":"
                    + (dsm4 < 10 ? "0" + dsm4 : "" + dsm4));
        }

        // Runs for every index up to 7. End 4 is cleared, and start 4 is either toggled (index 7)
        // or set to 00:00.
        if (index <= 6 || index <= 7) {
            deh4 = 0;
            dem4 = 0;
            e4TextView.setText((deh4 < 10 ? "0" + deh4 : "" + deh4) + ":"
                    + (dem4 < 10 ? "0" + dem4 : "" + dem4));

            // Toggle: an unset start 4 takes end 3's value, and a set one returns to 00:00.
            if (index == 7) {
                // 点击开始时间4：在时间3结束时间与清零之间切换
                if (dsh4 == 0 && dsm4 == 0) {
                    dsh4 = deh3;
                    dsm4 = dem3;
                } else {
                    dsh4 = 0;
                    dsm4 = 0;
                }
                s4TextView.setText((dsh4 < 10 ? "0" + dsh4 : "" + dsh4) + ":"
                        + (dsm4 < 10 ? "0" + dsm4 : "" + dsm4));
            } else {
                // After end 3 changes, start 3 is copied again from end 2, so window 3 keeps
                // starting where window 2 ends.
                if (index == 6) {
                    // 重置第三个开始时间
                    dsh3 = deh2;
                    dsm3 = dem2;
                    s3TextView.setText((dsh3 < 10 ? "0" + dsh3 : "" + dsh3) + ":"
                            + (dsm3 < 10 ? "0" + dsm3 : "" + dsm3));
                }
                // 重置第四个开始时间
                dsh4 = 0;
                dsm4 = 0;
                s4TextView.setText((dsh4 < 10 ? "0" + dsh4 : "" + dsh4) + ":"
                        + (dsm4 < 10 ? "0" + dsm4 : "" + dsm4));
            }


        }

        // Runs for every index up to 5. End 3 is cleared and start 3 is toggled (index 5) or set
        // to 00:00. When end 2 changed (index 4), start 2 is first copied again from end 1.
        if (index <= 4 || index <= 5) {
            deh3 = 0;
            dem3 = 0;
            e3TextView.setText((deh3 < 10 ? "0" + deh3 : "" + deh3) + ":"
                    + (dem3 < 10 ? "0" + dem3 : "" + dem3));

            if (index == 5) {
                // 点击开始时间3：在时间2结束时间与清零之间切换
                if (dsh3 == 0 && dsm3 == 0) {
                    dsh3 = deh2;
                    dsm3 = dem2;
                } else {
                    dsh3 = 0;
                    dsm3 = 0;
                }
                s3TextView.setText((dsh3 < 10 ? "0" + dsh3 : "" + dsh3) + ":"
                        + (dsm3 < 10 ? "0" + dsm3 : "" + dsm3));
            } else {
                if (index == 4) {
                    // 重置第二个开始时间
                    dsh2 = deh1;
                    dsm2 = dem1;
                    s2TextView.setText((dsh2 < 10 ? "0" + dsh2 : "" + dsh2) + ":"
                            + (dsm2 < 10 ? "0" + dsm2 : "" + dsm2));
                }
                // 重置第三个开始时间
                dsh3 = 0;
                dsm3 = 0;
                s3TextView.setText((dsh3 < 10 ? "0" + dsh3 : "" + dsh3) + ":"
                        + (dsm3 < 10 ? "0" + dsm3 : "" + dsm3));
            }
        }

        // Runs for every index up to 3. End 2 is cleared and start 2 is toggled (index 3) or set
        // to 00:00.
        if (index <= 3 || index <= 2) {
            deh2 = 0;
            dem2 = 0;
            e2TextView.setText((deh2 < 10 ? "0" + deh2 : "" + deh2) + ":"
                    + (dem2 < 10 ? "0" + dem2 : "" + dem2));
            if (index == 3) {
                // 点击开始时间2：在时间1结束时间与清零之间切换
                if (dsh2 == 0 && dsm2 == 0) {
                    dsh2 = deh1;
                    dsm2 = dem1;
                } else {
                    dsh2 = 0;
                    dsm2 = 0;
                }
                s2TextView.setText((dsh2 < 10 ? "0" + dsh2 : "" + dsh2) + ":"
                        + (dsm2 < 10 ? "0" + dsm2 : "" + dsm2));
            } else {
                // 重置后边时间
                dsh2 = 0;
                dsm2 = 0;
                s2TextView.setText((dsh2 < 10 ? "0" + dsh2 : "" + dsh2) + ":"
                        + (dsm2 < 10 ? "0" + dsm2 : "" + dsm2));
            }

        }

        // Only a new start 1 clears end 1, so the user must pick end 1 again after changing the
        // first start.
        if (index <= 1) {
            deh1 = 0;
            dem1 = 0;
            e1TextView.setText((deh1 < 10 ? "0" + deh1 : "" + deh1) + ":"
                    + (dem1 < 10 ? "0" + dem1 : "" + dem1));
        }

    }

    /**
     * 刷新显示
     */
    public void refreshTimingUI(DeviceTiming deviceTiming) {
        // Copies a stored day row into the window fields, the brightness bars and the labels.
        // Later saves write these fields back, so this also decides what the next save stores for
        // the selected day.
        dsh1 = deviceTiming.getSh1();
        dsm1 = deviceTiming.getSm1();
        deh1 = deviceTiming.getEh1();
        dem1 = deviceTiming.getEm1();
        dsh2 = deviceTiming.getSh2();
        dsm2 = deviceTiming.getSm2();
        deh2 = deviceTiming.getEh2();
        dem2 = deviceTiming.getEm2();
        dsh3 = deviceTiming.getSh3();
        dsm3 = deviceTiming.getSm3();
        deh3 = deviceTiming.getEh3();
        dem3 = deviceTiming.getEm3();
        dsh4 = deviceTiming.getSh4();
        dsm4 = deviceTiming.getSm4();
        deh4 = deviceTiming.getEh4();
        dem4 = deviceTiming.getEm4();

        seekBar01.setProgress(deviceTiming.getBt1());
        seekBar02.setProgress(deviceTiming.getBt2());
        seekBar03.setProgress(deviceTiming.getBt3());
        seekBar04.setProgress(deviceTiming.getBt4());

        s1TextView.setText((dsh1 < 10 ? "0" + dsh1 : "" + dsh1) + ":"
                + (dsm1 < 10 ? "0" + dsm1 : "" + dsm1));

        e1TextView.setText((deh1 < 10 ? "0" + deh1 : "" + deh1) + ":"
                + (dem1 < 10 ? "0" + dem1 : "" + dem1));

        s2TextView.setText((dsh2 < 10 ? "0" + dsh2 : "" + dsh2) + ":"
                + (dsm2 < 10 ? "0" + dsm2 : "" + dsm2));

        e2TextView.setText((deh2 < 10 ? "0" + deh2 : "" + deh2) + ":"
                + (dem2 < 10 ? "0" + dem2 : "" + dem2));

        s3TextView.setText((dsh3 < 10 ? "0" + dsh3 : "" + dsh3) + ":"
                + (dsm3 < 10 ? "0" + dsm3 : "" + dsm3));

        e3TextView.setText((deh3 < 10 ? "0" + deh3 : "" + deh3) + ":"
                + (dem3 < 10 ? "0" + dem3 : "" + dem3));

        s4TextView.setText((dsh4 < 10 ? "0" + dsh4 : "" + dsh4) + ":"
                + (dsm4 < 10 ? "0" + dsm4 : "" + dsm4));

        e4TextView.setText((deh4 < 10 ? "0" + deh4 : "" + deh4) + ":"
                + (dem4 < 10 ? "0" + dem4 : "" + dem4));
    }


    /**
     * 刷新显示
     */
    public void refreshTimingUI(GroupTiming deviceTiming) {
        // Same as the DeviceTiming version, for a group's day row.
        dsh1 = deviceTiming.getSh1();
        dsm1 = deviceTiming.getSm1();
        deh1 = deviceTiming.getEh1();
        dem1 = deviceTiming.getEm1();
        dsh2 = deviceTiming.getSh2();
        dsm2 = deviceTiming.getSm2();
        deh2 = deviceTiming.getEh2();
        dem2 = deviceTiming.getEm2();
        dsh3 = deviceTiming.getSh3();
        dsm3 = deviceTiming.getSm3();
        deh3 = deviceTiming.getEh3();
        dem3 = deviceTiming.getEm3();
        dsh4 = deviceTiming.getSh4();
        dsm4 = deviceTiming.getSm4();
        deh4 = deviceTiming.getEh4();
        dem4 = deviceTiming.getEm4();

        seekBar01.setProgress(deviceTiming.getBt1());
        seekBar02.setProgress(deviceTiming.getBt2());
        seekBar03.setProgress(deviceTiming.getBt3());
        seekBar04.setProgress(deviceTiming.getBt4());

        s1TextView.setText((dsh1 < 10 ? "0" + dsh1 : "" + dsh1) + ":"
                + (dsm1 < 10 ? "0" + dsm1 : "" + dsm1));

        e1TextView.setText((deh1 < 10 ? "0" + deh1 : "" + deh1) + ":"
                + (dem1 < 10 ? "0" + dem1 : "" + dem1));

        s2TextView.setText((dsh2 < 10 ? "0" + dsh2 : "" + dsh2) + ":"
                + (dsm2 < 10 ? "0" + dsm2 : "" + dsm2));

        e2TextView.setText((deh2 < 10 ? "0" + deh2 : "" + deh2) + ":"
                + (dem2 < 10 ? "0" + dem2 : "" + dem2));

        s3TextView.setText((dsh3 < 10 ? "0" + dsh3 : "" + dsh3) + ":"
                + (dsm3 < 10 ? "0" + dsm3 : "" + dsm3));

        e3TextView.setText((deh3 < 10 ? "0" + deh3 : "" + deh3) + ":"
                + (dem3 < 10 ? "0" + dem3 : "" + dem3));

        s4TextView.setText((dsh4 < 10 ? "0" + dsh4 : "" + dsh4) + ":"
                + (dsm4 < 10 ? "0" + dsm4 : "" + dsm4));

        e4TextView.setText((deh4 < 10 ? "0" + deh4 : "" + deh4) + ":"
                + (dem4 < 10 ? "0" + dem4 : "" + dem4));
    }

    /**
     * 刷新显示
     */
    public void refreshDeviceLampControlUI() {

        // Loads the device's mode 2 settings into the fields, sliders and labels.
        delayTime = di.getHbTime();
        v = di.getV();

        // Device times are stored in minutes, e.g. 90 → 1 h 30 min.
        th1 = di.getTime1() / 60;
        tm1 = di.getTime1() % 60;

        th2 = di.getTime2() / 60;
        tm2 = di.getTime2() % 60;

        th3 = di.getTime3() / 60;
        tm3 = di.getTime3() % 60;

        th4 = di.getTime4() / 60;
        tm4 = di.getTime4() % 60;

        thm = di.getTimem() / 60;
        tmm = di.getTimem() % 60;

        // When hb is non-zero and setChecked(true) changes the switch, onCheckedChanged runs with
        // tag 1 and only moves the tag on. When hb is 0, the tag is moved to 2 here, so later user
        // changes take the confirmation path.
        if (di.getHb() != 0) {
            onOffSwitch.setChecked(true);
        } else {
            onOffSwitch.setTag(2);
        }

        // setProgress also drives onProgressChanged, but not onStopTrackingTouch, so loading does
        // not trigger a save.
        seekBar11.setProgress(di.getP1());
        seekBar12.setProgress(di.getNp1());

        seekBar21.setProgress(di.getP2());
        seekBar22.setProgress(di.getNp2());

        seekBar31.setProgress(di.getP3());
        seekBar32.setProgress(di.getNp3());

        seekBar41.setProgress(di.getP4());
        seekBar42.setProgress(di.getNp4());

        seekBarm1.setProgress(di.getPm());
        seekBarm2.setProgress(di.getNpm());

        seekBarV.setProgress(di.getV());

        time1TextView.setText((th1 < 10 ? "0" + th1 : "" + th1) + ":"
                + (tm1 < 10 ? "0" + tm1 : "" + tm1));

        time2TextView.setText((th2 < 10 ? "0" + th2 : "" + th2) + ":"
                + (tm2 < 10 ? "0" + tm2 : "" + tm2));

        time3TextView.setText((th3 < 10 ? "0" + th3 : "" + th3) + ":"
                + (tm3 < 10 ? "0" + tm3 : "" + tm3));

        time4TextView.setText((th4 < 10 ? "0" + th4 : "" + th4) + ":"
                + (tm4 < 10 ? "0" + tm4 : "" + tm4));

        timemTextView.setText((thm < 10 ? "0" + thm : "" + thm) + ":"
                + (tmm < 10 ? "0" + tmm : "" + tmm));

        l11TextView.setText(di.getP1() + "%");
        l12TextView.setText(di.getNp1() + "%");

        l21TextView.setText(di.getP2() + "%");
        l22TextView.setText(di.getNp2() + "%");

        l31TextView.setText(di.getP3() + "%");
        l32TextView.setText(di.getNp3() + "%");

        l41TextView.setText(di.getP4() + "%");
        l42TextView.setText(di.getNp4() + "%");

        lm1TextView.setText(di.getPm() + "%");
        lm2TextView.setText(di.getNpm() + "%");

        dtTextView.setText(di.getHbTime() + "S");
        vTextView.setText(di.getV() + "V");

        // The with-sensor rows follow the stored flag directly, whatever the switch callback did.
        refreshPowerUI(di.getHb() != 0);
    }


    /**
     * 刷新显示
     */
    public void refreshGroupLampControlUI() {
        // Same loading for a group, except that group times are stored in seconds.
        delayTime = groupInfo.getHbTime();
        v = groupInfo.getV();

        // Seconds back to hours and minutes: 5400 / 60 / 60 = 1 and 5400 / 60 % 60 = 90 % 60 = 30,
        // giving 01:30.
        th1 = groupInfo.getTime1() / 60 / 60;
        tm1 = groupInfo.getTime1() / 60 % 60;

        th2 = groupInfo.getTime2() / 60 / 60;
        tm2 = groupInfo.getTime2() / 60 % 60;

        th3 = groupInfo.getTime3() / 60 / 60;
        tm3 = groupInfo.getTime3() / 60 % 60;

        th4 = groupInfo.getTime4() / 60 / 60;
        tm4 = groupInfo.getTime4() / 60 % 60;

        thm = groupInfo.getTimem() / 60 / 60;
        tmm = groupInfo.getTimem() / 60 % 60;

        // Same tag handling as in the device version.
        if (groupInfo.getHb() != 0) {
            onOffSwitch.setChecked(true);
        } else {
            onOffSwitch.setTag(2);
        }

        seekBar11.setProgress(groupInfo.getP1());
        seekBar12.setProgress(groupInfo.getNp1());

        seekBar21.setProgress(groupInfo.getP2());
        seekBar22.setProgress(groupInfo.getNp2());

        seekBar31.setProgress(groupInfo.getP3());
        seekBar32.setProgress(groupInfo.getNp3());

        seekBar41.setProgress(groupInfo.getP4());
        seekBar42.setProgress(groupInfo.getNp4());

        seekBarm1.setProgress(groupInfo.getPm());
        seekBarm2.setProgress(groupInfo.getNpm());

        seekBarV.setProgress(groupInfo.getV());

        time1TextView.setText((th1 < 10 ? "0" + th1 : "" + th1) + ":"
                + (tm1 < 10 ? "0" + tm1 : "" + tm1));

        time2TextView.setText((th2 < 10 ? "0" + th2 : "" + th2) + ":"
                + (tm2 < 10 ? "0" + tm2 : "" + tm2));

        time3TextView.setText((th3 < 10 ? "0" + th3 : "" + th3) + ":"
                + (tm3 < 10 ? "0" + tm3 : "" + tm3));

        time4TextView.setText((th4 < 10 ? "0" + th4 : "" + th4) + ":"
                + (tm4 < 10 ? "0" + tm4 : "" + tm4));

        timemTextView.setText((thm < 10 ? "0" + thm : "" + thm) + ":"
                + (tmm < 10 ? "0" + tmm : "" + tmm));

        l11TextView.setText(groupInfo.getP1() + "%");
        l12TextView.setText(groupInfo.getNp1() + "%");

        l21TextView.setText(groupInfo.getP2() + "%");
        l22TextView.setText(groupInfo.getNp2() + "%");

        l31TextView.setText(groupInfo.getP3() + "%");
        l32TextView.setText(groupInfo.getNp3() + "%");

        l41TextView.setText(groupInfo.getP4() + "%");
        l42TextView.setText(groupInfo.getNp4() + "%");

        lm1TextView.setText(groupInfo.getPm() + "%");
        lm2TextView.setText(groupInfo.getNpm() + "%");

        dtTextView.setText(groupInfo.getHbTime() + "S");
        vTextView.setText(groupInfo.getV() + "V");
        refreshPowerUI(groupInfo.getHb() != 0);
    }

    /**
     * Sets the buttons and panels together, so the upload branch chosen by model1Button matches
     * the panel on screen.
     */
    private void refreshModelUI() {
        if (from == 0) {
            if (di.getTimeModel() == 1) {
                model1Button.setSelected(false);
                model2Button.setSelected(true);
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.VISIBLE);
            } else {
                model1Button.setSelected(true);
                model2Button.setSelected(false);
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
            }
        } else {
            if (groupInfo.getTimeModel() == 1) {
                model1Button.setSelected(false);
                model2Button.setSelected(true);
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.VISIBLE);
            } else {
                model1Button.setSelected(true);
                model2Button.setSelected(false);
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 刷新显示功率显示
     */
    private void refreshPowerUI(boolean open) {
        if (open) {
            p12View.setVisibility(View.VISIBLE);
            p22View.setVisibility(View.VISIBLE);
            p32View.setVisibility(View.VISIBLE);
            p42View.setVisibility(View.VISIBLE);
            pm2View.setVisibility(View.VISIBLE);

            dtView.setVisibility(View.VISIBLE);

        } else {
            p12View.setVisibility(View.GONE);
            p22View.setVisibility(View.GONE);
            p32View.setVisibility(View.GONE);
            p42View.setVisibility(View.GONE);

            pm2View.setVisibility(View.GONE);
            dtView.setVisibility(View.GONE);
        }
    }


    /**
     * 保存设备数据到数据库
     */
    private void saveDeviceData() {
        // Writes every mode 2 value from the fields and sliders to the DeviceInfo (device path) or
        // GroupInfo (group path). It is called after each change, so the database follows the
        // screen.
        if (from == 0) {
            di.setHb(onOffSwitch.isChecked() ? 1 : 0);
            di.setHbTime(delayTime);
            di.setV(seekBarV.getProgress());
            // Device times are stored as minutes (1:30 → 90). The group branch stores seconds
            // instead, and each refresh method decodes its own unit.
            di.setTime1(th1 * 60 + tm1);
            di.setTime2(th2 * 60 + tm2);
            di.setTime3(th3 * 60 + tm3);
            di.setTime4(th4 * 60 + tm4);

            di.setTimem(thm * 60 + tmm);

            di.setP1(seekBar11.getProgress());
            di.setP2(seekBar21.getProgress());
            di.setP3(seekBar31.getProgress());
            di.setP4(seekBar41.getProgress());
            di.setPm(seekBarm1.getProgress());

            di.setNp1(seekBar12.getProgress());
            di.setNp2(seekBar22.getProgress());
            di.setNp3(seekBar32.getProgress());
            di.setNp4(seekBar42.getProgress());
            di.setNpm(seekBarm2.getProgress());
            deviceInfoDao.update(di);
        } else {
            System.out.println("==============>updateGroupInfo");
            updateGroupInfo();
        }
    }

    /**
     * Writes the current windows and brightness to the timing rows, with the every flag deciding
     * which rows. The flag is -1 until a non-empty first window is saved for day 0, then 0, and
     * while it is 0 a day-0 save copies the windows to every day row. Saving any individual day
     * sets it to 1, and after that day-0 saves only touch the day-0 row.
     */
    private void saveTimingData() {
        if (selectedDay == 0) {
            if (from == 0) {
                // The flag leaves -1 once start 1 differs from end 1.
                if (di.getEvery() == -1 && !(dsh1 == deh1 && dsm1 == dem1)) {
                    di.setEvery(0);
                    deviceInfoDao.update(di);
                }

                // Shared schedule: the loop writes day rows 0 to days.size() - 1 with the same
                // windows.
                if (di.getEvery() != 1) {
                    for (int i = 0; i < days.size(); i++) {
                        updateDeviceTiming(di.getId(), i);
                    }
                } else {
                    updateDeviceTiming(di.getId(), selectedDay);
                }
            } else {
                if (groupInfo.getEvery() == -1 && !(dsh1 == deh1 && dsm1 == dem1)) {
                    groupInfo.setEvery(0);
                    groupInfoDao.update(groupInfo);
                }
                if (groupInfo.getEvery() != 1) {
                    for (int i = 0; i < days.size(); i++) {
                        updateGroupTiming(groupAddress, i);
                    }
                } else {
                    updateGroupTiming(groupAddress, selectedDay);
                }
            }
        } else {
            // Saving an individual day sets the flag to 1, and no code here sets it back, so day
            // rows stay independent from then on.
            if (from == 0) {
                if (di.getEvery() != 1) {
                    di.setEvery(1);
                    deviceInfoDao.update(di);
                }

                updateDeviceTiming(di.getId(), selectedDay);
            } else {
                if (groupInfo.getEvery() != 1) {
                    groupInfo.setEvery(1);
                    groupInfoDao.update(groupInfo);
                }
                updateGroupTiming(groupAddress, selectedDay);
            }

        }
    }

    /**
     * Creates the row for the given day when none exists and otherwise updates it; either way the
     * row is filled from the current window fields and brightness bars. The lookup keys on
     * di.getId(), which is the same value every caller passes as deviceInfoId.
     */
    private DeviceTiming updateDeviceTiming(int deviceInfoId, int day) {
        DeviceTiming timing = deviceTimingDao.queryByDeviceId(di.getId(), day);
        if (timing == null) {
            timing = new DeviceTiming();
            timing.setDay(day);
            timing.setDeviceId(di.getId());

            timing.setSh1(dsh1);
            timing.setSh2(dsh2);
            timing.setSh3(dsh3);
            timing.setSh4(dsh4);
            timing.setSm1(dsm1);
            timing.setSm2(dsm2);
            timing.setSm3(dsm3);
            timing.setSm4(dsm4);

            timing.setEh1(deh1);
            timing.setEh2(deh2);
            timing.setEh3(deh3);
            timing.setEh4(deh4);
            timing.setEm1(dem1);
            timing.setEm2(dem2);
            timing.setEm3(dem3);
            timing.setEm4(dem4);

            timing.setBt1(seekBar01.getProgress());
            timing.setBt2(seekBar02.getProgress());
            timing.setBt3(seekBar03.getProgress());
            timing.setBt4(seekBar04.getProgress());
            deviceTimingDao.create(timing);
        } else {
            timing.setSh1(dsh1);
            timing.setSh2(dsh2);
            timing.setSh3(dsh3);
            timing.setSh4(dsh4);
            timing.setSm1(dsm1);
            timing.setSm2(dsm2);
            timing.setSm3(dsm3);
            timing.setSm4(dsm4);

            timing.setEh1(deh1);
            timing.setEh2(deh2);
            timing.setEh3(deh3);
            timing.setEh4(deh4);
            timing.setEm1(dem1);
            timing.setEm2(dem2);
            timing.setEm3(dem3);
            timing.setEm4(dem4);

            timing.setBt1(seekBar01.getProgress());
            timing.setBt2(seekBar02.getProgress());
            timing.setBt3(seekBar03.getProgress());
            timing.setBt4(seekBar04.getProgress());
            deviceTimingDao.update(timing);
        }

        return timing;
    }

    /**
     * Group counterpart of updateDeviceTiming. Rows are keyed by group address and day, and a new
     * row stores the address as its group mesh id.
     */
    private GroupTiming updateGroupTiming(int groupAddress, int day) {
        GroupTiming timing = groupTimingDao.queryByGroupId(groupAddress, day);
        if (timing == null) {
            timing = new GroupTiming();
            timing.setDay(day);
            timing.setGroupMeshId(groupAddress);
            timing.setSh1(dsh1);
            timing.setSh2(dsh2);
            timing.setSh3(dsh3);
            timing.setSh4(dsh4);
            timing.setSm1(dsm1);
            timing.setSm2(dsm2);
            timing.setSm3(dsm3);
            timing.setSm4(dsm4);

            timing.setEh1(deh1);
            timing.setEh2(deh2);
            timing.setEh3(deh3);
            timing.setEh4(deh4);
            timing.setEm1(dem1);
            timing.setEm2(dem2);
            timing.setEm3(dem3);
            timing.setEm4(dem4);

            timing.setBt1(seekBar01.getProgress());
            timing.setBt2(seekBar02.getProgress());
            timing.setBt3(seekBar03.getProgress());
            timing.setBt4(seekBar04.getProgress());
            groupTimingDao.create(timing);
        } else {
            timing.setSh1(dsh1);
            timing.setSh2(dsh2);
            timing.setSh3(dsh3);
            timing.setSh4(dsh4);
            timing.setSm1(dsm1);
            timing.setSm2(dsm2);
            timing.setSm3(dsm3);
            timing.setSm4(dsm4);

            timing.setEh1(deh1);
            timing.setEh2(deh2);
            timing.setEh3(deh3);
            timing.setEh4(deh4);
            timing.setEm1(dem1);
            timing.setEm2(dem2);
            timing.setEm3(dem3);
            timing.setEm4(dem4);

            timing.setBt1(seekBar01.getProgress());
            timing.setBt2(seekBar02.getProgress());
            timing.setBt3(seekBar03.getProgress());
            timing.setBt4(seekBar04.getProgress());
            groupTimingDao.update(timing);
        }

        return timing;
    }

    /**
     * Writes the mode 2 values to the GroupInfo, creating it when null. onCreate has already
     * loaded or created one, so the update branch is the one normally taken. Times are stored in
     * seconds, e.g. 1:30 → 5400.
     */
    private GroupInfo updateGroupInfo() {
        if (groupInfo == null) {
            groupInfo = new GroupInfo();
            groupInfo.setAddress(groupAddress);
            groupInfo.setAddTime(System.currentTimeMillis());
            groupInfo.setUpdateTime(System.currentTimeMillis());

            groupInfo.setHb(onOffSwitch.isChecked() ? 1 : 0);
            groupInfo.setHbTime(delayTime);
            groupInfo.setNp1(seekBar12.getProgress());
            groupInfo.setNp2(seekBar22.getProgress());
            groupInfo.setNp3(seekBar32.getProgress());
            groupInfo.setNp4(seekBar42.getProgress());
            groupInfo.setNpm(seekBarm2.getProgress());
            groupInfo.setP1(seekBar11.getProgress());
            groupInfo.setP2(seekBar21.getProgress());
            groupInfo.setP3(seekBar31.getProgress());
            groupInfo.setP4(seekBar41.getProgress());
            groupInfo.setPm(seekBarm1.getProgress());
            groupInfo.setV(seekBarV.getProgress());

            groupInfo.setTime1((th1 * 60 + tm1) * 60);
            groupInfo.setTime2((th2 * 60 + tm2) * 60);
            groupInfo.setTime3((th3 * 60 + tm3) * 60);
            groupInfo.setTime4((th4 * 60 + tm4) * 60);
            groupInfo.setTimem((thm * 60 + tmm) * 60);
            groupInfoDao.create(groupInfo);
        } else {
            groupInfo.setHb(onOffSwitch.isChecked() ? 1 : 0);
            groupInfo.setHbTime(delayTime);
            groupInfo.setNp1(seekBar12.getProgress());
            groupInfo.setNp2(seekBar22.getProgress());
            groupInfo.setNp3(seekBar32.getProgress());
            groupInfo.setNp4(seekBar42.getProgress());
            groupInfo.setNpm(seekBarm2.getProgress());
            groupInfo.setP1(seekBar11.getProgress());
            groupInfo.setP2(seekBar21.getProgress());
            groupInfo.setP3(seekBar31.getProgress());
            groupInfo.setP4(seekBar41.getProgress());
            groupInfo.setPm(seekBarm1.getProgress());
            groupInfo.setV(seekBarV.getProgress());

            groupInfo.setTime1((th1 * 60 + tm1) * 60);
            groupInfo.setTime2((th2 * 60 + tm2) * 60);
            groupInfo.setTime3((th3 * 60 + tm3) * 60);
            groupInfo.setTime4((th4 * 60 + tm4) * 60);
            groupInfo.setTimem((thm * 60 + tmm) * 60);
            groupInfoDao.update(groupInfo);
        }
        System.out.println("==============>groupInfo=" + groupInfo);
        return groupInfo;
    }

    /**
     * Starts the mode 1 send for the device. With day 0 selected, it sends list position 0 alone
     * under a 15 s timeout. Otherwise it sends positions from 1 onward, one per reply, under 25 s
     * for the whole sequence. performed continues the sequence and ends it with a clock sync.
     */
    private void uploadTimingData() {
        showWaitingDialog(getResources().getText(R.string.tip_timing_setting).toString());
        if (selectedDay == 0) {
            sendDayIndex = 0;
            sendTimingCommand(0);
            delayHandler.postDelayed(cmdTimeoutTask, 15000);
        } else {
            sendDayIndex = 1;
            sendTimingCommand(1);
            delayHandler.postDelayed(cmdTimeoutTask, 25000);
        }
    }

    /**
     * Sends the mode 2 plan for the device: four durations in seconds, two bytes each, plus their
     * power levels, with the with-sensor levels sent as 0 while the switch is off. Only this first
     * command is sent here. Replies handled in performed send the voltage, morning, delay and
     * on/off commands, and only the final completion reply cancels the 15 s timeout.
     */
    private void sendTimeIntervalCommand() {
        showWaitingDialog(getResources().getString(R.string.tip_lamp_control_setting));
        // data refers to the array held by the command constant, so the writes below change that
        // array in place. Bytes not written here keep whatever values the array already held.
        byte[] data = CommandInfo.LightCommand.CMD_TIME_INTERVAL;
        int t1 = (th1 * 60 + tm1) * 60;
        int t2 = (th2 * 60 + tm2) * 60;
        int t3 = (th3 * 60 + tm3) * 60;
        int t4 = (th4 * 60 + tm4) * 60;

        int p1 = seekBar11.getProgress();
        int p2 = seekBar21.getProgress();
        int p3 = seekBar31.getProgress();
        int p4 = seekBar41.getProgress();

        int pn1 = 0;
        int pn2 = 0;
        int pn3 = 0;
        int pn4 = 0;

        boolean onOff = onOffSwitch.isChecked();
        if (onOff) {
            pn1 = seekBar12.getProgress();
            pn2 = seekBar22.getProgress();
            pn3 = seekBar32.getProgress();
            pn4 = seekBar42.getProgress();
        }
        // Each duration is split high byte first: 5400 / 256 = 21 and 5400 % 256 = 24.
        data[7] = (byte) (t1 / 256);
        data[8] = (byte) (t1 % 256);
        data[10] = (byte) p1;
        data[12] = (byte) pn1;

        data[13] = (byte) (t2 / 256);
        data[14] = (byte) (t2 % 256);
        data[16] = (byte) p2;
        data[18] = (byte) pn2;

        data[19] = (byte) (t3 / 256);
        data[20] = (byte) (t3 % 256);
        data[22] = (byte) p3;
        data[24] = (byte) pn3;

        data[25] = (byte) (t4 / 256);
        data[26] = (byte) (t4 % 256);
        data[28] = (byte) p4;
        data[30] = (byte) pn4;
        // The filled bytes pass through CommandInfo.getWholeCommandData and getMeshMessage before
        // MeshService sends them to the node's mesh address.
        MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.getWholeCommandData(data)));
        delayHandler.postDelayed(cmdTimeoutTask, 15000);
    }

    /**
     * Sends the stored day row at the given list position. The day number comes first, then for
     * each window its start hour, start minute, end hour, end minute and brightness. Each value
     * takes one byte, at every other offset.
     */
    private void sendTimingCommand(int index) {
        DeviceTiming deviceTiming = deviceTimingList.get(index);
        byte[] data = CommandInfo.LightCommand.CMD_TIMING;
        data[8] = (byte) deviceTiming.getDay();
        data[10] = (byte) deviceTiming.getSh1();
        data[12] = (byte) deviceTiming.getSm1();
        data[14] = (byte) deviceTiming.getEh1();
        data[16] = (byte) deviceTiming.getEm1();
        data[18] = (byte) deviceTiming.getBt1();
        data[20] = (byte) deviceTiming.getSh2();
        data[22] = (byte) deviceTiming.getSm2();
        data[24] = (byte) deviceTiming.getEh2();
        data[26] = (byte) deviceTiming.getEm2();
        data[28] = (byte) deviceTiming.getBt2();

        data[30] = (byte) deviceTiming.getSh3();
        data[32] = (byte) deviceTiming.getSm3();
        data[34] = (byte) deviceTiming.getEh3();
        data[36] = (byte) deviceTiming.getEm3();
        data[38] = (byte) deviceTiming.getBt3();

        data[40] = (byte) deviceTiming.getSh4();
        data[42] = (byte) deviceTiming.getSm4();
        data[44] = (byte) deviceTiming.getEh4();
        data[46] = (byte) deviceTiming.getEm4();
        data[48] = (byte) deviceTiming.getBt4();
        MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.getWholeCommandData(data)));
    }

    /**
     * Drives the device send sequences from reply notifications. A reply is matched by a length of
     * 8, opcode 0x211C9 and its first four bytes. The work runs on the UI thread because it
     * touches views, dialogs and the handler's timeout task.
     */
    @Override
    public void performed(Event<String> event) {
        super.performed(event);
        System.out.println("LightConfigTimeSetActivity==============>" + event.getType());
        switch (event.getType()) {
            case "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN":
                // isShow comes from BaseActivity. Replies that arrive while it is false are
                // dropped, completion replies included, and the timeout task then decides what the
                // user sees.
                if (!isShow) {
                    return;
                }
                NotificationMessage notificationMessage = ((StatusNotificationEvent) event).getNotificationMessage();
                int opcode = notificationMessage.getOpcode();
                byte[] data = notificationMessage.getParams();

                String dataString = Arrays.bytesToHexString(data, " ");

                String rspInfo = "CMD rsp -- raw: " + dataString;
                System.out.println(rspInfo);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Mode 1 completion: cancels the timeout, records mode 1 on the DeviceInfo
                        // and reports success. This is the only place the device's timeModel is
                        // set to 0.
                        if (data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte) 0xF0 && data[3] == 0x00) {
                            // 模式1 设置完成
                            delayHandler.removeCallbacks(cmdTimeoutTask);
                            di.setTimeModel(0);
                            deviceInfoDao.update(di);
                            dismissWaitingDialog();
                            showResultDialog(getResources().getString(R.string.tip_timing_setting_success));
                        } else if (data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte) 0xF0 && data[3] == 0x06) {
                            // Only a sequence started at position 1 moves on to the next position.
                            // Example with eight rows: positions 1 to 7 are sent one reply at a
                            // time. After position 7 (8 > 8 fails), or after a day-0 send
                            // (sendDayIndex 0), the clock is synced instead.
                            if (deviceTimingList.size() > sendDayIndex + 1 && sendDayIndex > 0) {
                                // 多天模式
                                sendDayIndex = sendDayIndex + 1;
                                sendTimingCommand(sendDayIndex);
                            } else {
                                // 发送时钟同步指令 单天 或者 多天最后一天完成
                                byte[] timeCommand = CommandInfo.LightCommand.CMD_CLOCK_SYNCH;
                                Calendar calendar = Calendar.getInstance();
                                // The clock sync carries the phone's local time: a two-digit year
                                // (year % 100), the month plus 1 because Calendar months count
                                // from 0, then day, hour (0–23), minute and second.
                                timeCommand[8] = (byte) (calendar.get(Calendar.YEAR) % 100);
                                timeCommand[10] = (byte) (calendar.get(Calendar.MONTH) + 1);
                                timeCommand[12] = (byte) calendar.get(Calendar.DAY_OF_MONTH);

                                timeCommand[14] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                                timeCommand[16] = (byte) calendar.get(Calendar.MINUTE);
                                timeCommand[18] = (byte) calendar.get(Calendar.SECOND);

                                NodeInfo deviceInfo = LightConfigTimeSetActivity.this.deviceInfo;
                                MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.getWholeCommandData(timeCommand)));
                            }
                        } else if (data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte) 0xE0 && data[3] == (byte) 0x92) {
                            // 发送电压设置
                            byte[] timeCommand = CommandInfo.LightCommand.CMD_START_V_SETTING;
                            // The voltage sent is the slider's current position, not the stored
                            // value.
                            timeCommand[5] = (byte) seekBarV.getProgress();
                            NodeInfo deviceInfo = LightConfigTimeSetActivity.this.deviceInfo;
                            MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.getWholeCommandData(timeCommand)));
                        } else if (data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x06 && data[2] == (byte) 0xE0 && data[3] == (byte) 0x1F) {
                            // 发送首次亮灯前时间
                            byte[] timeCommand = CommandInfo.LightCommand.CMD_TIME_INTERVAL_MORNING;
                            // Morning duration in seconds, split high byte first like the interval
                            // durations. Its with-sensor level is sent as 0 while the switch is
                            // off.
                            int t1 = (thm * 60 + tmm) * 60;
                            timeCommand[7] = (byte) (t1 / 256);
                            timeCommand[8] = (byte) (t1 % 256);
                            timeCommand[10] = (byte) seekBarm1.getProgress();
                            if (onOffSwitch.isChecked()) {
                                timeCommand[12] = (byte) seekBarm2.getProgress();
                            } else {
                                timeCommand[12] = 0;
                            }
                            NodeInfo deviceInfo = LightConfigTimeSetActivity.this.deviceInfo;
                            MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.getWholeCommandData(timeCommand)));
                        } else if (data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte) 0xE0 && data[3] == (byte) 0xAD) {
                            // 发送延时时间
                            byte[] timeCommand = CommandInfo.LightCommand.CMD_HB_TIME;
                            // Delay in seconds as two bytes, e.g. 300 → 1 and 44. Both bytes are 0
                            // when the switch is off.
                            if (onOffSwitch.isChecked()) {
                                timeCommand[4] = (byte) (delayTime / 256);
                                timeCommand[5] = (byte) (delayTime % 256);
                            } else {
                                timeCommand[4] = (byte) 0;
                                timeCommand[5] = (byte) 0;
                            }
                            NodeInfo deviceInfo = LightConfigTimeSetActivity.this.deviceInfo;
                            MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.getWholeCommandData(timeCommand)));
                        } else if (data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x06 && data[2] == (byte) 0xE0 && data[3] == (byte) 0x90) {
                            // 发送开关灯指令
                            byte[] timeCommand = CommandInfo.LightCommand.CMD_LGIHT_ON_OFF;
                            NodeInfo deviceInfo = LightConfigTimeSetActivity.this.deviceInfo;
                            MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.getWholeCommandData(timeCommand)));
                        } else if (data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte) 0xDF && data[3] == 0x0A) {
                            // 模式2 设置完成
                            delayHandler.removeCallbacks(cmdTimeoutTask);
                            di.setTimeModel(1);
                            deviceInfoDao.update(di);
                            dismissWaitingDialog();
                            showResultDialog(getResources().getString(R.string.tip_lamp_control_success));
                        }
                    }
                });
                break;
        }
    }
}

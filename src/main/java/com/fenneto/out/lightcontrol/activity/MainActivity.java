/*
 * Main screen of the light-control app: it shows mesh groups in one grid and the nodes of the
 * selected group in another, and routes taps to provisioning, group and single-light screens.
 * onCreate builds both grids, starts MeshService from the stored MeshInfo, clears cached node
 * status, and registers a Bluetooth state receiver and mesh event listeners. onResume checks
 * Bluetooth, then GPS, and auto-connects only when both are on; it then rebuilds the group list
 * and the device list. Mesh events arrive in performed, which re-queries node status, schedules a
 * time broadcast and calls refreshUI. A group address of 0xFFFF is treated as the whole network,
 * and getDevicesInGroup returns every node for it.
 */
package com.fenneto.out.lightcontrol.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.SharedPreferenceHelper;
import com.fenneto.out.lightcontrol.adapter.BaseRecyclerViewAdapter;
import com.fenneto.out.lightcontrol.adapter.DeviceGroupAdapter;
import com.fenneto.out.lightcontrol.adapter.OnlineDeviceListAdapter;
import com.fenneto.out.lightcontrol.model.v2.AppSettings;
import com.fenneto.out.lightcontrol.model.v2.GroupInfo;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.model.v2.UnitConvert;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.fenneto.out.lightcontrol.utils.NotificationUtils;
import com.fenneto.out.lightcontrol.utils.ViewUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.core.message.time.TimeSetMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, EventListener<String> {
    /**
     * Group grid, three columns, backed by the groups list.
     */
    private RecyclerView groupRv;
    /**
     * Device grid, four columns, fed by refreshUI through resetDevices.
     */
    private RecyclerView deviceRv;

    private Button addDeviceButton;
    private Button controllGroupButton;

    private DeviceGroupAdapter groupListAdapter;
    private OnlineDeviceListAdapter deviceAdapter;

    /**
     * Rebuilt in place by resetGroup, so the adapter built in onCreate keeps the same list object:
     * netGroup first, then each non-hidden mesh group.
     */
    private List<GroupInfo> groups = new ArrayList<>();
    /**
     * Replaced by a new list on every refreshUI, so the item click handler always indexes the list
     * the adapter was last given. For the whole network this is MeshInfo.nodes itself, not a copy.
     */
    private List<NodeInfo> devices = new ArrayList<>();

    /**
     * Null until the first resetGroup, which defaults it to index 0 (netGroup); after that it is
     * kept across resumes and changed only by a group tap.
     */
    private GroupInfo selectedGroup;

    private boolean isServiceCreated = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the activity.
     */
    private BluetoothListenerReceiver receiver;

    private MenuItem refreshMenuItem;
    private ViewUtils.ProgressView progressView;

    // 弹出提示开启蓝牙消息dialog
    AlertDialog.Builder mDialogBuilder;
    // 弹出提示开启GPS消息dialog
    AlertDialog.Builder mDialogBuilder1;

    private Notification notification;
    private RemoteViews mainNotificationView;
    private NotificationManager mNotificationManager;
    /**
     * Request code used when the GPS dialog opens the system location settings screen.
     */
    public static final int REQUEST_CODE_OPEN_GPS = 2;

    /**
     * Main-thread handler that holds the delayed time broadcast; a disconnect event clears
     * everything pending on it.
     */
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        // actionBar comes from BaseActivity; the home button shows a refresh icon, and pressing it
        // triggers the status query in onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_refresh);

        groupRv = findViewById(R.id.rv_groups);
        deviceRv = findViewById(R.id.rv_devices);

        addDeviceButton = findViewById(R.id.bt_add);
        controllGroupButton = findViewById(R.id.bt_control_group);

        groupListAdapter = new DeviceGroupAdapter(MainActivity.this, groupRv, groups);
        groupRv.setLayoutManager(new GridLayoutManager(this, 3));
        groupRv.setAdapter(groupListAdapter);

        deviceAdapter = new OnlineDeviceListAdapter(MainActivity.this, devices);
        deviceRv.setLayoutManager(new GridLayoutManager(this, 4));
        deviceRv.setAdapter(deviceAdapter);

        addDeviceButton.setOnClickListener(this);
        controllGroupButton.setOnClickListener(this);

        deviceAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the current devices list, but the node is looked up again
                // by mesh address in the live MeshInfo, so a node removed since the last refresh
                // gives a toast instead of opening a screen.
                NodeInfo node = devices.get(position);
                NodeInfo deviceByAddr = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(node.meshAddress);
                if (deviceByAddr == null){
                    Toast.makeText(MainActivity.this, getResources().getText(R.string.tip_device_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Bound or not, LightControlActivity opens with the node's mesh address; an
                // unbound node only adds a toast before it.
                if (deviceByAddr.bound){

                    Intent intent = new Intent(MainActivity.this, LightControlActivity.class);
                    intent.putExtra("deviceAddress", deviceByAddr.meshAddress);

                    MainActivity.this.startActivity(intent);
                }else {
                    Toast.makeText(MainActivity.this, getResources().getText(R.string.tip_device_not_bind), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, LightControlActivity.class);
                    intent.putExtra("deviceAddress", deviceByAddr.meshAddress);
                    MainActivity.this.startActivity(intent);
                }
            }
        });
        deviceAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onLongClick(int position) {
                // Long presses on devices are not handled here.
                return false;
            }
        });

        groupListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int p) {
                // Marks the tapped group in the adapter, then refreshUI swaps the device grid to
                // that group's nodes.
                groupListAdapter.setSelectedItem(p);
                selectedGroup = groups.get(p);
                refreshUI();
            }
        });

        receiver = new BluetoothListenerReceiver();
        registerReceiver(receiver, makeFilter());

        //加入事件监听
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", this);
        // These listeners are removed together in onDestroy. performed acts on login, disconnect,
        // mesh reset and node status change.
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", this);
        MeshApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET", this);
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.MESH_EMPTY", this);

        // The service must be set up here before onResume calls autoConnect. resetNodeState then
        // marks every node's on/off as -1 and zeroes lum and temp, so no stale status is shown
        // before fresh replies arrive.
        startMeshService();
        resetNodeState();

        // A "from" extra of 1 opens remote provisioning straight away; a missing extra reads as 0.
        int from = getIntent().getIntExtra("from", 0);
        if (from == 1){
            startActivity(new Intent(this, RemoteProvisionActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    /**
     * 弹出提示开启蓝牙的消息
     */
    private void showBleOpenDialog() {

        // The builder is created once and reused. It is not cancelable, so the user must pick:
        // cancel finishes the activity, and enable asks MeshService to turn Bluetooth on. The
        // receiver's STATE_ON case then auto-connects.
        if (mDialogBuilder == null) {
            mDialogBuilder = new AlertDialog.Builder(this);
            mDialogBuilder.setCancelable(false);
            mDialogBuilder.setMessage(getResources().getText(
                    R.string.tip_enbale_bluetooth));
            mDialogBuilder.setNegativeButton(
                    getResources().getText(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                finish();
                            }
                        }
                    });
            mDialogBuilder.setPositiveButton(
                    getResources().getText(R.string.enable),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // 请求打开蓝牙
                                MeshService.getInstance().enableBluetooth();

                            }
                        }
                    });
        }
        mDialogBuilder.show();
    }

    /**
     * 弹出提示开启GPS的消息
     */
    private void showGpsOpenDialog() {

        // Same pattern as the Bluetooth dialog: cancel finishes the activity, and the positive
        // button opens system location settings with REQUEST_CODE_OPEN_GPS.
        if (mDialogBuilder1 == null) {
            mDialogBuilder1 = new AlertDialog.Builder(this);
            mDialogBuilder1.setCancelable(false);
            mDialogBuilder1.setMessage(getResources().getText(
                    R.string.tip_enbale_gps));
            mDialogBuilder1.setNegativeButton(
                    getResources().getText(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                finish();
                            }
                        }
                    });
            mDialogBuilder1.setPositiveButton(
                    getResources().getText(R.string.setting1),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                            }
                        }
                    });
        }

        // onResume and the Bluetooth receiver can both ask for this dialog, so a new one is shown
        // only when none is visible.
        if (gpsDialog == null || !gpsDialog.isShowing())
            gpsDialog = mDialogBuilder1.show();
    }
    /**
     * Holds the last GPS dialog shown, used by the visibility check above.
     */
    AlertDialog gpsDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh button. With online status enabled it asks MeshService for online status;
        // otherwise it broadcasts an OnOffGet to 0xFFFF with the default app key index. Only when
        // the request is accepted is every shown node's on/off set to -1, so the grid shows
        // unknown until replies come back.
        if (item.getItemId() == android.R.id.home){
            System.out.println("event ==>  AppSettings.ONLINE_STATUS_ENABLE==>" + AppSettings.ONLINE_STATUS_ENABLE);
            boolean result;
            if (AppSettings.ONLINE_STATUS_ENABLE) {
               result = MeshService.getInstance().getOnlineStatus();
            } else {
                int address = 0xFFFF;
                OnOffGetMessage onOffGetMessage = OnOffGetMessage.getSimple(address, MeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex(), 0);
                result = MeshService.getInstance().sendMeshMessage(onOffGetMessage);
            }
            if(result){
                for (NodeInfo node : devices) {
                        node.setOnOff(-1);
                }
                deviceAdapter.notifyDataSetChanged();
            }
        }else if (item.getItemId() == R.id.item_setting){
            startActivity(new Intent(this, SettingActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bluetooth is checked first, then GPS, then a connection is started, so each resume shows
        // at most one of the two dialogs.
        if(!MeshService.getInstance().isBluetoothEnabled()){
            showBleOpenDialog();
        } else if(!checkGPSIsOpen()){
            showGpsOpenDialog();
        } else {
            autoConnect();
        }
        // isShow is true while the activity is between onResume and onStop.
        isShow = true;
        // Groups are rebuilt on every resume so groups changed on other screens appear, and then
        // the device grid follows the selection.
        resetGroup();
        refreshUI();
    }

    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off, which leads to the GPS dialog.
        if (locationManager == null)
            return false;
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShow = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: stop mesh events first, then the Bluetooth receiver, then clear
        // MeshService, so no callback reaches this screen after it is gone.
        MeshApplication.getInstance().removeEventListener(this);
        unregisterReceiver(receiver);
        MeshService.getInstance().clear();
    }

    @Override
    public void onClick(View view) {
        // isFastClick drops repeated taps so one press does not open the same screen twice.
        if (ClickUtils.isFastClick()) return;
        if (view.getId() == R.id.bt_add){
            // For the whole network, add means scanning and auto-provisioning new devices; for a
            // real group, it opens GroupDeviceActivity to manage that group's members.
            if (selectedGroup.address == 0xFFFF){
                Intent addDeviceIntent = new Intent(MainActivity.this, DeviceAutoProvisionActivity.class);
                startActivity(addDeviceIntent);

            }else {
                Intent intent = new Intent(MainActivity.this, GroupDeviceActivity.class);
                intent.putExtra("groupAddress", selectedGroup.address);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.bt_control_group){
            // Group control needs at least one node in the list currently shown; otherwise only a
            // toast appears.
            if (devices.isEmpty()){
                Toast.makeText(MainActivity.this, getResources().getText(R.string.tip_no_device_under_group), Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent(MainActivity.this, GroupControlActivity.class);
                intent.putExtra("groupAddress", selectedGroup.address);
                startActivity(intent);
            }
        }
    }


    private List<NodeInfo> getDevicesInGroup(int meshAddress) {
        List<NodeInfo> nodes = MeshApplication.getInstance().getMeshInfo().nodes;
        // 0xFFFF returns the mesh's own node list. Any other address builds a new list of nodes
        // whose subList contains it. Example: for 0xC001, a node with subList [0xC000, 0xC001] is
        // added once (break stops the scan), and a node with a null subList is skipped.
        if (meshAddress == 0xFFFF){
            return nodes;
        }
        List<NodeInfo> list = new ArrayList<>();
        for (NodeInfo node : nodes){
            if (node.subList == null) continue;
            for (Integer a : node.subList){
                if (a == meshAddress){
                    list.add(node);
                    break;
                }
            }
        }
        return list;
    }

    private void resetGroup() {
        // The whole-network entry is always at index 0, and hidden groups are left out.
        // selectedGroup keeps its object across the rebuild.
        groups.clear();
        groups.add(MeshApplication.netGroup);
        List<GroupInfo> retGroups = MeshApplication.getInstance().getMeshInfo().groups;
        for (GroupInfo group : retGroups){
            if (group.isHidden){
                continue;
            }
            groups.add(group);
        }
        if (selectedGroup == null){
            selectedGroup = groups.get(0);
        }
        groupListAdapter.notifyDataSetChanged();
    }

    private void refreshUI(){
        // runOnUiThread lets any thread call this; on the main thread the body runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Button labels depend on whether the whole network or a single group is selected.
                if (selectedGroup.address == 0xFFFF){
                    addDeviceButton.setText(R.string.scan_add_device);
                    controllGroupButton.setText(R.string.control_all);
                }else {
                    addDeviceButton.setText(R.string.add_device);
                    controllGroupButton.setText(R.string.control_by_group);
                }
                GroupInfo group = selectedGroup == null ? MeshApplication.netGroup : selectedGroup;
                // Assigns a fresh list reference, so the item click handler reads the same list
                // the adapter now shows.
                devices = getDevicesInGroup(group.address);
                deviceAdapter.resetDevices(devices);
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * The filter only passes ACTION_STATE_CHANGED. STATE_ON starts a connection and then checks
     * GPS; the other states only log.
     */
    class BluetoothListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which matches no state and falls to default.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            System.out.println("onReceive---------蓝牙已经关闭");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            System.out.println("onReceive---------蓝牙已经打开");
                            autoConnect();
                            if (!checkGPSIsOpen()) {
                                showGpsOpenDialog();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            System.out.println("onReceive---------蓝牙正在关闭中");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            System.out.println("onReceive---------蓝牙正在打开中");
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    private void autoConnect(){
        // Starts auto connect with default AutoConnectParameters; login success is reported back
        // as the auto-connect login event.
        MeshService.getInstance().autoConnect(new AutoConnectParameters());
    }

    private void sendMainNotification() {
        if (mainNotificationView == null) {
            mainNotificationView = getRemoteViews();
        }
        notification = new NotificationUtils(MainActivity.this)
                .setOngoing(true) // 不可被滑动清除
                .setTicker("")
                .setContent(mainNotificationView)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setFlags(Notification.FLAG_ONLY_ALERT_ONCE)
                .getNotification(9, "", "", R.mipmap.logo);
    }

    /**
     * 获取RemoteViews
     *
     * @return remoteViews
     */
    private RemoteViews getRemoteViews() {
        RemoteViews remoteView = new RemoteViews(getPackageName(),
                R.layout.notification_mobile_play);

        /** PendingIntent **/
        //开始
        remoteView.setOnClickPendingIntent(R.id.btn_start,
                getActivityPendingIntent(13));
        //根布局
        remoteView.setOnClickPendingIntent(R.id.ll_root,
                getActivityPendingIntent(13));


        remoteView.setTextViewText(R.id.tv_title, getResources().getString(R.string.app_name));
        remoteView.setTextViewText(R.id.tv_artist, "working...");

        return remoteView;
    }

    private PendingIntent getActivityPendingIntent(int what) {
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("what", what);
        return PendingIntent.getActivity(this, what, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 获取注册广播
     *
     * @return intentFilter
     */
    private IntentFilter makeFilter() {
        // Only Bluetooth adapter state changes are delivered to the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    @Override
    public void performed(Event<String> event) {

        // Reset and node status change only redraw. Login first stores whether online status is
        // available in AppSettings, then does a fallback status read, a time broadcast and a
        // redraw. Disconnect drops any pending time broadcast and redraws.
        String type = event.getType();
        System.out.println("event ==>  refreshUI:" + type);
        if (type.equals("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET")
                || type.equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")) {
            refreshUI();
        }else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN")) {
            // When online status is not available, the fallback broadcasts OnOffGet to 0xFFFF,
            // passing the mesh's online node count.
            AppSettings.ONLINE_STATUS_ENABLE = MeshService.getInstance().getOnlineStatus();
            if (!AppSettings.ONLINE_STATUS_ENABLE) {
                MeshService.getInstance().getOnlineStatus();
                int onlineCountInAll = MeshApplication.getInstance().getMeshInfo().getOnlineCountInAll();
                OnOffGetMessage onOffGetMessage = OnOffGetMessage.getSimple(0xFFFF, MeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex(), onlineCountInAll);
                MeshService.getInstance().sendMeshMessage(onOffGetMessage);
            }
            sendTimeStatus();
            refreshUI();
        } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
            mHandler.removeCallbacksAndMessages(null);
            refreshUI();
        }
    }

    public void sendTimeStatus() {
        // Runs 1500 ms after login. It broadcasts a TimeSetMessage to 0xFFFF with the current TAI
        // time and zone offset. It is sent without ack, so no replies are awaited. A disconnect
        // within the delay cancels it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long time = MeshUtils.getTaiTime();
                int zone = UnitConvert.getZoneOffset();
                TimeSetMessage timeSetMessage = TimeSetMessage.getSimple(0xFFFF, MeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex(), time, zone, 1);
                timeSetMessage.setAck(false);
                MeshService.getInstance().sendMeshMessage(timeSetMessage);
            }
        }, 1500);
    }

    private void startMeshService() {
        // Order matters: init binds the service to this context and the application, then the
        // network is set up from the stored MeshInfo, then Bluetooth state is checked. The stored
        // isDleEnable preference is finally passed to resetDELState.
        MeshService.getInstance().init(this, MeshApplication.getInstance());
        MeshConfiguration meshConfiguration = MeshApplication.getInstance().getMeshInfo().convertToConfiguration();
        MeshService.getInstance().setupMeshNetwork(meshConfiguration);
        MeshService.getInstance().checkBluetoothState();
        MeshService.getInstance().resetDELState(SharedPreferenceHelper.isDleEnable(this));
    }

    private void resetNodeState(){
        MeshInfo meshInfo = MeshApplication.getInstance().getMeshInfo();
        // Skipped when MeshInfo has no node list. On/off -1 is the same value used whenever status
        // is being re-requested.
        if (meshInfo.nodes != null) {
            for (NodeInfo nodeInfo : meshInfo.nodes) {
                nodeInfo.setOnOff(-1);
                nodeInfo.lum = 0;
                nodeInfo.temp = 0;
            }
        }
    }
}

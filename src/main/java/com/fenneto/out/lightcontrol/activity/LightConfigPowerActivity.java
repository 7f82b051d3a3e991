/*
 * Lets the user choose a power mode from a picker and apply it to one mesh node or to a group. The
 * "from" extra picks the path: 0 means a single node named by "deviceAddress", and any other value
 * means a group named by "groupAddress". On the node path, the stored mode is loaded from the
 * device table by MAC, or a new row is created. Upload sends the choice as a mesh command and
 * starts a 10-second timeout, which a matching notification cancels before the mode is saved. On
 * the group path, upload saves the mode to the group table and hands off to
 * OperatorByGroupActivity.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.fenneto.out.lightcontrol.utils.sql.dao.DeviceInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.model.DeviceInfo;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupInfo;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.Arrays;

import java.util.ArrayList;
import java.util.List;

public class LightConfigPowerActivity extends BaseActivity implements View.OnClickListener {


    private OptionsPickerView modelOptions;
    private TextView modelTextView;
    private View modelView;

    /**
     * Read once in onCreate: 0 selects single-node mode, and any other value selects group mode,
     * both there and in onOptionsItemSelected.
     */
    private byte from = 0;
    private List<Switch> swithList = new ArrayList<>();
    /**
     * Runs cmdTimeoutTask. A confirming notification removes that callback, and onDestroy clears
     * all pending callbacks.
     */
    private Handler delayHandler = new Handler();
    private NodeInfo deviceInfo;

    // 组地址
    private int groupAddress = 0xffff;
    // 当前选中模式
    private int selectedModelIndex = 0;


    /**
     * Stored record for the node, found by MAC. It stays null in group mode and when the node has
     * no MAC.
     */
    private DeviceInfo di = null;
    private DeviceInfoDao deviceInfoDao;

    /**
     * Stored record for the group, used only when from is not 0.
     */
    private GroupInfo groupInfo = null;
    private GroupInfoDao groupInfoDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_light_config_power);

        super.onCreate(savedInstanceState);

        modelView = findViewById(R.id.layout_model);
        modelTextView = findViewById(R.id.tv_model);
        modelView.setOnClickListener(this);


        Intent i = getIntent();
        from = i.getByteExtra("from", (byte) 0);

        // The picker must exist before either branch below calls setSelectOptions on it.
        initTimePicker();

        if (from == 0) {
            deviceInfoDao = new DeviceInfoDao(this);
            if (!i.hasExtra("deviceAddress")) {
                finish();
                return;
            }
            int deviceAddress = i.getIntExtra("deviceAddress", -1);
            this.deviceInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(deviceAddress);
            if (this.deviceInfo == null) {
                finish();
                return;
            }
            // If the node has no MAC, di stays null. The picker then keeps index 0,
            // and a confirmed reply is not persisted.
            if (null != deviceInfo.macAddress) {
                di = this.deviceInfoDao.queryByMac(deviceInfo.macAddress);
                System.out.println("di===1=" + di);
                // First visit for this MAC: insert a row with power 0, so the picker starts at
                // index 0 and a later confirmation updates an existing row.
                if (di == null) {
                    di = new DeviceInfo();
                    di.setMac(deviceInfo.macAddress);
                    di.setPower(0);
                    di.setAddTime(System.currentTimeMillis());
                    di.setUpdateTime(di.getAddTime());
                    deviceInfoDao.create(di);
                }
                // Picker, label and selectedModelIndex all start from the stored power. If it is
                // 2, the picker opens on modeList entry 2, and upload sends 2 unless the user
                // picks another entry.
                modelOptions.setSelectOptions(di.getPower());
                modelTextView.setText(modeList.get(di.getPower()));
                this.selectedModelIndex = di.getPower();

                System.out.println("di===2=" + di);
            }
        } else {
            // Falls back to 0xffff when the extra is absent.
            groupAddress = i.getIntExtra("groupAddress", 0xffff);
            groupInfoDao = new GroupInfoDao(this);
            // Same create-if-missing step as the node branch, keyed by group address instead of
            // MAC.
            groupInfo = groupInfoDao.queryByAddress(groupAddress);
            if (null == groupInfo) {
                groupInfo = new GroupInfo();
                groupInfo.setAddress(groupAddress);
                groupInfo.setPower(0);
                groupInfo.setAddTime(System.currentTimeMillis());
                groupInfo.setUpdateTime(groupInfo.getAddTime());
                groupInfoDao.create(groupInfo);
            }
            System.out.println("groupInfo.getPower==" + groupInfo.getPower());
            modelOptions.setSelectOptions(groupInfo.getPower());
            modelTextView.setText(modeList.get(groupInfo.getPower()));
            this.selectedModelIndex = groupInfo.getPower();
        }


        // Only this event type is registered, and it is the one case performed() handles.
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);

        // Starts this screen with a fresh count for the checkFail(3) call in cmdTimeoutTask.
        clearFailCount();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending cmdTimeoutTask from firing after the screen is gone.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        MeshApplication.getInstance().removeEventListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.item_upload) {
            // Node mode sends a command and waits for a reply. Group mode saves locally and opens
            // the group operator screen without waiting.
            if (from == 0) {
                showWaitingDialog(getResources().getText(R.string.setting).toString());
                byte[] data = CommandInfo.LightCommand.CMD_IP_SETTING;
                // Byte 5 of the command carries the picker index. For example, index 3 is sent as
                // 0x03.
                data[5] = (byte) selectedModelIndex;

                // The command data is passed through getWholeCommandData and addressed to the
                // node's mesh address.
                MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.getWholeCommandData(data)));
                // If no matching reply arrives within 10 s, cmdTimeoutTask shows the failure
                // result.
                delayHandler.postDelayed(cmdTimeoutTask, 10 * 1000);
            } else {
                // In group mode the mode is saved right away, before anything is sent to the
                // group.
                groupInfo.setPower(selectedModelIndex);
                groupInfo.setUpdateTime(System.currentTimeMillis());
                groupInfoDao.update(groupInfo);
                Intent intent = new Intent(this, OperatorByGroupActivity.class);
                // from=3 and the power index tell OperatorByGroupActivity which operation and
                // value to apply to groupAddress.
                intent.putExtra("from", (byte) 3);
                intent.putExtra("power", selectedModelIndex);
                intent.putExtra("groupAddress", groupAddress);
                intent.putExtra("title", getResources().getText(R.string.title_activity_light_config_power_by_group));
                startActivity(intent);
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
     * Fires 10 s after an upload unless a matching reply removes it first. It shows failTip when
     * checkFail(3) is true, and the generic timeout text otherwise.
     */
    private Runnable cmdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dismissWaitingDialog();
            if (checkFail(3)) {
                showResultDialog(failTip);
            } else {
                showResultDialog(getResources().getString(R.string.tip_setting_timeout));
            }
        }
    };


    @Override
    public void performed(Event<String> event) {
        super.performed(event);

        System.out.println("LightConfigPowerActivity==============>" + event.getType());
        switch (event.getType()) {
            case "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN":
                // Notifications that arrive while the screen is not shown are dropped.
                if (!isShow) return;
                StatusNotificationEvent statusNotificationEvent = (StatusNotificationEvent) event;
                NotificationMessage notificationMessage = statusNotificationEvent.getNotificationMessage();
                final int opcode = notificationMessage.getOpcode();
                final byte[] data = notificationMessage.getParams();


                String log = "CMD rsp -- raw: " + Arrays.bytesToHexString(data, " ");
                System.out.println(log);

                // The dialog, handler and DAO work runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only 8-byte params with opcode 0x211C9 and these first four bytes count
                        // as confirmation. Any other reply is ignored, and the timeout keeps
                        // running.
                        if (data.length == 8 && opcode == 0x211C9) {
                            if (data[0] == 0x01 && data[1] == 0x06 && data[2] == (byte) 0xe0 && data[3] == (byte) 0x8e) {
                                delayHandler.removeCallbacks(cmdTimeoutTask);
                                // With no stored record (no MAC), success is still shown, but
                                // nothing is saved.
                                if (di != null) {
                                    di.setPower(selectedModelIndex);
                                    di.setUpdateTime(System.currentTimeMillis());
                                    deviceInfoDao.update(di);
                                }
                                dismissWaitingDialog();
                                showResultDialog(getResources().getString(R.string.tip_setting_success));
                            }
                        }
                    }
                });
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Repeated taps within the ClickUtils window are ignored, so the picker is not opened
        // twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view == modelView) {
            modelOptions.show();
        }
    }


    /**
     * 模式选择器
     */
    private void initTimePicker() {
        // Single-level picker. Confirming sets selectedModelIndex and the label to the chosen
        // position in modeList.
        modelOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                selectedModelIndex = options1;
                String tx = modeList.get(options1);
                modelTextView.setText(tx);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
            }
        })
                .setCancelText(getResources().getText(R.string.cancel).toString())//取消按钮文字
                .setSubmitText(getResources().getText(R.string.confirm).toString())//确认按钮文字
                .setItemVisibleCount(4)
                .isDialog(false)
                .build();
        // At this point selectedModelIndex is still 0. onCreate overwrites the selection
        // afterwards from the stored power.
        modelOptions.setPicker(modeList);
        modelOptions.setSelectOptions(selectedModelIndex);
    }
}

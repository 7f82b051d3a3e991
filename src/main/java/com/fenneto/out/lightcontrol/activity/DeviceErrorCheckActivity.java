/*
 * Runs a fault check on one mesh node and shows eight yes-or-no fault rows. readStatus clears
 * every row, sends one check request and starts a 10 second timeout. performed decodes a single
 * matching reply into bit flags, writes them into the rows and cancels the timeout. There is no
 * step chain or pending-command field, so the reply shape alone decides whether a notification is
 * used.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.adapter.DeviceErrorAdapter;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.model.DeviceStatus;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.MathUtil;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.Arrays;

import java.util.ArrayList;
import java.util.List;

public class DeviceErrorCheckActivity extends BaseActivity {

    private RecyclerView errorRv;
    private DeviceErrorAdapter mAdapter;
    /**
     * Holds the same DeviceStatus objects as MeshApplication.allStatus, added once in onCreate, so
     * status changes here also show in that shared list.
     */
    private List<DeviceStatus> errors = new ArrayList<>();

    private Handler delayHandler = new Handler();
    private NodeInfo deviceInfo;
    /**
     * Runs 10 seconds after readStatus unless a matching reply removes it first. It only closes
     * the dialog and reports the timeout.
     */
    private Runnable cmdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dismissWaitingDialog();
            showResultDialog(getResources().getString(R.string.detect_timeout));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_error);
        super.onCreate(savedInstanceState);
        mAdapter = new DeviceErrorAdapter(this, errors);
        errorRv = findViewById(R.id.rv_error);
        errorRv.setLayoutManager(new LinearLayoutManager(this));
        // The rows are added once, before the adapter is attached. readStatus and performed then
        // change them in place rather than replacing the list.
        errors.addAll(MeshApplication.allStatus);
        errorRv.setAdapter(mAdapter);

        Intent intent = getIntent();
        if (intent.hasExtra("deviceAddress")) {
            int deviceAddress = intent.getIntExtra("deviceAddress", -1);
            deviceInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(deviceAddress);
        }

        // A missing extra or unknown address leaves deviceInfo null, so the activity finishes
        // before it registers for events or sends a request.
        if (deviceInfo == null) {
            finish();
            return;
        }
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);
        readStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshApplication.getInstance().removeEventListener(this);
        // Removes a pending timeout so it cannot open a dialog after the activity is gone.
        delayHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        } else if (menuItem.getItemId() == R.id.item_refresh) {
            // Refresh clears the rows and sends the check request again.
            readStatus();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void performed(Event<String> event) {
        super.performed(event);
        System.out.println("DeviceErrorCheckActivity==============>" + event.getType());
        switch (event.getType()) {
            case "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN":
                // Notifications received while isShow is false are dropped, so the dialog stays up
                // until a later reply or the timeout.
                if (!isShow) {
                    return;
                }
                StatusNotificationEvent notificationEvent = (StatusNotificationEvent) event;
                NotificationMessage notificationMessage = notificationEvent.getNotificationMessage();
                final int opcode = notificationMessage.getOpcode();
                final byte[] data = notificationMessage.getParams();
                String rawData = Arrays.bytesToHexString(data, " ");
                String message = "CMD rsp -- raw: " + rawData;
                System.out.println(message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply is used only if it has 9 bytes and the fixed opcode. The bytes
                        // are: data[0] and data[1] fixed, count 0x04 in data[2], four status bytes
                        // data[3] to data[6], and two trailing bytes that are not read.
                        if (data.length == 9 && opcode == 0x211C9) {
                            if (data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x04) {
                                byte byte3, byte4, byte5, byte6, status0, status1, status2, status3, status4, status5, status6, status7;
                                // Eight flags come from bits of the status bytes, with bit indexes
                                // as MathUtil.byteToBit counts them: data[4] bit 0, data[5] bit 1,
                                // data[3] bit 7, and data[6] bits 7, 4, 3, 1 and 0. No other bits
                                // are used.
                                byte3 = data[3];
                                byte4 = data[4];
                                byte5 = data[5];
                                byte6 = data[6];
                                //对应位为1时状态记为0xFF，否则记为0x01
                                status0 = MathUtil.byteToBit(byte4, 0) == 1 ? (byte) 0xFF : (byte) 0x01;
                                status1 = MathUtil.byteToBit(byte5, 1) == 1 ? (byte) 0xFF : (byte) 0x01;
                                status2 = MathUtil.byteToBit(byte6, 7) == 1 ? (byte) 0xFF : (byte) 0x01;
                                status3 = MathUtil.byteToBit(byte3, 7) == 1 ? (byte) 0xFF : (byte) 0x01;
                                status4 = MathUtil.byteToBit(byte6, 4) == 1 ? (byte) 0xFF : (byte) 0x01;
                                status5 = MathUtil.byteToBit(byte6, 3) == 1 ? (byte) 0xFF : (byte) 0x01;
                                status6 = MathUtil.byteToBit(byte6, 1) == 1 ? (byte) 0xFF : (byte) 0x01;
                                status7 = MathUtil.byteToBit(byte6, 0) == 1 ? (byte) 0xFF : (byte) 0x01;
                                System.out.println("太阳板反接==============>" + status0);
                                System.out.println("光伏输入超压==============>" + status1);
                                // Rows 0 to 7 are written by index, so allStatus needs at least
                                // eight entries.
                                errors.get(0).status = status0;
                                errors.get(1).status = status1;
                                errors.get(2).status = status2;
                                errors.get(3).status = status3;
                                errors.get(4).status = status4;
                                errors.get(5).status = status5;
                                errors.get(6).status = status6;
                                errors.get(7).status = status7;
                                mAdapter.notifyDataSetChanged();
                                // Any matching reply updates the rows and closes the dialog. That
                                // includes one that arrives after the timeout has already fired.
                                delayHandler.removeCallbacks(cmdTimeoutTask);
                                Toast.makeText(DeviceErrorCheckActivity.this, getResources().getString(R.string.detect_finish), Toast.LENGTH_SHORT).show();
                                dismissWaitingDialog();
                            }


                        }
                    }
                });
                break;
        }
    }

    /**
     * Sets every row to 0x00, a value neither result uses, so no row shows the previous check's
     * result. It then sends the CMD_ERROR_CHECK request and starts the 10 second timeout.
     */
    private void readStatus() {
        for (DeviceStatus status : errors) {
            status.status = (byte) 0x00;
        }
        mAdapter.notifyDataSetChanged();
        showWaitingDialog(getResources().getText(R.string.fault_detecting).toString());
        MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_ERROR_CHECK));
        delayHandler.postDelayed(cmdTimeoutTask, 10000);
    }

}

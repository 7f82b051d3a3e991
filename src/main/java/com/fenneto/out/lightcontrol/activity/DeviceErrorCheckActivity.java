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

/**
 * Sends a single fault-check request to one mesh node and maps the bits of the reply onto eight
 * status rows.
 */
public class DeviceErrorCheckActivity extends BaseActivity {

    private RecyclerView errorRv;
    private DeviceErrorAdapter mAdapter;
    private List<DeviceStatus> errors = new ArrayList<>();

    private Handler delayHandler = new Handler();
    private NodeInfo deviceInfo;
    /**
     * The 10 s timeout is cancelled only when a matching reply arrives.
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
        // The rows are the shared MeshApplication.allStatus objects, not copies. Eight rows are
        // written below, so the list must hold at least 8.
        errors.addAll(MeshApplication.allStatus);
        errorRv.setAdapter(mAdapter);

        Intent intent = getIntent();
        if (intent.hasExtra("deviceAddress")) {
            int deviceAddress = intent.getIntExtra("deviceAddress", -1);
            deviceInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(deviceAddress);
        }

        // An unknown address closes the activity before any listener is registered or any request
        // is sent.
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
        // Stops late replies or the timeout from reaching a destroyed activity.
        MeshApplication.getInstance().removeEventListener(this);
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
                // No pending-command state is kept. Any 9-byte reply with this opcode and header
                // is applied while isShow is true.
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
                        // 9 bytes = 3-byte header (0x01, 0x03, count 0x04) + 4 payload bytes + 2
                        // trailing bytes.
                        if (data.length == 9 && opcode == 0x211C9) {
                            if (data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x04) {
                                byte ssb0, sy1, sy2, sy7, nb0, nb1, nb2, nb3, nb4, nb5, nb6, nb7;
                                // data[3..6] are the four payload bytes.
                                ssb0 = data[3];
                                sy1 = data[4];
                                sy2 = data[5];
                                sy7 = data[6];
                                //对应位为1时状态记为0xFF，否则记为0x01
                                nb0 = MathUtil.byteToBit(sy1, 0) == 1 ? (byte) 0xFF : (byte) 0x01;
                                nb1 = MathUtil.byteToBit(sy2, 1) == 1 ? (byte) 0xFF : (byte) 0x01;
                                nb2 = MathUtil.byteToBit(sy7, 7) == 1 ? (byte) 0xFF : (byte) 0x01;
                                // Row 3 is the only row taken from data[3] (bit 7). Rows 2 and 4
                                // to 7 come from bits 7, 4, 3, 1 and 0 of data[6].
                                nb3 = MathUtil.byteToBit(ssb0, 7) == 1 ? (byte) 0xFF : (byte) 0x01;
                                nb4 = MathUtil.byteToBit(sy7, 4) == 1 ? (byte) 0xFF : (byte) 0x01;
                                nb5 = MathUtil.byteToBit(sy7, 3) == 1 ? (byte) 0xFF : (byte) 0x01;
                                nb6 = MathUtil.byteToBit(sy7, 1) == 1 ? (byte) 0xFF : (byte) 0x01;
                                nb7 = MathUtil.byteToBit(sy7, 0) == 1 ? (byte) 0xFF : (byte) 0x01;
                                System.out.println("太阳板反接==============>" + nb0);
                                System.out.println("光伏输入超压==============>" + nb1);
                                errors.get(0).status = nb0;
                                errors.get(1).status = nb1;
                                errors.get(2).status = nb2;
                                errors.get(3).status = nb3;
                                errors.get(4).status = nb4;
                                errors.get(5).status = nb5;
                                errors.get(6).status = nb6;
                                errors.get(7).status = nb7;
                                mAdapter.notifyDataSetChanged();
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
     * Rows reset to 0x00 until a reply sets them to 0x01 or 0xFF, so the rows show no result while
     * the read is pending.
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

/*
 * Shows a mesh node's software and hardware version. It sends the version check command from
 * CommandInfo and parses the reply, which arrives as an unknown notification message. readVersion
 * clears both fields, shows a waiting dialog, sends the command and posts a 10 second timeout.
 * performed fills the fields and cancels the timeout only when a reply matches the expected
 * opcode, length and leading bytes. The activity closes at once if no device is found for the
 * intent's address.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.MathUtil;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.Arrays;

public class DeviceVersionActivity extends BaseActivity {

    private TextView hardwareVersionView, softwareVersionView;
    private NodeInfo deviceInfo;

    private Handler delayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_device_version);

        super.onCreate(savedInstanceState);
        hardwareVersionView = this.findViewById(R.id.tv_hardware_version);
        softwareVersionView = this.findViewById(R.id.tv_software_version);
        Intent intent = this.getIntent();
        if (intent.hasExtra("deviceAddress")) {
            int deviceAdr = intent.getIntExtra("deviceAddress", -1);
            deviceInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(deviceAdr);
        }
        // Reached when the extra is absent or the lookup gives null; finishing here happens before
        // any listener is registered.
        if (deviceInfo == null) {
            this.finish();
            return;
        }
        // The version reply is received through this event type, which performed filters.
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);
        readVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshApplication.getInstance().removeEventListener(this);
        // Cancels a pending timeout so its dialog cannot appear after the activity is destroyed.
        delayHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.item_refresh) {
            // Refresh repeats the whole read and resets both fields to ---.
            readVersion();
        }
        return super.onOptionsItemSelected(item);
    }

    private void readVersion() {
        showWaitingDialog(getResources().getText(R.string.tip_version_reading).toString());
        hardwareVersionView.setText("---");
        softwareVersionView.setText("---");
        MeshService.getInstance().sendMeshMessage(
                CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_VERSION_CHECK));
        // Only a matching reply in performed cancels this, so a missing or unmatched reply ends in
        // the read_timeout dialog after 10 seconds.
        delayHandler.postDelayed(cmdTimeoutTask, 10 * 1000);
    }

    private Runnable cmdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dismissWaitingDialog();
            showResultDialog(getResources().getString(R.string.read_timeout));
        }
    };


    @Override
    public void performed(Event<String> event) {
        super.performed(event);
        String eventType = event.getType();
        System.out.println("DeviceVersionActivity==============>" + eventType);
        switch (eventType) {
            case "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN":
                // Replies are ignored while the inherited isShow flag is false.
                if (!isShow) {
                    return;
                }
                NotificationMessage notificationMessage = ((StatusNotificationEvent) event).getNotificationMessage();
                int opcode = notificationMessage.getOpcode();
                // Held in effectively final locals so the UI runnable can read them.
                byte[] data = notificationMessage.getParams();
                String logInfo = "CMD rsp -- raw: " + Arrays.bytesToHexString(data, " ");
                System.out.println(logInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a 13-byte reply with this opcode and bytes 0 to 2 equal to 1, 3 and
                        // 8 counts as the version answer; anything else leaves the dialog and
                        // timeout in place.
                        if (data.length == 13 && opcode == 135625 && data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x08) {
                            // The software version comes from bytes 4 to 6 and the hardware
                            // version from bytes 8 to 10. Each byte passes through
                            // MathUtil.getString, and the parts are joined with dots after a
                            // leading V.
                            String softwareVersion = "V" + MathUtil.getString(data[4]) + "." + MathUtil.getString(data[5]) + "." + MathUtil.getString(data[6]);
                            String hardwareVersion = "V" + MathUtil.getString(data[8]) + "." + MathUtil.getString(data[9]) + "." + MathUtil.getString(data[10]);
                            System.out.println("软件=============>" + softwareVersion);
                            System.out.println("硬件==============>" + hardwareVersion);
                            softwareVersionView.setText(softwareVersion);
                            hardwareVersionView.setText(hardwareVersion);
                            delayHandler.removeCallbacks(cmdTimeoutTask);
                            Toast.makeText(DeviceVersionActivity.this, getResources().getString(R.string.read_finish), Toast.LENGTH_SHORT).show();
                            dismissWaitingDialog();
                        }
                    }
                });
                break;
        }
    }

}

/*
 * Shows one mesh lamp node, reads and changes its sleep state, and syncs its clock. The node comes
 * from the intent's mesh address, and its stored DeviceInfo record is found or created by MAC on
 * each resume. Clicks either open the time and power screens or send vendor mesh commands. A
 * command records its code in nowCommand and arms a 10-second timeout on delayHandler. A matching
 * notification in performed cancels that timeout, shows success and saves the new sleep flag,
 * while the timeout reports failure and undoes the toggle shown in the UI.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.fenneto.out.lightcontrol.utils.ViewUtils;
import com.fenneto.out.lightcontrol.utils.sql.dao.DeviceInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.model.DeviceInfo;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.Arrays;

import java.util.Calendar;

/**
 * Works only after onCreate has resolved a node. The lampOpen, nowCommand and di fields are shared
 * by the click handlers, the timeout task and the notification handler, and all of them run on the
 * main thread.
 */
public class LightConfigActivity extends BaseActivity implements View.OnClickListener {
    private CardView timeView, powerView, clockView;
    private ImageView lightImageView, lightStatusImageView;
    /**
     * Created during field setup on the main thread, so posted timeout tasks run there too.
     * onDestroy clears it.
     */
    private Handler delayHandler = new Handler();
    private NodeInfo deviceInfo;

    private ViewUtils.ProgressView progressView;
    /**
     * True means the lamp is awake and false means it is in sleep mode. The click handlers flip it
     * before the node answers, and the timeout flips it back.
     */
    private boolean lampOpen = true;

    /**
     * Marks the command now awaiting an answer: 0 means none, 2 is clock sync, 20 leaves sleep
     * mode and 21 enters it. Replies are accepted only when they match the current value.
     */
    private int nowCommand = 0;
    private AlertDialog confirmDialog;
    // A node without a MAC keeps this unsaved record, so its lamp shows as on.
    private DeviceInfo di = new DeviceInfo();
    /**
     * Runs only if no matching reply removed it within 10 seconds. The failure text depends on
     * checkFail for the command group, which is 2 for clock sync or 20 for both sleep commands.
     */
    private Runnable cmdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dismissWaitingDialog();
            if (nowCommand == 2) {
                if (checkFail(2)) {
                    showResultDialog(failTip);
                } else {
                    showResultDialog(getResources().getString(R.string.tip_synchronized_timeout));
                }
            } else if (nowCommand == 20 || nowCommand == 21) {
                if (checkFail(20)) {
                    showResultDialog(failTip);
                } else {
                    showResultDialog(getResources().getString(R.string.tip_lamp_model_set_fail));
                }

                // Undoes the flip made when the sleep command was sent, because the node never
                // confirmed it.
                lampOpen = !lampOpen;
                updateLampUI();
            }
        }
    };
    private DeviceInfoDao deviceInfoDao;
    private GroupInfoDao groupInfoDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_light_config);
        super.onCreate(savedInstanceState);
        progressView = ViewUtils.ProgressBarCircleDialog(this);
        timeView = findViewById(R.id.view_time);
        clockView = findViewById(R.id.view_clock);
        powerView = findViewById(R.id.view_power);
        lightImageView = findViewById(R.id.img_lamp);
        lightStatusImageView = findViewById(R.id.img_status);

        clockView.setOnClickListener(this);
        lightStatusImageView.setOnClickListener(this);
        powerView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        Intent i = getIntent();
        // A missing or unknown address leaves deviceInfo null, and the check below catches that.
        if (i.hasExtra("deviceAddress")) {
            int address = i.getIntExtra("deviceAddress", -1);
            this.deviceInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(address);
        }

        // The method returns before the DAO and the event listener are set up, so the rest of the
        // screen never runs without a node.
        if (this.deviceInfo == null) {
            finish();
            return;
        }
        deviceInfoDao = new DeviceInfoDao(this);

        // Vendor replies arrive as this event type and are handled in performed. onDestroy removes
        // the listener.
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);

        clearFailCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The record is looked up by MAC on every resume, so a sleep state saved elsewhere shows
        // here. If there is no record yet, one is stored with its add and update times equal.
        if (this.deviceInfo != null && this.deviceInfo.macAddress != null) {
            di = deviceInfoDao.queryByMac(this.deviceInfo.macAddress);
            if (di == null) {
                di = new DeviceInfo();
                di.setMac(this.deviceInfo.macAddress);
                di.setAddTime(System.currentTimeMillis());
                di.setUpdateTime(di.getAddTime());
                deviceInfoDao.create(di);
                System.out.println("di1==>" + di.getId());
            }
            System.out.println("di2==>" + di.getId());

        }
        // Only a sleep value of 1 shows the lamp as off. Any other value, including that of a new
        // record, shows it as on.
        if (di.getSleep() == 1) {
            lampOpen = false;
        } else {
            lampOpen = true;
        }
        updateLampUI();

    }

    /**
     * The selected state switches the lamp images. The time and power cards turn grey when the
     * lamp is off, which matches onClick refusing to open them then.
     */
    private void updateLampUI() {
        System.out.println("updateLampUI==>" + lampOpen);
        lightImageView.setSelected(lampOpen);
        lightStatusImageView.setSelected(lampOpen);

        if (!lampOpen) {
            powerView.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
            timeView.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
        } else {
            powerView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            timeView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshApplication.getInstance().removeEventListener(this);
        // Drops any pending timeout so it can't open dialogs after the screen is gone.
        delayHandler.removeCallbacksAndMessages(null);


    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        // Ignores rapid repeat taps, which could otherwise send duplicate commands or stack
        // timeouts.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // Time and power settings are open only while the lamp is awake. Otherwise a toast asks
        // the user to turn it on.
        if (view.getId() == R.id.view_time) {
            if (!this.lampOpen) {
                Toast.makeText(this, getResources().getText(R.string.tip_lamp_on), Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println("data");
            Intent data = new Intent(this, LightConfigTimeSetActivity.class);
            data.putExtra("deviceAddress", deviceInfo.meshAddress);
            startActivity(data);
        } else if (view.getId() == R.id.view_clock) {
            nowCommand = 2;
            showWaitingDialog(getResources().getText(R.string.tip_clock_synchronizing).toString());
            // Writes the date and time into even offsets 8 to 18 of the command bytes, one byte
            // per field, before the command is sent.
            byte[] data = CommandInfo.LightCommand.CMD_CLOCK_SYNCH;
            Calendar c = Calendar.getInstance();
            // Keeping two digits lets the year fit in one byte, so a year ending in 25 is sent as
            // 25.
            int year = c.get(Calendar.YEAR) % 100;
            data[8] = (byte) year;

            // Calendar months start at 0, so January, which Calendar reports as 0, is sent as 1.
            int month = c.get(Calendar.MONTH) + 1;
            data[10] = (byte) month;
            int day = c.get(Calendar.DAY_OF_MONTH);
            data[12] = (byte) day;

            // HOUR_OF_DAY gives 0 to 23, a 24-hour value that needs no AM/PM byte.
            byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
            data[14] = hour;
            int minute = c.get(Calendar.MINUTE);
            data[16] = (byte) minute;
            int second = c.get(Calendar.SECOND);
            data[18] = (byte) second;

            // Sends the wrapped payload to the node's mesh address and then arms the timeout. A
            // reply handled in performed cancels it.
            MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.getWholeCommandData(data)));
            delayHandler.postDelayed(cmdTimeoutTask, 10000L);
        } else if (view.getId() == R.id.view_power) {
            if (!this.lampOpen) {
                Toast.makeText(this, getResources().getText(R.string.tip_lamp_on), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent(this, LightConfigPowerActivity.class);
            data.putExtra("deviceAddress", deviceInfo.meshAddress);
            data.putExtra("from", 0);
            startActivity(data);
        } else if (view.getId() == R.id.img_status) {
            // Putting the lamp to sleep needs confirmation. The dialog is built on the first tap
            // and reused afterwards.
            if (this.lampOpen) {

                if (confirmDialog == null) {
                    System.out.println("==>2");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getText(R.string.tip));
                    builder.setMessage(getResources().getText(R.string.tip_lamp_off));
                    builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showWaitingDialog(getResources().getText(R.string.tip_lamp_sleep_mode_setting).toString());
                            // The UI is flipped before sending, so it reflects the request at
                            // once. The timeout task reverts it if no reply comes.
                            lampOpen = !lampOpen;
                            updateLampUI();
                            // After the flip, true means the user is waking the lamp, so
                            // SLEEP_MODEL_OUT goes with code 20. Otherwise SLEEP_MODEL_IN goes
                            // with code 21.
                            if (lampOpen) {
                                nowCommand = 20;
                                MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_SLEEP_MODEL_OUT));
                                delayHandler.postDelayed(cmdTimeoutTask, 10000L);
                            } else {
                                nowCommand = 21;
                                MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_SLEEP_MODEL_IN));
                                delayHandler.postDelayed(cmdTimeoutTask, 10000L);
                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    confirmDialog = builder.create();
                }

                confirmDialog.show();
                // The dialog's buttons exist only after show, so turning off all caps must come
                // after that call.
                confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);

            } else {
                // Waking a sleeping lamp skips the confirmation and follows the same flip, send
                // and timeout steps.
                showWaitingDialog(getResources().getText(R.string.tip_lamp_sleep_mode_setting).toString());
                lampOpen = !lampOpen;
                updateLampUI();
                if (lampOpen) {
                    nowCommand = 20;
                    MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_SLEEP_MODEL_OUT));
                    delayHandler.postDelayed(cmdTimeoutTask, 10000L);
                } else {
                    nowCommand = 21;
                    MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_SLEEP_MODEL_IN));
                    delayHandler.postDelayed(cmdTimeoutTask, 10000L);
                }
            }
        }
    }


    @Override
    public void performed(final Event<String> event) {
        super.performed(event);
        System.out.println("LightConfigActivity==============>" + event.getType());
        switch (event.getType()) {
            case "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN":
                // Notifications are ignored while isShow is false.
                if (!isShow) return;
                NotificationMessage notificationMessage = ((StatusNotificationEvent) event).getNotificationMessage();
                final int opcode = notificationMessage.getOpcode();
                final byte[] data = notificationMessage.getParams();
                // Hex dump of the raw parameters, used only for logging.
                String dataHex = "CMD rsp -- raw: " + Arrays.bytesToHexString(data, " ");
                System.out.println(dataHex);
                // The handler changes views and shared state, so the work is moved to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A clock-sync reply must have opcode 135625, 8 parameter bytes and the
                        // first four bytes 1, 16, 0xF0 and 0. Clearing nowCommand stops a later
                        // duplicate reply from matching again.
                        if (nowCommand == 2 && data.length == 8 && opcode == 135625 &&
                                (data[0] == 1 && data[1] == 16 && data[2] == (byte) 0xF0 && data[3] == 0)) {
                            nowCommand = 0;
                            delayHandler.removeCallbacks(cmdTimeoutTask);
                            dismissWaitingDialog();
                            showResultDialog(getResources().getString(R.string.tip_synchronized_success));
                        } else if (nowCommand == 20 && data.length == 8 && opcode == 135625 &&
                                (data[0] == 1 && data[1] == 6 && data[2] == (byte) 0xF0 && data[3] == 0x1d
                                        && data[4] == 0x00 && data[5] == 0x00)) {
                            // Sleep replies share the prefix 1, 6, 0xF0, 0x1d, 0x00. The byte at
                            // index 5 is 0 for leaving sleep, so sleep 0 is saved here and the
                            // lamp shows on next resume.
                            nowCommand = 0;
                            delayHandler.removeCallbacks(cmdTimeoutTask);
                            dismissWaitingDialog();
                            showResultDialog(getResources().getString(R.string.tip_lamp_model_set_success));
                            di.setSleep(0);
                            di.setUpdateTime(System.currentTimeMillis());
                            deviceInfoDao.update(di);
                        } else if (nowCommand == 21 && data.length == 8 && opcode == 135625 &&
                                (data[0] == 1 && data[1] == 6 && data[2] == (byte) 0xF0 && data[3] == 0x1d
                                        && data[4] == 0x00 && data[5] == 0x01)) {
                            // A byte of 1 at index 5 confirms entering sleep. Saving sleep 1 makes
                            // onResume show the lamp off.
                            nowCommand = 0;
                            delayHandler.removeCallbacks(cmdTimeoutTask);
                            dismissWaitingDialog();
                            showResultDialog(getResources().getString(R.string.tip_lamp_model_set_success));
                            di.setSleep(1);
                            di.setUpdateTime(System.currentTimeMillis());
                            deviceInfoDao.update(di);
                        }

                    }
                });
                break;
        }
    }

    /**
     * The empty body leaves pointer-capture changes with no effect on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}

/*
 * Per-node menu screen: it shows the node's MAC, and a prompt when the node's on/off state is -1.
 * Cards open the config, data-read or settings screens for the node's mesh address, or run a test.
 * The test sends CMD_TEST and waits up to 10 s for a matching notification. It then shows a
 * non-cancelable dialog with a 30-second countdown, whose OK button is enabled only when the
 * countdown ends. The settings screen is started for a result, and result code -9 closes this
 * screen too.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.Arrays;

public class LightControlActivity extends BaseActivity implements View.OnClickListener {
    private CardView setView;
    private CardView dataView;
    private CardView testView;
    private CardView groupView;
    private CardView settingView;

    private NodeInfo deviceInfo;
    private int index = -1;

    private TextView macTextView;
    private TextView promptTextVeiw;
    private Handler delayHandler = new Handler();
    // The running test's countdown and its dialog, stopped in onDestroy.
    private CountDownTimer testTimer;
    private AlertDialog testDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_light_control);
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        if (!i.hasExtra("deviceAddress")) {
            Toast.makeText(this, "device address null!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        int deviceAddress = i.getIntExtra("deviceAddress", -1);
        // The mesh address is looked up in the app's mesh info. Its macAddress and on/off state
        // feed the MAC text and the prompt below.
        this.deviceInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(deviceAddress);

        index = getIntent().getIntExtra("index", -1);
        setView = findViewById(R.id.view_set);
        dataView = findViewById(R.id.view_data);
        testView = findViewById(R.id.view_test);
        groupView = findViewById(R.id.view_group);
        settingView = findViewById(R.id.view_setting);
        macTextView = findViewById(R.id.tv_mac);
        promptTextVeiw = findViewById(R.id.tv_prompt);

        // The group card is hidden, so the user cannot trigger its click branch.
        groupView.setVisibility(View.GONE);

        setView.setOnClickListener(this);
        dataView.setOnClickListener(this);
        testView.setOnClickListener(this);
        groupView.setOnClickListener(this);
        settingView.setOnClickListener(this);

        // Registers for the only event type that performed() handles.
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);

        macTextView.setText(deviceInfo.macAddress);
        refreshUI();

        // Starts this screen with a fresh count for the checkFail(1) call in cmdTimeoutTask.
        clearFailCount();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending cmdTimeoutTask so it cannot show dialogs after destruction.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        // A running test countdown is cancelled and its dialog dismissed along with the screen.
        if (testTimer != null) {
            testTimer.cancel();
            testDialog.dismiss();
        }
        MeshApplication.getInstance().removeEventListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.view_set) {
            System.out.println("set");
            Intent i = new Intent(this, LightConfigActivity.class);
            i.putExtra("deviceAddress", deviceInfo.meshAddress);
            startActivity(i);
        } else if (view.getId() == R.id.view_data) {
            System.out.println("data");
            Intent i = new Intent(this, LightControlDataReadActivity.class);
            i.putExtra("deviceAddress", deviceInfo.meshAddress);
            startActivity(i);
        } else if (view.getId() == R.id.view_test) {
            // Test flow: show the waiting dialog, send CMD_TEST and arm the 10-second timeout.
            // performed() ends the wait when a reply arrives.
            showWaitingDialog(getResources().getText(R.string.tip_test_sending).toString());
            MeshService.getInstance()
                    .sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_TEST));
            delayHandler.postDelayed(cmdTimeoutTask, 10 * 1000);
        } else if (view.getId() == R.id.view_group) {
            System.out.println("group");
            Intent i = new Intent(this, DeviceGroupActivity.class);
            i.putExtra("deviceAddress", deviceInfo.meshAddress);
            startActivity(i);

        } else if (view.getId() == R.id.view_setting) {
            System.out.println("setting");
            Intent intent = new Intent(this, LightSettingActivity.class);
            intent.putExtra("deviceAddress", deviceInfo.meshAddress);
            // Request code 1 is the one onActivityResult reacts to.
            startActivityForResult(intent, 1);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("===>requestCode=" + requestCode);
        System.out.println("===>resultCode=" + resultCode);

        if (requestCode == 1) {
            // Result code -9 from the settings screen closes this screen as well. Other codes
            // leave it open.
            if (resultCode == -9) {
                finish();
            }
        }
    }


    /**
     * Runs 10 s after the test is sent unless a reply removes it. It shows failTip when
     * checkFail(1) is true, and the send-failure text otherwise.
     */
    private Runnable cmdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dismissWaitingDialog();
            if (checkFail(1)) {
                showResultDialog(failTip);
            } else {
                showResultDialog(getResources().getString(R.string.tip_test_send_fail));
            }
        }
    };


    @Override
    public void performed(Event<String> event) {

        System.out.println("LightControlActivity==============>event==>" + event.getType());
        if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN")) {
            // Notifications are ignored while the screen is not shown.
            if (!isShow) return;
            StatusNotificationEvent statusNotificationEvent = (StatusNotificationEvent) event;
            NotificationMessage notificationMessage = statusNotificationEvent.getNotificationMessage();
            final int opcode = notificationMessage.getOpcode();
            final byte[] data = notificationMessage.getParams();


            String log = "CMD rsp -- raw: " + Arrays.bytesToHexString(data, " ");
            System.out.println(opcode + "==============>" + log);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reply counts as the test acknowledgement when its opcode is 0x211C9, its
                    // params are 8 bytes long and its first two bytes are 0x01 0x06.
                    if (opcode == 0x211C9) {
                        if (data.length == 8) {
                            if (data[0] == 0x01 && data[1] == 0x06) {

                                delayHandler.removeCallbacks(cmdTimeoutTask);
                                dismissWaitingDialog();

                                // The dialog cannot be cancelled, so it stays up until the OK
                                // button is enabled and pressed.
                                AlertDialog alertDialog =  new AlertDialog.Builder(LightControlActivity.this)
                                        .setTitle(getResources().getString(R.string.tip_test_send_finish))
                                        .setMessage("Testing in progress(30)")
                                        .setPositiveButton(getResources().getString(android.R.string.ok),null)
                                        .setCancelable(false)
                                        .create();
                                alertDialog.show();

                                // getButton returns the button only after show(), so this lookup
                                // must follow show().
                                Button positiveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                positiveBtn.setEnabled(false);
                                // 创建CountDownTimer实例，倒计时30秒
                                final int[] seconds = {30};
                                final CountDownTimer timer = new CountDownTimer(30000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        seconds[0]--;
                                        alertDialog.setMessage("Testing in progress(" + (seconds[0]) + ")");
                                    }

                                    @Override
                                    public void onFinish() {
                                        // When the countdown ends, the message changes and OK
                                        // becomes usable.
                                        alertDialog.setMessage("Testing finished");
                                        positiveBtn.setEnabled(true);
                                    }
                                };
                                timer.start();
                                // Stored in fields so onDestroy can cancel the timer and dismiss
                                // the dialog.
                                testTimer = timer;
                                testDialog = alertDialog;
                                // 设置对话框按钮点击监听器
                                positiveBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        timer.cancel();
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * The prompt is visible only when getOnOff() returns -1. Otherwise it is INVISIBLE, so it
     * keeps its layout space.
     */
    private void refreshUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptTextVeiw.setVisibility(deviceInfo.getOnOff() == -1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }
}

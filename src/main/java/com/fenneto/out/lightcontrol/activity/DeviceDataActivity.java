/*
 * Reads live values from one mesh node and shows them as rows on one of two pages, using a chain
 * of request and reply steps. refrashData loads the page's rows, blanks each value to "---", sends
 * the page's first command and starts a 10 second timeout. Replies arrive in performed. They are
 * parsed on the UI thread against the step stored in command, and then sendMsg sends the next
 * step. Page 1 runs steps 1 to 5 and page 2 runs steps 6 and 7. The last step of each page resets
 * command, cancels the timeout and closes the waiting dialog.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.adapter.DeviceDataAdapter;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.model.DeviceData;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.fenneto.out.lightcontrol.utils.MathUtil;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the two page buttons, and through performed as the event
 * listener registered in onCreate.
 */
public class DeviceDataActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView dataRv;
    private DeviceDataAdapter mAdapter;
    /**
     * Holds the same DeviceData objects as MeshApplication.allData1 or allData2, since addAll
     * copies references. Writing a value here therefore also changes the shared list.
     */
    private List<DeviceData> datas = new ArrayList<>();
    private Button data1Button;
    private Button data2Button;

    /**
     * Created on the thread that builds the activity, it only carries cmdTimeoutTask, and
     * onDestroy clears it.
     */
    private Handler delayHandler = new Handler();
    private int selectedTag = 1;//当前选中的数据页：1 或 2
    private int command = 0;//1~7为正在等待回复的命令，0代表空闲
    private NodeInfo deviceInfo;
    /**
     * Runs 10 seconds after a page read starts unless the last reply of the chain removes it
     * first. It only closes the dialog and reports the timeout, and leaves command as it was.
     */
    private Runnable cmdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dismissWaitingDialog();
            showResultDialog(getResources().getString(R.string.read_timeout));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_data);
        super.onCreate(savedInstanceState);
        mAdapter = new DeviceDataAdapter(this, datas);
        data1Button = findViewById(R.id.bt_data1);
        data2Button = findViewById(R.id.bt_data2);
        dataRv = findViewById(R.id.rv_data);
        dataRv.setLayoutManager(new LinearLayoutManager(this));
        dataRv.setAdapter(mAdapter);

        // Marks page 1 as chosen, matching the starting selectedTag of 1.
        data1Button.setSelected(true);
        data1Button.setOnClickListener(this);
        data2Button.setOnClickListener(this);

        Intent intent = getIntent();
        // Without the extra, or when no node has that address, deviceInfo stays null. The activity
        // then finishes before it registers for events or sends anything.
        if (intent.hasExtra("deviceAddress")) {
            int deviceAddress = intent.getIntExtra("deviceAddress", -1);
            deviceInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(deviceAddress);
        }

        if (deviceInfo == null) {
            finish();
            return;
        }
        // Only this notification type is subscribed, and every reply of the read chain comes in
        // through it.
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);
        // Starts the page 1 chain at once, so the rows show "---" until replies arrive.
        refrashData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshApplication.getInstance().removeEventListener(this);
        // Drops any pending timeout so it cannot open a dialog after the activity is gone.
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
            // Restarts the current page's chain from its first step.
            refrashData();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped. Tapping the button of the page already shown does
        // nothing, so a page only reloads when the page changes.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view == data1Button && selectedTag != 1) {
            data1Button.setSelected(true);
            data2Button.setSelected(false);
            selectedTag = 1;
            refrashData();
        } else if (view == data2Button && selectedTag != 2) {
            data1Button.setSelected(false);
            data2Button.setSelected(true);
            selectedTag = 2;
            refrashData();
        }
    }

    /**
     * Rebuilds the list from the page's rows and sends the page's first step: 1 for page 1, 6 for
     * page 2. Later steps are sent from performed, one per parsed reply.
     */
    private void refrashData() {
        showWaitingDialog(getResources().getText(R.string.reading).toString());
        datas.clear();
        // The reply handlers write rows by index: page 1 uses rows 0 to 6 and page 2 uses rows 0
        // to 2. Fewer rows in allData1 or allData2 would throw IndexOutOfBoundsException.
        if (selectedTag == 1) {
            datas.addAll(MeshApplication.allData1);
            for (DeviceData data : datas) {
                data.data = "---";
            }
            mAdapter.notifyDataSetChanged();
            sendMsg(1);
            delayHandler.postDelayed(cmdTimeoutTask, 10000);
        } else {
            datas.addAll(MeshApplication.allData2);
            for (DeviceData data : datas) {
                data.data = "---";
            }
            mAdapter.notifyDataSetChanged();
            showWaitingDialog(getResources().getText(R.string.reading).toString());
            sendMsg(6);
            delayHandler.postDelayed(cmdTimeoutTask, 10000);
        }
    }


    @Override
    public void performed(Event<String> event) {
        super.performed(event);
        System.out.println("DeviceDataActivity==============>" + event.getType());
        switch (event.getType()) {
            case "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN":
                // Notifications received while isShow is false are dropped, and the pending step
                // and its timeout stay as they were.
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
                // Parsing and list updates run on the UI thread, where refrashData and sendMsg
                // also use command, datas and the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply is matched by the pending step in command plus the opcode and
                        // reply shape. All steps share one opcode, so a reply that fits no pending
                        // step is ignored and the timeout keeps running.
                        if (command == 1 && opcode == 0x211C9) {
                            // The shape check: data[0] and data[1] are fixed, and data[2] is the
                            // payload byte count. The total length is 3 header bytes, that count
                            // and 2 trailing bytes that are never read, so a count of 6 needs 11
                            // bytes.
                            if (data.length == 11 && data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x06) {
                                float pv1, pv2;
                                // Two-byte values from MathUtil.getInteger are scaled. For
                                // example, a raw 125 shows as 12.5V here, and a raw 125 in the
                                // next pair shows as 1.25A.
                                pv1 = MathUtil.getInteger(data[3], data[4]) / 10f;
                                pv2 = MathUtil.getInteger(data[5], data[6]) / 100f;
                                System.out.println("太阳板电压==============>" + pv1);
                                System.out.println("太阳板电流==============>" + pv2);
                                datas.get(0).setData(pv1 + "V");
                                datas.get(1).setData(pv2 + "A");
                                mAdapter.notifyDataSetChanged();
                                // Each handled step returns right after sending the next one, so
                                // the same reply is not tested against the block for the step that
                                // command now holds.
                                sendMsg(2);
                                return;
                            }
                        }

                        if (command == 2 && opcode == 0x211C9) {
                            if (data.length == 7 && data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x02) {
                                float dcv;
                                dcv = MathUtil.getInteger(data[3], data[4]) / 10f;
                                System.out.println("蓄电池电压==============>" + dcv);
                                datas.get(2).setData(dcv + "V");
                                mAdapter.notifyDataSetChanged();
                                sendMsg(3);
                                return;
                            }
                        }

                        if (command == 3 && opcode == 0x211C9) {
                            if (data.length == 7 && data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x02) {
                                int dcEQ;
                                // Only data[3] is used, widened as a signed Java byte, so the
                                // shown percentage can range from -128 to 127.
                                dcEQ = data[3];
                                System.out.println("蓄电池电量==============>" + dcEQ);
                                datas.get(3).setData(dcEQ + "%");
                                mAdapter.notifyDataSetChanged();
                                sendMsg(4);
                                return;
                            }
                        }

                        if (command == 4 && opcode == 0x211C9) {
                            if (data.length == 11 && data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x06) {
                                float sv, sc;
                                // Same scaling as step 1: volts divided by 10, amps by 100,
                                // written to rows 4 and 5.
                                sv = MathUtil.getInteger(data[3], data[4]) / 10f;
                                sc = MathUtil.getInteger(data[5], data[6]) / 100f;
                                System.out.println("路灯电压==============>" + sv);
                                System.out.println("路灯电流==============>" + sc);
                                datas.get(4).setData(sv + "V");
                                datas.get(5).setData(sc + "A");
                                mAdapter.notifyDataSetChanged();
                                sendMsg(5);
                                return;
                            }
                        }

                        if (command == 5 && opcode == 0x211C9) {
                            if (data.length == 7 && data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x02) {
                                int C;
                                C = data[3];
                                System.out.println("控制器温度==============>" + C);
                                datas.get(6).setData(C + "℃");
                                mAdapter.notifyDataSetChanged();
                                // Step 5 ends page 1: command goes back to 0, so later replies
                                // match nothing, and the timeout is cancelled.
                                command = 0;
                                delayHandler.removeCallbacks(cmdTimeoutTask);
                                Toast.makeText(DeviceDataActivity.this, getResources().getText(R.string.read_finish), Toast.LENGTH_SHORT).show();
                                dismissWaitingDialog();
                                return;
                            }
                        }

                        if (command == 6 && opcode == 0x211C9) {
                            if (data.length == 13 && data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x08) {
                                float sumcharge, sumdischarge;
                                // Four-byte totals are divided by 1000, so a raw 12500 shows as
                                // 12.5KAH.
                                sumcharge = MathUtil.getInteger(data[3], data[4], data[5], data[6]) / 1000f;
                                sumdischarge = MathUtil.getInteger(data[7], data[8], data[9], data[10]) / 1000f;
                                System.out.println("蓄电池总充电安时数==============>" + sumcharge);
                                System.out.println("蓄电池总放电安时数==============>" + sumdischarge);
                                datas.get(0).setData(sumcharge + "KAH");
                                datas.get(0).setData(sumcharge + "KAH");
                                datas.get(1).setData(sumdischarge + "KAH");
                                mAdapter.notifyDataSetChanged();
                                sendMsg(7);
                                return;
                            }
                        }

                        if (command == 7 && opcode == 0x211C9) {
                            // Only data[3] and data[4] form the day count. The other four payload
                            // bytes are ignored.
                            if (data.length == 11 && data[0] == 0x01 && data[1] == 0x03 && data[2] == 0x06) {
                                int days;
                                days = MathUtil.getInteger(data[3], data[4]);
                                System.out.println("运行天数==============>" + days);
                                datas.get(2).setData(days + " Day");
                                mAdapter.notifyDataSetChanged();
                                // Step 7 ends page 2 the same way step 5 ends page 1.
                                command = 0;
                                delayHandler.removeCallbacks(cmdTimeoutTask);
                                Toast.makeText(DeviceDataActivity.this, getResources().getText(R.string.read_finish), Toast.LENGTH_SHORT).show();
                                dismissWaitingDialog();
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Stores step as the pending command before sending, so performed can match the reply to it. A
     * step outside 1 to 7 only resets command to 0 and sends nothing.
     */
    private void sendMsg(int step) {
        if (step >= 1 && step <= 7) {
            command = step;
            if (step == 1) {
                // Every step is sent to the node chosen in onCreate, through
                // deviceInfo.meshAddress.
                boolean result = MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_SOLAR_PANEL_INFIO));
                // The send result is only logged. If a send fails, no reply comes and the chain
                // ends through the timeout.
                System.out.println("command1 send = " + result);
            } else if (step == 2) {
                boolean result = MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_BATTERY_VOLTAGE));
                System.out.println("command2 send = " + result);
            }else if (step == 3) {
                boolean result = MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_BATTERY_EQ));
                System.out.println("command3 send = " + result);
            } else if (step == 4) {
                MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_LIGHT_INFO));
            } else if (step == 5) {
                MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_TEMPERATUTR_INFO));
            } else if (step == 6) {
                MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_BATTERY_KAH));
            } else if (step == 7) {
                MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(deviceInfo.meshAddress, CommandInfo.LightCommand.CMD_RUNNING));
            }
        } else {
            command = 0;
        }
    }
}

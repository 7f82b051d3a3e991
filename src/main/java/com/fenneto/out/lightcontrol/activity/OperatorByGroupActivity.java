/*
 * Sends one configuration command set to every mesh node in a group and tracks which nodes
 * acknowledge it. onCreate reads the group address and a mode byte named from, builds the node
 * list, registers for unknown-opcode notifications and calls sendCmd. sendCmd resets per-node
 * status, sends the mode's messages (some on a background thread spaced 3.5 s apart) and posts
 * cmdTimeoutTask. performed matches each response to the current mode on the UI thread and passes
 * the source address to dealData (one acknowledgment per node) or dealManyData (several per node).
 * When the counted nodes reach the list size the timeout is cancelled and success is shown;
 * otherwise the timeout marks the missing nodes as failed.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.adapter.Device2Adapter;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.utils.sql.dao.DeviceInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupTimingDao;
import com.fenneto.out.lightcontrol.utils.sql.model.DeviceInfo;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupInfo;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupTiming;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.Arrays;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The from extra chooses the mode: 2 clock sync, 3 power, 11 timing, 12 the light-operated
 * sequence, 13 test, and 20 and 21 the sleep-out and sleep-in commands, going by the command
 * constants each branch sends.
 */
public class OperatorByGroupActivity extends BaseActivity {
    /**
     * The adapter shares this list. Its elements are the mesh info's own NodeInfo objects, so the
     * status values written here also change those node objects: 0 means pending, 1 acknowledged
     * and -1 timed out.
     */
    private List<NodeInfo> devices = new ArrayList<>();
    private RecyclerView deviceRv;
    private Device2Adapter deviceAdapter;
    private String remark = "";
    private int groupAddress;
    private Handler delayHandler = new Handler();
    /**
     * Mode selector read from the intent. sendCmd, performed, dealData and dealManyData all branch
     * on it.
     */
    private byte from = 0;
    private DeviceInfoDao deviceInfoDao;
    private GroupInfoDao groupInfoDao;
    /**
     * Stays at -1 until the first sendCmd, and dealData and dealManyData ignore responses while it
     * is negative. sendCmd then sets it to 0 and each node that finishes adds one.
     */
    private int dealDeviceCount = -1;
    /**
     * In mode 3 this value goes into the command byte and is also stored in each acknowledging
     * node's DeviceInfo row.
     */
    private int power = 0;
    /**
     * Counts acknowledgments per mesh address for the multi-message modes 11 and 12.
     * resetDeviceStatus must fill an entry for every node first, because dealManyData unboxes the
     * stored value directly.
     */
    private Map<Integer, Integer> manyDataMap = new Hashtable<>();
    private GroupTimingDao groupTimingDao;
    private List<GroupTiming> groupTimingList = null;
    private GroupInfo groupInfo = null;
    /**
     * Counts sends per group and mode. dealData removes the key once every node has answered.
     */
    private Map<String, Integer> cmdTimesMap = new HashMap<>();
    /**
     * In mode 11, 0 sends only the first timing row. Any other value sends every row whose day is
     * not 0.
     */
    private int selectedDay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_operator_by_group);
        super.onCreate(savedInstanceState);
        // The default 0xFFFF makes getDevicesInGroup return every node in the mesh.
        groupAddress = this.getIntent().getIntExtra("groupAddress", 0xFFFF);
        deviceRv = findViewById(R.id.rv_devices);
        // The list is filled before the adapter is built, because the adapter is given this same
        // list.
        devices.addAll(getDevicesInGroup(groupAddress));
        deviceAdapter = new Device2Adapter(this, devices);
        deviceRv.setLayoutManager(new GridLayoutManager(this, 4));
        deviceRv.setAdapter(deviceAdapter);
        deviceInfoDao = new DeviceInfoDao(this);
        groupInfoDao = new GroupInfoDao(this);
        Intent intent = getIntent();
        from = intent.getByteExtra("from", (byte)0);
        System.out.println("from==" + from);
        // groupTimingDao is created only in mode 11, the only branch of sendCmd that reads it.
        if(from == 11){
            remark = this.getResources().getText(R.string.timing_model).toString();
            selectedDay = intent.getIntExtra("selectedDay", -1);
            groupTimingDao = new GroupTimingDao(this);
        }else if(from == 12){
            remark = this.getResources().getText(R.string.light_operated_model).toString();
            // Modes 12, 13, 20 and 21 load the group row here. sendCmd shows an error instead of
            // sending when it is null.
            groupInfo = groupInfoDao.queryByAddress(groupAddress);
        }else if(from == 13){
            groupInfo = groupInfoDao.queryByAddress(groupAddress);
            System.out.println(" groupInfo==" + groupInfo);
        }else if(from == 2){
            remark = this.getResources().getText(R.string.clock_synchronized).toString();
        }else if(from == 3){
            remark = this.getResources().getText(R.string.config_power).toString();
            power = intent.getIntExtra("power", 0);
        }else if(from == 20){
            groupInfo = groupInfoDao.queryByAddress(groupAddress);
        }else if(from == 21){
            groupInfo = groupInfoDao.queryByAddress(groupAddress);
        }else {
            this.finish();
        }
        // This must run before the first sendCmd so that manyDataMap has a zero entry for each
        // node.
        resetDeviceStatus();
        // Only this notification type is handled in performed. onDestroy removes the listener.
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);

        // The first send happens as soon as the screen opens. The update menu item repeats it.
        sendCmd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshApplication.getInstance().removeEventListener(this);
        // Drops a pending cmdTimeoutTask so it cannot run after the activity is destroyed.
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.item_update) {
            sendCmd();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For a real group, keeps each node whose subList contains the address. The break adds a node
     * only once even if the address is listed twice. For example, with group 0xC001 a node
     * subscribed to [0xC000, 0xC001] is included once, and a node with a null subList is skipped.
     */
    private List<NodeInfo> getDevicesInGroup(int groupAddress){
        List<NodeInfo> devices = MeshApplication.getInstance().getMeshInfo().nodes;
        if(groupAddress == 0xFFFF){
            // Returns the mesh's own list. onCreate copies its elements into devices with addAll.
            return devices;
        }
        List<NodeInfo> tmp = new ArrayList<>();
        for(NodeInfo nodeInfo : devices){
            if(nodeInfo.subList != null){
                for(Integer g : nodeInfo.subList){
                    if(g.intValue() == groupAddress){
                        tmp.add(nodeInfo);
                        break;
                    }
                }
            }
        }
        return tmp;
    }

    /**
     * Sets every node back to pending, sets its acknowledgment count to zero, and redraws the
     * grid.
     */
    private void resetDeviceStatus(){
        manyDataMap.clear();
        for(NodeInfo nodeInfo : devices){
            nodeInfo.status = 0;
            manyDataMap.put(nodeInfo.meshAddress, 0);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    private void sendCmd(){
        // The key joins the decimal group address and the mode. For example, group 49153 in mode
        // 11 gives "4915311".
        Integer cnt = cmdTimesMap.get(""+groupAddress+((int)from));
        if(cnt == null){
            cmdTimesMap.put(""+groupAddress+((int)from), 1);
        }else {
            cmdTimesMap.put(""+groupAddress+((int)from), cnt.intValue() + 1);
        }
        resetDeviceStatus();
        this.showWaitingDialog(this.getResources().getText(R.string.setting).toString());
        // Setting 0 here lets dealData and dealManyData start counting.
        dealDeviceCount = 0;
        if(from == 2){
            byte[] cmd = CommandInfo.LightCommand.CMD_CLOCK_SYNCH;
            Calendar calendar = Calendar.getInstance();
            // Keeps only the last two digits of the year. Calendar.MONTH is zero-based, hence the
            // +1. The fields go to even offsets 8 through 18.
            cmd[8] = (byte) (calendar.get(Calendar.YEAR) % 100);
            cmd[10] = (byte) (calendar.get(Calendar.MONTH) + 1);
            cmd[12] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            cmd[14] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            cmd[16] = (byte) calendar.get(Calendar.MINUTE);
            cmd[18] = (byte) calendar.get(Calendar.SECOND);
            MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));
            // A single broadcast to the group gets a 10 s window for every node to acknowledge.
            delayHandler.postDelayed(cmdTimeoutTask, 10000);
        }else if(from == 3) {
            byte[] cmd = CommandInfo.LightCommand.CMD_IP_SETTING;
            // The cast keeps only the low 8 bits. For example, 300 becomes 44.
            cmd[5] = (byte) power;
            MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));
            delayHandler.postDelayed(cmdTimeoutTask, 10000);
        }else if(from == 11){ // 定时模式
            groupTimingList = groupTimingDao.queryByGroup(groupAddress);
            // Timing mode needs exactly eight stored rows for the group. Any other count, or no
            // result, shows an error and sends nothing.
            if(groupTimingList == null || groupTimingList.size() != 8){
                Toast.makeText(this, this.getResources().getText(R.string.tip_error), Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                return;
            }

            // Sending runs on a worker thread so the 3.5 s sleeps between messages do not block
            // the UI thread.
            new Thread(){

                @Override
                public void run() {
                    byte[] cmd;
                    for(GroupTiming groupTiming : groupTimingList){
                        if(selectedDay == 0) {
                            // only the first entry is sent
                            cmd = CommandInfo.LightCommand.CMD_TIMING;
                            // The day goes to offset 8. The four numbered groups of sh, sm, eh, em
                            // and bt values fill the even offsets 10 through 48 in that order.
                            cmd[8] = (byte) groupTiming.getDay();
                            cmd[10] = (byte) groupTiming.getSh1();
                            cmd[12] = (byte) groupTiming.getSm1();
                            cmd[14] = (byte) groupTiming.getEh1();
                            cmd[16] = (byte) groupTiming.getEm1();
                            cmd[18] = (byte) groupTiming.getBt1();
                            cmd[20] = (byte) groupTiming.getSh2();
                            cmd[22] = (byte) groupTiming.getSm2();
                            cmd[24] = (byte) groupTiming.getEh2();
                            cmd[26] = (byte) groupTiming.getEm2();
                            cmd[28] = (byte) groupTiming.getBt2();
                            cmd[30] = (byte) groupTiming.getSh3();
                            cmd[32] = (byte) groupTiming.getSm3();
                            cmd[34] = (byte) groupTiming.getEh3();
                            cmd[36] = (byte) groupTiming.getEm3();
                            cmd[38] = (byte) groupTiming.getBt3();
                            cmd[40] = (byte) groupTiming.getSh4();
                            cmd[42] = (byte) groupTiming.getSm4();
                            cmd[44] = (byte) groupTiming.getEh4();
                            cmd[46] = (byte) groupTiming.getEm4();
                            cmd[48] = (byte) groupTiming.getBt4();
                            MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));
                            try {
                                Thread.sleep(3500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Only one timing message is sent in this case. With the clock sync
                            // below, each node owes two acknowledgments, which matches totalCnt 2
                            // in dealManyData.
                            break;
                        }else {
                            // entries with day 0 are skipped
                            if (groupTiming.getDay() == 0) {
                                // Rows with day 0 are not sent in multi-day mode.
                                continue;
                            }
                            cmd = CommandInfo.LightCommand.CMD_TIMING;
                            cmd[8] = (byte) groupTiming.getDay();
                            cmd[10] = (byte) groupTiming.getSh1();
                            cmd[12] = (byte) groupTiming.getSm1();
                            cmd[14] = (byte) groupTiming.getEh1();
                            cmd[16] = (byte) groupTiming.getEm1();
                            cmd[18] = (byte) groupTiming.getBt1();
                            cmd[20] = (byte) groupTiming.getSh2();
                            cmd[22] = (byte) groupTiming.getSm2();
                            cmd[24] = (byte) groupTiming.getEh2();
                            cmd[26] = (byte) groupTiming.getEm2();
                            cmd[28] = (byte) groupTiming.getBt2();
                            cmd[30] = (byte) groupTiming.getSh3();
                            cmd[32] = (byte) groupTiming.getSm3();
                            cmd[34] = (byte) groupTiming.getEh3();
                            cmd[36] = (byte) groupTiming.getEm3();
                            cmd[38] = (byte) groupTiming.getBt3();
                            cmd[40] = (byte) groupTiming.getSh4();
                            cmd[42] = (byte) groupTiming.getSm4();
                            cmd[44] = (byte) groupTiming.getEh4();
                            cmd[46] = (byte) groupTiming.getEm4();
                            cmd[48] = (byte) groupTiming.getBt4();
                            MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));
                            try {
                                // The 3.5 s pause separates consecutive group messages. Eight rows
                                // take 28 s before the clock sync is sent.
                                Thread.sleep(3500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A clock sync always follows the timing rows, so it is the last message in
                    // both cases and also produces an acknowledgment.
                    cmd = CommandInfo.LightCommand.CMD_CLOCK_SYNCH;
                    Calendar calendar = Calendar.getInstance();
                    cmd[8] = (byte) (calendar.get(Calendar.YEAR) % 100);
                    cmd[10] = (byte) (calendar.get(Calendar.MONTH) + 1);
                    cmd[12] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
                    cmd[14] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                    cmd[16] = (byte) calendar.get(Calendar.MINUTE);
                    cmd[18] = (byte) calendar.get(Calendar.SECOND);
                    MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));
                }
            }.start();
            // 15 s covers one row plus the sync. 35 s covers up to eight rows at 3.5 s each plus
            // the sync.
            if(selectedDay == 0) {
                delayHandler.postDelayed(cmdTimeoutTask, 15000);
            }else {
                delayHandler.postDelayed(cmdTimeoutTask, 35000);
            }
        }else if(from == 12){  // 光照模式
            // Light-operated mode reads every value from the group row, so without that row
            // nothing is sent.
            if(groupInfo == null){
                Toast.makeText(this, this.getResources().getText(R.string.tip_error), Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                return;
            }
            new Thread(){

                @Override
                public void run() {
                    byte[] cmd;
                    cmd = CommandInfo.LightCommand.CMD_TIME_INTERVAL;
                    int time1 = groupInfo.getTime1();
                    int time2 = groupInfo.getTime2();
                    int time3 = groupInfo.getTime3();
                    int time4 = groupInfo.getTime4();
                    int p1 = groupInfo.getP1();
                    int p2 = groupInfo.getP2();
                    int p3 = groupInfo.getP3();
                    int p4 = groupInfo.getP4();
                    int np1 = 0;
                    int np2 = 0;
                    int np3 = 0;
                    int np4 = 0;
                    // The np values are sent only when hb is 1. Otherwise those bytes stay 0.
                    if(groupInfo.getHb() == 1){
                        np1 = groupInfo.getNp1();
                        np2 = groupInfo.getNp2();
                        np3 = groupInfo.getNp3();
                        np4 = groupInfo.getNp4();
                    }
                    // Each time value is split into a high byte and a low byte. For example, 300
                    // gives 300/256 = 1 and 300%256 = 44.
                    cmd[7] = (byte) (time1/256);
                    cmd[8] = (byte) (time1%256);
                    cmd[10] = (byte) (p1);
                    cmd[12] = (byte) (np1);
                    cmd[13] = (byte) (time2/256);
                    cmd[14] = (byte) (time2%256);
                    cmd[16] = (byte) (p2);
                    cmd[18] = (byte) (np2);
                    cmd[19] = (byte) (time3/256);
                    cmd[20] = (byte) (time3%256);
                    cmd[22] = (byte) (p3);
                    cmd[24] = (byte) (np3);
                    cmd[25] = (byte) (time4/256);
                    cmd[26] = (byte) (time4%256);
                    cmd[28] = (byte) (p4);
                    cmd[30] = (byte) (np4);
                    // The first of five messages, each 3.5 s apart. dealManyData expects five
                    // acknowledgments from each node in this mode.
                    boolean rt = MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));
                    System.out.println("send1==>" + rt);


                    try {
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The v value from the group row goes into byte 5.
                    cmd = CommandInfo.LightCommand.CMD_START_V_SETTING;
                    cmd[5] = (byte) (groupInfo.getV());
                    rt = MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));
                    System.out.println("send2==>" + rt);

                    try {
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Uses the same high/low split as above. For example, a timem of 600 gives 2
                    // and 88.
                    cmd = CommandInfo.LightCommand.CMD_TIME_INTERVAL_MORNING;
                    int timem = groupInfo.getTimem();
                    cmd[7] = (byte) (timem/256);
                    cmd[8] = (byte) (timem%256);
                    cmd[10] = (byte) (groupInfo.getPm());
                    if(groupInfo.getHb() == 1){
                        cmd[12] = (byte) (groupInfo.getNpm());
                    }else {
                        cmd[12] = 0;
                    }
                    MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));

                    try {
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The hbTime value is split into bytes 4 and 5 when hb is 1, and is sent as
                    // zeros otherwise.
                    cmd = CommandInfo.LightCommand.CMD_HB_TIME;
                    if(groupInfo.getHb() == 1){
                        cmd[4] = (byte) (groupInfo.getHbTime()/256);
                        cmd[5] = (byte) (groupInfo.getHbTime()%256);
                    }else {
                        cmd[4] = 0;
                        cmd[5] = 0;
                    }
                    MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));

                    try {
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The fifth and last message is sent after four 3.5 s pauses, about 14 s in.
                    // The 20 s timeout leaves about 6 s for the final acknowledgments.
                    cmd = CommandInfo.LightCommand.CMD_LGIHT_ON_OFF;
                    MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, CommandInfo.getWholeCommandData(cmd)));
                }
            }.start();
            delayHandler.postDelayed(cmdTimeoutTask, 20000);
        }else if(from == 13){  // 测试
            if(groupInfo == null){
                Toast.makeText(this, this.getResources().getText(R.string.tip_error), Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                return;
            }

            new Thread(){

                @Override
                public void run() {
                    byte[] cmd = CommandInfo.LightCommand.CMD_TEST;
                    // Modes 13, 20 and 21 pass the command array straight to getMeshMessage
                    // without getWholeCommandData, unlike the other modes.
                    MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, cmd));
                }
            }.start();
            delayHandler.postDelayed(cmdTimeoutTask, 15000);
        }else if(from == 20){ // 出睡眠模式
            // The group row must exist here too, although the sleep-out command itself uses none
            // of its values.
            if(groupInfo == null){
                Toast.makeText(this, this.getResources().getText(R.string.tip_error), Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                return;
            }
            new Thread(){

                @Override
                public void run() {
                    byte[] cmd = CommandInfo.LightCommand.CMD_SLEEP_MODEL_OUT;
                    MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, cmd));
                }
            }.start();
            delayHandler.postDelayed(cmdTimeoutTask, 15000);
        }else if(from == 21){ // 进睡眠模式
            if(groupInfo == null){
                Toast.makeText(this, this.getResources().getText(R.string.tip_error), Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                return;
            }
            new Thread(){

                @Override
                public void run() {
                    byte[] cmd = CommandInfo.LightCommand.CMD_SLEEP_MODEL_IN;
                    MeshService.getInstance().sendMeshMessage(CommandInfo.getMeshMessage(groupAddress, cmd));
                }
            }.start();
            delayHandler.postDelayed(cmdTimeoutTask, 15000);
        }
    }

    /**
     * Runs on the main thread through delayHandler. If the base class's checkFail(10) returns
     * true, its failTip text is shown; otherwise the generic timeout message is. Every node not
     * yet acknowledged is then marked -1.
     */
    private Runnable cmdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if(checkFail(10)){
                showResultDialog(failTip);
            }else {
                showResultDialog(getResources().getString(R.string.tip_setting_timeout1));
            }
            for(NodeInfo d : devices){
                if(d.status != 1){
                    d.status = -1;
                }
            }
            deviceAdapter.notifyDataSetChanged();
            dismissWaitingDialog();
        }
    };

    @Override
    public void performed(Event<String> event) {
        super.performed(event);
        System.out.println("OperatorByGroupActivity==============>" + event.getType());
        final int opcode;
        final byte[] data;
        final int srcAdr;
        switch (event.getType()) {
            case "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN":
                // Responses are ignored while the base class's isShow flag is false.
                if (!isShow)
                    break;
                StatusNotificationEvent statusNotificationEvent = (StatusNotificationEvent) event;
                NotificationMessage notificationMessage = statusNotificationEvent.getNotificationMessage();
                // Opcode, params and source are read on the event thread. The final copies are
                // used inside the UI-thread runnable below.
                opcode = notificationMessage.getOpcode();
                data = notificationMessage.getParams();
                srcAdr = notificationMessage.getSrc();
                final String msg = "CMD rsp -- raw: " + Arrays.bytesToHexString(data, " ");
                System.out.println(msg);
                // Matching and counting run on the UI thread, so adapter updates and toasts happen
                // there.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(from == 2){  // 时钟同步
                            // Every pattern requires 8 bytes of params and opcode 0x211C9, then
                            // checks leading bytes. Values above 0x7F need the (byte) cast,
                            // because Java bytes are signed and data[2] == 0xF0 would compare -16
                            // with 240 and never match.
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte)0xF0 && data[3] == 0x00){
                                dealData(srcAdr);
                                return;
                            }
                        }

                        if(from == 3){  // 配置功率
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x06 && data[2] == (byte)0xE0 && data[3] == (byte)0x8E){
                                dealData(srcAdr);
                                return;
                            }
                        }

                        if(from == 11){ // 定时模式
                            // Timing mode accepts two patterns that differ only in data[3]: 0x00,
                            // which is the same pattern as the clock-sync check, and 0x06.
                            // dealManyData counts both kinds alike.
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte)0xF0 && data[3] == 0x0){
                                dealManyData(srcAdr);
                                return;
                            }
                        }
                        if(from == 11){ // 定时模式
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte)0xF0 && data[3] == 0x6){
                                dealManyData(srcAdr);
                                return;
                            }
                        }


                        // The five mode-12 patterns each feed the same counter, so dealManyData
                        // does not track which of the five messages a given acknowledgment belongs
                        // to.
                        if(from == 12){ // 光照模式
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte)0xE0 && data[3] == (byte)0x92){
                                dealManyData(srcAdr);
                                return;
                            }
                        }
                        if(from == 12){ // 光照模式
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x06 && data[2] == (byte)0xE0 && data[3] == 0x1F){
                                dealManyData(srcAdr);
                                return;
                            }
                        }
                        if(from == 12){ // 光照模式
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte)0xE0 && data[3] == (byte)0xAD){
                                dealManyData(srcAdr);
                                return;
                            }
                        }
                        if(from == 12){ // 光照模式
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x06 && data[2] == (byte)0xE0 && data[3] == (byte)0x90){
                                dealManyData(srcAdr);
                                return;
                            }
                        }
                        if(from == 12){ // 光照模式
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x10 && data[2] == (byte)0xDF && data[3] == (byte)0x0A){
                                dealManyData(srcAdr);
                                return;
                            }
                        }

                        if(from == 13){//测试
                            // The test mode checks only the first two bytes after the length and
                            // opcode.
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x06){
                                dealData(srcAdr);
                                return;
                            }
                        }

                        if(from == 20){//出睡眠
                            // Sleep-out and sleep-in responses differ only in data[5]: 0x00 here
                            // and 0x01 below.
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x06 && data[2] == (byte)0xF0 && data[3] == 0x1D && data[4] == 0x00 && data[5] == 0x00){
                                dealData(srcAdr);
                                return;
                            }
                        }

                        if(from == 21){// 进睡眠
                            if(data.length == 8 && opcode == 0x211C9 && data[0] == 0x01 && data[1] == 0x06 && data[2] == (byte)0xF0 && data[3] == 0x1D && data[4] == 0x00 && data[5] == 0x01){
                                dealData(srcAdr);
                                return;
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Counts a node the first time it acknowledges while pending. Repeat responses and unknown
     * addresses do not change the count. In modes 3, 20 and 21 it also stores the result in that
     * node's DeviceInfo row, looked up by MAC address.
     */
    private synchronized void dealData(int mac){
        if(dealDeviceCount < 0){
            return;
        }
        for(NodeInfo deviceInfo : devices){
            if(deviceInfo.meshAddress != mac){
                continue;
            }
            if(deviceInfo.status == 0) {
                dealDeviceCount++;
                deviceInfo.status = 1;
                deviceAdapter.notifyDataSetChanged();
                if(from == 3){
                    // The row is keyed by the node's MAC address, so a node without one is counted
                    // but not stored.
                    NodeInfo nodeInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(mac);
                    if(nodeInfo != null && nodeInfo.macAddress != null){
                        DeviceInfo d = deviceInfoDao.queryByMac(nodeInfo.macAddress);
                        // A new row gets the same addTime and updateTime. An existing row keeps
                        // its addTime and only gets a new updateTime.
                        if(d == null){
                            d = new DeviceInfo();
                            d.setMac(nodeInfo.macAddress);
                            d.setPower(power);
                            d.setAddTime(System.currentTimeMillis());
                            d.setUpdateTime(d.getAddTime());
                            deviceInfoDao.create(d);
                        }else {
                            d.setPower(power);
                            d.setUpdateTime(System.currentTimeMillis());
                            deviceInfoDao.update(d);
                        }
                    }
                }else if(from == 20) {
                    NodeInfo nodeInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(mac);
                    if(nodeInfo != null && nodeInfo.macAddress != null){
                        DeviceInfo d = deviceInfoDao.queryByMac(nodeInfo.macAddress);
                        if(d == null){
                            d = new DeviceInfo();
                            d.setMac(nodeInfo.macAddress);
                            // Sleep-out stores 0 and sleep-in stores 1.
                            d.setSleep(0);
                            d.setAddTime(System.currentTimeMillis());
                            d.setUpdateTime(d.getAddTime());
                            deviceInfoDao.create(d);
                        }else {
                            d.setSleep(0);
                            d.setUpdateTime(System.currentTimeMillis());
                            deviceInfoDao.update(d);
                        }
                    }

                }else if(from == 21) {
                    NodeInfo nodeInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(mac);
                    if(nodeInfo != null && nodeInfo.macAddress != null){
                        DeviceInfo d = deviceInfoDao.queryByMac(nodeInfo.macAddress);
                        if(d == null){
                            d = new DeviceInfo();
                            d.setMac(nodeInfo.macAddress);
                            d.setSleep(1);
                            d.setAddTime(System.currentTimeMillis());
                            d.setUpdateTime(d.getAddTime());
                            deviceInfoDao.create(d);
                        }else {
                            d.setSleep(1);
                            d.setUpdateTime(System.currentTimeMillis());
                            deviceInfoDao.update(d);
                        }
                    }

                }
            }
            break;
        }

        // This check runs after every response, counted or not. With an empty node list, 0 >= 0
        // holds, so the first matching response completes the command.
        if(dealDeviceCount >= devices.size()){
            delayHandler.removeCallbacks(cmdTimeoutTask);
            if(from == 2) {
                Toast.makeText(this, this.getResources().getText(R.string.tip_synchronized_success), Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(this, this.getResources().getText(R.string.tip_setting_success), Toast.LENGTH_SHORT).show();
            }
            cmdTimesMap.remove(""+groupAddress+(int)from);
            dismissWaitingDialog();
        }
    }

    private synchronized void dealManyData(int mac){
        if(dealDeviceCount < 0){
            return;
        }
        int cnt = 0;
        for(NodeInfo deviceInfo : devices){
            if(deviceInfo.meshAddress != mac){
                continue;
            }
            // The value is unboxed directly, so it relies on the zero entry that resetDeviceStatus
            // puts in for each node.
            cnt = manyDataMap.get(deviceInfo.meshAddress);
            if(from == 11){
                int totalCnt;
                // With a single day a node owes one timing acknowledgment and one clock-sync
                // acknowledgment. Otherwise it owes the row count, 8. For example, if one row has
                // day 0, seven timing messages plus the sync still make eight.
                if(selectedDay == 0){
                    totalCnt = 2;
                }else {
                    totalCnt = groupTimingList.size();
                }
                // Counting stops at the total and ignores nodes already marked done, so the node
                // moves to status 1 exactly once.
                if (deviceInfo.status == 0 && cnt < totalCnt) {
                    cnt++;
                    manyDataMap.put(deviceInfo.meshAddress, cnt);
                    if(cnt == totalCnt) {
                        dealDeviceCount++;
                        deviceInfo.status = 1;
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }else if(from == 12) {
                if (deviceInfo.status == 0 && cnt < 5) {
                    cnt++;
                    manyDataMap.put(deviceInfo.meshAddress, cnt);
                    if(cnt == 5) {
                        dealDeviceCount++;
                        deviceInfo.status = 1;
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        }

        // Unlike dealData, this requires exact equality and leaves cmdTimesMap unchanged. Modes
        // other than 11 and 12 count nothing here.
        if(dealDeviceCount == devices.size()){
            delayHandler.removeCallbacks(cmdTimeoutTask);
            Toast.makeText(this, this.getResources().getText(R.string.tip_setting_success), Toast.LENGTH_SHORT).show();
            dismissWaitingDialog();
        }
    }
}

/*
 * Application singleton that builds the static option lists from resources at start-up, holds one
 * cached mesh network (loaded from file, or newly created and saved), and relays SDK events to
 * listeners registered per event type. onEventHandle first updates node on/off state from status
 * and disconnect events, then calls the listeners of that type, so they already see the updated
 * nodes. getInstance returns null until onCreate has run.
 */
package com.fenneto.out.lightcontrol;

import android.app.Application;

import com.fenneto.out.lightcontrol.model.Day;
import com.fenneto.out.lightcontrol.model.DeviceData;
import com.fenneto.out.lightcontrol.model.DeviceStatus;
import com.fenneto.out.lightcontrol.model.v2.GroupInfo;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventHandler;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用：保存网络信息，并把 SDK 的事件按类型分发给监听者
 */
public class MeshApplication extends Application implements EventHandler {

    /**
     * Number of groups createMesh adds, at consecutive group addresses from 0xC000: 8 groups gives
     * 0xC000 to 0xC007.
     */
    private static final int GROUP_COUNT = 8;

    /**
     * Set in onCreate and never cleared, so it is the one instance for the process lifetime.
     */
    private static MeshApplication instance;

    /**
     * 所有设备（广播地址 0xFFFF）
     */
    public static GroupInfo netGroup;
    /**
     * 故障检测的 8 项
     */
    public static List<DeviceStatus> allStatus;
    /**
     * 数据读取第 1、2 页，type 为读取该项的命令步骤
     */
    public static List<DeviceData> allData1;
    public static List<DeviceData> allData2;
    /**
     * 0 每天，1~7 周一到周日
     */
    public static List<Day> allDay;

    private MeshInfo meshInfo;

    /**
     * Event type string to its listeners, guarded by this object's lock; a list is created on the
     * first add for a type and stays in the map afterwards.
     */
    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        netGroup = new GroupInfo();
        netGroup.address = 0xFFFF;
        netGroup.name = getString(R.string.all_devices);
        allStatus = new ArrayList<>();
        allData1 = new ArrayList<>();
        allData2 = new ArrayList<>();
        allDay = new ArrayList<>();
        // One DeviceStatus per fault name, in resource order, each starting at value 0.
        for (String name : getResources().getStringArray(R.array.fault_names)) {
            allStatus.add(new DeviceStatus(name, (byte) 0));
        }
        // Page 1 pairs seven names with steps 1, 1, 2, 3, 4, 4, 5: items 1 and 2 are read by step
        // 1, and items 5 and 6 by step 4.
        addData(allData1, R.array.data_names1, new int[]{1, 1, 2, 3, 4, 4, 5});
        // Page 2 has three items: the first two are read by step 6 and the third by step 7.
        addData(allData2, R.array.data_names2, new int[]{6, 6, 7});
        for (String name : getResources().getStringArray(R.array.week_days)) {
            allDay.add(new Day(name));
        }
    }

    /**
     * Appends one DeviceData per name in the string array, pairing name i with types[i] cast to
     * byte and the initial value "---"; types needs at least as many entries as the array.
     */
    private void addData(List<DeviceData> list, int names, int[] types) {
        String[] array = getResources().getStringArray(names);
        for (int i = 0; i < array.length; i++) {
            list.add(new DeviceData(array[i], (byte) types[i], "---"));
        }
    }

    public static MeshApplication getInstance() {
        return instance;
    }

    /**
     * 已保存的网络；没有则新建（新密钥和 8 个组）并保存
     */
    public MeshInfo getMeshInfo() {
        // Cached after the first call, so the file is read at most once unless setupMesh replaces
        // the cached network.
        if (meshInfo == null) {
            meshInfo = MeshInfo.load(this);
            if (meshInfo == null) {
                // A new network is written to file at once, so the same keys and groups come back
                // after a restart.
                meshInfo = createMesh();
                meshInfo.saveOrUpdate(this);
            }
        }
        return meshInfo;
    }

    private MeshInfo createMesh() {
        MeshInfo mesh = new MeshInfo();
        SecureRandom random = new SecureRandom();
        mesh.networkKey = new byte[16];
        // Both keys are 16 random bytes; the app key is stored at index 0, which
        // getDefaultAppKeyIndex then returns.
        random.nextBytes(mesh.networkKey);
        byte[] appKey = new byte[16];
        random.nextBytes(appKey);
        mesh.appKeyList.add(new MeshInfo.AppKey(0, appKey));
        for (int i = 0; i < GROUP_COUNT; i++) {
            GroupInfo group = new GroupInfo();
            // Group i gets address 0xC000 + i and a name built from i + 1, so the first group is
            // 0xC000 named with 1.
            group.address = 0xC000 + i;
            group.name = getString(R.string.group_name, i + 1);
            mesh.groups.add(group);
        }
        return mesh;
    }

    /**
     * 换用另一个网络（如导入），并通知 MESH_RESET
     */
    public void setupMesh(MeshInfo mesh) {
        // Only the cached reference changes; nothing is written to file here.
        meshInfo = mesh;
        // The reset goes through onEventHandle like an SDK event, so only listeners registered
        // under exactly this type string receive it.
        onEventHandle(new Event<String>(this, "com.telink.sig.mesh.EVENT_TYPE_MESH_RESET") {
        });
    }

    public synchronized void addEventListener(String type, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // The same listener is added once per type, but it may be registered under several types.
        if (!list.contains(listener)) list.add(listener);
    }

    /**
     * Removes the listener from every type; emptied lists stay in the map and simply deliver to no
     * one.
     */
    public synchronized void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    @Override
    public void onEventHandle(Event<String> event) {
        String type = event.getType();
        // params[0] becomes the node's on/off value; messages from an unknown address, or without
        // params, change no node but are still dispatched below.
        if (type.equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED") && event instanceof StatusNotificationEvent) {
            // Generic OnOff Status: params[0] 为 present OnOff
            NotificationMessage message = ((StatusNotificationEvent) event).getNotificationMessage();
            NodeInfo node = getMeshInfo().getDeviceByMeshAddress(message.getSrc());
            if (node != null && message.getParams() != null && message.getParams().length > 0) {
                node.setOnOff(message.getParams()[0]);
            }
        } else if (type.equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
            // A disconnect marks every node offline (-1), which the adapters show as the offline
            // icon or as a disabled row.
            for (NodeInfo node : getMeshInfo().nodes) {
                node.setOnOff(-1);
            }
        }
        List<EventListener<String>> targets;
        // The list is copied under the lock and the callbacks run outside it, so a listener may
        // add or remove listeners from inside performed without breaking this loop.
        synchronized (this) {
            List<EventListener<String>> list = listeners.get(type);
            // With no listener for the type, only the state updates above take effect.
            if (list == null) return;
            targets = new ArrayList<>(list);
        }
        for (EventListener<String> listener : targets) {
            listener.performed(event);
        }
    }
}

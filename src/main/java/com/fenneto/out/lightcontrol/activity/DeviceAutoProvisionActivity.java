/*
 * Scans for unprovisioned lights and provisions them strictly one at a time. Each found device is
 * listed as waiting; provisionNext then takes the first waiting one, gives it the next free
 * unicast address and starts provisioning. On success the node is added to the saved mesh and its
 * app key is bound. Progress arrives as SDK events through MeshApplication's dispatcher into
 * performed. The current field keeps a second device from starting until the first one succeeds or
 * fails, and the list is redrawn on the UI thread after every change.
 */
package com.fenneto.out.lightcontrol.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.adapter.DeviceProvisionListAdapter;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;
import com.fenneto.out.lightcontrol.model.v2.NetworkingDevice;
import com.fenneto.out.lightcontrol.model.v2.NetworkingState;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动配网: scans for unprovisioned lights and, one at a time, provisions each to the next free unicast
 * address, adds it to the mesh (saved) and binds the app key.
 */
public class DeviceAutoProvisionActivity extends BaseActivity {
    /**
     * Common prefix of the five event types; performed strips it, so "...EVENT_TYPE_BIND_FAIL"
     * becomes "BIND_FAIL".
     */
    private static final String EVENT = "com.telink.ble.mesh.EVENT_TYPE_";

    /**
     * Kept in discovery order and shared with the adapter; provisionNext scans it from the start,
     * so earlier devices are provisioned first.
     */
    private List<NetworkingDevice> devices = new ArrayList<>();
    private DeviceProvisionListAdapter mAdapter;
    private MeshInfo meshInfo;
    /**
     * The device being provisioned or bound, null when idle.
     */
    private NetworkingDevice current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_provision);
        super.onCreate(savedInstanceState);
        meshInfo = MeshApplication.getInstance().getMeshInfo();
        RecyclerView rv = findViewById(R.id.rv_devices);
        mAdapter = new DeviceProvisionListAdapter(this, rv, devices);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter);
        // Registered before startScan, so found-device events from this scan already have a
        // listener.
        for (String type : new String[]{"DEVICE_FOUND", "PROVISION_SUCCESS", "PROVISION_FAIL", "BIND_SUCCESS", "BIND_FAIL"}) {
            MeshApplication.getInstance().addEventListener(EVENT + type, this);
        }
        MeshService.getInstance().startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this screen from every type it registered for.
        MeshApplication.getInstance().removeEventListener(this);
        // stops scanning, keeps the connection
        MeshService.getInstance().idle(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Provisions the next waiting device, if none is in progress.
     */
    private void provisionNext() {
        if (current != null) return;
        for (NetworkingDevice device : devices) {
            if (device.state == NetworkingState.IDLE) {
                current = device;
                device.state = NetworkingState.PROVISIONING;
                // The address is computed only from nodes already in the mesh. A provisioned node
                // is added there before the next device starts, so each success moves the address
                // on, while a failed provision adds nothing and its address is handed out again.
                // For example, with localAddress 1 and one node at 2 with 3 elements, the next
                // address is 5.
                device.nodeInfo.meshAddress = meshInfo.getNextUnicastAddress();
                refreshUI();
                MeshService.getInstance().provision(device.nodeInfo.deviceUUID, device.nodeInfo.meshAddress);
                return;
            }
        }
    }

    private void refreshUI() {
        // performed runs on whatever thread dispatched the event, so the adapter is notified on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void performed(Event<String> event) {
        super.performed(event);
        ProvisioningEvent e = (ProvisioningEvent) event;
        String type = event.getType().substring(EVENT.length());
        if (type.equals("DEVICE_FOUND")) {
            // Devices are matched by MAC, so repeated scan reports of the same device are ignored.
            for (NetworkingDevice device : devices) {
                if (device.nodeInfo.macAddress.equals(e.mac)) return;
            }
            NodeInfo node = new NodeInfo();
            // Stays -1 until provisionNext assigns an address.
            node.meshAddress = -1;
            node.macAddress = e.mac;
            node.deviceUUID = e.uuid;
            devices.add(new NetworkingDevice(node));
            refreshUI();
            provisionNext();
            return;
        }
        NetworkingDevice device = current;
        // Results that arrive while no device is in progress are ignored.
        if (device == null) return;
        if (type.equals("PROVISION_SUCCESS")) {
            // the address is taken from now on: the node joins the mesh, bound once the app key is
            device.nodeInfo.elementCnt = e.elementCount;
            // The node is added and saved on provision success, so its address counts as used even
            // if binding then fails; a bind failure leaves the node in the mesh with bound false.
            meshInfo.nodes.add(device.nodeInfo);
            meshInfo.saveOrUpdate(this);
            device.state = NetworkingState.BINDING;
            refreshUI();
            MeshService.getInstance().bindAppKey(device.nodeInfo.meshAddress);
            return;
        }
        if (type.equals("BIND_SUCCESS")) {
            device.nodeInfo.bound = true;
            device.nodeInfo.compositionData = e.compositionData;
            meshInfo.saveOrUpdate(this);
            device.state = NetworkingState.BIND_SUCCESS;
        } else {
            device.state = type.equals("PROVISION_FAIL") ? NetworkingState.PROVISION_FAIL : NetworkingState.BIND_FAIL;
        }
        // Cleared on every outcome so the next waiting device starts; failed devices are no longer
        // IDLE, so they are not retried.
        current = null;
        refreshUI();
        provisionNext();
    }
}

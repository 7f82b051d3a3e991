/*
 * Lets the user add a mesh node to, or remove it from, the groups stored in the mesh info. It
 * sends one model subscription set message per subscribable model and waits for each status reply.
 * A row click calls setDeviceGroupInfo, and setNextModel sends the message for the current model
 * index. performed advances the index on each successful reply and calls setNextModel again until
 * the index passes the end of the list; only then is the local subList updated and saved. Joining
 * a group then starts a removal chain, driven by tag, that leaves the node in just that group,
 * under one 15 second timeout.
 */
package com.fenneto.out.lightcontrol.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.adapter.BaseRecyclerViewAdapter;
import com.fenneto.out.lightcontrol.adapter.GroupInfoAdapter;
import com.fenneto.out.lightcontrol.model.v2.GroupInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;

import java.util.List;

/**
 * 登记分组
 */

public class DeviceGroupActivity extends BaseActivity {
    private static final String TAG_CMD = "TAG_CMD";
    private RecyclerView groupRv;
    private GroupInfoAdapter mAdapter;

    private int deviceAddress;
    private NodeInfo deviceInfo;
    private List<GroupInfo> allGroups;
    /**
     * selecteGroupAdr keeps the group just joined so the removal chain skips it; opGroupAdr is the
     * group being changed; opType is 0 to add and non-zero to remove, and is also passed as the
     * subscription mode.
     */
    private int selecteGroupAdr, opGroupAdr, opType;
    private MeshSigModel[] models = MeshSigModel.getDefaultSubList();
    private Handler delayHandler = new Handler();
    private int modelIndex = 0;
    /**
     * Chain state: 0 for idle or a plain removal, 1 for an add just requested, 2 while removing
     * the node's other groups after an add.
     */
    private int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_group_edit);

        super.onCreate(savedInstanceState);
        deviceAddress = getIntent().getIntExtra("deviceAddress", -1);
        deviceInfo = MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(deviceAddress);
        // Sets each group's selected flag before the adapter receives the list.
        getLocalDeviceGroupInfo();
        mAdapter = new GroupInfoAdapter(DeviceGroupActivity.this, allGroups);
        groupRv = findViewById(R.id.rv_group);
        groupRv.setLayoutManager(new LinearLayoutManager(this));
        groupRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // -1 means the device is offline; a low power node stays editable, as in refreshUI
                if (deviceInfo.isLpn() || deviceInfo.getOnOff() != -1) {
                    // A selected row means the node is already in that group, so opType 1 removes
                    // it; otherwise opType 0 adds it.
                    setDeviceGroupInfo(allGroups.get(pos).address, allGroups.get(pos).selected ? 1 : 0);
                }
            }
        });
        refreshUI();
        // Subscription status replies drive the per-model loop in performed; the other two events
        // only re-check whether rows are enabled.
        MeshApplication.getInstance().addEventListener(ModelSubscriptionStatusMessage.class.getName(), this);
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
        MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MeshApplication.getInstance().removeEventListener(this);
        // Drops a pending timeout so it cannot show a dialog after the activity is gone.
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setDeviceGroupInfo(int opGroupAdr, int opType) {
        // The timeout is posted only in this overload, so it spans an add and every removal it
        // triggers; it is cancelled when the chain ends or fails.
        delayHandler.postDelayed(cmdTimeoutTask, 15000);
        showWaitingDialog(getResources().getString(R.string.setting));
        this.opGroupAdr = opGroupAdr;
        modelIndex = 0;
        this.opType = opType;

        if (opType == 0) {
            tag = 1;
        } else {
            tag = 0;
        }

        setNextModel();
    }

    /**
     * Removal step of the chain, with no new dialog or timeout because the add's ones are still
     * active.
     */
    public void setDeviceGroupInfo(int opGroupAdr) {
        this.opGroupAdr = opGroupAdr;
        modelIndex = 0;
        this.opType = 1;
        setNextModel();
    }

    private Runnable cmdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dismissWaitingDialog();
            showResultDialog(getResources().getString(R.string.tip_set_group_sub_fail));
        }
    };

    private void setNextModel() {
        // The local record changes only after all models are handled, so a failure midway leaves
        // subList as it was.
        if (modelIndex > models.length - 1) {
            if (this.opType == 0) {
                deviceInfo.subList.add(opGroupAdr);
            } else {
                // Integer.valueOf makes this remove by value rather than by index.
                deviceInfo.subList.remove(Integer.valueOf(opGroupAdr));
            }
            MeshApplication.getInstance().getMeshInfo().saveOrUpdate(this);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLocalDeviceGroupInfo();
                    mAdapter.notifyDataSetChanged();

                    // after joining a group, remove the device from its other groups one by one
                    if (tag == 1 || tag == 2) {
                        // Example: a node in groups 1 and 2 joins group 3. Tag 1 records 3, and
                        // tag 2 finds group 1 and removes it. The next pass removes group 2, and
                        // the pass after finds nothing besides 3, so tag returns to 0 and the
                        // dialog closes.
                        if (tag == 1) {
                            selecteGroupAdr = opGroupAdr;
                        }
                        tag = 2;
                        GroupInfo groupInfo = getSelectedLocalDeviceGroupInfo();
                        if (groupInfo != null) {
                            // Returning keeps the dialog and timeout up for the next removal.
                            setDeviceGroupInfo(groupInfo.address);
                            return;
                        }
                    }
                    tag = 0;

                    dismissWaitingDialog();
                    delayHandler.removeCallbacks(cmdTimeoutTask);
                }
            });
            return;
        }
        // -1 means no element of the node has this model, so it is skipped without sending.
        int eleAdr = deviceInfo.getTargetEleAdr(models[modelIndex].modelId);
        if (eleAdr == -1) {
            modelIndex += 1;
            setNextModel();
            return;
        }
        // The reply reaches performed, which increments modelIndex and calls back here.
        ModelSubscriptionSetMessage modelSubscriptionSet =
                ModelSubscriptionSetMessage.getSimple(deviceAddress,
                        opType, eleAdr, opGroupAdr, models[modelIndex].modelId, true);

        if (!MeshService.getInstance().sendMeshMessage(modelSubscriptionSet)) {
            Toast.makeText(this, getResources().getString(R.string.tip_setting_fail), Toast.LENGTH_SHORT).show();
            dismissWaitingDialog();
            delayHandler.removeCallbacks(cmdTimeoutTask);
        }

    }

    /**
     * Returns the first group, in mesh-info order, whose address is in subList and differs from
     * selecteGroupAdr. It returns null if there is none or subList is null or empty. Example:
     * subList [1, 2] with selecteGroupAdr 2 yields group 1.
     */
    private GroupInfo getSelectedLocalDeviceGroupInfo() {
        allGroups = MeshApplication.getInstance().getMeshInfo().groups;
        GroupInfo groupInfo = null;
        if (deviceInfo.subList == null || deviceInfo.subList.size() == 0) {
            return groupInfo;
        }

        for (GroupInfo groupInfo0 : allGroups) {
            for (int adr : deviceInfo.subList) {
                if (adr == groupInfo0.address && adr != selecteGroupAdr) {
                    groupInfo = groupInfo0;
                    return groupInfo;
                }
            }
        }
        return groupInfo;
    }

    /**
     * Clears every flag first, so a group dropped from subList is shown unselected.
     */
    private void getLocalDeviceGroupInfo() {
        allGroups = MeshApplication.getInstance().getMeshInfo().groups;
        if (deviceInfo.subList == null || deviceInfo.subList.size() == 0) {
            for (GroupInfo groupInfo : allGroups) {
                groupInfo.selected = false;
            }
        } else {
            for (GroupInfo groupInfo : allGroups) {
                groupInfo.selected = false;
                for (int adr : deviceInfo.subList) {
                    if (adr == groupInfo.address) {
                        groupInfo.selected = true;
                        break;
                    }
                }
            }

        }
    }

    private void refreshUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows are usable only for a low power node or a node whose on/off state is not
                // -1, the same test the click handler applies.
                mAdapter.setEnabled(deviceInfo.isLpn() || (deviceInfo.getOnOff() != -1));
            }
        });
    }

    @Override
    public void performed(Event<String> event) {
        String eventType = event.getType();
        if (eventType.equals(ModelSubscriptionStatusMessage.class.getName())) {
            StatusNotificationEvent statusNotificationEvent = (StatusNotificationEvent) event;
            ModelSubscriptionStatusMessage modelSubscriptionStatusMessage = (ModelSubscriptionStatusMessage) statusNotificationEvent.getNotificationMessage().getStatusMessage();
            // Any non-success status aborts the whole operation, including a removal chain, and
            // the local subList stays unchanged.
            if (modelSubscriptionStatusMessage.getStatus() == ConfigStatus.SUCCESS.code) {
                System.out.println("statusMessage.getStatus==" + modelIndex);
                modelIndex += 1;
                setNextModel();
            } else {
                System.out.println("statusMessage.getStatus==fail");
                delayHandler.removeCallbacks(cmdTimeoutTask);
                dismissWaitingDialog();
                showResultDialog(getResources().getString(R.string.tip_set_group_sub_fail));
            }
        } else if (eventType.equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")) {
            refreshUI();

        } else if (eventType.equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
            refreshUI();
        }
    }
}

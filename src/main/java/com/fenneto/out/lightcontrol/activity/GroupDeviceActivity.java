/*
 * Lists the mesh nodes that can join one group and adds or removes a tapped node's subscription to
 * that group address. Each change walks the default subscription models one at a time.
 * setNextModel sends a subscription set message to the node's element that holds the current
 * model, and performed moves to the next model on a SUCCESS status or stops with a failure dialog.
 * When all models are done, the node's local subList is updated, the mesh info is saved and the
 * list is rebuilt. After an add, the same walk can run again as a delete for another known group
 * the node still subscribes to, and a single 15 second timeout covers the whole chain.
 */
package com.fenneto.out.lightcontrol.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.adapter.BaseRecyclerViewAdapter;
import com.fenneto.out.lightcontrol.adapter.GroupInfoDeviceAdapter;
import com.fenneto.out.lightcontrol.model.v2.GroupInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupDeviceActivity extends BaseActivity {

	private static final String TAG_CMD = "TAG_CMD";

	/**
	 * Rows shown by the adapter; getLocalDeviceGroupInfo clears and refills this same list so the
	 * adapter keeps its reference.
	 */
	private List<NodeInfo> devices = new ArrayList<>();
	private List<NodeInfo> allDevices;
	private List<GroupInfo> allGroups;
	private int groupAddress;
	private GroupInfoDeviceAdapter mAdapter;
	private RecyclerView groupRv;
	private NodeInfo selectedDeviceInfo;
	/**
	 * 0 adds a subscription and 1 removes it; the value goes straight into
	 * ModelSubscriptionSetMessage.getSimple.
	 */
	private int opType;
	/**
	 * Group address used by the current walk: groupAddress for the tapped change, or another group
	 * during the follow-up removal.
	 */
	private int selecteGroupAdr;
	private MeshSigModel[] models = MeshSigModel.getDefaultSubList();
	private Handler delayHandler = new Handler();
	/**
	 * Index in models of the next model to configure; the walk ends once it passes the last index.
	 */
	private int modelIndex = 0;
	/**
	 * Follow-up state: 1 after an add asks for removal from another group, 2 while that removal
	 * chain runs, and 0 when idle or after a delete.
	 */
	private int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_edit);
        super.onCreate(savedInstanceState);

		groupAddress = this.getIntent().getIntExtra("groupAddress", -1);
		allDevices = MeshApplication.getInstance().getMeshInfo().nodes;
		allGroups = MeshApplication.getInstance().getMeshInfo().groups;
		getLocalDeviceGroupInfo();
		mAdapter = new GroupInfoDeviceAdapter(this, devices);
		groupRv = findViewById(R.id.rv_group);
		groupRv.setLayoutManager(new LinearLayoutManager(this));
		groupRv.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				NodeInfo deviceInfo = devices.get(position);
				// Nodes whose getOnOff() is -1 ignore taps; a selected node is removed from the
				// group (type 1) and an unselected node is added (type 0).
				if (deviceInfo.getOnOff() != -1) {
					if (!deviceInfo.otherSelected) {
						selectedDeviceInfo = deviceInfo;
						setDeviceGroupInfo(selectedDeviceInfo.selected ? 1 : 0);
					}
				}
			}
		});
		refreshUI();
		MeshApplication.getInstance().addEventListener(ModelSubscriptionStatusMessage.class.getName(), this);
		MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
		MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the pending timeout along with the listeners, so cmdTimeoutTask cannot fire on a
		// destroyed activity.
		MeshApplication.getInstance().removeEventListener(this);
		delayHandler.removeCallbacksAndMessages(null);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void setDeviceGroupInfo(int type) {
//		type = 0, add;		type = 1, delete;
		selecteGroupAdr = groupAddress;
		// The timeout is posted only here and not in setDeviceGroupInfo2, so its 15 s covers the
		// add together with any follow-up removals.
		delayHandler.postDelayed(cmdTimeoutTask, 15 * 1000);
		showWaitingDialog(getResources().getText(R.string.setting).toString());
		modelIndex = 0;
		opType = type;
		if (opType == 0) {
			tag = 1;
		} else {
			tag = 0;
		}
		setNextModel();
	}

	// removes the selected device from the given group
	public void setDeviceGroupInfo2(int selectedGroupAdr) {
		// Reuses selectedDeviceInfo and restarts the model walk as a delete, without a new waiting
		// dialog or timeout.
		selecteGroupAdr = selectedGroupAdr;
		modelIndex = 0;
		opType = 1;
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
		// Every model has been either skipped or confirmed, so the local subscription list is now
		// updated to match the device.
		if (modelIndex > models.length - 1) {
			if (opType == 0) {
				selectedDeviceInfo.subList.add(selecteGroupAdr);
			} else {
				// The Integer cast selects List.remove(Object), which removes the address value
				// rather than the element at that index.
				selectedDeviceInfo.subList.remove((Integer) selecteGroupAdr);
			}

			MeshApplication.getInstance().getMeshInfo().saveOrUpdate(this);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getLocalDeviceGroupInfo();
					mAdapter.notifyDataSetChanged();
					// Example: a node subscribed to known group 0xC001 is added to groupAddress
					// 0xC002, giving tag 1. Here tag becomes 2, 0xC001 is found and removed
					// through setDeviceGroupInfo2, and the next pass finds no other group, so it
					// resets tag to 0 and closes the dialog.
					if (tag == 1 || tag == 2) {
						int tag = GroupDeviceActivity.this.tag;
						GroupDeviceActivity.this.tag = 2;
						GroupInfo groupInfo = getSelectedLocalDeviceGroupInfo();
						System.out.println("select.address==" + selecteGroupAdr);
						if (groupInfo != null) {
							System.out.println("groupInfo.address==" + groupInfo.address);
							setDeviceGroupInfo2(groupInfo.address);
							return;
						}
					}
					GroupDeviceActivity.this.tag = 0;
					dismissWaitingDialog();
					delayHandler.removeCallbacks(cmdTimeoutTask);
				}
			});
		} else {
			MeshSigModel model = models[modelIndex];
			int targetAdr = selectedDeviceInfo.getTargetEleAdr(model.modelId);
			// -1 means no element of the node has this model, so it is skipped without sending
			// anything; the recursion depth is at most models.length.
			if (targetAdr == -1) {
				modelIndex++;
				setNextModel();
			} else {
				ModelSubscriptionSetMessage modelSubscriptionSetMessage =
						ModelSubscriptionSetMessage.getSimple(selectedDeviceInfo.meshAddress, opType,
								targetAdr, selecteGroupAdr, models[modelIndex].modelId, true);

				// If the service refuses the message, the walk ends at once: the timeout is
				// cleared and the failure dialog is shown.
				if (!MeshService.getInstance().sendMeshMessage(modelSubscriptionSetMessage)) {
					delayHandler.removeCallbacksAndMessages(null);
					dismissWaitingDialog();
					showResultDialog(getResources().getString(R.string.tip_set_group_sub_fail));
					delayHandler.removeCallbacks(cmdTimeoutTask);
				}
			}
		}
	}

	private GroupInfo getSelectedLocalDeviceGroupInfo() {
		allGroups = MeshApplication.getInstance().getMeshInfo().groups;
		// Returns the first group, in allGroups order, that the node subscribes to other than
		// groupAddress; returns null when there is none or the node has no subscriptions.
		if (selectedDeviceInfo.subList == null || selectedDeviceInfo.subList.size() == 0) {
		} else {
			for (GroupInfo groupInfo : allGroups) {
				for (int address : selectedDeviceInfo.subList) {
					if (address == groupInfo.address && address != groupAddress) {
						return groupInfo;
					}
				}
			}
		}
		return null;
	}

	private void getLocalDeviceGroupInfo() {
		devices.clear();
		// Recomputes each node's flags, looking only at the first subList entry. A node whose
		// first entry is groupAddress is listed as selected, a node whose first entry is another
		// group is marked otherSelected and left out, and a node with no subscriptions is listed
		// unselected.
		for (NodeInfo deviceInfo : allDevices) {
			deviceInfo.selected = false;
			if (deviceInfo.subList == null || deviceInfo.subList.size() == 0) {
				deviceInfo.otherSelected = false;
				devices.add(deviceInfo);
			} else {
				for (int address : deviceInfo.subList) {
					if (address == groupAddress) {
						deviceInfo.selected = true;
						deviceInfo.otherSelected = false;
						devices.add(deviceInfo);
						break;
					}
					deviceInfo.otherSelected = true;
					break;
				}
			}
		}
	}

	private void refreshUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void performed(Event<String> event) {

		String eventType = event.getType();
		// A status reply for one model advances the walk; any code other than SUCCESS stops it,
		// clears the timeout and shows the failure dialog.
		if (eventType.equals(ModelSubscriptionStatusMessage.class.getName())) {
			StatusNotificationEvent statusNotificationEvent = (StatusNotificationEvent) event;
			ModelSubscriptionStatusMessage modelSubscriptionStatusMessage
					= (ModelSubscriptionStatusMessage) statusNotificationEvent
					.getNotificationMessage().getStatusMessage();
			int status = modelSubscriptionStatusMessage.getStatus();
			if (status == ConfigStatus.SUCCESS.code) {
				modelIndex++;
				setNextModel();
			} else {
				delayHandler.removeCallbacksAndMessages(null);
				dismissWaitingDialog();
				delayHandler.removeCallbacks(cmdTimeoutTask);
				showResultDialog(getResources().getString(R.string.tip_set_group_sub_fail));
			}
		} else if (eventType.equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")) {
			refreshUI();
		} else if (eventType.equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
			refreshUI();
		}

	}


}

/*
 * Lists nodes as checkable rows labelled with mesh address and MAC, checked from NodeInfo.selected
 * and disabled while the node is offline (on/off -1). The adapter only displays state; selection
 * changes are left to whoever handles taps through the base class.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;

import java.util.List;

/**
 * 分组设备: nodes checked when in the group (NodeInfo.selected), offline ones disabled; taps go to the
 * base item listener.
 */
public class GroupInfoDeviceAdapter extends BaseRecyclerViewAdapter<GroupInfoDeviceAdapter.ViewHolder> {
    private Context mContext;
    private List<NodeInfo> devices;

    public GroupInfoDeviceAdapter(Context context, List<NodeInfo> devices) {
        this.mContext = context;
        this.devices = devices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_check, parent, false));
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        NodeInfo device = devices.get(position);
        CheckedTextView view = (CheckedTextView) holder.itemView;
        // Address 5 with MAC "AA:BB:CC:DD:EE:FF" shows "0x0005  AA:BB:CC:DD:EE:FF"; addresses
        // above 0xFFFF print all their hex digits.
        view.setText(String.format("0x%04X  %s", device.meshAddress, device.macAddress));
        view.setChecked(device.selected);
        // A node becomes tappable again once a status event or other setOnOff call gives it a
        // value other than -1.
        view.setEnabled(device.getOnOff() != -1);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

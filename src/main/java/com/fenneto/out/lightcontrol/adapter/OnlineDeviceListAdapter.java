/*
 * Lists nodes with an icon for offline, batch success, batch failure or plain online. Each row
 * gets a short name: the last four characters of the MAC, or, failing that, the mesh address in
 * hex. resetDevices swaps the whole list, and taps go through the base class.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;

import java.util.List;

/**
 * 主界面设备列表: icon by the node's state as in Device2Adapter; row taps go to the base item listener.
 */
public class OnlineDeviceListAdapter extends BaseRecyclerViewAdapter<OnlineDeviceListAdapter.ViewHolder> {
    private List<NodeInfo> mDevices;
    private Context mContext;

    public OnlineDeviceListAdapter(Context context, List<NodeInfo> devices) {
        mContext = context;
        mDevices = devices;
    }

    public void resetDevices(List<NodeInfo> deviceList) {
        // Keeps the caller's list itself, so later changes to it show after the next notify.
        this.mDevices = deviceList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_online_device, parent, false);
        ViewHolder vHolder = new ViewHolder(rootView);
        vHolder.tv_name = rootView.findViewById(R.id.tv_name);
        vHolder.img_icon = rootView.findViewById(R.id.img_icon);
        return vHolder;
    }

    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        NodeInfo device = mDevices.get(position);
        // on/off -1: offline; otherwise status 1 ok, -1 fail, else online
        if (device.getOnOff() == -1) {
            viewHolder.img_icon.setImageResource(R.mipmap.icon_light_offline);
            // Offline names are black and online ones use the main color.
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            viewHolder.img_icon.setImageResource(device.status == 1 ? R.mipmap.icon_light_ok
                    : device.status == -1 ? R.mipmap.icon_light_fail : R.mipmap.icon_light_online);
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.main));
        }
        // last four characters of the MAC, or the mesh address in hex
        String name;
        try {
            // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", and the name is "EEFF".
            String mac = device.macAddress.replace(":", "");
            name = mac.substring(mac.length() - 4);
        } catch (Exception e) {
            name = String.format(device.meshAddress <= 0xFF ? "%02X" : "%04X", device.meshAddress);
        }
        viewHolder.tv_name.setText(name);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView img_icon;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

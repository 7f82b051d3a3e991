/*
 * Each cell's label comes from the last four hex digits of the MAC address, falling back to the
 * mesh address. resetDevices swaps in a new list and redraws every cell.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.activity.LightControlActivity;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;

import java.util.List;

/**
 * Grid of mesh nodes. The icon reflects on/off and status, and tapping it opens
 * LightControlActivity for that device.
 */
public class Device2Adapter extends RecyclerView.Adapter<Device2Adapter.ViewHolder> {
    List<NodeInfo> mDevices;
    Context mContext;

    public Device2Adapter(Context context, List<NodeInfo> devices) {
        mContext = context;
        mDevices = devices;
    }

    public void resetDevices(List<NodeInfo> deviceList) {
        this.mDevices = deviceList;
        // The list is replaced by reference and all cells are rebound, because no item-level
        // change is computed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the layout params on the item layout's root are not
        // applied by the inflater.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_online_device, null, false);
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
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        NodeInfo device = mDevices.get(position);
        System.out.println("position====>" + position);
        // An on/off value of -1 is checked first, so such a node always shows the offline icon and
        // black text whatever its status is.
        if (device.getOnOff() == -1) {
            viewHolder.img_icon.setImageResource(R.mipmap.icon_light_offline);
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            // Status 1 shows the ok icon, -1 the fail icon, and anything else the plain online
            // icon, all with the main text colour.
            if (device.status == 1) {
                viewHolder.img_icon.setImageResource(R.mipmap.icon_light_ok);
            } else if (device.status == -1) {
                viewHolder.img_icon.setImageResource(R.mipmap.icon_light_fail);
            } else {
                viewHolder.img_icon.setImageResource(R.mipmap.icon_light_online);
            }
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.main));
        }
        String name;
        try {
            // Colons are removed and the last four characters kept, so "11:22:33:44:55:66" becomes
            // "5566".
            String mac = device.macAddress.replace(":", "");
            name = mac.substring(mac.length() - 4, mac.length());
        } catch (Exception e) {
            // Reached when macAddress is null or has fewer than four characters after removing
            // colons. Addresses up to 0xFF print as two hex digits (0x1A gives "1A"), and larger
            // ones as four (0x0102 gives "0102").
            name = device.meshAddress <= 0xFF ? String.format("%02X", device.meshAddress) : String.format("%04X", device.meshAddress);
        }
        viewHolder.tv_name.setText(name);
        // A new listener is created on every bind and captures that bind's node, so a tap opens
        // the node shown when the cell was last bound.
        viewHolder.img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LightControlActivity.class);
                // The opened screen receives the device's mesh address as "deviceAddress", as
                // MainActivity passes it.
                intent.putExtra("deviceAddress", device.meshAddress);
                mContext.startActivity(intent);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView img_icon;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}

/*
 * Lists devices going through provisioning, showing each one's mesh address, MAC address, state
 * text, and a progress bar whose look depends on the NetworkingState. The adapter is itself the
 * click listener on each row root. At click time it asks the RecyclerView for the row's position
 * and forwards the RecyclerView, the view and that position to the RecyclerViewOnClickListener, if
 * one is set.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.interfaces.RecyclerViewOnClickListener;
import com.fenneto.out.lightcontrol.model.v2.NetworkingDevice;
import com.fenneto.out.lightcontrol.model.v2.NetworkingState;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;

import java.util.List;

public class DeviceProvisionListAdapter extends RecyclerView.Adapter<DeviceProvisionListAdapter.ViewHolder> implements View.OnClickListener {
    List<NetworkingDevice> mDevices;
    Context mContext;

    private RecyclerView rv;
    private RecyclerViewOnClickListener viewOnClickListener;

    public DeviceProvisionListAdapter(Context context, RecyclerView rv, List<NetworkingDevice> devices) {
        mContext = context;
        this.mDevices = devices;
        this.rv = rv;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_device_provision, viewGroup, false);
        ViewHolder vHolder = new ViewHolder(rootView);
        vHolder.tv_device_info = rootView.findViewById(R.id.tv_device_info);
        vHolder.tv_state = rootView.findViewById(R.id.tv_state);
        vHolder.iv_device = rootView.findViewById(R.id.iv_device);
        vHolder.pb_provision = rootView.findViewById(R.id.pb_provision);
        vHolder.selectedView = rootView.findViewById(R.id.layout_selected);
        // The listener is set once per holder at creation rather than on each bind. The position
        // is looked up at click time, so it stays correct after rows move.
        rootView.setOnClickListener(this);
        return vHolder;
    }

    @Override

    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        NetworkingDevice device = mDevices.get(position);
        NodeInfo deviceInfo = device.nodeInfo;
        viewHolder.iv_device.setImageResource(R.mipmap.icon_light_online);
        String address;
        // A negative mesh address is shown as "---". Otherwise it is shown as four hex digits, so
        // 2 becomes "0x0002".
        if (deviceInfo.meshAddress < 0) {
            address = "---";
        } else {
            address = "0x" + String.format("%04X", deviceInfo.meshAddress);
        }

        // The device_prov_desc string receives the formatted address first and the MAC address
        // second.
        viewHolder.tv_device_info.setText(mContext.getString(R.string.device_prov_desc,
                address, deviceInfo.macAddress));
        viewHolder.tv_state.setText(device.state.desc);
        // While provisioning or binding, the bar spins indeterminately. Every other state shows
        // fixed progress values against the default maximum of 100.
        if (device.state == NetworkingState.PROVISIONING || device.state == NetworkingState.BINDING) {
            viewHolder.pb_provision.setVisibility(View.VISIBLE);
            viewHolder.pb_provision.setIndeterminate(true);
        } else {
            viewHolder.pb_provision.setIndeterminate(false);
            viewHolder.pb_provision.setVisibility(View.VISIBLE);
            // PROVISION_FAIL shows progress 0 with a full secondary bar, BIND_SUCCESS shows full
            // progress with no secondary, and any other settled state shows half progress with a
            // full secondary.
            if (device.state == NetworkingState.PROVISION_FAIL) {
                viewHolder.pb_provision.setSecondaryProgress(100);
                viewHolder.pb_provision.setProgress(0);
            } else if (device.state == NetworkingState.BIND_SUCCESS) {
                viewHolder.pb_provision.setProgress(100);
                viewHolder.pb_provision.setSecondaryProgress(0);
            } else {
                viewHolder.pb_provision.setProgress(50);
                viewHolder.pb_provision.setSecondaryProgress(100);
            }
        }
        // The selection marker is hidden on every bind.
        viewHolder.selectedView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) when the view has no
        // adapter position, for example while it is being removed. That value is passed to the
        // listener unchanged.
        int position = rv.getChildAdapterPosition(v);

        if (viewOnClickListener != null) {
            viewOnClickListener.onItemClick(rv, v, position);
        }
    }

    public void setViewOnClickListener(RecyclerViewOnClickListener viewOnClickListener) {
        this.viewOnClickListener = viewOnClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_device_info;
        public TextView tv_state;
        public ImageView iv_device;
        ProgressBar pb_provision;
        public RelativeLayout selectedView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}

/*
 * Shows each device's name with an icon for its status: selected for 1, failed for -1, and a plain
 * white button otherwise. It has no click handling, and the list is kept by reference from the
 * constructor.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.DeviceStatus;

import java.util.List;

public class DeviceErrorAdapter extends RecyclerView.Adapter<DeviceErrorAdapter.ViewHolder> {
    private Context mContext;
    private List<DeviceStatus> mErrors;

    public DeviceErrorAdapter(Context context, List<DeviceStatus> errors) {
        this.mContext = context;
        this.mErrors = errors;
    }

    @Override
    public DeviceErrorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_device_status, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        viewHolder.nameTextView = rootView.findViewById(R.id.tv_name);
        viewHolder.statusButton = rootView.findViewById(R.id.bt_status);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mErrors == null ? 0 : mErrors.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceStatus error = mErrors.get(position);
        holder.nameTextView.setText(error.name);
        // Each branch replaces the button background, so a recycled row never keeps the icon from
        // an earlier device.
        if (error.status == 1) {
            holder.statusButton.setBackgroundResource(R.mipmap.icon_selected);
        } else if (error.status == -1) {
            holder.statusButton.setBackgroundResource(R.mipmap.icon_fail);
        } else {
            holder.statusButton.setBackgroundColor(Color.WHITE);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        Button statusButton;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

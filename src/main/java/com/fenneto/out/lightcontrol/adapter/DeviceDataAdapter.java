/*
 * Read-only list of name/value text rows with no click handling. The list is kept by reference, so
 * changes made by the caller appear only after the caller notifies the adapter.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.DeviceData;

import java.util.List;

public class DeviceDataAdapter extends RecyclerView.Adapter<DeviceDataAdapter.ViewHolder> {
    private Context mContext;
    private List<DeviceData> datas;

    public DeviceDataAdapter(Context context, List<DeviceData> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    @Override
    public DeviceDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the item's layout params apply,
        // while RecyclerView does the attaching itself.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_data, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        viewHolder.nameTextView = rootView.findViewById(R.id.tv_name);
        viewHolder.dataTextView = rootView.findViewById(R.id.tv_data);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceData data = datas.get(position);
        holder.nameTextView.setText(data.name);
        holder.dataTextView.setText(data.data);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView dataTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

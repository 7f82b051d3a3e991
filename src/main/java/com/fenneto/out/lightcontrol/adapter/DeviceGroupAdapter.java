/*
 * Shows group names as buttons with at most one marked selected, tracked by its index.
 * setSelectedItem moves the selection and rebinds every row, and clicks reach the base
 * OnItemClickListener through the button bind variant.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.interfaces.RecyclerViewOnClickListener;
import com.fenneto.out.lightcontrol.model.v2.GroupInfo;

import java.util.List;

public class DeviceGroupAdapter extends BaseRecyclerViewAdapter<DeviceGroupAdapter.ViewHolder> {
    private RecyclerView rv;
    private List<GroupInfo> groups;
    private Context mContext;
    /**
     * Starts at 0, so the first group is selected at first. The index is not adjusted when the
     * list changes, so it then marks whichever group sits at that position, or none if it is past
     * the end.
     */
    private int selectedIndex = 0;
    private RecyclerViewOnClickListener viewOnClickListener;


    public DeviceGroupAdapter(Context context, RecyclerView rv, List<GroupInfo> groups) {
        this.mContext = context;
        this.groups = groups;
        this.rv = rv;
    }

    @Override
    public DeviceGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_device_group, parent, false);
        ViewHolder viewHolder = new DeviceGroupAdapter.ViewHolder(rootView);
        viewHolder.groupButton = rootView.findViewById(R.id.bt_group);
        return viewHolder;
    }

    @Override

    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the group button gets the click listener and the position tag.
        super.onBindViewHolder(holder, holder.groupButton, position);

        GroupInfo group = groups.get(position);
        holder.groupButton.setText(group.name);
        // Selection is set in both directions, so a recycled button does not stay selected.
        if (selectedIndex == position) {
            holder.groupButton.setSelected(true);
        } else {
            holder.groupButton.setSelected(false);
        }
    }

    public void setSelectedItem(int position) {
        this.selectedIndex = position;
        // The whole list is rebound because both the previously selected row and the new one
        // change state.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public Button groupButton;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

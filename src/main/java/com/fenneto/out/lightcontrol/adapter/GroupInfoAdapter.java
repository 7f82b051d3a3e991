/*
 * Shows groups as checkable rows whose check mark mirrors GroupInfo.selected. The adapter itself
 * never changes selected, so whoever handles the item taps must update it and refresh. setEnabled
 * disables every row view and stops taps from reaching the base class click handling.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.v2.GroupInfo;

import java.util.List;

/**
 * 设备所在分组: groups checked by GroupInfo.selected; taps reach the base item listener only while enabled.
 */
public class GroupInfoAdapter extends BaseRecyclerViewAdapter<GroupInfoAdapter.ViewHolder> {
    private Context mContext;
    private List<GroupInfo> groups;
    /**
     * Starts true, so rows accept taps until setEnabled(false).
     */
    private boolean enabled = true;

    public GroupInfoAdapter(Context context, List<GroupInfo> groups) {
        this.mContext = context;
        this.groups = groups;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Rebinds every row so each visible view picks up the new enabled state.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_check, parent, false));
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        GroupInfo group = groups.get(position);
        CheckedTextView view = (CheckedTextView) holder.itemView;
        view.setText(group.name);
        view.setChecked(group.selected);
        view.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        // While disabled, the click is dropped here and nothing downstream sees it.
        if (enabled) super.onClick(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

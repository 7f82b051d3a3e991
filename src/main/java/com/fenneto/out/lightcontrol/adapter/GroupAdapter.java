/*
 * Lists groups as checkable rows, where checked means shown on the main screen, that is, isHidden
 * is false. Each tap flips the group's isHidden, updates the row's check mark at once, and writes
 * the whole mesh held by MeshApplication to file.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.v2.GroupInfo;

import java.util.List;

/**
 * 分组显示/隐藏: a checked row is shown on the main screen; a tap toggles isHidden and saves the mesh.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {
    private Context mContext;
    private List<GroupInfo> groups;

    public GroupAdapter(Context context, List<GroupInfo> groups) {
        this.mContext = context;
        this.groups = groups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_check, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GroupInfo group = groups.get(position);
        final CheckedTextView view = (CheckedTextView) holder.itemView;
        view.setText(group.name);
        view.setChecked(!group.isHidden);
        // The listener is replaced on every bind, so a recycled row always toggles the group it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.isHidden = !group.isHidden;
                view.setChecked(!group.isHidden);
                // Saves MeshApplication's cached mesh, so the change lasts only when the listed
                // groups are objects of that mesh.
                MeshApplication.getInstance().getMeshInfo().saveOrUpdate(mContext);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

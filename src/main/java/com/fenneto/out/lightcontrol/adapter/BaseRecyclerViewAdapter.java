/*
 * Base adapter that turns row clicks and long clicks into position-based callbacks. Binding stores
 * the adapter position as the clicked view's tag, and the shared handlers read that tag back and
 * pass it to whichever listener is set. Subclasses call one of the two bind variants from their
 * own onBindViewHolder.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener,View.OnLongClickListener {

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The tag holds the position at bind time, so if items move without being rebound, the
        // callback reports the older position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        System.out.println("====>---------");
    }
    /**
     * Variant for rows where only a button reacts. The button gets the click listener and its own
     * position tag, and no long-click listener is attached.
     */
    public void onBindViewHolder(VH holder, Button bt_name, int position) {
        holder.itemView.setTag(position);
        bt_name.setTag(position);
        bt_name.setOnClickListener(this);
        System.out.println("====>---------");
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // The cast relies on the Integer tag set during binding, so only views bound through
            // this class should use this listener.
            onItemClickListener.onItemClick(((Integer) view.getTag()).intValue());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (onItemLongClickListener != null) {
            return onItemLongClickListener.onLongClick(((Integer) view.getTag()).intValue());
        }
        // Returning false leaves the long click unconsumed when no listener is set.
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }
}

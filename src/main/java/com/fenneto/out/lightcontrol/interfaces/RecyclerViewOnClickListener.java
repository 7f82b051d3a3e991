/*
 * Declares the callback a RecyclerView item click hands to a listener: the parent, the clicked
 * view and its position.
 */
package com.fenneto.out.lightcontrol.interfaces;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerViewOnClickListener {
    void onItemClick(RecyclerView parent, View view, int position);
}

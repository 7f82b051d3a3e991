/*
 * Lists days as buttons whose background colour reflects each day's status. It binds through the
 * base class's button variant, so taps on the button reach the base OnItemClickListener with the
 * row position.
 */
package com.fenneto.out.lightcontrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.Day;

import java.util.List;

public class DayAdapter extends BaseRecyclerViewAdapter<DayAdapter.ViewHolder> {
    private Context mContext;
    private List<Day> days;

    public DayAdapter(Context context, List<Day> days) {
        this.mContext = context;
        this.days = days;
    }

    @Override
    public DayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_day, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        viewHolder.nameButton = rootView.findViewById(R.id.bt_name);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return days == null ? 0 : days.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name button is wired for clicks; the row itself has no listener.
        super.onBindViewHolder(holder, holder.nameButton, position);

        Day day = days.get(position);
        holder.nameButton.setText(day.name);
        // Status 2 is green, 1 is orange, and any other value is grey. Every branch sets a colour,
        // so a recycled button never keeps the previous day's colour.
        if (day.status == 2) {
            holder.nameButton.setBackgroundColor(Color.parseColor("#22c774"));
        } else if (day.status == 1) {
            holder.nameButton.setBackgroundColor(Color.parseColor("#ee7c00"));
        } else {
            holder.nameButton.setBackgroundColor(Color.parseColor("#999999"));
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        Button nameButton;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

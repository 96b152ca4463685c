/*
 * Feeds the drawer's RecyclerView from a list of NavItem. Each item's type picks the section or
 * row layout, binding fills the title and any icon, and selectedPosition decides which row gets
 * the highlight. A tap looks up the row's current position and passes it, with its item, to the
 * callback. selectPosition moves the highlight by rebinding the old and new rows.
 */
package com.ralberel.packages.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberel.packages.R;
import com.ralberel.packages.interfaces.NavDrawerCallback;
import com.ralberel.packages.items.NavItem;

import java.util.List;

/**
 * Drawer rows: section headers as plain text, every other item with its icon. A tap is reported
 * to the callback with the row's position.
 */
public class AdapterNavDrawer extends RecyclerView.Adapter<AdapterNavDrawer.ViewHolder> {
    private final List<NavItem> items;
    private NavDrawerCallback callback;
    /**
     * -1 means no row is selected yet, so selectPosition has no previous row to refresh.
     */
    private int selectedPosition = -1;

    public AdapterNavDrawer(List<NavItem> items, NavDrawerCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    public void setNavigationDrawerCallbacks(NavDrawerCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than NavItem.SECTION gets the row layout.
        int layout = viewType == NavItem.SECTION ? R.layout.drawer_section : R.layout.drawer_row;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NavItem item = items.get(position);
        holder.name.setText(item.getTitle());
        // icon is null when the inflated layout has no item_icon view, because findViewById
        // returns null then.
        if (holder.icon != null) {
            holder.icon.setImageResource(item.getmDrawableInt());
        }
        // Colour 0 is fully transparent, which clears a highlight that a recycled view kept from
        // the row it showed before.
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.drawer_selected)
                : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than at bind time, so rows that moved
                // since binding report where they are now. NO_POSITION means the holder no longer
                // maps to an item.
                int tapped = holder.getAdapterPosition();
                if (callback != null && tapped != RecyclerView.NO_POSITION) {
                    callback.onNavigationDrawerItemSelected(tapped, items.get(tapped));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Marks the row at position as the selected one.
     */
    public void selectPosition(int position) {
        // The old row is rebound too, so it loses its highlight. Selecting the same position again
        // refreshes that row twice.
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
            icon = itemView.findViewById(R.id.item_icon);
        }
    }
}

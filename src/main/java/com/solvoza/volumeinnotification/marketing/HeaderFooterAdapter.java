/*
 * Base adapter that wraps a list with an optional header at position 0 and an optional footer at
 * the last position. It maps positions to view types 0, 1 and 2, and leaves subclasses to create
 * each kind of holder.
 */
package com.solvoza.volumeinnotification.marketing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean hasFooter;
    private boolean hasHeader;
    private List<T> items;

    public HeaderFooterAdapter(List<T> items, boolean hasHeader, boolean hasFooter) {
        this.items = items;
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private boolean isFooterPosition(int position) {
        // Relies on getItemCount, so it marks the real last row, including the header offset.
        return position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {

        // Example: 3 items with both a header and a footer give 5 rows, with the header at 0,
        // items at 1 to 3 and the footer at 4.
        int offset = 0;
        if(hasHeader)
            offset = offset + 1;
        if(hasFooter)
            offset = offset + 1;

        return items.size() + offset;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent);

    @Override
    public int getItemViewType(int position) {

        // The header is tested first, so an empty list with both flags puts the header at 0 and
        // the footer at 1.
        if (hasHeader && isHeaderPosition(position)) {
            return 0; // header
        } else if (hasFooter && isFooterPosition(position)) {
            return 2; // footer
        } else {
            return 1; // item
        }
    }

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any other view type throws, so a subclass that overrides getItemViewType must keep to
        // these three values.
        if (viewType == 1)
            return createItemViewHolder(inflater, parent);
        else if (viewType == 0)
            return createHeaderViewHolder(inflater, parent);
        else if (viewType == 2)
            return createFooterViewHolder(inflater, parent);
        else
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    protected abstract RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected T getItem(int position) {
        // Only the header shifts positions, because the footer comes after every item; with a
        // header, position 1 maps to item 0.
        if(hasHeader)
            position--;
        return items.get(position);
    }
}

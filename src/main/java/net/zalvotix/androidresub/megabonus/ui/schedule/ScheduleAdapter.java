/*
 * Shows schedule rows in a RecyclerView, one ScheduleViewHolder per item, and forwards row taps to
 * the dialog's Callback.
 */
package net.zalvotix.androidresub.megabonus.ui.schedule;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ScheduleDialogFragment.Callback callback;

    private final List<ScheduleItem> items = new ArrayList<>();

    ScheduleAdapter(final ScheduleDialogFragment.Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                                final int viewType) {
        return ScheduleViewHolder.inflate(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
                                           final int position) {

        // The cast holds because onCreateViewHolder only ever creates ScheduleViewHolder.
        final ScheduleViewHolder scheduleHolder = (ScheduleViewHolder) holder;
        scheduleHolder.bind(items.get(position));
        // The listener is set again on every bind, so a recycled holder reports the item at the
        // position it was last bound to.
        scheduleHolder.setOnRowClickListener((row) -> callback.onScheduleItemClicked(items.get(position)));
    }

    @Override public int getItemCount() {
        return items.size();
    }

    void swap(final List<ScheduleItem> newItems) {
        // Replaces the whole list and redraws all rows; the elements are copied into the adapter's
        // own list, so later changes to the caller's list do not show.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}

/*
 * Shows the game cells in a RecyclerView and reports taps on playable cells to the activity by
 * adapter position. The activity keeps the game logic: it changes cells through getItems and then
 * notifies single items, while swap replaces the whole list.
 */
package net.zalvotix.androidresub.game;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.game.domain.Cell;

public class GameAdapter extends RecyclerView.Adapter<GameViewHolder> {

    /**
     * Receives the tapped adapter position; GameActivity passes its onClicks handler.
     */
    private Consumer<Integer> consumer;
    private final List<Cell> items = new ArrayList<>();
    private final int cols;// 3 : 4 : 5

    GameAdapter(int cols, Consumer<Integer> consumer) {
        this.cols = cols;
        this.consumer = consumer;
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return GameViewHolder.inflate(LayoutInflater.from(parent.getContext()), parent, cols);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        Cell cell = items.get(position);
        holder.bind(cell);
        // Only item type 1 gets a click listener; other types get null so a recycled holder keeps
        // no listener from an earlier cell.
        if (cell.getItemType() == 1) {
            holder.setOnRowClickListener(this::onItemClicked);
        } else {
            holder.setOnRowClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller need a notify call to be
     * redrawn.
     */
    public List<Cell> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    void swap(List<Cell> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Skips taps on a holder whose position is NO_POSITION, such as one being removed during a
     * data change.
     */
    private void onItemClicked(GameViewHolder viewHolder) {
        final int adapterPosition = viewHolder.getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION) {
            consumer.accept(adapterPosition);
        }
    }
}

/*
 * Backs a RecyclerView list of sweep rows and turns each SweepRow subtype into one of four view
 * holders: nested pair rows, single rows, placeholders and hidden rows. swap diffs a new row list
 * against the current one, dispatches the changes, then replaces the backing list. Binding sends
 * row clicks and tooltip taps to the consumers given at construction, sends timer completion to
 * refreshAction, and registers tutorial masks for nested rows. Subscriptions from bound rows go
 * into one CompositeDisposable, which is cleared when the adapter is detached from its
 * RecyclerView.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.tutorial.TutorialSweepCenterView;

public class SweepCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the item that a clicked row stands for, or the first item of a clicked nested row.
     */
    private final Consumer<SweepCenterItem> clickConsumer;
    /**
     * Receives the tapped tooltip view paired with the item it belongs to.
     */
    private final Consumer<Pair<View, SweepCenterItem>> tooltipConsumer;
    /**
     * Run when a bound row or nested row reports that its timer has completed.
     */
    private final Runnable refreshAction;
    /**
     * Gets masks for a nested row's daily button and timer area once that holder reports them
     * inflated.
     */
    private final TutorialSweepCenterView tutorialView;
    /**
     * Collects row timer subscriptions and is handed to nested holders' bindItem; clear on detach
     * leaves it usable for later binds.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Backing list read by every position-based callback; swap replaces its contents in place.
     */
    private final List<SweepRow> items = new ArrayList<>();

    public SweepCenterAdapter(final Consumer<SweepCenterItem> clickConsumer,
        final Consumer<Pair<View, SweepCenterItem>> tooltipConsumer, final Runnable refreshAction,
        final TutorialSweepCenterView tutorialView) {
        this.clickConsumer = clickConsumer;
        this.tooltipConsumer = tooltipConsumer;
        this.refreshAction = refreshAction;
        this.tutorialView = tutorialView;
    }

    @Override
    public int getItemViewType(final int position) {
        // Row maps to 1, NestedRow to 0, HiddenRow to 3, and every other subtype to 2, which
        // onBindViewHolder treats as a Placeholder. These numbers must match the cases in
        // onCreateViewHolder and onBindViewHolder.
        final SweepRow value = items.get(position);
        if (value instanceof SweepRow.Row) {
            return 1;
        } else if (value instanceof SweepRow.NestedRow) {
            return 0;
        } else if (value instanceof SweepRow.HiddenRow) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Returns the backing list itself, so changes made through it reach the adapter without any
     * change notification.
     */
    public List<SweepRow> getItems() {
        return items;
    }

    @Override
    public long getItemId(final int position) {
        // Ids come from the rows and are the same values that swap compares in areItemsTheSame.
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Total number of sweep items across all rows
        final int offset = Stream.ofNullable(items).map(it -> {
            // Row, Placeholder and HiddenRow count one item each, and a NestedRow counts its inner
            // list. Rows [Row, NestedRow of 2, Placeholder] give 1 + 2 + 1 = 4, and any other
            // subtype adds 0.
            if (it instanceof SweepRow.Row || it instanceof SweepRow.Placeholder || it instanceof SweepRow.HiddenRow) {
                return 1;
            } else if (it instanceof SweepRow.NestedRow) {
                return ((SweepRow.NestedRow) it).getValue().size();
            } else {
                return 0;
            }
        }).reduce(0, Integer::sum);

        final RecyclerView.ViewHolder holder;
        // The offset is recomputed over the whole list each time a holder is created and is passed
        // to pair, placeholder and hidden holders; the single-row holder gets the row count
        // instead.
        switch (viewType) {
            case 0:
                holder = SweepCenterPairViewHolder.inflate(LayoutInflater.from(parent.getContext()), parent, offset,
                    items.size());
                break;
            case 1:
                holder = SweepCenterViewHolder.inflate(LayoutInflater.from(parent.getContext()), parent, items.size());
                break;
            case 2:
                holder = SweepCenterPlaceholderViewHolder.inflate(LayoutInflater.from(parent.getContext()), parent,
                    offset);
                break;
            case 3:
                holder = SweepCenterHiddenViewHolder.inflate(LayoutInflater.from(parent.getContext()), parent, offset);
                break;
            default:
                // Reached only for a view type that getItemViewType does not produce.
                throw new IllegalStateException("Illegal ViewHolder type!");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                // The listeners below capture pairItem, so they keep this binding's list even
                // after swap replaces the rows.
                final SweepRow.NestedRow item = (SweepRow.NestedRow) items.get(position);
                final List<SweepCenterItem> pairItem =
                    ((SweepRow.NestedRow) items.get(position)).getValue();
                final SweepCenterPairViewHolder holder1 = (SweepCenterPairViewHolder) holder;
                holder1.setOnTargetViewInflated(new SweepCenterPairViewHolder.OnRowInflated() {
                    @Override
                    public void onDailyButtonInflated(final View targetView) {
                        // Clicking the tutorial mask over the daily button acts like a row click
                        // and forwards the first item of the pair.
                        tutorialView.addButtonMask(targetView, () -> clickConsumer.accept(pairItem.get(0)));
                    }

                    @Override
                    public void onTimerInflated(final Rect rect) {
                        // The timer mask is registered with an empty action.
                        tutorialView.addButtonAndTimerMask(rect, () -> {
                        });
                    }
                });
                // The adapter's composite is handed over, so anything the holder adds to it is
                // cleared in onDetachedFromRecyclerView.
                holder1.bindItem(item.getValue(), compositeDisposable);
                holder1.setOnRowClickListener(new SweepCenterPairViewHolder.OnRowClickListener() {
                    @Override
                    public void onClick(final SweepCenterPairViewHolder viewHolder) {
                        clickConsumer.accept(pairItem.get(0));
                    }

                    @Override
                    public void onTooltipClick(final View tooltipView) {
                        // The tooltip view's tag must hold an Integer index into the pair list. A
                        // missing tag fails on unboxing, and an index past the end of the list
                        // throws.
                        final int tag = (int) tooltipView.getTag();
                        tooltipConsumer.accept(new Pair<>(tooltipView, pairItem.get(tag)));
                    }
                });
                holder1.setOnCompleteListener(this.refreshAction::run);
                break;
            case 1:
                final SweepCenterViewHolder holder2 = (SweepCenterViewHolder) holder;
                final SweepCenterItem item2 = ((SweepRow.Row) items.get(position)).getValue();
                holder2.bind(item2);
                // The row's timer subscription joins the shared composite, so it is cleared with
                // the others on detach.
                compositeDisposable.add(holder2.getDisposables());
                holder2.setOnRowClickListener(new SweepCenterViewHolder.OnRowClickListener() {
                    @Override
                    public void onClick(final SweepCenterViewHolder viewHolder) {
                        clickConsumer.accept(item2);
                    }

                    @Override
                    public void onTooltipClick(final View tooltipView) {
                        tooltipConsumer.accept(new Pair<>(tooltipView, item2));
                    }
                });
                holder2.setOnCompleteListener(this.refreshAction::run);

                break;
            case 2:
                final SweepCenterPlaceholderViewHolder holder3 = (SweepCenterPlaceholderViewHolder) holder;
                // Type 2 covers every unmatched subtype, so this cast assumes the row is a
                // Placeholder.
                final SweepCenterItem value = ((SweepRow.Placeholder) items.get(position)).getValue();
                holder3.bind(value);
                break;
            case 3:
                final SweepCenterHiddenViewHolder holder4 = (SweepCenterHiddenViewHolder) holder;
                final SweepCenterItem value1 = ((SweepRow.HiddenRow) items.get(position)).getValue();
                    holder4.bind(value1);
                break;
            default:
                throw new IllegalStateException("Illegal ViewHolder type!");
        }
    }

    /**
     * The diff callback reads items as the old list, so items must still hold the old rows until
     * the diff is calculated and dispatched. Only after that is items refilled with newItems'
     * references.
     */
    public void swap(final List<SweepRow> newItems) {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
                // Rows with the same id count as the same entry; equals then decides whether that
                // entry needs rebinding.
                return items.get(oldItemPosition).getId() == newItems.get(newItemPosition).getId();
            }

            @Override
            public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }
        }).dispatchUpdatesTo(this);

        items.clear();
        items.addAll(newItems);
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        // clear disposes every collected subscription but keeps the composite open for later adds.
        compositeDisposable.clear();
    }
}

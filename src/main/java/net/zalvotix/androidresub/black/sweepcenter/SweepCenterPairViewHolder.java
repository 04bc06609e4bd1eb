/*
 * Renders one row that stacks several nested sweep cards inside a container. `bindItem` builds a
 * nested holder per item through `buildHolder`, gives the timer area only to the last item, and
 * tags each card's info icon with its position. Each nested holder's timer callbacks toggle the
 * shared enter-button group. Those callbacks report either the button view or the timer's
 * on-screen rectangle through `OnRowInflated`. Subscriptions go into two places: the
 * `CompositeDisposable` passed to `bindItem`, and this holder's own `compositeDisposable`. The
 * second one collects only the subscriptions made inside the timer callbacks.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.zalvotix.androidresub.R;

public class SweepCenterPairViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shown while no nested timer is running and hidden while one is active; its visibility also
     * decides whether timer rectangles are reported.
     */
    @Nullable private Group buttonGroup;
    @Nullable private View buttonView;
    @Nullable private ViewGroup container;
    @Nullable private OnRowClickListener clickListener;
    @Nullable private OnRowInflated onDailyRowInflatedListener;
    @Nullable private OnCompleteListener onCompleteListener;
    /**
     * Filled only by the timer callback in `buildHolder`; `bindItem` adds to its own parameter of
     * the same name instead.
     */
    @NonNull private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private int rvHeight;
    private int count;

    /**
     * The callbacks in `buildHolder` and `bindItem` call this listener without a null check, so it
     * has to be set before any nested timer reports.
     */
    void setOnTargetViewInflated(@Nullable final OnRowInflated onDailyRowInflated) {
        this.onDailyRowInflatedListener = onDailyRowInflated;

    }

    public static SweepCenterPairViewHolder  inflate
            (@NonNull final LayoutInflater layoutInflater, @NonNull final ViewGroup parent,
             final int nestedCount, final int count) {
        final View view = layoutInflater.inflate(R.layout.sweepcenter_pair_view_holder_row, parent, false);
        // The parent's current height is captured once here, at creation.
        return new SweepCenterPairViewHolder(view, parent.getHeight(), count);
    }

    private SweepCenterPairViewHolder(@NonNull final View itemView, final int viewHeight, final int count) {
        super(itemView);

        buttonGroup = itemView.findViewById(R.id.enter_sweep_group);

        buttonView = itemView.findViewById(R.id.enter_sweep_bg);
        // The button and the container route to the same row click, so tapping either one reports
        // this holder.
        buttonView.setOnClickListener(this::onRowClick);

        container = itemView.findViewById(R.id.container);
        container.setOnClickListener(this::onRowClick);

        rvHeight=viewHeight;
        this.count=count;

    }

    void setOnRowClickListener(@Nullable final OnRowClickListener listener) {
        clickListener = listener;
        // The row counts as clickable only while a listener is present.
        itemView.setClickable(clickListener != null);
    }

    private void onRowClick(final View v) {
        if (clickListener != null) {
            clickListener.onClick(this);

        }
    }
    /**
     * Receives the nested card's info icon, whose tag holds that card's index in the container.
     */
    private void onTooltipClick(final View v) {
        if (clickListener != null) {
            clickListener.onTooltipClick(v);

        }
    }

    void setOnCompleteListener(@Nullable final OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * The last item gets the timer group and every earlier item is bound without it. For example,
     * three items give cards 0 and 1 without a timer and card 2 with one. A one-item list yields a
     * single card with the timer.
     */
    void bindItem(@NonNull List<SweepCenterItem> subList, @NonNull CompositeDisposable compositeDisposable) {

        if(subList.size()==1){

            List<SweepCenterNestedViewHolder> nestedHolderList=Stream.ofNullable(subList)

                    .map(item -> buildHolder())
                    .peek(holder -> holder.renderWithTimerGroup(true))
                    .map(holder -> {
                        holder.bind(subList.get(0));
                        // Each nested holder's disposables go into the caller's composite, so the
                        // caller decides when they are cleared.
                        compositeDisposable.addAll(holder.getDisposables());
                        compositeDisposable.add(holder.subjectWindowRect()
                                .distinctUntilChanged()
                                .doOnNext(rect -> {
                                    // The timer rectangle is reported only while the enter button
                                    // is hidden, that is, while the timer is the visible element.
                                    if (buttonGroup.getVisibility() != View.VISIBLE) {
                                        onDailyRowInflatedListener.onTimerInflated(rect);
                                    }
                                })
                                .subscribe());
                        return holder;
                    })
                    .collect(Collectors.toList());

            // The old cards are cleared first so that a rebind of a recycled row does not stack
            // new cards onto old ones.
            container.removeAllViews();

            Stream.ofNullable(nestedHolderList).forEachIndexed((index, viewHolder) -> {
                container.addView(viewHolder.itemView);
                final View infoBtn = viewHolder.itemView.findViewById(R.id.info_ico);
                // The tag carries the card's position so the tooltip listener can tell which card
                // was tapped.
                infoBtn.setTag(index);
                infoBtn.setOnClickListener(this::onTooltipClick);
                container.requestLayout();
            });

            itemView.setOnClickListener(this::onRowClick);


        }
        else {
            // Every item but the last is bound without the timer group.
            List<SweepCenterNestedViewHolder> nestedHolderList=Stream.ofNullable(subList.subList(0, subList.size() - 1))
                    .map(item -> {
                        final SweepCenterNestedViewHolder holder = buildHolder();
                        holder.renderWithTimerGroup(false);
                        holder.bind(item);
                        compositeDisposable.add(holder.getDisposables());
                        return holder;
                    })
                    .collect(Collectors.toList());

            // The last item alone is bound with the timer group, and its rectangle stream is
            // subscribed the same way as in the one-item branch.
            List<SweepCenterNestedViewHolder> nestedHolder2List=Stream.ofNullable(subList.get(subList.size() - 1))
                    .map(item -> buildHolder())
                    .peek(holder -> holder.renderWithTimerGroup(true))
                    .map(holder -> {
                        holder.bind(subList.get(subList.size()-1));
                        compositeDisposable.add(holder.getDisposables());
                        compositeDisposable.add(holder.subjectWindowRect()
                                .distinctUntilChanged()
                                .doOnNext(rect -> {
                                    if (buttonGroup.getVisibility() != View.VISIBLE) {
                                        onDailyRowInflatedListener.onTimerInflated(rect);
                                    }
                                })
                                .subscribe());
                        return holder;
                    })
                    .collect(Collectors.toList());

            container.removeAllViews();

            // The concatenation keeps list order, so the timer card always ends up last and gets
            // the highest index.
            Stream.concat(Stream.ofNullable(nestedHolderList),Stream.ofNullable(nestedHolder2List)).forEachIndexed((index, viewHolder) -> {
                container.addView(viewHolder.itemView);
                final View infoBtn = viewHolder.itemView.findViewById(R.id.info_ico);
                infoBtn.setTag(index);
                infoBtn.setOnClickListener(this::onTooltipClick);
                container.requestLayout();
            });

            itemView.setOnClickListener(this::onRowClick);
        }
    }

    @NonNull
    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * Inflates a nested card into `container`, so `container` must already be set, which the
     * constructor does. When the timer turns active, the button is hidden and a subscription that
     * reports rectangles is added. When it turns inactive, or the timer completes, the button is
     * shown and reported instead.
     */
    @NonNull private SweepCenterNestedViewHolder buildHolder() {
        final SweepCenterNestedViewHolder holder = SweepCenterNestedViewHolder.inflate(LayoutInflater.from(container.getContext()), container);
        holder.setOnTimerCallback(active -> {
            buttonGroup.setVisibility(active ? View.GONE : View.VISIBLE);
            if (!active) {
                onDailyRowInflatedListener.onDailyButtonInflated(buttonView);
            } else {
                // This subscription reports every distinct rectangle without checking button
                // visibility, because the button was just hidden above.
                final Disposable disposable = holder.subjectWindowRect()
                        .distinctUntilChanged()
                        .doOnNext(rect -> onDailyRowInflatedListener.onTimerInflated(rect))
                        .subscribe();
                compositeDisposable.add(disposable);
            }
        });
        // On completion the button is restored and reported before the optional outer listener is
        // told.
        holder.setOnCompleteListener(() -> {
            buttonGroup.setVisibility(View.VISIBLE);
            onDailyRowInflatedListener.onDailyButtonInflated(buttonView);
            if (onCompleteListener != null) {
                onCompleteListener.onComplete();
            }
        });
        return holder;
    }

    public interface OnRowClickListener {
        void onClick(@NonNull final SweepCenterPairViewHolder holder);
        void onTooltipClick(@NonNull final View holder);
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Lets the owner learn where the button or the timer sits on screen.
     */
    public interface OnRowInflated {
        void onDailyButtonInflated(@NonNull final View view);
        void onTimerInflated(@Nullable final Rect rect);
    }

}

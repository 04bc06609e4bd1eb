/*
 * Binds the season's rank rows to a RecyclerView and sends taps on claimable rows to the view
 * model's claimNow, passing that row's rank. The first time a claimable row is bound, the adapter
 * waits for one global layout of that row's button and then keeps a weak reference to the holder.
 * getActiveViewHolderRef hands out that reference.
 */
package net.zalvotix.androidresub.season;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonViewHolder> {
	private final List<RankItem> items = new ArrayList<>();
	private final SeasonViewModel seasonViewModel;
	private final SeasonScreen    seasonScreen;
	/**
	 * Once set, this flag is never cleared, not even by swap, so only the first claimable row
	 * bound during the adapter's life is tracked.
	 */
	private boolean availableLock;
	private WeakReference<SeasonViewHolder> activeViewHolderRef;

	SeasonAdapter(SeasonViewModel seasonViewModel,
				  SeasonScreen screen) {
		this.seasonViewModel = seasonViewModel;
		this.seasonScreen = screen;
	}

	@Override
	public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return SeasonViewHolder.inflate(LayoutInflater.from(parent.getContext()), parent, seasonScreen);
	}

	@Override
	public void onBindViewHolder(SeasonViewHolder holder, int position) {
		RankItem item = items.get(position);
		holder.bind(item);
		if (item.available) {
			holder.setOnRowClickListener(holder1 -> {
				// The position is read at tap time rather than captured at bind, so a row that has
				// moved still claims the right rank. NO_POSITION, meaning the row is pending
				// layout or was removed, is ignored.
				int adapterPosition = holder1.getAdapterPosition();
				if (adapterPosition != RecyclerView.NO_POSITION) {
					RankItem item1 = items.get(adapterPosition);
					seasonViewModel.claimNow(item1.rank);
				}
			});
			if (!availableLock) {
				availableLock = true;
				// take(1) ends the subscription after the first layout pass. The holder is held
				// weakly so this adapter does not keep a recycled or detached view alive.
				RxView.globalLayouts(holder.getButtonImageView())
						.take(1)
						.doOnNext(new Consumer<Unit>() {
							@Override
							public void accept(Unit unit) throws Exception {
								activeViewHolderRef = new WeakReference<>(holder);
							}
						})
						.subscribe();
			}
		} else {
			// Clearing the listener matters because holders are recycled; otherwise a row that is
			// no longer available would keep the previous row's claim action.
			holder.setOnRowClickListener(null);
		}
	}

	/**
	 * Returns null until the first tracked layout has happened, and the reference itself may
	 * already be cleared.
	 */
	WeakReference<SeasonViewHolder> getActiveViewHolderRef() {
		return activeViewHolderRef;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Replaces every row and redraws the whole list. The caller's list is copied into the
	 * adapter's own list, not kept.
	 */
	void swap(List<RankItem> ranks) {
		items.clear();
		items.addAll(ranks);
		notifyDataSetChanged();
	}
}

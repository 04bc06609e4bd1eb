/*
 * Displays one reward rank as a RecyclerView row, coloring its texts and choosing its images by
 * whether the rank is available. inflate stores the SeasonScreen as the row view's tag, and bind
 * reads that tag to choose lobby or sweeps reward artwork. Only clicks on the button image are
 * forwarded to the OnRowClickListener given through setOnRowClickListener.
 */
package net.zalvotix.androidresub.season;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.R;

public class SeasonViewHolder extends RecyclerView.ViewHolder {

    /**
     * Inflates the layout, tags it with the screen and returns a view holder for it.
     */
    public static SeasonViewHolder inflate(LayoutInflater layoutInflater, ViewGroup parent, SeasonScreen seasonScreen) {
        View view = layoutInflater.inflate(R.layout.season_view_holder, parent, false);
        view.setTag(seasonScreen);
        return new SeasonViewHolder(view);
    }

    private final TextView rankText;
    private final TextView stateText;
    private final ImageView imageView;
    private final ImageView buttonImageView;
    private final ImageView lockView;

    private OnRowClickListener clickListener;

    SeasonViewHolder(final View itemView) {
        super(itemView);
        rankText =  itemView.findViewById(R.id.season_view_holder_rank);
        stateText =  itemView.findViewById(R.id.season_view_holder_rank_state);
        imageView =  itemView.findViewById(R.id.season_view_holder_image);
        buttonImageView =  itemView.findViewById(R.id.season_view_holder_button);
        lockView =  itemView.findViewById(R.id.lock_image);
    }

    public ImageView getButtonImageView() {
        return buttonImageView;
    }

    public void bind(RankItem rankItem) {

        Context context = this.itemView.getContext();
        // The listener is set again on every bind and forwards a click only while a row listener
        // is present.
        this.buttonImageView.setOnClickListener(this::onRowClick);

        rankText.setText(String.valueOf(rankItem.rankFormatted()));
        // Available ranks get white rank text and yellow state text; all others get grey for both.
        rankText.setTextColor(ContextCompat.getColor(context, rankItem.available ? R.color.sweep_rank_white : R.color.sweep_rank_grey));
        stateText.setTextColor(ContextCompat.getColor(context, rankItem.available ? R.color.sweep_rank_yellow : R.color.sweep_rank_grey));

        // Compared by identity with the tag set in inflate, so a holder built without inflate, or
        // with any other tag, gets the sweeps images.
        if (SeasonScreen.LOBBY == (itemView.getTag() )) {
            imageView.setImageResource(rankItem.available ? R.drawable.s_2_w_reward : R.drawable.s_2_w_reward_grey_copy);
        } else  {
            imageView.setImageResource(rankItem.available ? R.drawable.sweeps_reward : R.drawable.sweeps_reward_grey);
        }

        // Available ranks show the claim button image; the others show the image for a rank still
        // to be reached.
        buttonImageView.setImageResource(rankItem.available ? R.drawable.claim_now : R.drawable.achieve_the_rank);

        lockView.setVisibility(rankItem.available ? View.GONE : View.VISIBLE);

    }

    void setOnRowClickListener(final OnRowClickListener l) {
        this.clickListener = l;
        // This only marks the row as clickable; the click itself is dispatched from the button
        // image listener that bind sets.
        itemView.setClickable(l != null);
    }

    void onRowClick(final View v) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public interface OnRowClickListener {
        void onClick(final SeasonViewHolder itemView);
    }
}

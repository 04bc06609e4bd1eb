/*
 * Shows a placeholder row that displays only an item's cash amount as a dollar label; the `count`
 * passed to `inflate` goes unused.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import net.zalvotix.androidresub.R;

public class SweepCenterPlaceholderViewHolder extends RecyclerView.ViewHolder {

    private TextView amount;

    public static SweepCenterPlaceholderViewHolder inflate(@NonNull final LayoutInflater layoutInflater, @NonNull final ViewGroup parent,
                                                           final int count) {
        final View view = layoutInflater.inflate(R.layout.sweepcenter_view_placeholder_holder_row, parent, false);
        return new SweepCenterPlaceholderViewHolder(view);
    }

    private SweepCenterPlaceholderViewHolder(@NonNull View itemView) {
        super(itemView);
        amount = itemView.findViewById(R.id.amount);
    }

    void bind(@NonNull final SweepCenterItem item) {
        // `Locale.ENGLISH` keeps the digits ASCII on every device. For example, a cash value of 50
        // shows as "50$".
        amount.setText(String.format(Locale.ENGLISH, "%d$", item.cash));
    }

}

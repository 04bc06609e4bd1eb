/*
 * Displays a hidden sweep entry: the item's hidden message goes into the left text, and all four
 * text views get a text appearance chosen from the item's name. Click handling is attached on each
 * bind, and the row is clickable only while a row listener is set.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.data.MegaBonusProvider;

public class SweepCenterHiddenViewHolder extends RecyclerView.ViewHolder {

    private OnRowClickListener clickListener;
    private TextView leftText;
    private TextView rightText;
    private TextView emptyLeftText;
    private TextView emptyRightText;

    /**
     * Applies the premium, classic or casual text appearance that textDecorator picks.
     */
    private Decorator viewDecorator = new Decorator();

    public static SweepCenterHiddenViewHolder inflate(final LayoutInflater layoutInflater, final ViewGroup parent,
        final int offset) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        final View itemView = layoutInflater.inflate(R.layout.sweepcenter_view_holder_hidden_row, parent, false);
        return new SweepCenterHiddenViewHolder(itemView);
    }

    private SweepCenterHiddenViewHolder(final View itemView) {
        super(itemView);
        leftText = itemView.findViewById(R.id.left_text);
        rightText = itemView.findViewById(R.id.right_text);
        emptyLeftText = itemView.findViewById(R.id.empty_text_start);
        emptyRightText = itemView.findViewById(R.id.empty_text_end);
    }

    /**
     * Clickability follows the listener, so passing null turns row clicks off.
     */
    void setOnRowClickListener(final OnRowClickListener clickListener) {
        this.clickListener = clickListener;
        this.itemView.setClickable(clickListener != null);
    }

    private void onRowClick(final View v) {
        final OnRowClickListener clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    void bind(final SweepCenterItem item) {
        // Only the left text gets content; rightText and the two empty texts are only restyled.
        leftText.setText(item.hiddenMessage);
        applyTextDecorator(item);
    }

    private void applyTextDecorator(final SweepCenterItem item) {
        // A null name throws here. classic gets the classic style; daily, weekly and multi get the
        // casual style through SWEEPSTAKES_NON_IW; premium gets the premium style. Any other name
        // leaves the styles as the last bind set them.
        switch (item.name.intern()) {
            case "classic":
                Stream.of(leftText, rightText, emptyLeftText, emptyRightText).forEach(it -> {
                    textDecorator(MegaBonusProvider.SWEEPSTAKES_CLASSIC, it);
                });
                break;
            case "daily":
            case "weekly":
            case "multi":
                Stream.of(leftText, rightText, emptyLeftText, emptyRightText).forEach(it -> {
                    textDecorator(MegaBonusProvider.SWEEPSTAKES_NON_IW, it);
                });
                break;
            case "premium":
                Stream.of(leftText, rightText, emptyLeftText, emptyRightText).forEach(it -> {
                    textDecorator(MegaBonusProvider.SWEEPSTAKES_PREMIUM, it);
                });
                break;
            default:
                break;
        }
        // The listener is set on every bind, and clickability is then reset from the current row
        // listener, because setOnClickListener makes the view clickable.
        itemView.setOnClickListener(this::onRowClick);
        itemView.setClickable(clickListener != null);
    }

    private void textDecorator(final MegaBonusProvider bonusProvider, final TextView textView) {
        // Only PREMIUM and CLASSIC have their own style; any other provider, SWEEPSTAKES_NON_IW
        // included, falls to casual.
        switch (bonusProvider) {
            case SWEEPSTAKES_PREMIUM:
                viewDecorator.premium(textView);
                break;
            case SWEEPSTAKES_CLASSIC:
                viewDecorator.classic(textView);
                break;
            default:
                viewDecorator.casual(textView);
                break;
        }
    }

    public interface OnRowClickListener {
        void onClick(final SweepCenterHiddenViewHolder viewHolder);
    }

    /**
     * Each method overwrites the view's text appearance with one fixed style resource.
     */
    public static class Decorator {
        public void premium(final TextView textView) {
            TextViewCompat.setTextAppearance(textView, R.style.PremiumEnterSweepHidden);
        }

        public void classic(final TextView textView) {
            TextViewCompat.setTextAppearance(textView, R.style.ClassicEnterSweepHidden);
        }

        public void casual(final TextView textView) {
            TextViewCompat.setTextAppearance(
                textView,
                R.style.CasualEnterSweepHidden
            );
        }
    }
}

/*
 * Renders a single sweep card that shows an amount, start and end date/time, and then either an
 * enter button or a countdown timer with an entries count. `bind` picks the mode from `timerLeft`.
 * Zero shows the button through `renderButton` and makes the row clickable. Any other value starts
 * the timer, clears the row click, and subscribes to the timer's completion so
 * `OnCompleteListener` fires. Both modes style the date and time texts by item name through
 * `textDecorator`. The completion subscription is exposed through `getDisposables` so an owner can
 * dispose it.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.data.MegaBonusProvider;
import net.zalvotix.androidresub.sweeps.button.SweepsTextWithTimerView;
import net.zalvotix.androidresub.util.RxLogger;

public class SweepCenterViewHolder extends RecyclerView.ViewHolder {

    /**
     * `SimpleDateFormat` is not thread-safe, so each holder keeps its own instances, used on the
     * binding thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private TextView amount;
    private TextView startDate;
    private TextView startTime;
    private TextView endDate;
    private TextView endTime;
    private ProgressBar progressBar;
    private ImageView buttonBg;
    private ImageView buttonText;
    private SweepsTextWithTimerView textWithTimerView;
    private TextView entries;
    private Group widgetGroup;
    /**
     * Starts as an empty disposable so `getDisposables` never returns null; it is replaced only
     * when a timer is bound.
     */
    @NonNull private Disposable disposables = Disposables.empty();
    @Nullable private OnRowClickListener clickListener;
    @Nullable private OnCompleteListener onCompleteListener;
    @NonNull private SweepsTextWithTimerView.Decorator viewDecorator = new SweepsTextWithTimerView.Decorator();
    private View tooltipView;

    public static SweepCenterViewHolder inflate(@NonNull final LayoutInflater layoutInflater, @NonNull final ViewGroup parent,
                                                final int count) {
        final View view = layoutInflater.inflate(R.layout.sweepcenter_view_holder_row, parent, false);
        return new SweepCenterViewHolder(view);
    }

    private SweepCenterViewHolder(@NonNull View itemView) {
        super(itemView);
        amount = itemView.findViewById(R.id.amount);
        startDate = itemView.findViewById(R.id.start_date);
        startTime = itemView.findViewById(R.id.start_time);
        endDate = itemView.findViewById(R.id.end_date);
        endTime = itemView.findViewById(R.id.end_time);
        progressBar = itemView.findViewById(R.id.progress);
        buttonBg = itemView.findViewById(R.id.enter_sweep_bg);
        buttonText = itemView.findViewById(R.id.enter_sweep_text);
        textWithTimerView = itemView.findViewById(R.id.enter_sweep_timer);
        entries = itemView.findViewById(R.id.entries);
        widgetGroup = itemView.findViewById(R.id.enter_sweep_group);
        tooltipView = itemView.findViewById(R.id.tip_info);

    }

    void setOnRowClickListener(@Nullable final OnRowClickListener listener) {
        clickListener = listener;
        itemView.setClickable(clickListener != null);
    }

    private void onRowClick(final View v) {
        if (clickListener != null) {
            clickListener.onClick(this);

        }
    }
    private void onTooltipClick(final View v) {
        if (clickListener != null) {
            clickListener.onTooltipClick(v);

        }
    }

    void setOnCompleteListener(@Nullable final OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * `item.start` and `item.end` are passed to `new Date(long)`, which reads them as milliseconds
     * since the epoch, and both are formatted in the device's default locale and time zone.
     */
    void bind(@NonNull final SweepCenterItem item) {
        amount.setText(String.format(Locale.ENGLISH, "%d$", item.cash));
        final Date startDate = new Date(item.start);
        final Date endDate = new Date(item.end);

        this.startDate.setText(dateFormat.format(startDate));
        startTime.setText(timeFormat.format(startDate));
        this.endDate.setText(dateFormat.format(endDate));
        this.endTime.setText(timeFormat.format(endDate));

        tooltipView.setOnClickListener(this::onTooltipClick);

        // A timer value of zero means the sweep can be entered now, so the button is shown instead
        // of the countdown.
        if (item.timerLeft == 0) {
            progressBar.setVisibility(View.GONE);
            textWithTimerView.setVisibility(View.GONE);
            renderButton(item);
        } else {
            // In timer mode the button group is hidden and the entries count takes its place.
            progressBar.setVisibility(View.GONE);
            widgetGroup.setVisibility(View.GONE);
            entries.setVisibility(View.VISIBLE);
            // Integer division drops the remainder. For example, an entries value of 250000 shows
            // as "25", and anything below 10000 shows as "0".
            entries.setText(String.valueOf(item.entries / 10000));
            // The item name picks one style for the four date and time texts and the timer view;
            // any name other than "premium" or "classic" falls back to the non-IW style.
            switch (item.name) {
                case "premium":
                    Stream.of(this.startDate, startTime, this.endDate, endTime)
                            .forEach(v -> {
                                textDecorator(MegaBonusProvider.SWEEPSTAKES_PREMIUM, v);
                            });
                    textWithTimerView.bindDecorProvider(MegaBonusProvider.SWEEPSTAKES_PREMIUM);
                    break;
                case "classic":

                    Stream.of(this.startDate, startTime, this.endDate, endTime)
                            .forEach(v -> {
                                textDecorator(MegaBonusProvider.SWEEPSTAKES_CLASSIC, v);
                            });
                    textWithTimerView.bindDecorProvider(MegaBonusProvider.SWEEPSTAKES_CLASSIC);
                    break;
                default:
                    Stream.of(this.startDate, startTime, this.endDate, endTime)
                            .forEach(v -> {
                                textDecorator(MegaBonusProvider.SWEEPSTAKES_NON_IW, v);
                            });
                    textWithTimerView.bindDecorProvider(MegaBonusProvider.SWEEPSTAKES_NON_IW);
                    break;
            }
            // Clearing the listener stops row taps while the countdown runs; `renderButton` sets
            // it again when the button is shown.
            itemView.setOnClickListener(null);
            textWithTimerView.bindTimer(item.timerLeft);
            textWithTimerView.setVisibility(View.VISIBLE);
            // This replaces the previous disposable without disposing it, so the owner has to
            // dispose the old one through `getDisposables` before a rebind. Completion is
            // delivered on the main thread, and errors go to `RxLogger`.
            disposables = textWithTimerView.completeSubject()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aVoid -> {
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete();
                        }
                    }, RxLogger.throwable());
        }
    }

    @NonNull
    public Disposable getDisposables() {
        return disposables;
    }

    /**
     * Shows the enter button with artwork chosen by item name, using the same three-way fallback
     * as the timer mode, and makes the whole row report clicks.
     */
    private void renderButton(@NonNull SweepCenterItem item) {
        entries.setVisibility(View.GONE);
        widgetGroup.setVisibility(View.VISIBLE);

        switch (item.name) {
            case "premium":
                buttonBg.setBackgroundResource(R.drawable.ic_premium_sweep_bg_patch);
                buttonText.setImageResource(R.drawable.enter_premium_sweeps_button);
                Stream.of(startDate, startTime, endDate, endTime)
                        .forEach(v -> {
                            textDecorator(MegaBonusProvider.SWEEPSTAKES_PREMIUM, v);
                        });
                break;
            case "classic":
                buttonBg.setBackgroundResource(R.drawable.ic_classic_sweep_bg_patch);
                buttonText.setImageResource(R.drawable.enter_classic_sweeps_title);
                Stream.of(startDate, startTime, endDate, endTime)
                        .forEach(v -> {
                            textDecorator(MegaBonusProvider.SWEEPSTAKES_CLASSIC, v);
                        });
                break;
            default:
                buttonBg.setBackgroundResource(R.drawable.ic_common_sweep_bg_patch);
                buttonText.setImageResource(R.drawable.enter_common_sweeps_title);
                Stream.of(startDate, startTime, endDate, endTime)
                        .forEach(v -> {
                            textDecorator(MegaBonusProvider.SWEEPSTAKES_NON_IW, v);
                        });
                break;
        }
        itemView.setOnClickListener(this::onRowClick);
    }

    /**
     * Maps the provider value onto the decorator: premium and classic get their own styles, and
     * every other value gets the casual style.
     */
    private void textDecorator(MegaBonusProvider sweepsCommon,TextView v) {
        switch (sweepsCommon) {
            case SWEEPSTAKES_PREMIUM:
                viewDecorator.premium(v);
                break;
            case SWEEPSTAKES_CLASSIC:
                viewDecorator.classic(v);
                break;
            default:
                viewDecorator.casual(v);
        }
    }


    /**
     * The owner receives row taps with this holder and tooltip taps with the tapped info view.
     */
    public interface OnRowClickListener {
        void onClick(@NonNull final SweepCenterViewHolder holder);
        void onTooltipClick(@NonNull final View holder);
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}

/*
 * Renders one entry of a nested sweep row: cash amount, start and end date and time, and, while a
 * timer runs, the entry count and a countdown. bind picks one of two layouts from timerLeft and
 * reports which one through OnTimersCallback. setOnTimerCallback must therefore be called before
 * bind, and timed rows also need setOnCompleteListener and renderWithTimerGroup first. When the
 * countdown completes, entries are hidden and OnCompleteListener fires. subjectWindowRect gives
 * the window rectangle of the entries badge once both it and the timer view have been laid out.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.data.MegaBonusProvider;
import net.zalvotix.androidresub.sweeps.button.SweepsTextWithTimerView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.RxLogger;

public class SweepCenterNestedViewHolder extends RecyclerView.ViewHolder {

    private TextView amount;
    private TextView startDate;
    private TextView startTime;
    private TextView endDate;
    private TextView endTime;
    /**
     * Completion subscription of the current countdown.
     */
    public Disposable subscription;

    private OnCompleteListener onCompleteListener;
    private OnRowClickListener clickListener;
    private OnTimersCallback timersCallback;

    /**
     * Both formats use the default locale and time zone, so the same epoch time can show
     * differently on different device settings.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private SweepsTextWithTimerView textWithTimerView;

    /**
     * Read in bind; when false, a timed row shows entries but no countdown.
     */
    private boolean showTimer;

    private ImageView entriesBgView;

    private TextView entries;

    private SweepsTextWithTimerView.Decorator viewDecorator;

    public static SweepCenterNestedViewHolder inflate(final LayoutInflater layoutInflater, final ViewGroup parent) {
        final View itemView =
            layoutInflater.inflate(R.layout.sweep_center_nested_viewholder, parent, false);
        return new SweepCenterNestedViewHolder(itemView);
    }

    /**
     * Must be set before bind, which calls it on both paths without a null check.
     */
    void setOnTimerCallback(final OnTimersCallback timersCallback) {
        this.timersCallback = timersCallback;
    }

    void renderWithTimerGroup(final boolean withTimerGroup) {
        this.showTimer = withTimerGroup;
    }

    private SweepCenterNestedViewHolder(final View itemView) {
        super(itemView);
        viewDecorator = new SweepsTextWithTimerView.Decorator();
        // Starts as an empty Disposable, so getDisposables does not return null before a timed
        // bind.
        subscription = Disposables.empty();
        amount = itemView.findViewById(R.id.amount);
        startDate = itemView.findViewById(R.id.start_date);
        startTime = itemView.findViewById(R.id.start_time);
        endDate = itemView.findViewById(R.id.end_date);
        endTime = itemView.findViewById(R.id.end_time);
        textWithTimerView = itemView.findViewById(R.id.enter_sweep_timer);
        entriesBgView = itemView.findViewById(R.id.imageView2);
        entries = itemView.findViewById(R.id.entries);
    }

    void setOnCompleteListener(final OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    private void onRowClick(final View v) {
        final OnRowClickListener clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    void bind(final SweepCenterItem item) {
        // Locale.ENGLISH keeps plain ASCII digits; cash 50 shows as 50$.
        amount.setText(String.format(Locale.ENGLISH, "%d$", item.cash));

        final Date startDateObj = new Date(item.start);
        final Date endDateObj = new Date(item.end);
        startDate.setText(dateFormat.format(startDateObj));
        startTime.setText(timeFormat.format(startDateObj));
        endDate.setText(dateFormat.format(endDateObj));
        endTime.setText(timeFormat.format(endDateObj));

        // A zero timerLeft means no running timer: entries and countdown are hidden and the row
        // takes clicks when a row listener is set. Any other value removes the click and shows entries.
        if (item.timerLeft == 0L) {
            entriesBgView.setVisibility(View.INVISIBLE);
            entries.setVisibility(View.GONE);
            textWithTimerView.setVisibility(View.GONE);
            if (clickListener != null) {
                itemView.setOnClickListener(this::onRowClick);
            } else {
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            }
            renderButton(item);
            // Reports false for a row without a timer; the timed branch reports true.
            timersCallback.onTimerActiveStateChanged(false);
        } else {
            entriesBgView.setVisibility(View.VISIBLE);
            timersCallback.onTimerActiveStateChanged(true);
            entries.setVisibility(View.VISIBLE);
            // Shows entries divided by 10000 with the remainder dropped, so 35000 becomes 3.
            entries.setText(String.valueOf(item.entries / 10000L));
            Stream.of(startDate, startTime, endDate, endTime).forEach(it -> {
                textDecorator(MegaBonusProvider.SWEEPSTAKES_NON_IW, it);
            });

            // Timed rows do not take a row click.
            itemView.setOnClickListener(null);
            if (showTimer) {
                textWithTimerView.bindDecorProvider(MegaBonusProvider.SWEEPSTAKES_NON_IW);
                textWithTimerView.bindTimer(item.timerLeft);
                textWithTimerView.setVisibility(View.VISIBLE);

                // Each timed bind assigns a new subscription here. onCompleteListener must be set
                // by now or the completion handler throws. Errors go to RxLogger.
                subscription = textWithTimerView.completeSubject()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> {
                        entries.setVisibility(View.GONE);
                        entriesBgView.setVisibility(View.INVISIBLE);
                        onCompleteListener.onComplete();
                    }, RxLogger.throwable());
            } else {
                textWithTimerView.setVisibility(View.GONE);
            }
        }
    }

    public Disposable getDisposables() {
        return subscription;
    }

    Observable<Rect> subjectWindowRect() {
        // zip pairs the first global layout of the entries badge with the first of the timer view,
        // so one Rect is emitted after both are laid out, and the stream then completes.
        return Observable.zip(RxView.globalLayouts(entriesBgView).take(1),
            RxView.globalLayouts(textWithTimerView).take(1),
            (a, b) -> new Pair<>(a, b)).map(it -> {
            int[] location = new int[2];
            // Obtain left-top point in window
            entriesBgView.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];

            // Obtain right-bottom point in window, extended below by 6dp
            int width = entriesBgView.getWidth();
            // Only the badge's size is used; the timer view supplies only the context for the
            // extra bottom margin. A badge at (40,100) sized 80 by 30, with 6 converted to 12
            // pixels, gives Rect(40, 100, 120, 142).
            int height = entriesBgView.getHeight();
            int right = left + width;
            int bottom = top + height + DisplayUtils.intToDp(6, textWithTimerView.getContext());

            return new Rect(left, top, right, bottom);
        });
    }

    private void renderButton(final SweepCenterItem item) {
        // Hides entries and resets the four date and time texts to the casual style.
        entries.setVisibility(View.GONE);
        Stream.of(startDate, startTime, endDate, endTime).forEach(it -> {
            textDecorator(MegaBonusProvider.SWEEPSTAKES_NON_IW, it);
        });
    }

    private void textDecorator(final MegaBonusProvider bonusProvider, final TextView textView) {
            // Every provider gets the casual style.
            viewDecorator.casual(textView);
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnRowClickListener {
        void onClick(final SweepCenterNestedViewHolder viewHolder);
    }

    public interface OnTimersCallback {
        /**
         * Receives true when bind shows a running timer and false otherwise.
         */
        void onTimerActiveStateChanged(final boolean hasChange);
    }
}

/*
 * Full-screen dialog that lists the prize schedule. On view creation it wires the close and
 * unsubscribe controls, then requests the prize list from ScheduleService; the result fills a
 * header row with the next big prize and hands the remaining items to ScheduleAdapter. The hosting
 * Context must implement Callback, which receives plan change clicks, row clicks and network
 * errors. The request lives in a CompositeDisposable that is cleared, together with the callback,
 * in onDestroyView.
 */
package net.zalvotix.androidresub.megabonus.ui.schedule;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.megabonus.data.shedule.ScheduleRo;
import net.zalvotix.androidresub.megabonus.network.shedule.ScheduleService;

public class ScheduleDialogFragment extends DialogFragment {

    /**
     * Implemented by the host that attaches this fragment; onAttach casts the context to it.
     */
    public interface Callback {
        void onChangeSubscriptionPlanClicked();

        void onScheduleNetworkError(Throwable throwable);

        void onScheduleItemClicked(final ScheduleItem item);
    }

    public static final String TAG = "MegaBonusDialogFragment";

    private Callback callback;
    private ScheduleService scheduleService;

    private ViewGroup clockView;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public static ScheduleDialogFragment newInstance() {
        return new ScheduleDialogFragment();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Commits with a plain add transaction; if the manager throws IllegalStateException, for
        // example after its state is saved, the dialog is simply not shown.
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            // ignore
        }
    }

    @Override public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement Callback.
        this.callback = (Callback) context;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialogFragment);

        // The service comes from MegaBonusModule rather than being passed in.
        scheduleService = MegaBonusModule.provideApiScheduleService();
    }

    @Override public View onCreateView(final LayoutInflater inflater,
                                       final ViewGroup container,
                                       final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shedule_dialog_fragment, container, false);
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clockView = view.findViewById(R.id.schedule_dialog_fragment_local_time);

        view.findViewById(R.id.schedule_dialog_fragment_close).setOnClickListener((v) -> {
            // dismiss after the state is saved would throw, so the tap is ignored then.
            if (isStateSaved()) {
                return;
            }

            dismiss();
        });

        final TextView unsubscribeView = view.findViewById(R.id.schedule_dialog_fragment_unsubscribe);

        unsubscribeView.setOnClickListener((v) -> callback.onChangeSubscriptionPlanClicked());

        final SpannableString text =
                new SpannableString(getString(R.string.schedule_dialog_fragment_unsubscribe_text));
        // Underlines the whole label, from index 0 to its length.
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        unsubscribeView.setText(text);

        // On a load failure the host is told and the dialog closes, unless state is already saved,
        // in which case nothing happens.
        bindRecyclerView(view, (e) -> {
            if (isStateSaved()) {
                return;
            }

            callback.onScheduleNetworkError(e);
            this.dismiss();
        });
    }

    /**
     * Fills the included header row with the next big prize and makes that row visible.
     */
    private void bindTopViewHolder(final View view, final ScheduleItem item) {

        view.findViewById(R.id.include2).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.schedule_view_holder_row_prize)).setText(item.getCash());
        ((TextView) view.findViewById(R.id.schedule_view_holder_row_start_at)).setText(item.getStartTimeInMillis());
        ((TextView) view.findViewById(R.id.schedule_view_holder_row_duration)).setText(item.getDurationMinutes());
        ((TextView) view.findViewById(R.id.schedule_view_holder_row_drawing_in)).setText(item.getFinishTimeInMillis());
        ((TextView) view.findViewById(R.id.schedule_view_holder_row_available)).setText(item.getStatus());
    }

    private void bindRecyclerView(final View view, Consumer<Throwable> throwableConsumer) {
        // Without an attached context the adapter and decorator cannot be built, so the list is
        // left empty.
        if (this.getContext() == null) {
            return;
        }

        final RecyclerView recyclerView = view.findViewById(R.id.schedule_dialog_fragment_rv);

        final ScheduleAdapter adapter = new ScheduleAdapter(callback);

        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerView.addItemDecoration(new ScheduleItemDecorator(getContext()));

        // Loads the list, turns it into display items through ScheduleItemFactory and switches to
        // the main thread before touching views; the disposable is kept so onDestroyView can
        // cancel it.
        compositeDisposable.add(
                scheduleService.prizelist()
                        .map(ScheduleRo::getData)
                        .map((data) -> ScheduleItemFactory.create(getContext(), data.getNextBigPrize(), data.getItems()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((pair) -> {
                                    // On success the progress view is hidden, the header gets the
                                    // first element of the pair and the list the second.
                                    view.findViewById(R.id.schedule_dialog_fragment_progress).setVisibility(View.GONE);
                                    bindTopViewHolder(view, pair.first);
                                    adapter.swap(pair.second);
                                },
                                (e) -> {
                                    throwableConsumer.accept(e);
                                    e.printStackTrace();
                                }));
    }

    @Override public void onStart() {
        super.onStart();
        applyDim();
    }

    /**
     * Darkens the screen behind the dialog with a dim amount of 0.85; done in onStart because the
     * dialog window exists by then.
     */
    private void applyDim() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.85f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override public void onDestroyView() {
        // Dropping the callback and clearing the disposables stops a late response from reaching a
        // destroyed view or a detached host.
        this.callback = null;
        compositeDisposable.clear();
        super.onDestroyView();
    }
}

/*
 * Builds and refreshes the interactive layer of a bonus dialog from the hotspot list in the
 * collect-bonus part of InitializationData. bind loads the background image first, and only when
 * it loads does inflateViews create one positioned FrameLayout per hotspot. Each frame either
 * holds a timer, speed-up button, stack image or badge, or serves as a bare clickable region.
 * bindViews then fills those views from the current user timers. The views are reached later only
 * through viewHashMap, keyed by MegaBonusArguments, so bindViews can be called again to refresh
 * them and skips keys never inflated. Timer expiry and taps flow out to the dialog's Callback, and
 * speedupClicked blocks repeat speed-up taps until the next bindViews.
 */
package net.zalvotix.androidresub.megabonus.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.megabonus.data.CollectBonus;
import net.zalvotix.androidresub.megabonus.data.MegaBonusArguments;
import net.zalvotix.androidresub.megabonus.data.MegaBonusTimers;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.HotSpot;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.RxLogger;

class MegaBonusViewAdapter {



    /**
     * Becomes true once inflateViews has added a frame for every hotspot. Nothing in this class
     * resets it, so it stays true across later rebinds and after clearViews.
     */
    private AtomicBoolean inflateAsyncComplete = new AtomicBoolean();
    /**
     * Holds one view per hotspot argument. A second hotspot with the same argument replaces the
     * earlier entry, so only the last view is refreshed by bindViews, though both frames stay in
     * the layout. It is read by bindViews and by the timer-expiry handlers, and emptied by
     * clearViews.
     */
    private Map<MegaBonusArguments, View> viewHashMap = new HashMap<>();
    /**
     * Every timer-expiry subscription made in inflateViews ends, through takeUntil, as soon as
     * this subject emits.
     */
    private PublishSubject<Boolean> disposeSignal = PublishSubject.create();
    /**
     * Shared by all three speed-up buttons. Once any of them starts a rewarded video, every button
     * ignores taps, claim taps included, until bindViews clears the flag.
     */
    private boolean speedupClicked;

    /**
     * Hotspot views are inflated and bound only after the background image has loaded, so they are
     * positioned over a drawn background. Without collect-bonus data, or when its image fails to
     * load, the hide action runs instead and nothing is inflated.
     */
    void bind(final View baseContainerView, final MegaBonusDialogFragment.Callback callback, final InitializationData initializationData
    , Consumer<Object> onHideButtonActionConsumer) {
        // The Optional becomes empty if initializationData, its collect-bonus data or the URL
        // built from the image name is null. That case runs the hide action at once, without
        // starting a Glide load.
        Optional.ofNullable(initializationData)
                .map(InitializationData::getCollectBonus)
                .map(collectBonus -> Client.getImageURL(collectBonus.getImageName()))
                .ifPresentOrElse(imagePath -> bindBackground(baseContainerView, imagePath, () -> {
                    // Inflation has to come first because bindViews finds views only through
                    // viewHashMap and skips every key that inflateViews has not filled.
                    inflateViews(baseContainerView, callback, initializationData, onHideButtonActionConsumer);
                    bindViews();
                }, () -> onHideButtonActionConsumer.accept(new Object())), () -> onHideButtonActionConsumer.accept(new Object()));
    }

    /**
     * Returns the flag object itself rather than its current value, so a caller can keep the
     * reference and read it again once the background load has finished.
     */
    AtomicBoolean inflateAsyncCompleted(){
        return inflateAsyncComplete;
    }

    //region BIND VIEWS
    void bindViews(){

        // Rebinding unlocks buttons that an earlier speed-up tap locked. Each present button is
        // then given the claim or speed-up state below, which replaces any progress state it was
        // left in.
        speedupClicked = false;

        // Shows the smallest positive mega-bonus value, or 0 when every value is zero or there are
        // none. For example, values [0, 5000, 3000] set 3000. A null timers object is dropped by
        // the Optional filter, leaving an empty stream and so 0.
        MegaBonusTimerView megaBonusTimerView = (MegaBonusTimerView) viewHashMap.get(MegaBonusArguments.TIMER_MEGA_BONUS);
        if (megaBonusTimerView != null){
            Stream.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getTimers)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(MegaBonusTimers::getMegaBonus)
                    .flatMap(Stream::ofNullable)
                    .filter(value -> value > 0)
                    .reduce(Math::min)
                    .ifPresentOrElse(megaBonusTimerView::setMillisec, () -> megaBonusTimerView.setMillisec(0));
        }
        // Same rule as the mega-bonus timer, applied to the mini-bonus values.
        MegaBonusTimerView miniBonusTimerView = (MegaBonusTimerView) viewHashMap.get(MegaBonusArguments.TIMER_MINI_BONUS);
        if (miniBonusTimerView != null){
            Stream.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getTimers)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(MegaBonusTimers::getMiniBonus)
                    .flatMap(Stream::ofNullable)
                    .filter(value -> value > 0)
                    .reduce(Math::min)
                    .ifPresentOrElse(miniBonusTimerView::setMillisec, () -> miniBonusTimerView.setMillisec(0));
        }
        // Same rule again, applied to the free-spins values.
        MegaBonusTimerView freespinBonusTimerView = (MegaBonusTimerView) viewHashMap.get(MegaBonusArguments.TIMER_FREESPIN_BONUS);
        if (freespinBonusTimerView != null){
            Stream.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getTimers)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(MegaBonusTimers::getFreeSpinsBonus)
                    .flatMap(Stream::ofNullable)
                    .filter(value -> value > 0)
                    .reduce(Math::min)
                    .ifPresentOrElse(freespinBonusTimerView::setMillisec, () -> freespinBonusTimerView.setMillisec(0));
        }

        // Counts the mega-bonus values equal to zero. Any zero puts the button in the claim state;
        // otherwise it offers a speed-up. For example, [0, 5000] gives a count of 1 and the claim
        // state, while [3000] gives 0 and the speed-up state.
        MegaBonusSpeedupButtonView megaBonusSpeedupButtonView = (MegaBonusSpeedupButtonView) viewHashMap.get(MegaBonusArguments.BUTTON_MEGA_BONUS);
        if (megaBonusSpeedupButtonView != null){
            long expiredCounts = Stream.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getTimers)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(MegaBonusTimers::getMegaBonus)
                    .flatMap(Stream::ofNullable)
                    .filter(value -> value == 0)
                    .count();
            if (expiredCounts >= 1){
                megaBonusSpeedupButtonView.onClaimNowState();
            } else {
                megaBonusSpeedupButtonView.onSpeedUpState();
            }
        }
        // Mini-bonus button, chosen by the same zero count.
        MegaBonusSpeedupButtonView miniBonusSpeedupButtonView = (MegaBonusSpeedupButtonView) viewHashMap.get(MegaBonusArguments.BUTTON_MINI_BONUS);
        if (miniBonusSpeedupButtonView != null){
            long expiredCounts = Stream.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getTimers)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(MegaBonusTimers::getMiniBonus)
                    .flatMap(Stream::ofNullable)
                    .filter(value -> value == 0)
                    .count();
            if (expiredCounts >= 1){
                miniBonusSpeedupButtonView.onClaimNowState();
            } else {
                miniBonusSpeedupButtonView.onSpeedUpState();
            }
        }
        // Free-spins button, chosen by the same zero count.
        MegaBonusSpeedupButtonView freeSpinsBonusSpeedupButtonView = (MegaBonusSpeedupButtonView) viewHashMap.get(MegaBonusArguments.BUTTON_FREESPIN_BONUS);
        if (freeSpinsBonusSpeedupButtonView != null){
            long expiredCounts = Stream.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getTimers)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(MegaBonusTimers::getFreeSpinsBonus)
                    .flatMap(Stream::ofNullable)
                    .filter(value -> value == 0)
                    .count();
            if (expiredCounts >= 1){
                freeSpinsBonusSpeedupButtonView.onClaimNowState();
            } else {
                freeSpinsBonusSpeedupButtonView.onSpeedUpState();
            }
        }

        // The badge shows how many free-spins values are zero and is hidden when there are none.
        // For example, [0, 0, 4000] binds 2 and makes the badge visible. GONE rather than
        // INVISIBLE means the hidden badge takes no space in its frame.
        MegaBonusBageView freeSpinsBageView = (MegaBonusBageView) viewHashMap.get(MegaBonusArguments.BADGE_FREESPINBONUS);
        if (freeSpinsBageView != null){
            long expiredCounts = Stream.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getTimers)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(MegaBonusTimers::getFreeSpinsBonus)
                    .flatMap(Stream::ofNullable)
                    .filter(value -> value == 0)
                    .count();
            if (expiredCounts > 0){
                freeSpinsBageView.bindValue(expiredCounts);
                freeSpinsBageView.setVisibility(View.VISIBLE);
            } else {
                freeSpinsBageView.setVisibility(View.GONE);
            }
        }
        // Mega-bonus badge, with the same count and visibility rule.
        MegaBonusBageView megaBonusBageView = (MegaBonusBageView) viewHashMap.get(MegaBonusArguments.BADGE_MEGABONUS);
        if (megaBonusBageView != null){
            long expiredCounts = Stream.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getTimers)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(MegaBonusTimers::getMegaBonus)
                    .flatMap(Stream::ofNullable)
                    .filter(value -> value == 0)
                    .count();
            if (expiredCounts > 0){
                megaBonusBageView.bindValue(expiredCounts);
                megaBonusBageView.setVisibility(View.VISIBLE);
            } else {
                megaBonusBageView.setVisibility(View.GONE);
            }
        }
        // Mini-bonus badge, with the same count and visibility rule.
        MegaBonusBageView miniBonusBageView = (MegaBonusBageView) viewHashMap.get(MegaBonusArguments.BADGE_MINIBONUS);
        if (miniBonusBageView != null){
            long expiredCounts = Stream.ofNullable(Initialize.get())
                    .map(Root::getUser)
                    .map(User::getTimers)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(MegaBonusTimers::getMiniBonus)
                    .flatMap(Stream::ofNullable)
                    .filter(value -> value == 0)
                    .count();
            if (expiredCounts > 0){
                miniBonusBageView.bindValue(expiredCounts);
                miniBonusBageView.setVisibility(View.VISIBLE);
            } else {
                miniBonusBageView.setVisibility(View.GONE);
            }
        }

        // The stack image needs its hotspot again because its picture name lives in the hotspot's
        // argument2. The hotspot is looked up in the data from Initialize.get(), not in the
        // InitializationData given to bind. The first hotspot whose argument maps to
        // STACK_MINIBONUS is used; without one, the image is left as it is.
        ImageView miniBonusIndicator = (ImageView) viewHashMap.get(MegaBonusArguments.STACK_MINIBONUS);
        if (miniBonusIndicator != null){
            Stream.ofNullable(Initialize.get())
                    .map(Initialize::getData)
                    .map(InitializationData::getCollectBonus)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(CollectBonus::getHotspots)
                    .flatMap(Stream::ofNullable)
                    .filter(hotspot -> MegaBonusArguments.of(hotspot.getArgument()) == MegaBonusArguments.STACK_MINIBONUS)
                    .findFirst()
                    .ifPresent(hotspot -> {
                                // Every mini-bonus value counts toward the total, zero or not, so
                                // [0, 0, 4000] gives 3.
                                long totalCount = Stream.ofNullable(Initialize.get())
                                        .map(Root::getUser)
                                        .map(User::getTimers)
                                        .flatMap(Stream::ofNullable)
                                        .map(MegaBonusTimers::getMiniBonus)
                                        .flatMap(Stream::ofNullable)
                                        .count();

                                // Only zero values count here, so the same example gives 2. Both
                                // counts are handed to the indicator transformation.
                                long remaining = Stream.ofNullable(Initialize.get())
                                        .map(Root::getUser)
                                        .map(User::getTimers)
                                        .flatMap(Stream::ofNullable)
                                        .map(MegaBonusTimers::getMiniBonus)
                                        .flatMap(Stream::ofNullable)
                                        .filter(value -> value == 0)
                                        .count();

                                // Caching only the source on disk and skipping the memory cache
                                // makes each bind decode the picture again and rerun
                                // MegaBonusIndicatorGlideTransformer with the current counts,
                                // instead of reusing a bitmap transformed with earlier ones.
                                Glide
                                        .with(miniBonusIndicator.getContext())
                                        .load(Client.getImageURL(hotspot.getArgument2()))
                                        .bitmapTransform(new MegaBonusIndicatorGlideTransformer(miniBonusIndicator.getContext(), remaining, totalCount))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .skipMemoryCache(true)
                                        .into(miniBonusIndicator);
                            }
                    );
        }

        // Free-spins stack image, built the same way from the free-spins values and the first
        // STACK_FREESPINBONUS hotspot.
        ImageView freeSpinsBonusIndicator = (ImageView) viewHashMap.get(MegaBonusArguments.STACK_FREESPINBONUS);
        if (freeSpinsBonusIndicator != null){
            Stream.ofNullable(Initialize.get())
                    .map(Initialize::getData)
                    .map(InitializationData::getCollectBonus)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .map(CollectBonus::getHotspots)
                    .flatMap(Stream::ofNullable)
                    .filter(hotspot -> MegaBonusArguments.of(hotspot.getArgument()) == MegaBonusArguments.STACK_FREESPINBONUS)
                    .findFirst()
                    .ifPresent(hotspot -> {
                                // Number of all free-spins values.
                                long totalCount = Stream.ofNullable(Initialize.get())
                                        .map(Root::getUser)
                                        .map(User::getTimers)
                                        .flatMap(Stream::ofNullable)
                                        .map(MegaBonusTimers::getFreeSpinsBonus)
                                        .flatMap(Stream::ofNullable)
                                        .count();

                                // Number of free-spins values equal to zero.
                                long remaining = Stream.ofNullable(Initialize.get())
                                        .map(Root::getUser)
                                        .map(User::getTimers)
                                        .flatMap(Stream::ofNullable)
                                        .map(MegaBonusTimers::getFreeSpinsBonus)
                                        .flatMap(Stream::ofNullable)
                                        .filter(value -> value == 0)
                                        .count();

                                Glide
                                        .with(freeSpinsBonusIndicator.getContext())
                                        .load(Client.getImageURL(hotspot.getArgument2()))
                                        .bitmapTransform(new MegaBonusIndicatorGlideTransformer(freeSpinsBonusIndicator.getContext(), remaining, totalCount))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .skipMemoryCache(true)
                                        .into(freeSpinsBonusIndicator);
                            }
                    );
        }

        // Mega-bonus stack image, built from the mega-bonus values and the first STACK_MEGABONUS
        // hotspot.
        ImageView megaBonusIndicator = (ImageView) viewHashMap.get(MegaBonusArguments.STACK_MEGABONUS);
        if (megaBonusIndicator != null){
            Stream.ofNullable(Initialize.get())
                    .map(Initialize::getData)
                    .map(InitializationData::getCollectBonus)
                    .map(CollectBonus::getHotspots)
                    .map(Optional::ofNullable)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .flatMap(Stream::ofNullable)
                    .filter(hotspot -> MegaBonusArguments.of(hotspot.getArgument()) == MegaBonusArguments.STACK_MEGABONUS)
                    .findFirst()
                    .ifPresent(hotspot -> {
                                long totalCount = Stream.ofNullable(Initialize.get())
                                        .map(Root::getUser)
                                        .map(User::getTimers)
                                        .flatMap(Stream::ofNullable)
                                        .map(MegaBonusTimers::getMegaBonus)
                                        .flatMap(Stream::ofNullable)
                                        .count();
                                long remaining = Stream.ofNullable(Initialize.get())
                                        .map(Root::getUser)
                                        .map(User::getTimers)
                                        .flatMap(Stream::ofNullable)
                                        .map(MegaBonusTimers::getMegaBonus)
                                        .flatMap(Stream::ofNullable)
                                        .filter(value -> value == 0)
                                        .count();
                                // Same caching choice as the other indicators, so the
                                // transformation always sees the latest counts.
                                Glide
                                        .with(megaBonusIndicator.getContext())
                                        .load(Client.getImageURL(hotspot.getArgument2()))
                                        .bitmapTransform(new MegaBonusIndicatorGlideTransformer(megaBonusIndicator.getContext(),remaining, totalCount))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .skipMemoryCache(true)
                                        .into(megaBonusIndicator);

                            }
                    );
        }
    }
    //endregion BIND VIEWS

    public void clearViews(){ viewHashMap.clear();}

    /**
     * Creates one frame per hotspot and positions it over the background. The hotspot's action
     * decides what the frame does; for PLACER, its argument decides which child view is created
     * and registered in viewHashMap. A null hotspot list adds nothing but still sets the
     * completion flag.
     */
    private void inflateViews(final View baseContainerView, final MegaBonusDialogFragment.Callback callback, final InitializationData initializationData, final Consumer<Object> onCloseAction){
        Stream.ofNullable(initializationData)
                .map(InitializationData::getCollectBonus)
                .map(CollectBonus::getHotspots)
                .map(Optional::ofNullable)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .flatMap(Stream::ofNullable)
                .forEach(hotspot -> {
                    // Every hotspot gets a frame, including actions or arguments that match no
                    // branch below. Those leave an empty frame of the hotspot's size with no click
                    // listener.
                    FrameLayout frameLayout = new FrameLayout(baseContainerView.getContext());
                    // ConstraintSet addresses views by id, so the frame needs a unique id before
                    // it is connected below. generateViewId keeps it clear of ids already in use.
                    frameLayout.setId(ViewCompat.generateViewId());

                    MegaBonusArguments action = MegaBonusArguments.of(hotspot.getArgument());
                    // PLACER hotspots host a live child view chosen by argument. The other actions
                    // further down make the whole frame a tap target instead.
                    if (MegaBonusArguments.PLACER == MegaBonusArguments.of(hotspot.getAction())){
                        if (action == MegaBonusArguments.TIMER_MEGA_BONUS){
                            MegaBonusTimerView megaBonusTimerView = MegaBonusViewFactory.createView(baseContainerView.getContext());
                            // Notifies once the timer expires. The handler looks the button up at
                            // that moment rather than capturing it, so it works whichever order
                            // the timer and button hotspots arrive in. It does nothing if no
                            // button was inflated or the map was cleared. observeOn keeps the
                            // button change on the main thread.
                            megaBonusTimerView
                                    .observable()
                                    .takeUntil(disposeSignal)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((timerExpired) -> {
                                        MegaBonusSpeedupButtonView megaBonusSpeedupButtonView = (MegaBonusSpeedupButtonView) viewHashMap.get(MegaBonusArguments.BUTTON_MEGA_BONUS);
                                        if (megaBonusSpeedupButtonView != null){
                                            megaBonusSpeedupButtonView.onClaimNowState();
                                        }
                                    }, RxLogger.throwable());

                            // Registering under the fixed key lets bindViews set the remaining
                            // time later.
                            frameLayout.addView(megaBonusTimerView);
                            viewHashMap.put(MegaBonusArguments.TIMER_MEGA_BONUS, megaBonusTimerView);

                        } else if (action == MegaBonusArguments.TIMER_MINI_BONUS){
                            // Same wiring for the mini-bonus timer, which switches the mini-bonus
                            // button to claim on expiry.
                            MegaBonusTimerView miniBonusTimerView = MegaBonusViewFactory.createView(baseContainerView.getContext());
                            miniBonusTimerView
                                    .observable()
                                    .takeUntil(disposeSignal)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((timerExpired) -> {
                                        MegaBonusSpeedupButtonView megaBonusSpeedupButtonView = (MegaBonusSpeedupButtonView) viewHashMap.get(MegaBonusArguments.BUTTON_MINI_BONUS);
                                        if (megaBonusSpeedupButtonView != null){
                                            megaBonusSpeedupButtonView.onClaimNowState();
                                        }
                                    }, RxLogger.throwable());
                            frameLayout.addView(miniBonusTimerView);
                            viewHashMap.put(MegaBonusArguments.TIMER_MINI_BONUS, miniBonusTimerView);

                        } else if (action == MegaBonusArguments.TIMER_FREESPIN_BONUS){
                            // Same wiring for the free-spins timer and its button.
                            MegaBonusTimerView freeSpinsBonusTimerView = MegaBonusViewFactory.createView(baseContainerView.getContext());
                            freeSpinsBonusTimerView
                                    .observable()
                                    .takeUntil(disposeSignal)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((timerExpired) -> {
                                        MegaBonusSpeedupButtonView megaBonusSpeedupButtonView = (MegaBonusSpeedupButtonView) viewHashMap.get(MegaBonusArguments.BUTTON_FREESPIN_BONUS);
                                        if (megaBonusSpeedupButtonView != null){
                                            megaBonusSpeedupButtonView.onClaimNowState();
                                        }
                                    }, RxLogger.throwable());
                            frameLayout.addView(freeSpinsBonusTimerView);
                            viewHashMap.put(MegaBonusArguments.TIMER_FREESPIN_BONUS, freeSpinsBonusTimerView);

                        } else if (action == MegaBonusArguments.BUTTON_MEGA_BONUS){
                            // Taps act on the button's state at tap time. CLAIM calls the claim
                            // callback. SPEEDUP shows progress, locks all speed-up buttons and
                            // asks for the rewarded video. Any other state, such as progress, is
                            // ignored.
                            MegaBonusSpeedupButtonView megaBonusSpeedupButtonView = MegaBonusViewFactory.createSpeedUpButtonView(baseContainerView.getContext());
                            megaBonusSpeedupButtonView.setOnClickListener(v -> {

                                // Checked before the state switch, so while a rewarded video is
                                // pending even a claim tap on another button does nothing.
                                if (speedupClicked) return;

                                switch (megaBonusSpeedupButtonView.getState()){
                                    case CLAIM: callback.onMegaWheelClicked(); break;
                                    case SPEEDUP: megaBonusSpeedupButtonView.onProgressState(); speedupClicked = true; callback.onMegaWheelRewardedVideoClicked(); break;
                                    default:
                                }
                            });
                            frameLayout.addView(megaBonusSpeedupButtonView);
                            viewHashMap.put(MegaBonusArguments.BUTTON_MEGA_BONUS, megaBonusSpeedupButtonView);

                            // The first entry becomes the default-state background and the last
                            // the empty-state one. "a.png,b.png" gives a.png and b.png, while a
                            // single entry serves as both.
                            LinkedList<String> resources = getButtonsResourceFromArgument(hotspot);
                            if (!resources.isEmpty()){
                                megaBonusSpeedupButtonView.bindDefaultStateBackground(resources.getFirst());
                                megaBonusSpeedupButtonView.bindEmptyStateBackground(resources.getLast());
                            }

                        } else if (action == MegaBonusArguments.BUTTON_MINI_BONUS){
                            // Mini-bonus button, with the same tap rules, claiming through the
                            // scratch-card callbacks.
                            MegaBonusSpeedupButtonView miniBonusSpeedupButtonView = MegaBonusViewFactory.createSpeedUpButtonView(baseContainerView.getContext());
                            miniBonusSpeedupButtonView.setOnClickListener(v -> {

                                if (speedupClicked) return;

                                switch (miniBonusSpeedupButtonView.getState()){
                                    case CLAIM: callback.onScratchCardClicked(); break;
                                    case SPEEDUP: miniBonusSpeedupButtonView.onProgressState(); speedupClicked = true; callback.onScratchCardRewardedVideoClicked(); break;
                                    default:
                                }
                            });
                            frameLayout.addView(miniBonusSpeedupButtonView);
                            viewHashMap.put(MegaBonusArguments.BUTTON_MINI_BONUS, miniBonusSpeedupButtonView);

                            LinkedList<String> resources = getButtonsResourceFromArgument(hotspot);
                            if (!resources.isEmpty()){
                                miniBonusSpeedupButtonView.bindDefaultStateBackground(resources.getFirst());
                                miniBonusSpeedupButtonView.bindEmptyStateBackground(resources.getLast());
                            }

                        } else if (action == MegaBonusArguments.BUTTON_FREESPIN_BONUS){
                            // Free-spins button, with the same tap rules and the free-spins
                            // callbacks.
                            MegaBonusSpeedupButtonView freeSpinsBonusSpeedupButtonView = MegaBonusViewFactory.createSpeedUpButtonView(baseContainerView.getContext());
                            freeSpinsBonusSpeedupButtonView.setOnClickListener(v -> {

                                if (speedupClicked) return;

                                switch (freeSpinsBonusSpeedupButtonView.getState()){
                                    case CLAIM: callback.onFreeSpinsClicked(); break;
                                    case SPEEDUP: freeSpinsBonusSpeedupButtonView.onProgressState(); speedupClicked = true; callback.onFreeSpinsRewardedVideoClicked(); break;
                                    default:
                                }
                            });
                            frameLayout.addView(freeSpinsBonusSpeedupButtonView);
                            viewHashMap.put(MegaBonusArguments.BUTTON_FREESPIN_BONUS, freeSpinsBonusSpeedupButtonView);

                            LinkedList<String> resources = getButtonsResourceFromArgument(hotspot);
                            if (!resources.isEmpty()){
                                freeSpinsBonusSpeedupButtonView.bindDefaultStateBackground(resources.getFirst());
                                freeSpinsBonusSpeedupButtonView.bindEmptyStateBackground(resources.getLast());
                            }

                        } else if (action == MegaBonusArguments.STACK_MINIBONUS){
                            // Stack images start empty. bindViews later loads their picture from
                            // the hotspot's argument2 and draws the counts onto it.
                            ImageView miniBonusImageView = MegaBonusViewFactory.createImageView(baseContainerView.getContext());
                            frameLayout.addView(miniBonusImageView);
                            viewHashMap.put(MegaBonusArguments.STACK_MINIBONUS, miniBonusImageView);
                        } else if (action == MegaBonusArguments.STACK_MEGABONUS){
                            ImageView megaBonusImageView = MegaBonusViewFactory.createImageView(baseContainerView.getContext());
                            frameLayout.addView(megaBonusImageView);
                            viewHashMap.put(MegaBonusArguments.STACK_MEGABONUS, megaBonusImageView);
                        } else if (action == MegaBonusArguments.STACK_FREESPINBONUS){
                            ImageView freeSpinsBonusImageView = MegaBonusViewFactory.createImageView(baseContainerView.getContext());
                            frameLayout.addView(freeSpinsBonusImageView);
                            viewHashMap.put(MegaBonusArguments.STACK_FREESPINBONUS, freeSpinsBonusImageView);
                        } else if (action == MegaBonusArguments.BADGE_FREESPINBONUS){
                            // Badges get their image from argument2 here. Their number and
                            // visibility are set later in bindViews.
                            MegaBonusBageView freeSpinsBonusBadgeView = MegaBonusViewFactory.createBageView(baseContainerView.getContext());
                            freeSpinsBonusBadgeView.bindRemoteImage(hotspot.getArgument2());
                            frameLayout.addView(freeSpinsBonusBadgeView);
                            viewHashMap.put(MegaBonusArguments.BADGE_FREESPINBONUS, freeSpinsBonusBadgeView);
                        } else if (action == MegaBonusArguments.BADGE_MEGABONUS){
                            MegaBonusBageView megaBonusBageView = MegaBonusViewFactory.createBageView(baseContainerView.getContext());
                            megaBonusBageView.bindRemoteImage(hotspot.getArgument2());
                            frameLayout.addView(megaBonusBageView);
                            viewHashMap.put(MegaBonusArguments.BADGE_MEGABONUS, megaBonusBageView);
                        } else if (action == MegaBonusArguments.BADGE_MINIBONUS){
                            MegaBonusBageView miniBonusBadgeView = MegaBonusViewFactory.createBageView(baseContainerView.getContext());
                            miniBonusBadgeView.bindRemoteImage(hotspot.getArgument2());
                            frameLayout.addView(miniBonusBadgeView);
                            viewHashMap.put(MegaBonusArguments.BADGE_MINIBONUS, miniBonusBadgeView);
                        }
                    } else if (MegaBonusArguments.CLOSE == MegaBonusArguments.of(hotspot.getAction())){
                        // CLOSE runs the same consumer that bind uses to hide the dialog when the
                        // background cannot be shown.
                        frameLayout.setOnClickListener(v -> onCloseAction.accept(new Object()));
                    } else if (MegaBonusArguments.SHOWSURVEY == MegaBonusArguments.of(hotspot.getAction())){
                        // The remaining actions pass taps on the frame straight to the matching
                        // Callback method.
                        frameLayout.setOnClickListener(v -> callback.onShowSurveyClicked());
                    } else if (MegaBonusArguments.REWARD == MegaBonusArguments.of(hotspot.getAction())){
                        frameLayout.setOnClickListener(v -> callback.onRewardClicked());
                    } else if (MegaBonusArguments.SHOWSPECIALOFFER == MegaBonusArguments.of(hotspot.getAction())){
                        frameLayout.setOnClickListener(v -> callback.onShowSpecialOffer());
                    }

                    // set layout params to new view
                    ConstraintLayout containerLayout = (ConstraintLayout) baseContainerView.findViewById(R.id.container);
                    // Hotspot sizes and offsets are converted through DisplayUtils.dpToPx, and the
                    // int cast truncates the result to whole pixels.
                    int width = (int) DisplayUtils.dpToPx(hotspot.getWidth(), baseContainerView.getContext());
                    int height = (int) DisplayUtils.dpToPx(hotspot.getHeight(), baseContainerView.getContext());

                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);

                    // The frame must be added before the set is cloned, so that the clone includes
                    // it and applyTo can attach constraints to it.
                    containerLayout.addView(frameLayout, params);

                    ConstraintSet constraintSet = new ConstraintSet();
                    // Cloning from the layout each time carries over the constraints already
                    // applied to earlier frames, so applying this set keeps those frames in place.
                    constraintSet.clone(containerLayout);
                    int x = (int) DisplayUtils.dpToPx(hotspot.getX(), baseContainerView.getContext());
                    int y = (int) DisplayUtils.dpToPx(hotspot.getY(), baseContainerView.getContext());

                    // The x and y offsets become margins from the background image's start edge
                    // (left in left-to-right layouts) and top edge. A hotspot at x 20, y 40 sits
                    // 20dp in from that edge and 40dp below the background's top.
                    constraintSet.connect(frameLayout.getId(), ConstraintSet.START, R.id.mega_bonus_dialog_bg, ConstraintSet.START, x);
                    constraintSet.connect(frameLayout.getId(), ConstraintSet.TOP, R.id.mega_bonus_dialog_bg, ConstraintSet.TOP, y);
                    constraintSet.applyTo(containerLayout);

        });
        // Set only after every hotspot frame is added and positioned, so a caller that sees true
        // can rely on all frames and viewHashMap entries being in place.
        inflateAsyncComplete.set(true);
    }

    /**
     * Splits argument2 on commas and trims each part; for example " a.png ,b.png" gives [a.png,
     * b.png]. A null argument2 gives an empty list, and callers then bind no state backgrounds.
     * Trailing empty parts are dropped by split, so "a.png," gives
     * [a.png].
     */
    private LinkedList<String> getButtonsResourceFromArgument(HotSpot hotSpot){

        // Optional.stream yields the split array as a single element, and
        // flatMap(Stream::ofNullable) then spreads it into the separate parts before trimming.
        return Optional.ofNullable(hotSpot.getArgument2())
                .map(arguments -> arguments.split(","))
                .stream()
                .flatMap(Stream::ofNullable)
                .map(String::trim)
                .collect(Collectors.toCollection(LinkedList::new));
    }

    /**
     * Runs onReady only when the image has actually loaded. A failed load leaves the hotspot views
     * uninflated and inflateAsyncComplete false, and runs onFailed.
     */
    private void bindBackground(final View baseContainerView, final String filePath, Runnable onReady, Runnable onFailed){

        // The dialog layout must contain an ImageView with this id. It is also the anchor every
        // hotspot frame is constrained to.
        ImageView backgroundImage = (ImageView) baseContainerView.findViewById(R.id.mega_bonus_dialog_bg);

        // RESULT keeps the decoded, resized image on disk, so a later load of the same URL at the
        // same size can be served from there.
        Glide
                .with(baseContainerView.getContext())
                .load(filePath)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its own failure handling for the
                        // ImageView after onFailed has run.
                        onFailed.run();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The listener runs before Glide hands the drawable to the ImageView, and
                        // returning false still lets Glide set it. Hotspot inflation and binding
                        // therefore run inside the same callback that delivers the background.
                        onReady.run();
                        return false;
                    }
                })
                .into(backgroundImage);
    }
}

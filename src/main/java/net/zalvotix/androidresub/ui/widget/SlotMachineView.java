/*
 * Renders a five-reel slot machine inside a FrameLayout and drives each spin from button press to
 * settled reels. startSpin blocks overlapping spins with spinRetrievedDataProperly. preBounce then
 * starts a background SpinDataRetriever and a short per-reel animation, and the end of that
 * animation on reel 4 calls spinReels to start endless scrolling animators. On every frame
 * ReelAnimatorListener checks elapsed time and whether finishSpin has stored landing indices; once
 * both hold, finishReel paints the landing symbols onto tiles, scrolls the reel to them and
 * bounces it into place. The last reel's ReelCompletionListener passes the stored results to
 * SlotEventListeners, failed fetches are retried, and long waits show the connection-issue view.
 */
package net.zalvotix.androidresub.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.CheckSpinDataModel;
import net.zalvotix.androidresub.data.source.remote.CheckSpinDataResponseModel;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderTarget;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.apis.GameData;
import net.zalvotix.androidresub.model.apis.SpinData;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.IOUtils;

import org.joda.time.LocalDateTime;

/**
 * Basic Slot Machine View
 */
public class SlotMachineView extends FrameLayout {


    /**
     * Reel count used to size every per-reel array here. Code elsewhere hard-codes reel index 4 as
     * the last reel, so it assumes this stays 5.
     */
    public static final int REELS_NUMBER = 5;
    /**
     * Per-reel bounce phase used by afterBounce. 0 selects the first 100 ms bounce and 1 selects
     * the 15 ms settle. The value goes back to 0 once the settle ends.
     */
    public int[] bounceCount = new int[REELS_NUMBER];
    /**
     * Most recent bounce animator per reel. spinReels ends it before starting a new spin so a
     * leftover bounce cannot fight the new scrolling animator.
     */
    public ObjectAnimator[] afterAnimators = new ObjectAnimator[REELS_NUMBER];
    /**
     * Shared instance whose getStandardWithParams builds the spin request when the checkSpinData
     * path is not taken.
     */
    static final SpinData SPIN_DATA_PROTOTYPE = new SpinData();
    /**
     * Both are fractions of the view width: reelSize is 20% of the width, and tiles and reel width
     * are 78% of reelSize.
     */
    private static final float ICON_SIZE_MULTIPLIER = 0.200f, REEL_SIZE_REMULTIPLIER = 0.78f;
    /**
     * Extra delay added per reel index to the minimum spin time, so reels stop one after another
     * 500 ms apart.
     */
    private static final long INTER_REEL_DELAY = 500;
    private static final String TAG = "SlotMachineView";
    /**
     * How long a reel may stay ready, measured past its minimum spin time, without data before the
     * connection-issue view is shown.
     */
    private static final long REEL_TIMEOUT_BUFFER_MILLIS = 10000;
    /**
     * Layout fractions of the view size. For a 1000 px wide view, reel r gets a left margin of
     * 163.5*r + 94 + 2 px, so reel 2 sits at about 423 px.
     */
    private static final float REELS_LEFT_MARGIN_MULTIPLIER = 0.094f,
            REELS_TOP_MARGIN_MULTIPLIER = 0.11f, REELS_WIDTH_MULTIPLIER = 0.1635f,
            REELS_LEFT_MARGIN_SPACER_MULTIPLIER = 0.002f;
    /**
     * Static, so one generated layout is shared by every instance; it holds indices into
     * iwChoices, or -1.
     */
    private static int[][] cashLayout;
    /**
     * Written on the UI thread by startSpin and finishSpin, and read by each reel's frame
     * callback. It is false from the start of a spin until finishSpin accepts valid data.
     */
    public volatile boolean spinRetrievedDataProperly = true;
    int reelSize = 0;
    boolean trackReels;
    /**
     * Owner of remoteSoundController and the spin sound stream id; ReelCompletionListener uses it
     * without a null check, so setHolder must run before a spin finishes.
     */
    private SlotMachineActivity holder;
    private net.zalvotix.androidresub.model.initialize.Game game;
    private int lastBet;
    private int lastLines;
    private HashMap<Integer, String> cashBitmaps = new HashMap<>();
    private final List<SlotEventListener> listeners = new ArrayList<>();
    private SpinData results;
    private GameData dataRef;
    private Api api;
    private SpinDataRetriever spinDataRetriever;
    /**
     * Wall-clock start of the current spin; ReelAnimatorListener measures the minimum spin time
     * from it.
     */
    private long lastSpinStarted;
    SlotReel[] reels = new SlotReel[REELS_NUMBER];
    private boolean isIWGame;
    /**
     * Parallel lists in payout order: remote cash image URLs and the matching local resource names
     * for the instant-win game.
     */
    private List<String> iwChoices = new ArrayList<>(), iwChoicesLocal = new ArrayList<>();
    private Random mRandom = new Random();
    private RelativeLayout connectionIssueIVHolder;
    /**
     * Maps a cash payout value to a local resource name. setGame fills it, and setReels draws a
     * random index from its size, so setGame must run first.
     */
    private SparseArray<String> iwResourcesMap = new SparseArray<>();
    /**
     * Weak so the view does not keep the activity alive; onSizeChanged rebuilds reels only while
     * the activity is still reachable.
     */
    private WeakReference<SlotMachineActivity> smaRef = new WeakReference<>(null);
    /**
     * The endless scrolling animator for each reel. It is set in spinReel and cleared to null when
     * that animator ends or is cancelled, which finishReel relies on to find reels still spinning.
     */
    ObjectAnimator[] animators = new ObjectAnimator[REELS_NUMBER];
    private Listener listener;

    SlotsActivity context;
    final FirebaseWrapper firebaseWrapper;

    /**
     * The cast requires the view to be hosted by a SlotsActivity; in the layout editor the cast is
     * skipped and context stays null.
     */
    public SlotMachineView(Context context) {
        super(context);
        if (!this.isInEditMode())
            this.context = (SlotsActivity) context;
        this.firebaseWrapper = FirebaseWrapper.get(context);
    }

    public SlotMachineView(Context c, AttributeSet attrs) {
        super(c, attrs);
        if (!this.isInEditMode())
            this.context = (SlotsActivity) c;
        this.firebaseWrapper = FirebaseWrapper.get(c);
    }

    public SlotMachineView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        if (!this.isInEditMode())
            this.context = (SlotsActivity) c;
        this.firebaseWrapper = FirebaseWrapper.get(c);
    }

    private Map<String, String> icons;

    /**
     * Sets the error and spin-tracking callbacks, the API used for retried spin checks, and
     * whether reel events are sent through firebaseWrapper.
     */
    public void setListener(Listener listener, Api api, boolean trackReels) {
        this.listener = listener;
        this.api = api;
        this.trackReels = trackReels;
    }


    /**
     * Set's the Slot Machine Activity for sound callbacks, etc
     *
     * @param sm
     */
    public void setHolder(SlotMachineActivity sm) {
        this.holder = sm;
    }

    /**
     * Set by onAttachedToWindow and cleared by onDetachedFromWindow; onPostExecute drops the spin
     * result while the view is detached.
     */
    private boolean attachedToWindow = false;

    public Game getGame() {
        return game;
    }

    /**
     * Set's the current active game
     *
     * @param initialize
     * @param game
     */
    public void setGame(Initialize initialize, net.zalvotix.androidresub.model.initialize.Game game) {

        // The theme suffix used for local names differs from the longer theme word used for remote
        // graphic ids below, so both are computed from the same game-id check.
        this.game = game;
        String theme = game.getId().equals(initialize.getInstantWinnerGame()) ? "hr" : "mm";
        iwResourcesMap.clear();
        iwResourcesMap.put(1, "local_1_" + "iw_" + theme);
        iwResourcesMap.put(2, "local_2_" + "iw_" + theme);
        iwResourcesMap.put(5, "local_5_" + "iw_" + theme);
        iwResourcesMap.put(10, "local_10_" + "iw_" + theme);
        iwResourcesMap.put(25, "local_25_" + "iw_" + theme);
        iwResourcesMap.put(50, "local_50_" + "iw_" + theme);
        iwResourcesMap.put(100, "local_100_" + "iw_" + theme);
        iwResourcesMap.put(200, "local_200_" + "iw_" + theme);
        // theme is reused here for the remote graphic id, for example "iw_highroller_25" for a 25
        // payout in the instant-winner game.
        theme = game.getId().equals(initialize.getInstantWinnerGame()) ? "highroller" : "madmoney";

        // Clearing first keeps entries from a previously set game out of the lists; a game that is
        // neither instant-win id leaves them empty.
        cashBitmaps.clear();
        iwChoices.clear();
        iwChoicesLocal.clear();
        if (game.getId().equals(initialize.getInstantWinnerGame())) {
            for (Integer payout : initialize.getData().getIwNewPayouts()) {
                cashBitmaps.put(payout, SlotsActivity.getImageUrl(initialize.getData().getGraphicById("iw_" + theme + "_" + payout)));
                iwChoices.add(cashBitmaps.get(payout));
                // SparseArray.get returns null for a payout with no entry in iwResourcesMap, so a
                // payout outside 1..200 adds null here.
                iwChoicesLocal.add(iwResourcesMap.get(payout));
            }
            this.isIWGame = true;
        } else if (game.getId().equals(initialize.getInstantWinnerClassicGame())) {
            for (Integer payout : initialize.getData().getIwClassicPayouts()) {
                cashBitmaps.put(payout, SlotsActivity.getImageUrl(initialize.getData().getGraphicById("iw_" + theme + "_" + payout)));
                iwChoices.add(cashBitmaps.get(payout));
                iwChoicesLocal.add(iwResourcesMap.get(payout));
            }
            this.isIWGame = true;
        } else {
            this.isIWGame = false;
        }

    }

    /**
     * Builds the reels at once and keeps the data and the activity so onSizeChanged can rebuild
     * them when the real size is known; a width of 0 at this point gives zero-sized reels.
     */
    public void setGameData(GameData data, SlotMachineActivity sm) {
        this.dataRef = data;
        this.smaRef = new WeakReference<>(sm);
        setReels(data.getData().reels, sm);

    }

    /**
     * Rebinding only updates the weak activity reference used by onSizeChanged; it does not
     * rebuild the reels.
     */
    public void bindActivity(SlotMachineActivity sm) {
        this.smaRef = new WeakReference<>(sm);
    }

    /**
     * Rebuilds the reels for the new size once game data and the activity are bound.
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        GameData data = this.dataRef;
        SlotMachineActivity activity = smaRef.get();
        if (data != null && activity != null) {
            setReels(data.getData().reels, activity);
        }
    }

    public void setConnectionIssueIVHolder(RelativeLayout connectionIssueIVHolder) {
        this.connectionIssueIVHolder = connectionIssueIVHolder;

    }

    public void postLayout() {
    }

    /**
     * Starts the endless spinning animation of a single reel.
     */
    public void spinReel(final SlotReel reel, int posInMass) {
        // The reel height is three tiles, so starting 4 heights down and animating to 0 each
        // second scrolls 12 tiles per second.
        reel.setScrollY(reel.getHeight() * 4);
        ObjectAnimator scrolling = ObjectAnimator.ofInt(reel, "scrollY",
                0);
        scrolling.setInterpolator(new LinearInterpolator());
        scrolling.setDuration(1000);
        reel.reelEnding = false;


        scrolling
                .setStartDelay(0);
        reel.setCurrentAnimation(scrolling);

        // Runs until finishReel cancels it; the update listener decides each frame whether this
        // reel may stop.
        scrolling.setRepeatCount(ObjectAnimator.INFINITE);
        // The listener also registers start, end and cancel callbacks on the same animator so the
        // animators slot is cleared when it stops.
        scrolling.addUpdateListener(new ReelAnimatorListener().init
                (scrolling, this, reel, posInMass));


        Runnable run = new Runnable() {
            ObjectAnimator animator;

            @Override
            public void run() {


                animator.start();

            }

            public Runnable init(ObjectAnimator animator) {
                this.animator = animator;
                return this;
            }

        }.init(scrolling);
        // Stored before the start is posted, so finishReel on a later reel can find and stop this
        // one.
        animators[posInMass] = scrolling;
        // The animator is started on the UI thread because spinReels can be reached from animator
        // callbacks and ObjectAnimator needs a Looper thread.
        context.runOnUiThread(run);
    }


    /**
     * Listener used to track when the reels started/ended animations. This listener
     * will listen for updates that the animation has started. If the animation is not ready to be finished
     * and the duration has expired, then we'll look to an internet connection issue for the reason
     * and show the connection icon.
     */
    public class ReelAnimatorListener implements ValueAnimator.AnimatorUpdateListener {


        /**
         * State captured by init so the frame callback can reach the reel, its animator and its
         * slot in animators.
         */
        SlotReel reel;
        SlotMachineView slotMachine;
        ObjectAnimator animator;
        int possInMass;

        /**
         * Returns itself so it can be chained into addUpdateListener. The reel and posInMass
         * captured by the inner listener are the final parameters, not these fields.
         */
        public ValueAnimator.AnimatorUpdateListener init(
                final ObjectAnimator animator, SlotMachineView slotMachine,
                final SlotReel reel, final int posInMass) {

            this.slotMachine = slotMachine;
            this.animator = animator;
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                    if (trackReels)
                        firebaseWrapper.track("sltMachSpnRlsStrt" + reel.reelIndex, values);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex));
                    if (trackReels)
                        firebaseWrapper.track("sltMachSpnRlsEnd", values);
                    // Removing the listener and clearing the slot on both end and cancel keeps a
                    // stopped animator from being finished again by a later reel.
                    animator.removeListener(this);
                    animators[posInMass] = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

                    animator.removeListener(this);
                    animators[posInMass] = null;
                }
            });
            this.reel = reel;
            this.possInMass = posInMass;
            return this;
        }

        /**
         * Called every frame while the reel spins. It returns early once the reel has settled or
         * before Initialize exists, and otherwise chooses among finishing the reel, showing the
         * connection issue and waiting.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {

            Initialize initialize = Initialize.get();
            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex),
                    "ending", String.valueOf(reel.reelEnding),
                    "startGame", String.valueOf(initialize == null));
            if (reel.reelEnding) {
                if (trackReels)
                    firebaseWrapper.track("onUpdtReelEnding", values);

                return;
            }
            // With a spinMinimumTimeSeconds of 2, reel 3 needs 2000 + 3*500 = 3500 ms since
            // lastSpinStarted before it may stop.
            long now = System.currentTimeMillis();
            long deltaMillisSinceStart = now - lastSpinStarted;
            long intervalMillis = INTER_REEL_DELAY; //the interval between spins of reels
            Map<String, String> trackingValues = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()),
                    "startGame", String.valueOf(initialize == null));
            if (initialize == null) {
                if (trackReels)
                    firebaseWrapper.track("onUpdInitNull", trackingValues);

                return;
            }
            // Milliseconds until spin completion is allowed
            long minSpinMillis = (long) (initialize.getData().getMessages().getSpinMinimumTimeSeconds() * 1000f
                    + intervalMillis * reel.getReelIndex());
            //(so we have a sensible delay between reel completions)
            boolean hasMinSpinMillisPassed = deltaMillisSinceStart >= minSpinMillis;

            // Check to see if the reel can finish spinning
            boolean readyToDisplay = reel.landingIndex != -1 && hasMinSpinMillisPassed;
            // Negative until the minimum spin time has passed; the timeout branch below compares
            // it with REEL_TIMEOUT_BUFFER_MILLIS.
            long deltaMillisAfterMinSpin = deltaMillisSinceStart - minSpinMillis;
            trackingValues.put("readyToDisp", String.valueOf(readyToDisplay));
            trackingValues.put("retrDatProp", String.valueOf(spinRetrievedDataProperly));

            // setReels already gives landingIndex a random value, so after a build readiness
            // depends on elapsed time and on finishSpin having set spinRetrievedDataProperly.
            // connectionIssueIVHolder must be set before spinning.
            if (readyToDisplay && spinRetrievedDataProperly) {
                if (trackReels)
                    firebaseWrapper.track("onUpdtReady", trackingValues);
                //Connectivity issues are no longer a problem
                connectionIssueIVHolder.setVisibility(View.GONE);
                // finishReel removes this update listener, so the call happens once per spin for
                // this reel.
                finishReel(animator, reel, possInMass);
            } else if (readyToDisplay &&
                    deltaMillisAfterMinSpin > REEL_TIMEOUT_BUFFER_MILLIS) {
                trackingValues.put("milis", String.valueOf(deltaMillisAfterMinSpin));
                if (trackReels)
                    firebaseWrapper.track("onUpdNetEr", trackingValues);
                // Example from above: reel 3 still lacking data once elapsed time passes 3500 +
                // 10000 = 13500 ms shows the view; the reel keeps spinning.
                connectionIssueIVHolder.setVisibility(View.VISIBLE);
            } else {
                if (trackReels)
                    firebaseWrapper.track("onUpdOther", trackingValues);
            }
        }
    }

    ;


    /**
     * Fetches spin data off the UI thread. doInBackground takes slotId, bet, lines and an optional
     * Boolean that selects the checkSpinData call. Results come back through onPostExecute as
     * either spin data or an error to display.
     */
    private class SpinDataRetriever extends AsyncTask<Object, Void, SpinDataRetriever.Result> {
        private static final String CODE_DISPLAY_MESSAGE = "DISPLAYMSG";
        private static final String STATUS_FAILURE = "FAILURE";
        final Context context;

        {
            //noinspection ConstantConditions
            context = SlotMachineView.this.getContext();
        }

        @Override
        protected Result doInBackground(Object... params) {

            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

            if (trackReels)
                firebaseWrapper.track("sltMachReqStrt", values);
            // The first three params are cast without checks, so execute must pass String,
            // Integer, Integer in that order.
            String slotId = (String) params[0];
            int bet = (Integer) params[1];
            int lines = (Integer) params[2];
            SpinData data = null;
            try {
                String timestamp = Long.toString(Initialize.get().getUser().getLastSpinTimestamp().getTime());
                // A missing or non-Boolean fourth param counts as false; preBounce passes three
                // params and the finishSpin retry passes true.
                boolean restWasSuccessful = params.length >= 4 && params[3] instanceof Boolean &&
                        (boolean) params[3];
                // Without an api the retry falls back to the standard request as well.
                restWasSuccessful &= api != null;
                InstrumentedUtil.trackAnalytics("Spins", "slot machine name", slotId);
                if (restWasSuccessful) {

                    // A null response leaves data null, which finishSpin treats as bad data and
                    // retries.
                    CheckSpinDataResponseModel checkSpinResponse = api.checkSpinData(slotId, timestamp);
                    if (checkSpinResponse != null) {
                        if ("SUCCESS".equalsIgnoreCase(checkSpinResponse.getStatus().getStatusCode())) {
                            CheckSpinDataModel checkSpinDataModel =
                                    checkSpinResponse.getData();
                            User user = checkSpinDataModel.getUser();
                            SpinData.Data spinData = checkSpinDataModel.getSpinData();
                            data = new SpinData(user, spinData);
                        } else
                            data = SlotMachineView.SPIN_DATA_PROTOTYPE.getStandardWithParams
                                    (context, false, true, slotId, Integer.toString(bet), Integer.toString(lines), timestamp);

                    }
                } else {
                    // Any exception in this block, including a missing Initialize user, leaves
                    // data null and skips publishProgress.
                    data = SlotMachineView.SPIN_DATA_PROTOTYPE.getStandardWithParams
                            (context, false, true, slotId, Integer.toString(bet), Integer.toString(lines), timestamp);
                }
                // Reached only when no exception was thrown, so trackSpin fires only for spins
                // whose request completed.
                publishProgress();
            } catch (Exception e) {
                Log.e(TAG, "Error getting spindata.", e);
            }
            // The checks below run on the background thread before the result is handed to the UI
            // thread.
            if (data != null) {
                net.zalvotix.androidresub.model.common.Status status = data.getStatus();
                // A failure status with the display-message code becomes an error Result, so
                // onPostExecute shows its message instead of calling finishSpin.
                if (status != null && STATUS_FAILURE.equals(status.getStatusCode()) && CODE_DISPLAY_MESSAGE.equals(status.getErrorCode())) {
                    return new Result(new IllegalStateException(data.getStatus().getErrorMessage()));
                }
                // A cash layout is generated for instant-win games unless this spin is an unviewed
                // instant win; generateCashLayout needs iwChoices to be non-empty.
                if (isIWGame && !isInstantWin(data))
                    generateCashLayout();
                if (isIWGame)
                    Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_2"));
                else {
                    // For other games the returned user replaces the one held in Initialize after
                    // the user holder is cleared.
                    ZalvoTixApplication.APP.provideUserHolder().set(null);
                    Initialize.get().setUser(data.getUser());
                }
            }
            if (trackReels) {
                Map<String, String> value = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "retVal", String.valueOf(data == null));
                firebaseWrapper.track("sltMachReqFnsh", value);
            }
            return new Result(data);
        }

        /**
         * Runs on the UI thread after publishProgress in doInBackground.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            if (listener != null)
                listener.trackSpin();
        }

        @Override
        protected void onCancelled() {
            //cleanup
            spinDataRetriever = null;
        }

        /**
         * spinDataRetriever is cleared before finishSpin runs, so a retry started by finishSpin
         * can store its new task there.
         */
        @Override
        protected void onPostExecute(Result result) {
            //cleanup
            spinDataRetriever = null;
            // While detached the result is dropped, so neither onError nor finishSpin runs and
            // spinRetrievedDataProperly stays false.
            if (attachedToWindow) {
                if (result.throwable != null) {
                    if (listener != null)
                        listener.onError(result.throwable.getMessage());
                } else
                    finishSpin(result.spinData);
            }
        }

        /**
         * Holds exactly one of an error or spin data; spinData may be null when the fetch failed.
         */
        class Result {

            Throwable throwable;
            SpinData spinData;

            Result(SpinData spinData) {
                this.spinData = spinData;
            }

            Result(Throwable throwable) {
                this.throwable = throwable;
            }

        }
    }


    /**
     * Called from the end of reel 4's preBounce animation, so every reel starts scrolling in the
     * same frame.
     */
    public void spinReels() {
        if (Initialize.get().getUser().getTotalSpins() <= 0) {
            InAnalytics.getInstance(context).logEvent("First spin reels");
        }
        Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

        if (trackReels)
            firebaseWrapper.track("sltMachSpnRls", values);

        for (int i = 0; i < REELS_NUMBER; i++) {

            SlotReel reel = reels[i];

            // Ending a leftover bounce fires its end callback first, which resets that reel's
            // bounce state before spinReel starts a new animator.
            final ObjectAnimator[] afterAnimators = this.afterAnimators;
            if (afterAnimators[i] != null) {
                afterAnimators[i].end();
            }
            spinReel(reel, i);
        }
    }


    /**
     * Scrolls the reel by contextPixelsCounts from where it is now. finishReel calls it with +45
     * dp, and its end chains a -5 dp settle; with the -40 dp overshoot in finishReel the shifts
     * sum to zero, so the reel rests at the landing offset. bet and lines are only passed along.
     */
    public void afterBounce(final int bet, final int lines, final int contextPixelsCounts, final SlotReel reel, final int possInMass,
                            final SlotMachineView slotMachine, final boolean fromStatrBounce) {

        ObjectAnimator afterBounceScrolling =
                ObjectAnimator.ofInt(reel, "scrollY", reel.getScrollY() + contextPixelsCounts);

        afterBounceScrolling.setInterpolator(new LinearInterpolator());
        // Phase 0 is the 100 ms bounce and phase 1 the 15 ms settle; other values keep the
        // animator's default duration.
        if (bounceCount[possInMass] == 0) {
            afterBounceScrolling.setDuration(100);
        } else if (bounceCount[possInMass] == 1) {
            afterBounceScrolling.setDuration(15);
        }
        afterBounceScrolling.setStartDelay(0);
        afterBounceScrolling.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex));
                if (trackReels)
                    firebaseWrapper.track("afterBoundEnd", values);
                // After the first bounce ends the count is 1, which selects the 15 ms settle
                // below.
                bounceCount[possInMass]++;
                // The settle is started only from the first bounce; the settle itself passes true,
                // so the chain stops after two steps.
                if (bounceCount[possInMass] == 1 && !fromStatrBounce) {

                    afterBounce(bet, lines, -DisplayUtils.getPixelsInDPs(5, context), reel, possInMass,
                            slotMachine, true);
                }
                // The end of the settle resets the phase for the next spin and sets reelEnding,
                // which makes later frame callbacks return early.
                if (fromStatrBounce) {
                    bounceCount[possInMass] = 0;
                    reel.reelEnding = true;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

            }
        });

        // Saved so spinReels can end it if a new spin starts mid-bounce.
        afterAnimators[possInMass] = afterBounceScrolling;
        afterBounceScrolling.start();
    }


    /**
     * Called by ReelCompletionListener when reel 4 stops, with the results stored by finishSpin,
     * which may be null.
     */
    protected void notifyListeners(SpinData data) {
        for (SlotEventListener listener : listeners)
            listener.spinFinished(data);
    }

    /**
     * Called by finishSpin as soon as valid spin data arrives, before the reels stop.
     */
    protected void notifyUpdate() {
        for (SlotEventListener listener : listeners)
            listener.update();
    }



    /**
     * Adds a full-size frame image over the reels; setReels later calls removeAllViews, which
     * removes it too, so it must be set after the reels are built.
     */
    public void setFrame(String url) {

        ImageView frameImage = new ImageView(context);
        frameImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Context appContext = getContext().getApplicationContext();

        ImageLoader loader = ImageLoader.create(appContext);
        loader.getItemByUrl(url)
                .getImage(frameImage);

        frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(frameImage);
    }

    public void setIcons(Map<String, String> icons) {
        this.icons = icons;
    }

    /**
     * Needs the view size, icons from setIcons and a non-empty iwResourcesMap from setGame. reels
     * must hold at least REELS_NUMBER entries; a null entry skips that reel.
     */
    public void setReels(String[] reels,
                         final SlotMachineActivity sm) {

        // Clears all children, so any earlier reels and any frame image are dropped before
        // rebuilding.
        this.removeAllViews();

        // With a width of 1000 px, reelSize is 200, each tile is 156 px tall, and a reel is 156 px
        // wide by 468 px tall, showing three tiles.
        this.reelSize = (int)
                (getWidth() * ICON_SIZE_MULTIPLIER);
/**
 * This method builds the slot machine reels.
 * 
 * The reels given are split into symbols and stored in each reel.
 */

        final Context appContext = getContext().getApplicationContext();
        // Both random picks are passed to getBitmapForIndex as its luckyIndex argument.
        final int luckyReel = mRandom.nextInt(REELS_NUMBER);
        final int luckyIwIndex = mRandom.nextInt(iwResourcesMap.size());
        Log.d(TAG, "rand: " + luckyReel + "/" + luckyIwIndex);
        for (int r = 0; r < REELS_NUMBER; r++) {
            final SlotReel reel = new SlotReel(context);
            reel.reelIndex = r;
            reel.setHorizontalScrollBarEnabled(false);
            reel.setVerticalScrollBarEnabled(false);
            final String reelString = reels[r];

            // A null entry leaves reels[r] as the earlier reel or null; preBounce skips null
            // reels, but spinReels and finishSpin index them directly.
            if (reelString == null)
                continue;
            // The lookahead split cuts the string into single characters without a leading empty
            // entry, so "ABC" becomes A, B, C.
            String[] symbols = reelString.split("(?!^)");
            reel.setSymbols(symbols);

            // Three extra tiles sit before the symbols; tile k shows symbol k-3 wrapped by modulo,
            // so the first three tiles repeat the last three symbols.
            final ImageView[] tiles = new ImageView[symbols.length + 3];
            reel.setTiles(tiles);
            FrameLayout.LayoutParams params = new LayoutParams(
                    (int) (reelSize * REEL_SIZE_REMULTIPLIER),
                    (int) (reelSize * REEL_SIZE_REMULTIPLIER * 3));
            params.leftMargin = (int) (getWidth() * REELS_WIDTH_MULTIPLIER * r
                    + getWidth() * REELS_LEFT_MARGIN_MULTIPLIER + getWidth() *
                    REELS_LEFT_MARGIN_SPACER_MULTIPLIER);

            // For a 600 px tall view the reels start 66 px from the top.
            params.topMargin = (int) (getHeight() * REELS_TOP_MARGIN_MULTIPLIER);
            reel.setLayoutParams(params);
            final LinearLayout vContainer = new LinearLayout(context);
            reel.addView(vContainer);
            vContainer.setOrientation(LinearLayout.VERTICAL);
            reel.setIcons(icons);

            // Integer.MIN_VALUE asks Glide for the original size
            int width = params.width > 0 ? params.width : Integer.MIN_VALUE,
                    height = params.height > 0 ? params.height : Integer.MIN_VALUE;
            // i runs from -3 so tiles[i + 3] fills the array from index 0.
            for (int i = -3; i < symbols.length; i++) {

                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setTag(R.id.view_key_reel_icon_symbol, reel.getSymbolForIndex((i)));
                // A reelTime of -1 never matches the instant-win case in getBitmapForIndex, so no
                // cash resource is set here.
                final ReelIconPair pair = reel.getBitmapForIndex(-1, -1, i,
                        luckyReel == r ? luckyIwIndex : -1);

                // With no cash resource, a tile that has an icon URL is loaded through Glide at
                // the reel's tile size.
                if (pair.iwResource == null && pair.icon != null) {
                    Glide.with(appContext).

                            fromUri().load(Uri.parse(pair.icon)).override(width, height).into(iv);

                } else {
                    ImageLoader loader = ImageLoader.create(appContext);

                    loader.
                            getItemById("local_" + Client.getImageNameOnly(pair.iwResource),
                                    pair.iwResourceLocal)
                            .getItemByUrl(pair.iwResource)

                            .getImage(iv);
                    // The symbol icon goes into the background while the cash image is the
                    // foreground source, so both show on the same tile.
                    if (pair.icon != null) {
                        final ImageView v = iv;
                        Glide.with(appContext).fromUri().load(Uri.parse(pair.icon)).into(new SimpleTarget<GlideDrawable>(width, height) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                v.setBackgroundDrawable(resource);
                            }
                        });
                    }
                }
                tiles[i + 3] = iv;

                iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)
                        (reelSize * REEL_SIZE_REMULTIPLIER)));

                vContainer.addView(iv);
                // Posted once per tile, and each run picks a new random position; the last run
                // decides the starting scroll and landingIndex. pos runs 3 to 32, so landingIndex
                // is 0 to 29.
                sm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int pos = (int) (Math.random() * 30) + 3;

                        reel.scrollTo(0, reelSize * pos);

                        reel.landingIndex = pos - 3;
                    }
                });
            }


            // Adding the reel on the UI thread matches the posted scroll runnables, which run in
            // posting order before this one.
            sm.

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            SlotMachineView.this.addView(reel);
                        }
                    });

            // Stored at once, before the posted addView runs, so later code can already reach the
            // reel.
            this.reels[r] = reel;

        }


        // Posted last, so the activity fades in after every reel has been added and scrolled.
        sm.runOnUiThread(() -> {
            sm.fadeInOnceReady();
        });


    }

    /**
     * Fills a 5 by 4 grid with random indices into iwChoices, then breaks any match between reels
     * 0 and 1 in a row by setting one of the two to -1. With iwChoices empty, nextInt throws.
     */
    private void generateCashLayout() {
        cashLayout = new int[REELS_NUMBER][4];
        for (int i = 0; i < REELS_NUMBER; i++) {
            for (int j = 0; j < 4; j++) {
                int next = mRandom.nextInt(iwChoices.size());
                cashLayout[i][j] = next;
            }
        }

        // Only reels 0 and 1 are compared, for example a row of 3,3 becomes -1,3 or 3,-1.
        for (int j = 0; j < 4; j++) {

            if (cashLayout[0][j] == cashLayout[1][j]) {
                cashLayout[mRandom.nextInt(2)][j] = -1;
            }
        }
    }

    /**
     * Attached by finishReel to each reel's landing scroll. Every stop plays the spin button sound
     * through the holder, and the stop of reel 4 also delivers the results and stops the spin
     * sound stream.
     */
    public class ReelCompletionListener implements Animator.AnimatorListener {
        SlotReel reel;
        SlotMachineView slotMachine;

        public Animator.AnimatorListener init(SlotMachineView smc, SlotReel reel) {
            this.slotMachine = smc;
            this.reel = reel;
            return this;
        }


        @Override
        public void onAnimationStart(Animator animation) {
            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

        }


        private boolean singleLock;

        @Override
        public void onAnimationEnd(Animator animation) {
            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex));

            if (trackReels)
                firebaseWrapper.track("initFinishEnd", values);

            // singleLock belongs to one listener instance, and finishReel makes a new instance for
            // each reel stop, so only the stop of reel 4 sends this event, once per spin.
            if (!singleLock && reel.getReelIndex() == 4) {
                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_3"));
                singleLock = true;
            }

            // Sound requests travel as a Message with a Bundle handed straight to
            // remoteSoundController; the sample key plays a sound and the stop key carries the
            // stream id.
            final Bundle resultParams = new Bundle();
            resultParams.putInt("EXTRA_SOUND_SAMPLE_ID", R.raw.spinbutton);
            final Message resultMessage = new Message();
            resultMessage.setData(resultParams);
            holder.remoteSoundController.handleMessage(resultMessage);

            // Reel 4 is treated as the last reel to stop; finishReel on reel 4 also finishes any
            // earlier reel still spinning, so all reels are stopping by then.
            if (reel.getReelIndex() == 4) {
                this.slotMachine.notifyListeners(results);

                final Bundle params = new Bundle();
                params.putInt("EXTRA_SOUND_SAMPLE_ID_STOP", holder.getSpinSoundStreamID());

                final Message m = new Message();
                m.setData(params);
                holder.remoteSoundController.handleMessage(m);
            }
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

        }


    }

    /**
     * Listeners are kept in a plain list, so adding one twice makes it receive each event twice.
     */
    public void addEventListener(SlotEventListener listener) {
        this.listeners.add(listener);

    }

    public void removeAllEventListeners() {
        this.listeners.clear();
    }

    /**
     * Completes the reel spin for the supplied reel.
     *
     * @param animator
     * @param reel
     */
    final void finishReel(ObjectAnimator animator, final SlotReel reel, final int index) {
        // Cancelling stops the endless scroll, and removing the update listeners keeps later
        // frames from calling finishReel again for this reel.
        animator.cancel();
        animator.removeAllUpdateListeners();
        // The landing animation is built inside a posted runnable so tile reads and scroll changes
        // happen on the UI thread.
        Runnable run = new Runnable() {
            ObjectAnimator animator;
            SlotReel reel;
            SlotMachineView slotMachine;

            @Override
            public void run() {

                // Paints the landing symbols two tiles above the current position and returns the
                // scroll offset that shows them.
                int finalPosition = reel.fakeLandingReel();

                // Targets 40 dp short of the landing offset; afterBounce then adds +45 dp and -5
                // dp to arrive exactly on it.
                ObjectAnimator scrolling = ObjectAnimator.ofInt(reel, "scrollY",
                        finalPosition - DisplayUtils.getPixelsInDPs(40, context));
                scrolling.setInterpolator(new LinearInterpolator());
                scrolling.setDuration(200);


                scrolling.setStartDelay(0);


                // Two listeners run on the same end: ReelCompletionListener handles sounds and
                // results, and the listener below finishes earlier reels and starts the bounce.
                scrolling.addListener(new ReelCompletionListener().

                        init(this.slotMachine, this.reel));
                scrolling.

                        addListener(new AnimatorEndListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {


                                            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex));
                                            if (trackReels)
                                                firebaseWrapper.track("onAnimFinishEnd", values);
                                            // finish every earlier reel that is still spinning
                                            for (int i = 0; i < index; i++
                                                    ) {

                                                // A slot is non-null only while that reel's endless
                                                // animator has not ended or been cancelled, so reels
                                                // that already stopped are skipped.
                                                ObjectAnimator action = animators[i];
                                                if (action != null && action.isRunning()) {
                                                    action.cancel();
                                                    action.removeAllUpdateListeners();
                                                    finishReel(action, reels[i], i);
                                                }
                                            }


                                            // Starts bounce phase 0 for this reel; bet and lines
                                            // are unused by afterBounce.
                                            afterBounce(1, 1, DisplayUtils
                                                    .getPixelsInDPs(45, context), reel, index, slotMachine, false);
                                        }
                                    }

                        );

                scrolling.start();
            }

            public Runnable init(ObjectAnimator animator,
                                 SlotMachineView slotMachine, SlotReel reel) {
                this.slotMachine = slotMachine;
                this.animator = animator;
                this.reel = reel;
                return this;
            }
        }.init(animator, this, reel);


        // context is the hosting SlotsActivity, so this requires a non-edit-mode view.
        context.runOnUiThread(run);
    }


    /**
     * Returns the tile offset rows away from the reel's current tile; offset must keep the index
     * inside the tiles array.
     */
    public ImageView getTile(int r, int offset) {
        SlotReel reel = reels[r];
        int i = reel.currentTileNumber();
        return reel.getTiles()[i + offset];
    }


    /**
     * Image sources for one tile: icon is the symbol image URL, iwResource the cash image URL and
     * iwResourceLocal its local resource name.
     */
    public static class ReelIconPair {

        String icon;
        String symbol;
        String iwResource = null;
        String iwResourceLocal = null;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ReelIconPair) {
                ReelIconPair pair = (ReelIconPair) o;
                boolean isEqual = pair.iwResource == this.iwResource && pair.icon.equals(this.icon);
                return isEqual;
            }
            return false;

        }

    }

    /**
     * True only for an unviewed result whose instant winner type is "instant", ignoring case; any
     * null link in the chain gives false.
     */
    private boolean isInstantWin(SpinData spinData) {
        return spinData != null && spinData.getData() != null && spinData.getData().result != null && spinData.getData()
                .result.instantWinner != null && spinData.getData().result.instantWinner.type.equalsIgnoreCase
                ("instant") && !spinData.getData().result.instantWinner.viewed;
    }

    /**
     * Runs on the UI thread from onPostExecute. Valid data stores landing indices for the reels,
     * which lets them stop; null or short data starts a retry instead.
     */
    void finishSpin(SpinData spinData) {
        System.out.println("_SPIN_DATA___ : " + spinData);
        // Data is valid only with at least one reel index per reel; reelIndices beyond the reel
        // count are ignored.
        if (spinData == null
                || spinData.getData() == null
                || spinData.getData().result == null
                || spinData.getData().result.reelIndices == null
                || spinData.getData().result.reelIndices.length < reels.length) {
            if (spinDataRetriever != null) {
                spinDataRetriever.cancel(true);
            }
            results = null;
        } else {
            if (connectionIssueIVHolder != null) {
                connectionIssueIVHolder.setVisibility(View.GONE);
            }

            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

            if (trackReels)
                firebaseWrapper.track("fnsSpin", values);

            try {
                if (!Initialize.get().getUser().isGuest()) {
                    Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_1"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set before the Initialize checks below, so the reels may stop even when the early
            // returns skip storing new landing indices.
            spinRetrievedDataProperly = true;
            notifyUpdate();
            // Without Initialize or a user the method returns with results and landing indices
            // left as they were.
            Initialize init = Initialize.get();
            if (init == null)
                return;
            User user = init.getUser();
            if (user == null)
                return;

            // Keeping the server's timestamp lets the next request send it as the timestamp param
            // in doInBackground.
            user.setLastSpinTimestamp(spinData.getUser().getLastSpinTimestamp());

            results = spinData;
            for (int r = 0; r < REELS_NUMBER; r++) {
                String symbols = "";
                for (String symbol : reels[r].getSymbols())
                    symbols += symbol;
                Log.d("SlotMachineViewREELSVAL", symbols);
            }
            if(results.getData().result.payouts!=null&&results.getData().result.payouts.length>0){
                String symbolsString = "";
                int[] result = results.getData().result.reelIndices;
                for (int symbol : result)
                    symbolsString += (":"+symbol);
                Log.d("SlotMachineViewREELSVAL", "winner indices:"+symbolsString);
            }
            // The cash value is set only for an unviewed instant win; null on the other reels'
            // field means fakeLandingReel paints ordinary symbols.
            Integer instantValue = isInstantWin(results) ? results.getData().result.instantWinner.cashValue : null;
            for (int i = 0; i < reels.length; i++) {
                // These indices are what fakeLandingReel reads when each reel stops.
                reels[i].setLandingIndex(spinData.getData().result.reelIndices[i]);
                reels[i].instantWinAmount = instantValue;
            }
            return;
        }


        // retry fetching the spin data with the last bet and lines
        Runnable run = new Runnable() {
            @Override
            public void run() {
                spinDataRetriever = new SpinDataRetriever();
                spinDataRetriever.execute(game.getId(), lastBet, lastLines, true);
            }
        };


        // View.getHandler returns null when the view is detached; the resulting exception runs the
        // retry at once instead of after 750 ms. Errors are only logged.
        try {
            try {
                getHandler().postDelayed(run, 750);
            } catch (Exception r) {
                run.run();
            }
        } catch (Error e) {
            IOUtils.log(TAG, e);
        }
    }


    /**
     * Callbacks from SpinDataRetriever: onError receives a server display message and trackSpin a
     * completed request.
     */
    public static interface Listener {

        void onError(String message);

        void trackSpin();

    }

    /**
     * spinFinished comes when reel 4 stops, with the stored results; update comes earlier, when
     * finishSpin accepts data.
     */
    public static interface SlotEventListener {

        public void spinFinished(SpinData results);

        public void update();

    }

    /**
     * Without a game nothing is fetched or animated, which leaves spinRetrievedDataProperly false
     * from startSpin.
     */
    public void preBounce(int bet, int lines) {
        if (game == null)
            Log.d("XXX", "Spin Button preBounce null");
        else {
            Log.d("XXX", "Spin Button preBounce");
            if (trackReels) {
                Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                firebaseWrapper.track("sltMachPreBnce", values);
            }
            // Saved for the finishSpin retry, which repeats the request with the same bet and
            // lines.
            this.lastBet = bet;
            this.lastLines = lines;
            // Called without the fourth param, so the first request of a spin uses the standard
            // request, not checkSpinData.
            spinDataRetriever = new SpinDataRetriever();
            spinDataRetriever.execute(game.getId(), bet, lines);

            for (int r = 0; r < REELS_NUMBER; r++) {
                SlotReel reel = reels[r];
                if (reel == null) {
                    //incomplete state
                    continue;
                }

                // Clearing reelEnding lets the frame callback handle this reel again once it
                // spins.
                reel.reelEnding = false;
                // Each reel gets a 100 ms linear animator from its current offset; only reel 4's
                // end is acted on.
                ObjectAnimator bounceAnimator = ObjectAnimator.ofInt(reels[r], "scrollY", reel.getScrollY() +
                        DisplayUtils.getPixelsInDPs(0, context));
                bounceAnimator.setInterpolator(new LinearInterpolator());
                bounceAnimator.setDuration(100);


                bounceAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        if (trackReels) {
                            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                            firebaseWrapper.track("sltMachPreBnceRpt" + reel.reelIndex, values);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (reel.reelIndex == 4) {
                            if (trackReels)
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index",
                                                String.valueOf(reel.reelIndex));
                                        firebaseWrapper.track("sltMachPreBnceEnd", values);

                                    }
                                });
                            // spinReels starts every reel together once reel 4's animator ends.
                            spinReels();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (trackReels) {
                            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                            firebaseWrapper.track("sltMachPreBnceCncl" + reel.reelIndex, values);
                        }
                    }
                });
                bounceAnimator.start();
            }
        }
    }


    /**
     * Entry point for a spin; a second call before finishSpin accepts data shows the
     * connection-issue view and does nothing else.
     */
    public void startSpin(int bet, int lines) {

        if (trackReels) {
            Map<String, String> values = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()),
                    "spnRtrdDtaPrpl", String.valueOf(spinRetrievedDataProperly));
            firebaseWrapper.track("strtSpinReq", values);
        }
        if (spinRetrievedDataProperly) {

            // Cleared here and set back only by finishSpin, so the next spin waits for valid data.
            spinRetrievedDataProperly = false;
            this.lastSpinStarted = System.currentTimeMillis();

            preBounce(bet, lines);
        } else {
            // connectionIssueIVHolder is used without a null check here, so it must be set before
            // any spin.
            connectionIssueIVHolder.setVisibility(View.VISIBLE);
            Log.e(TAG, "Still waiting for last spin to say it retrieved data properly!");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    public void destructor() {

    }

    /**
     * One vertical column of tiles. The outer view reads and sets its scroll, tiles, landingIndex
     * and instantWinAmount directly.
     */
    class SlotReel extends ScrollView {

        /**
         * True once the final bounce settles; the frame callback then returns at once.
         */
        public boolean reelEnding;
        ObjectAnimator currentAnimation;
        /**
         * Index of the symbol that lands on the top visible row. -1 means none has been set, which
         * blocks the reel from stopping.
         */
        int landingIndex = -1;
        int reelIndex = -1;
        private Map<String, String> icons;
        /**
         * The tile index used by the most recent fakeLandingReel.
         */
        int fakedTileIndex = 0;
        private ImageView[] tiles;
        SlotsActivity context;
        private String[] symbols;
        /**
         * Cash value of an unviewed instant win, or null; getBitmapForIndex reads it when painting
         * landing tiles.
         */
        Integer instantWinAmount = null;

        public SlotReel(Context context, AttributeSet attrs, int
                defStyle) {
            super(context, attrs, defStyle);
            this.context = (SlotsActivity) context;
        }

        public SlotReel(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = (SlotsActivity) context;
        }

        public SlotReel(Context context) {
            super(context);
            this.context = (SlotsActivity) context;
        }

        public String[] getSymbols() {
            return symbols;
        }

        public void setSymbols(String[] symbols) {

            this.symbols = symbols;
        }

        public void setIcons(Map<String, String> icons) {
            this.icons = icons;
        }

        public int getReelIndex() {
            return reelIndex;
        }


        public int getLandingIndex() {
            return landingIndex;
        }

        public void setLandingIndex(int landingIndex) {
            this.landingIndex = landingIndex;
        }

        public void setCurrentAnimation(ObjectAnimator currentAnimation) {
            this.currentAnimation = currentAnimation;
        }

        /**
         * With scrollY 750 and tiles 150 px tall this returns 5. It returns 0 before layout, when
         * the tiles have no height yet.
         */
        public int currentTileNumber() {
            if (tiles.length < 1 || tiles[0].getHeight() == 0)
                return 0;
            return (int) (this.getScrollY() / tiles[0].getHeight());

        }

        public ImageView[] getTiles() {
            return tiles;
        }

        public void setTiles(ImageView[] tiles) {
            this.tiles = tiles;
        }

        String getSymbolForIndex(int index) {
            String[] symbols = getSymbols();
            // Indices wrap by modulo in both directions, so with 10 symbols, -1 maps to 9 and -3
            // to 7.
            index = ((index % symbols.length) + symbols.length) % symbols.length;
            return symbols[index];
        }

        /**
         * reelIndex is not read. luckyIndex is not read either. i wraps by modulo like
         * getSymbolForIndex, so i = -1 with 10 symbols reads symbol 9.
         */
        private ReelIconPair getBitmapForIndex(int reelIndex, int reelTime, int i, int luckyIndex) {
            String[] symbols = this.getSymbols();
            i = ((i % symbols.length) + symbols.length) % symbols.length;

            ReelIconPair pair = new ReelIconPair();
            // The icon is filled here; an instant win puts its cash tile on the landing's middle
            // row (reelTime 1), symbol keeps its default.
            pair.icon = (String) icons.get(symbols[i]);
            if (instantWinAmount != null && reelTime == 1) {
                pair.iwResource = cashBitmaps.get(instantWinAmount);
                pair.iwResourceLocal = iwResourcesMap.get(instantWinAmount);
            }
            return pair;

        }


        /**
         * Puts the landing symbols onto the tiles just above the current position.
         *
         * @return the y-offset of the faked landing tile.
         */
        public int fakeLandingReel() {
            int index = currentTileNumber();

            // Two tiles back from the current tile, clamped to at least 1, so index - 1 in the
            // loop below stays a valid array index.
            fakedTileIndex = index = index - 2;
            fakedTileIndex = index = index < 1 ? 1 : index;
            Log.d("SlotMachineViewREELSVAL", "Landing index " + landingIndex);

            // Paints four tiles, index - 1 to index + 2, with landing symbols landingIndex - 1 to
            // landingIndex + 2, so the rows next to the visible ones also match.
            for (int i = -1; i < 3; i++) {
                ImageView iv = tiles[index + i];
                ReelIconPair pair = getBitmapForIndex(reelIndex, i, landingIndex + i, -1);
                iv.setTag(R.id.view_key_reel_icon_symbol, getSymbolForIndex(landingIndex + i));
                Log.d("SlotMachineViewREELSVAL", "Reel " + reelIndex + "/" + i + ":" + pair.symbol);
                int sdkInt = Build.VERSION.SDK_INT;
                // Tiles are reused across spins and an instant win puts an icon in the background,
                // so ordinary tiles clear their background.
                if (pair.iwResource == null) {
                    ImageLoader loader = ImageLoader.create(getContext().getApplicationContext());
                    loader.getItemByUrl(pair.icon)

                            .getImage(iv);
                    // setBackground exists only from API 16, so older versions use the older
                    // setBackgroundDrawable.
                    if (sdkInt < Build.VERSION_CODES.JELLY_BEAN)
                        iv.setBackgroundDrawable(null);
                    else
                        iv.setBackground(null);
                } else {

                    ImageLoader loader = ImageLoader.create(getContext().getApplicationContext());
                    loader.getItemById("local_" + Client.getImageNameOnly(pair.iwResource), pair.iwResourceLocal).getItemByUrl(pair.iwResource).getImage(iv);
                    // The cash image is the tile's source and the symbol icon is delivered through
                    // this target as the tile background.
                    ImageLoaderTarget imageLoaderTarget = new ImageLoaderTarget() {

                        @Override
                        public boolean cached() {
                            return true;
                        }

                        @Override
                        public void onBitmapFailed() {

                        }

                        @Override
                        public void onDrawableLoaded(Drawable drawable) {
                            iv.setBackgroundDrawable(drawable);
                        }
                    };

                    ImageLoader.create(getContext().getApplicationContext())
                            .getItemByUrl(pair.icon).build().getTarget(imageLoaderTarget);
                }


            }


            // Scroll offset that puts tile index at the top of the reel; with index 3 and 150 px
            // tiles this is 450.
            return index * tiles[0].getHeight();
        }


        // slot machine is in play, no touch action allowed
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Returning false keeps ScrollView from handling drags, so scrollY changes only
            // through the animators that the tile and landing math depend on.
            return false;
        }


    }

}

/*
 * Shows a full-screen, non-focusable dialog while one game is fetched, unpacked and prepared, then
 * reports the outcome through the Callback. Init stores the game id and image and marks loading.
 * onCreateView builds the view and starts two jobs on one Handler: a self-rescheduling progress
 * tick and a two-minute timeout. onActivityCreated loads the background image and restarts a
 * loader that fetches the Game and extracts its cached zip into filesDir/unpackedgame.
 * onLoadFinished either shows an error or fills the bar, fetches GameData off the main thread,
 * sets the user holder and calls onLoadingGameComplete.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import net.zalvotix.androidresub.GlideLoaderImage;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.GameData;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.loader.GameLoader;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.RxLogger;

/**
 * Implements AlertDialogFragment.Listener so that the child error dialog's button and its
 * dismissal both come back here.
 */
public class LoadingGameDialog extends DialogFragment implements AlertDialogFragment.Listener {

    /**
     * Carries both the progress ticks and the timeout runnable, so one
     * removeCallbacksAndMessages(null) stops both.
     */
    private Handler mGoToSlotHandler;
    private ProgressBar mBar;
    private boolean notLoaded;
    /**
     * True from Init until the GameData stream completes or error runs; the static isLoading check
     * reads it.
     */
    private boolean isLoading;
    /**
     * Set once the loader delivers any result; it stops the progress ticks and disarms the
     * timeout.
     */
    boolean isFinishLoading;
    /**
     * Delay in milliseconds before the next progress tick, recomputed from the current progress by
     * updateSpeedBar.
     */
    private int speedLoading;
    private String gameId;
    private String urlImage;
    private View mainView;
    /**
     * Set when showDialog actually shows the fragment and cleared in onDestroy; here it is only
     * sent to the tracker.
     */
    private boolean isShowDialog;
    /**
     * Tag of the child error dialog, used both to avoid showing a second copy and to find it again
     * for dismissal.
     */
    private final String ERROR_MESSAGE_TAG = "ERROR_MESSAGE";

    /**
     * Set through setCallback and cleared in onDetach, so a host must set it again after
     * reattaching.
     */
    private Callback callback;

    public interface Callback {

        void onLoadingGameComplete();

        void onLoadGameError();
    }

    private TrackerUtil trackerUtil;

    /**
     * The tracker is fetched with the application object, so construction does not depend on a
     * host context.
     */
    public LoadingGameDialog() {
        trackerUtil = TrackerUtil.getInstance(ZalvoTixApplication.APP);
    }

    /**
     * Same as newInstance: each call gives a new, unconfigured dialog, and Init must run before it
     * is shown.
     */
    public static LoadingGameDialog getInstance() {
        return newInstance();
    }

    public static LoadingGameDialog newInstance() {
        return new LoadingGameDialog();
    }

    /**
     * True only if a dialog tagged "fragment_loading_game" exists, has a showing Dialog, is not
     * being removed and still has its loading flag set. Once the manager has saved state it
     * answers false without looking.
     */
    public static boolean isLoading(FragmentManager fragmentManager) {
        if (fragmentManager.isStateSaved()) {
            return false;
        }
        LoadingGameDialog fragment = (LoadingGameDialog) fragmentManager.findFragmentByTag("fragment_loading_game");
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() && !fragment.isRemoving() && fragment.isLoading;
    }

    boolean getVisableValue() {
        return isShowDialog;
    }

    void setVisableValue(boolean isVisable) {
        isShowDialog = isVisable;
    }

    /**
     * Does nothing after the manager has saved state, and shows only if the fragment is not
     * already added, so repeated calls do not add it twice. Any exception from show is logged and
     * swallowed.
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (manager.isStateSaved()) {
            return;
        }
        try {
            boolean isAdded = super.isAdded();
            trackerUtil.track("lgGmDial", "isCurActEmpt", String.valueOf(false), "getVisVal", String.valueOf(getVisableValue()), "isAdded", String.valueOf(isAdded));

            if (!isAdded) {
                super.show(manager, tag);
                setVisableValue(true);
            }
        } catch (Exception e) {
            Log.e("LoadingGameDialog", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setVisableValue(false);
    }

    /**
     * Call before showing. It resets the flags and sets the first tick delay to 157 ms (1 * 7 +
     * 150). It also stores the id and image used by the loader and onActivityCreated, and returns
     * this for chaining.
     */
    public LoadingGameDialog Init(String gameId, String imageUrl) {
        notLoaded = false;
        updateSpeedBar(1);
        isFinishLoading = false;
        this.gameId = gameId;
        this.urlImage = imageUrl;
        this.isLoading = true;
        return this;
    }

    /**
     * Runs after onCreateView, so mainView is already inflated. Without Initialize data neither
     * the image nor the loader starts, and only the timeout can end the wait.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Initialize init = Initialize.get();
        trackerUtil.track("ldngGamDialOnActCreat", "initIsEmpty", String.valueOf(init == null));

        if (init != null) {
            ImageView load_ImageView = (ImageView) mainView.findViewById(R.id.loading_screen_id);
            if (urlImage != null) {
                Activity act = getActivity();
                Glide.with(act).fromUri()
                        .load(Uri.parse(SlotsActivity.getImageUrl(urlImage)))
                        .into(load_ImageView);
            }

            tryCompleteBackgroundsLoading();
        }
    }

    /**
     * Window setup happens before the content is returned: no title, a transparent background and
     * no focus. The immersive flags below hide the status and navigation bars.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Both timers started at the end of this method post through this handler, so they run on
        // the thread that builds the view.
        mGoToSlotHandler = new Handler();
        mainView = inflater.inflate(R.layout.fragment_loading_game, null);
        mBar = (ProgressBar) mainView.findViewById(R.id.progress_game_id);

        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getDialog().getWindow().getDecorView().setSystemUiVisibility(flags);
        ImageView load_ImageView = (ImageView) mainView.findViewById(R.id.loading_image_id);
        if (load_ImageView != null) {
            new GlideLoaderImage(load_ImageView, Initialize.image_loading_game);
        }

        upProgress();
        returnToLobby();
        return mainView;
    }

    /**
     * Advances the bar by one and reposts itself after 150 + 7 * progress ms. Starting from 0, the
     * first repost waits 157 ms and the one after 99 waits 843 ms. Summing 1 to 99 gives 7 * 4950
     * + 150 * 99 = 49500 ms, about 50 s to reach 100, unless loading finishes first.
     */
    void upProgress() {
        if (isFinishLoading || mBar.getProgress() == 100) {
            return;
        }
        mBar.incrementProgressBy(1);
        updateSpeedBar(mBar.getProgress());
        if (mGoToSlotHandler != null) {
            mGoToSlotHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    upProgress();
                }
            }, speedLoading);
        }
    }

    /**
     * Linear delay: a 150 ms base plus 7 ms for each percent already shown, so the bar slows as it
     * fills.
     */
    void updateSpeedBar(int progress) {
        speedLoading = (int) (progress * 7) + 150;
    }

    /**
     * Reached only from the timeout, after error(). It posts to the UI thread and skips when state
     * is saved, the activity is gone or the activity is finishing. The button just closes the
     * alert.
     */
    void internetIsVerySlow() {
        trackerUtil.track("loadGmDialNetIsSlw");
        if (isStateSaved()) {
            return;
        }
        final Activity act = getActivity();
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!act.isFinishing()) {
                    new AlertDialog.Builder(act)
                            .setTitle("Error")
                            .setMessage("Internet is very slow, could not load the game!")
                            .setNegativeButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            })
                            .show();
                }
            }
        });

    }

    /**
     * Passes false, which selects the connection message rather than the storage one.
     */
    void error() {
        error(false);
    }

    /**
     * Shows nothing unless the fragment is resumed and visible and the child manager has not saved
     * state. The tag lookup keeps a single instance. isMoreSpace chooses the storage-space title
     * and text over the connection ones, and showNow adds the dialog at once.
     */
    private void showErrorDialog(boolean isMoreSpace) {
        if (!isResumed()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        AlertDialogFragment fragment = (AlertDialogFragment) fm.findFragmentByTag(ERROR_MESSAGE_TAG);
        if (fragment == null) {
            AlertDialogFragment
                    .newInstance(isMoreSpace ? R.string.more_space_needed : R.string.need_internet_connection,
                            isMoreSpace ? R.string.there_isnt_enough_room_on_you : R.string.you_will_need_to_be_connected,
                            R.string.got_it)
                    .showNow(fm, ERROR_MESSAGE_TAG);
        }
    }

    /**
     * Dismisses the child error dialog if one is present; skipped once state is saved.
     */
    private void hideErrorDialog() {
        if (isStateSaved()) {
            return;
        }
        AlertDialogFragment fragment = (AlertDialogFragment) getChildFragmentManager().findFragmentByTag(ERROR_MESSAGE_TAG);
        if (fragment != null) {
            fragment.dismiss();
        }
    }


    /**
     * If state is saved, or the fragment is not resumed or not visible, the call does nothing at
     * all: the timers keep running and the flags stay as they are. Otherwise it shows the error
     * (or leaves for the lobby), cancels both timers and clears the loading flag.
     */
    void error(boolean isMoreSpace) {
        if (isStateSaved()) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        trackerUtil.track("loadGmDialErr");
        if (isAdded()) {
            showErrorDialog(isMoreSpace);
        } else {
            // A fragment that is not added cannot host the child dialog, so a SlotsActivity host
            // is switched to the lobby instead.
            if (getActivity() instanceof SlotsActivity) {
                ((SlotsActivity) getActivity()).switchActivity(LobbyActivity.class);
            }
        }

        // Clearing the handler also removes the pending timeout, so the slow-internet alert is not
        // raised later for the same failure.
        cancelTimers();
        notLoaded = true;
        isLoading = false;
    }

    /**
     * Removes every pending tick and the timeout; before onCreateView there is no handler and this
     * returns.
     */
    void cancelTimers() {
        if (mGoToSlotHandler == null) {
            return;
        }
        mGoToSlotHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Arms a 120000 ms (two minute) timeout. If the loader has not delivered a result by then, it
     * calls error() and then the slow-internet alert. It does not itself navigate anywhere.
     */
    void returnToLobby() {
        if (mGoToSlotHandler == null) {
            return;
        }
        mGoToSlotHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishLoading) {
                    error();
                    internetIsVerySlow();
                }
            }
        }, 1000 * 120);
    }

    /**
     * Restarting loader id 1 drops any earlier load for that id and starts again with the current
     * gameId; it is skipped once state is saved.
     */
    public void tryCompleteBackgroundsLoading() {
        trackerUtil.track("loadGmDialTryCompl", "isStatSvd", String.valueOf(isStateSaved()));
        if (!isStateSaved()) {
            getLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<Game>() {
                @Override
                public Loader<Game> onCreateLoader(int id, Bundle args) {
                    return new GameLoader(getActivity(), gameId) {
                        @Override
                        public Game loadResourceInBackground() throws IOException {
                            // Runs on the loader's background thread, so the disk and network work
                            // below stays off the main thread.
                            Game game = super.loadResourceInBackground();

                            if (game != null) {
                                trackerUtil.track("ldGmDialGameNotNull");

                                // unzip cached zip with game files
                                File unpackedDir = new File(getContext().getFilesDir(), "unpackedgame");
                                // The previous extraction is removed first, so files left by
                                // another game cannot remain mixed in.
                                IOUtils.deleteFile(unpackedDir);

                                String urlToZip = game.getGameZipUrl();
                                // An empty URL is only tracked; it is still passed to
                                // getCachedGame.
                                if (TextUtils.isEmpty(urlToZip)) {
                                    trackerUtil.track("lgdZipUrlIsEmpt");
                                }
                                // A null stream turns the whole result into null, which
                                // onLoadFinished treats as an error.
                                ZipInputStream is = Client.getCachedGame(urlToZip);
                                if (is != null) {
                                    trackerUtil.track("ldGmDialGameZisNotNull");

                                    boolean unpacked = IOUtils.unpackZip(unpackedDir, is);

                                    File dirIcon = new File(getContext().getFilesDir(), "unpackedgame/" + game.getId());
                                    // File.list returns null for a missing path or a
                                    // non-directory. A failed unpack or no listable
                                    // unpackedgame/<id>/icons directory therefore marks the game
                                    // as failed.
                                    game.error = !unpacked || new File(dirIcon, "icons").list() == null;
                                } else {
                                    game = null;
                                    trackerUtil.track("ldGmDialGameZisNull");
                                }
                            } else {
                                trackerUtil.track("ldGmDialGameNull");
                            }

                            return game;
                        }
                    };
                }

                @Override
                public void onLoadFinished(Loader<Game> loader, Game game) {
                    // Set before the error check, so the ticks stop and the timeout is disarmed on
                    // failure too.
                    isFinishLoading = true;
                    // Failure means no game, no zip URL, or the error flag set during extraction.
                    boolean isError = game == null || game.getGameZipUrl() == null || game.error;

                    Activity act = getActivity();
                    if (act == null) {
                        trackerUtil.track("loadGmDialLoadFnsh", "curActIsEmpt", String.valueOf(act == null), "isErr", String.valueOf(isError));

                    } else if (act instanceof SlotsActivity) {
                        trackerUtil.track("loadGmDialLoadFnsh", "curActIsEmpt", String.valueOf(act == null), "isErr", String.valueOf(isError), "isStSvd", String.valueOf(((SlotsActivity) act).isStateSaved()));
                    }

                    if (isError) {
                        ConnectivityManager cm =
                                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        // Counts as online whenever any active network is reported; its connection
                        // state is not checked.
                        boolean isOnline = (activeNetwork != null);

                        // failing while online points to missing storage space
                        error(isOnline);
                        return;
                    }
                    // Jumps the bar to its maximum, whatever value the ticks had reached.
                    mBar.setProgress(mBar.getMax());
                    // The GameData fetch runs on the io scheduler and results arrive on the main
                    // thread. A null from the callable completes the Maybe empty: the subscriber
                    // is skipped, but doOnComplete still clears the loading flag. On an error the
                    // flag stays set, and RxLogger receives the throwable.
                    Maybe.fromCallable(() -> (GameData) new GameData().getStandardWithParams(ZalvoTixApplication.APP, true, true, gameId))
                            .toFlowable()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe((it) -> {
                                // Before the fetch, IW games get the user from the cached
                                // Initialize data and others get no user; the subscriber then
                                // replaces it with the fetched user.
                                boolean isIW = Initialize.isIWGameById(Initialize.get(), gameId);
                                if (isIW) {
                                    ZalvoTixApplication.APP.provideUserHolder().set(Initialize.get().getUser());
                                } else {
                                    ZalvoTixApplication.APP.provideUserHolder().set(null);
                                }
                            })
                            .doOnComplete(() -> {
                                isLoading = false;
                            })
                            .subscribe(gameData -> {
                                boolean isIW = Initialize.isIWGameById(Initialize.get(), gameId);
                                if (isIW) {
                                    ZalvoTixApplication.APP.provideUserHolder().set(gameData.getUser());

                                } else {
                                    ZalvoTixApplication.APP.provideUserHolder().set(null);
                                }

                                trackerUtil.track("loadGmDialLoadFnshOpenSlots", "curIsEmpt", String.valueOf(getActivity() == null));
                                // Completion is reported only after GameData has arrived, not when
                                // the loader finished.
                                if (callback != null) {
                                    callback.onLoadingGameComplete();
                                }

                            }, RxLogger.throwable());
                }

                @Override
                public void onLoaderReset(Loader<Game> loader) {
                    Log.d("Error loading", "onLoaderReset");
                }
            });
        }
    }

    /**
     * Returns this so the call can be chained after Init.
     */
    public LoadingGameDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Both the error dialog's button and its dismissal report onLoadGameError to the host.
     */
    private void processErrorDialogAction() {
        Callback c = callback;
        if (c != null) {
            c.onLoadGameError();
        }
    }

    /**
     * Reports the error first, then dismisses the child error dialog if state allows.
     */
    @Override
    public void onClick() {
        processErrorDialogAction();
        hideErrorDialog();
    }

    @Override
    public void onDismiss() {
        processErrorDialogAction();
    }


    /**
     * Stops the ticks and the timeout so that neither touches mBar or calls error after the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGoToSlotHandler != null) mGoToSlotHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dropping the callback stops the host from being called after detach, including from a late
     * GameData result.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}

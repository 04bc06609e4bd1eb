/*
 * Shows the intro page of a game's payout screens: the shared bar background and the game's intro
 * image are loaded into the layout, and the holder is sized and then revealed once the intro image
 * load reports back, whether or not it succeeded. The game is looked up in the Initialize data
 * from the "_game_id_" intent extra. The "bitmaps" extra is not read here; it is only handed on to
 * the next payout page. Back and the return button both go to the slot machine with its intro song
 * suppressed.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

public class PayoutIntroActivity extends SlotsActivity {
    private static final String TAG = "PayoutIntroActivity";
    /**
     * Set in onCreate; it stays null when onCreate returns early because Initialize data is
     * absent.
     */
    Game game;

    @Override
    public void logPageView() {
        // Sends one screen-view hit, named by TAG, to the app tracker.
        Tracker t = ((ZalvoTixApplication)getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        returnToSlotMachine(null);
    }

    public void returnToSlotMachine(View v) {
        // A null game id is passed when game was never set, so leaving this page still works after
        // the early return in onCreate.
        switchActivity(SlotMachineActivity.class,
                "_game_id_", game != null ? game.getId() : null,
                "EXTRA_SUPRESS_INTRO_SONG", true);
    }

    public void nextPayout(View v) {
        // The "bitmaps" extra is forwarded unchanged so the later payout pages can read the symbol
        // images; the game id keeps the same game across the pages.
        switchActivity(PayoutActivity.class,
                "bitmaps", getIntent().getSerializableExtra("bitmaps"),
                "_game_id_", game.getId());
        // Forward moves slide right-to-left; the previous-page methods on the other payout pages
        // use the left-to-right pair.
        overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_intro);
        ImageView background = (ImageView) findViewById(R.id.payout_background);
        // Initialize.get() may still be null here because the null check comes after, so any
        // exception from this chain is logged and the page carries on without a background.
        try {
            ImageLoader il = ImageLoader.create(getApplicationContext());
            il.getItemByUrl(
                    getImageUrl(Initialize.get()
                            .getData()
                            .getBackgroundImages()
                            .getBar_background()))
                    .getImage(background);
        } catch (Exception e) {
            IOUtils.log(TAG, e);
        }

        // With no Initialize data the holder is never sized or revealed, and the page shows only
        // the bare layout.
        if (Initialize.get() == null) {
            return;
        } else {
            game = Initialize.get().getGameForGameId(getIntent().getStringExtra("_game_id_"));
            final View holder = findViewById(R.id.main_holder);
            // Posting defers the work until after layout, so the holder has a measured container
            // to fit against.
            holder.post(new Runnable() {
                @Override
                public void run() {
                    // Fit the holder view to the right aspect ratio to match the background image.
                    LayoutUtils.fitFixedRatioViewToContainer(holder);
                    ImageLoader il = ImageLoader.create(getApplicationContext());
                    il.getItemByUrl(Client.getImageURL(game.getIntro()))
                            .getImage(((ImageView) findViewById(
                            R.id.payout_intro_image)), new ImageLoaderCallback() {
                        private void complete() {
                            try {
                                LayoutUtils.fitImageViewToContainerNew(((ImageView)findViewById(
                                        R.id.payout_intro_image)));
                            } catch (Exception e) {
                                IOUtils.log(TAG, "Exception fitting payout_intro_image to " +
                                        "container (because it was null?)", e);
                            }
                            // Reached on both success and failure, so a failed intro image still
                            // shows the page.
                            holder.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void callback(boolean success) {
                            // On failure the URL is logged first and then the same completion
                            // runs.
                            if (success) complete();
                            else {
                                Log.e(TAG, "Error loading image: " + Client.getImageURL(
                                        game.getIntro()));
                                complete();
                            }
                        }
                    });
                }
            });
        }
    }
}

/*
 * Shows the paylines page, between the wilds page and the rules page in the payout sequence.
 * onCreate sends the user to LaunchActivity when Initialize data is missing; otherwise afterCreate
 * looks up the game from the "_game_id_" extra, loads the bar background and the game's main icon,
 * and reveals the holder when the icon load calls back. The "bitmaps" extra is passed through
 * unchanged on every move to a neighbouring page. Back and the return button go to the slot
 * machine with the intro song suppressed.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.util.LayoutUtils;

public class PayoutPaylinesActivity extends SlotsActivity {
    private static final String TAG = "PayoutPaylinesActivity";
    Game game;

    /**
     * Precondition: Initialize.get() is non-null, which onCreate checks before calling this.
     */
    public void afterCreate() {
        game = Initialize.get().getGameForGameId(getIntent().getStringExtra("_game_id_"));
        final View holder = findViewById(R.id.main_holder);
        ImageView background = (ImageView) findViewById(R.id.payout_paylines_background);
        ImageView iconView = (ImageView) findViewById(R.id.game_icon);
        ImageLoader il = ImageLoader.create(getApplicationContext());
        il.getItemByUrl(getImageUrl(Initialize.get()
                .getData().getBackgroundImages().getBar_background()))
                .getImage(background);
        ImageLoader iclogo = ImageLoader.create(getApplicationContext());
        iclogo.getItemByUrl(Client.getImageURL(game.getImageUrls().getMainIcon()))
                .getImage(iconView, new ImageLoaderCallback() {
            @Override
            public void callback(boolean success) {
                // Called on success and on failure alike, so the holder is shown even when the
                // icon fails to load.
                complete();
            }

            private void complete() {
                holder.setVisibility(View.VISIBLE);
            }
        });

        // getIntro() is the image the intro page shows; when it is null, the extra dot and its
        // spacer are set to GONE, so they also take no space.
        if (game.getIntro() == null) {
            findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
            findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
        }

        // Fit the holder view to the right aspect ratio to match the background image.
        holder.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when the holder's container has a measured size.
                LayoutUtils.fitFixedRatioViewToContainer(holder);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_paylines);
        if (Initialize.get() == null) {
            // afterCreate is skipped on this path, so game stays null.
            switchActivity(LaunchActivity.class);
        } else
            afterCreate();
    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication)getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payout, menu);
        // Returning true makes the inflated menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        returnToSlotMachine(null);
    }

    public void returnToSlotMachine(View v) {
        // Reopens the slot machine for this game; the true flag suppresses its intro song on
        // return.
        switchActivity(SlotMachineActivity.class,
                "_game_id_", game.getId(),
                "EXTRA_SUPRESS_INTRO_SONG", true);
    }

    public void previousPayout(View v) {
        // The previous page is the wilds page, with a left-to-right slide for moving back.
        switchActivity(PayoutWildsActivity.class,
                "bitmaps", getIntent().getSerializableExtra("bitmaps"),
                "_game_id_", game.getId());
        overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
    }

    public void nextPayout(View v) {
        // The next page is the rules page, with a right-to-left slide for moving forward.
        switchActivity(PayoutRulesActivity.class,
                "bitmaps", getIntent().getSerializableExtra("bitmaps"),
                "_game_id_", game.getId());
        overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
    }
}

/*
 * Shows the intro image for one game and then starts that game. The game id comes in as the
 * "_game_id_" extra; onCreate uses it to look up the game's intro graphic, and goToGame passes the
 * same id on to SlotMachineActivity. Back does the same as goToGame, so leaving this screen always
 * opens the game.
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
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.util.LayoutUtils;

public class GameIntroActivity extends SlotsActivity {

    private static final String TAG = "GameIntroActivity";

    @Override
    public void logPageView() {
        Tracker tracker = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("GameIntroActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_intro);

        final ImageView mainHolder = (ImageView) findViewById(R.id.main_holder);

        // The intro URL comes from the game matching the intent's id; the image is fitted to its
        // container only once it has loaded.
        ImageLoader.create(getApplicationContext())
                .getItemByUrl(getImageUrl(
                        Initialize.get()
                                .getGameForGameId(
                                        getIntent().getStringExtra("_game_id_")
                                )
                                .getIntro())
                )
                .getImage(mainHolder, new ImageLoaderCallback() {

                    @Override
                    public void callback(boolean success) {
                        if (success) {
                            LayoutUtils.fitImageViewToContainerNew(mainHolder);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back skips the intro and opens the game instead of going back to the previous screen.
        goToGame(null);
    }

    public void goToGame(View view) {
        Log.d(TAG, "tutorial gameIntroActivity 1 :)");
        // Passes the id it received on unchanged, so the slot machine opens the same game whose
        // intro was shown.
        switchActivity(SlotMachineActivity.class, "_game_id_", getIntent().getStringExtra("_game_id_"));
    }

}

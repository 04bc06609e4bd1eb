/*
 * Holds the navigation state shared by the prize claim screens. onCreate reads from the launching
 * Intent where the flow began and the game ID, keeping defaults when either is absent. Subclasses
 * forward both values when switching screens, and returnToLobby uses them to choose where back
 * navigation goes. showFacebookCompletion reveals the shared completion panel and loads its share
 * image.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.util.LayoutUtils;

/**
 * The base class for the 'Claim Prize' prize claiming flow.
 */
public abstract class BaseClaimPrizeActivity extends SlotsActivity {

    // The activities that could precede this one in this flow.
    public static final String LOBBY = "LOBBY";
    /**
     * Values for returnActivity, passed between screens in the RETURN_ACTIVITY extra.
     */
    public static final String SLOT = "SLOT";

    public static String RETURN_ACTIVITY = "RETURN_ACTIVITY";

    /**
     * Source retention means the annotation only marks return activity strings and is dropped at
     * compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DestinationName {}

    // The activity that called this one.
    protected @BaseClaimPrizeActivity.DestinationName String returnActivity = LOBBY;

    // The game ID.
    protected String gameId = null;

    @Override
    public void returnToLobby(View unused) {
        if (shouldShowScratchCardBoard()) {
            switchActivity(LobbyActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
            return;
        }

        switch (returnActivity) {
            case SLOT:
                switchActivity(SlotMachineActivity.class, "_game_id_", gameId);
                break;

            case LOBBY:
                super.returnToLobby(unused);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We expect to be called from the Slots or Lobby activities.
        if (getIntent().getStringExtra(RETURN_ACTIVITY) != null) {
            // Absent extras keep the defaults, which are LOBBY for the return activity and null
            // for the game ID.
            returnActivity = getIntent().getStringExtra(RETURN_ACTIVITY);
        }

        // The GameID is probably also passed.
        if (getIntent().getStringExtra("_game_id_") != null) {
            gameId = getIntent().getStringExtra("_game_id_");
        }
    }

    @Override
    abstract public void logPageView();

    /**
     * Touches views, so it must run on the UI thread. It shows the completion holder, then posts
     * the image load so that it runs after layout. The image is fitted to its container and made
     * visible only when loading succeeds.
     */
    public void showFacebookCompletion() {
        // Clear the unclaimed prizes now that the prize has been claimed.
        Initialize.get().getUser().getUnclaimedPrizes().clear();

        findViewById(R.id.completed_facebook_post_holder).setVisibility(View.VISIBLE);

        findViewById(R.id.completed_facebook_post_holder).post(new Runnable() {

            @Override
            public void run() {
                ImageView facebookView = (ImageView) findViewById(R.id.completed_facebook_post);

                ImageLoader imageLoader = ImageLoader.create(getApplicationContext());
                // The loader is given the share graphic ID with the key fbshare_100kcoins, and
                // also the graphic's URL as resolved by SlotsActivity.getImageUrl, before it loads
                // into the view.
                imageLoader.getItemById(Initialize.get().getData().getGraphicById("facebook_share_win_image"), "fbshare_100kcoins")
                        .getItemByUrl(SlotsActivity.getImageUrl(Initialize.get().getData().getGraphicById("facebook_share_win_image")))
                        .getImage(facebookView, new ImageLoaderCallback() {

                    @Override
                    public void callback(boolean success) {
                        if(success) {
                            LayoutUtils.fitImageViewToContainerNew((ImageView) findViewById(R.id.completed_facebook_post));
                            findViewById(R.id.completed_facebook_post).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }
}

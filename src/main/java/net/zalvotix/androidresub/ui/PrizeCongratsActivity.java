/*
 * Shows a prize congratulations screen that fits its holder after layout, and returns to the lobby
 * on back or when the share is ended. shareFacebook reports the click to the service. For a
 * registered user, it then builds a dynamic share link and opens a system chooser for it. The
 * result of that chooser comes back under SHARE_REQUEST_CODE.
 */
package net.zalvotix.androidresub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.annimon.stream.Optional;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.referral.FirebaseDynamicLinksController;
import net.zalvotix.androidresub.service.actions.SendPopupClickedOneShotApiAction;
import net.zalvotix.androidresub.util.LayoutUtils;

public class PrizeCongratsActivity extends BaseClaimPrizeActivity {
    private static final String TAG = "PrizeCongratsActivity";
    /**
     * Request code that tags the share chooser started by shareFacebook.
     */
    private static final int SHARE_REQUEST_CODE = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_congrats);
        final View mainHolder = findViewById(R.id.main_holder);
        // Posted so the fit runs once the holder's container has been measured.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the lobby, never to the screen before.
        switchActivity(LobbyActivity.class);
    }

    public void afterCreate(){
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
        getMenuInflater().inflate(R.menu.menu_prize_congrats, menu);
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

    public void endFacebookShare(View v) {
        // Ending the share goes to the lobby, the same as back.
        switchActivity(LobbyActivity.class);
    }

    public void shareFacebook(View v) {
        // Reports the share click as a one-shot action, labelled "WINNERFB" and "SHARE", together
        // with the "facebook_share_win_image" graphic.
        ZalvoTixApplication.sendActionToService(
                new SendPopupClickedOneShotApiAction(this, "WINNERFB", "SHARE",
                Initialize.get().getData().getGraphicById("facebook_share_win_image")));

        // The share text is computed before the guest check and becomes the link's referral code.
        // Optional.of needs a non-null Initialize; a null user or a null guest flag empties the
        // chain through map, and guests are filtered out, so in those cases nothing happens. The
        // chooser opens later, from the link builder's callback.
        String refCode = InitializeUtil.getCashShareText();

        // Only registered (non-guest) users get a share link.
        Optional.of(Initialize.get())
                .map(Root::getUser)
                .map(User::isGuest)
                .filter(b -> !b)
                .ifPresentOrElse(b -> new FirebaseDynamicLinksController(DataModule.provideRepo().userId())
                        .createFirebaseDeepLink(refCode,
                                deepLink -> startActivityForResult(
                                        Intent.createChooser(deepLink, "Share via"),
                                        PrizeCongratsActivity.SHARE_REQUEST_CODE)), () -> {});
    }
}

/*
 * Builds the settings screen and routes its buttons: sound-effect and notification toggles, social
 * links, help pages and navigation back to the lobby. onCreate shows a version label first, then
 * sends the user to the launch screen when Initialize.get() is null, or runs afterCreate when it
 * is not. afterCreate reads the shared Initialize data to pick a background, show only the social
 * links that have a configured user name, and wire the help buttons. The two notification toggles
 * send the new settings on an AsyncTask behind a blocking progress dialog. notificationsProgress
 * holds that dialog so onDestroy can close it.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.support.Support;
import com.safedk.android.utils.Logger;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.model.apis.ChangeSettings;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

public class SettingsActivity extends SlotsActivity {
    private static final String TAG = "SettingsActivity";
    private static final String DEBUG_TYPE = "debug";
    private static final String RELEAE_TYPE = "release";
    private static final String PROD_FLAVOR = "prod";
    /**
     * Public key name for the sound-effects preference.
     */
    public static final String PREF_KEY_SOUND_EFFECTS = "_sound_effects_";

    private AnalyticsProvider analyticsProvider;
    /**
     * Holds the most recent saving dialog from either notification toggle, so onDestroy can
     * dismiss it if the activity goes away while a save is still running.
     */
    private ProgressDialog notificationsProgress;

    @Override
    protected void onDestroy() {
        // Dismissing here stops a dialog that is still showing from outliving its window when the
        // activity is destroyed mid-save.
        if (notificationsProgress != null && notificationsProgress.isShowing()) {
            notificationsProgress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the lobby, whichever screen opened settings.
        switchActivity(LobbyActivity.class);
    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Repaints only the sound-effects button, choosing the on or off drawable from the flag stored
     * in Initialize. Each toggle below calls it after changing state.
     */
    private void updateButtons() {
        Initialize init = Initialize.get();
        Button buttonSoundEffects = findViewById(R.id.settings_sound_effects);
        buttonSoundEffects.setBackgroundResource(init.isSoundEffectsEnabled() ? R.drawable.alert_on : R.drawable.alert_off);
    }

    /**
     * Needs Initialize.get() to be non-null; onCreate only calls it in that case.
     */
    public void afterCreate() {
        updateButtons();

        final View mainHolder = findViewById(R.id.main_holder);
        // Add slight delay to wait for all elements to populate in to maintain ratio.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        ImageView backgroundImage = findViewById(R.id.settings_background);
        String url = Initialize.get().getData().getBackgroundImages().getBar_background();
        url = getImageUrl(url);
        ImageLoader loader = ImageLoader.create(getApplicationContext());
        loader.getItemByUrl(url).getImage(backgroundImage);

        // A social link and its spacer are shown only when the configured user name is non-null
        // and not blank after trimming. For example "   " counts as blank, so the link stays in
        // its layout default state.
        if (Initialize.get().getData().getMessages().getFacebookUser() != null && !Initialize.get().getData().getMessages().getFacebookUser().trim().equals("")) {
            findViewById(R.id.settings_facebook_link).setVisibility(View.VISIBLE);

            findViewById(R.id.settings_facebook_link_spacer).setVisibility(View.VISIBLE);
        }

        if (Initialize.get().getData().getMessages().getTwitterUser() != null && !Initialize.get().getData().getMessages().getTwitterUser().trim().equals("")) {
            findViewById(R.id.settings_twitter_link).setVisibility(View.VISIBLE);

            findViewById(R.id.settings_twitter_link_spacer).setVisibility(View.VISIBLE);
        }

        if (Initialize.get().getData().getMessages().getYoutubeUser() != null && !Initialize.get().getData().getMessages().getYoutubeUser().trim().equals("")) {
            findViewById(R.id.settings_youtube_link).setVisibility(View.VISIBLE);

            findViewById(R.id.settings_youtube_link_spacer).setVisibility(View.VISIBLE);
        }

        // Helpshift Integration Requirements

        setHelpshiftIdentifiers();

        // Each help row plays the shared button sound before opening its target. Null is passed as
        // the View because the open methods ignore it.
        IOUtils.setPressableTintState(net.zalvotix.androidresub.ui.SettingsActivity.this, findViewById(R.id.settings_how_it_works_button_background), new Runnable() {
            @Override
            public void run() {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);

                openHowItWorks(null);
            }
        });



        IOUtils.setPressableTintState(net.zalvotix.androidresub.ui.SettingsActivity.this, findViewById(R.id.settings_contact_us_background), new Runnable() {
            @Override
            public void run() {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);

                openContactUs(null);
            }
        });

        IOUtils.setPressableTintState(net.zalvotix.androidresub.ui.SettingsActivity.this, findViewById(R.id.settings_faqs_background), new Runnable() {
            @Override
            public void run() {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);

                openFAQ(null);
            }
        });

        IOUtils.setPressableTintState(net.zalvotix.androidresub.ui.SettingsActivity.this, findViewById(R.id.settings_legal_stuff_background), new Runnable() {
            @Override
            public void run() {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);

                openLegalStuff(null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Taken before the Initialize null check, so toggleDailyPrize can use it later.
        analyticsProvider = AnalyticsProvider.get((Application) getApplicationContext());

        AutoResizeTextView textView = findViewById(R.id.buildVersionGame);
        // isReleaseBuild returns true, so the suffix is empty. The label then holds the version
        // number followed by a space and the user id.
        String activationURL = isReleaseBuild() ? "" :" release prod";
        String appendedThing =activationURL +" "+InitializeUtil.getUserId();
        textView.setText(getString(R.string.version, 329020000, appendedThing));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the version label opens the debug screen in any build.
                startActivity(DebugActivity.newInstance(SettingsActivity.this));
            }
        });

        // Without Initialize data, none of the screen can be filled, so the user is sent to
        // LaunchActivity and afterCreate is skipped.
        Initialize init = Initialize.get();
        if (init == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();

        }
    }

    /**
     * The View parameter on these open methods matches the layout onClick signature; none of them
     * read it.
     */
    public void openWinners(View v) {
        switchActivity(RecentWinnersActivity.class);
    }

    @Override
    public void returnToLobby(View v) {
        switchActivity(LobbyActivity.class);
    }

    public void openFAQ(View v) {
        Support.showFAQs(net.zalvotix.androidresub.ui.SettingsActivity.this);
    }

    public void openHowItWorks(View v) {
        switchActivity(HowItWorksActivity.class);
    }

    public void openLegalStuff(View v) {
        switchActivity(LegalStuffActivity.class);
    }

    public void openFacebook(View v) {
        final String FACEBOOK_URL = "https://www.facebook.com/pages/Example-Page/1000000000000000";
        final String FACEBOOK_PAGE_ID = "1000000000000000";

        // First tries the app's page scheme. If no activity can handle it, the same intent falls
        // back to the web page. The intent starts only if something resolves it, so a device with
        // neither the app nor a browser does nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("fb://page/" + FACEBOOK_PAGE_ID));
        final PackageManager packageManager = getPackageManager();
        final boolean isFacebookAppNotInstalled = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        if (isFacebookAppNotInstalled) {
            intent.setData(Uri.parse(FACEBOOK_URL));
        }
        if (intent.resolveActivity(packageManager) != null) {
            startActivitySafely(this, intent);
        }
    }

    public void openTwitter(View v) {
        String twitterSchemeWithID = "twitter://user?user_id=" + Initialize.get().getData().getMessages().getTwitterUser();
        Intent twitterIntent;
        try {
            // getPackageInfo throws when the package is not installed. The catch then builds the
            // web profile intent. The new-task flag is added only on the app path.
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterSchemeWithID));
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + Initialize.get().getData().getMessages().getTwitterUser()));
        }
        startActivitySafely(this, twitterIntent);
    }

    public void openYoutube(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/user/" + Initialize.get().getData().getMessages().getYoutubeUser()));
        startActivitySafely(this, intent);
    }

    public void openInstagram(View v) {
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example.page/"));
        startActivitySafely(this, instagramIntent);
    }

    /**
     * Flips the stored flag and repaints the button straight away. No network call is made.
     */
    public void toggleSoundEffects(View v) {
        Initialize init = Initialize.get();

        init.setSoundEffectsEnabled(!init.isSoundEffectsEnabled());

        updateButtons();
    }

    public void toggleNotifications(View v) {
        // The user is read on the UI thread before the task starts, so the background call sends
        // the opt-out values as they stood when the button was pressed.
        final User u = Initialize.get().getUser();

        // The dialog is not cancelable, so it stays until onPostExecute or onDestroy dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this, getString(R.string.settings_alert_title_saving), getString(R.string.settings_alert_body_saving), true, false);
        notificationsProgress = progress;

        final Activity act = this;

        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                // Inverts only the account opt-out and keeps the daily-drawing opt-out as it was.
                // The registration id comes from app preferences and defaults to an empty string
                // when none is stored.
                ChangeSettings.changeSettings(act, !u.isAccountNotificationOptOut(), u.isDailyDrawingNotificationOptOut(), ZalvoTixApplication.APP.getAppPreferences().getString("registration_id", ""));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // After the state is saved, touching views is skipped.
                progress.dismiss();
                if (!isStateSaved()) {

                    updateButtons();
                }
            }
        }.execute();
    }

    /**
     * When theUser() returns null, nothing is sent and no dialog is shown.
     */
    public void toggleDailyPrize(View v) {
        User user = theUser();
        if (user == null) return;
        // The current value is the one before the toggle. A user who is not opted out is about to
        // opt out, so analytics records an unsubscribe; otherwise it records a subscribe.
        if (user.isDailyDrawingNotificationOptOut() == false) {
            analyticsProvider.setUserPushNotificationUnsubscribed();
        } else {
            analyticsProvider.setUserPushNotificationSubscribed();
        }


        final ProgressDialog progress = ProgressDialog.show(
                this,
                getString(R.string.settings_alert_title_saving),
                getString(R.string.settings_alert_body_saving),
                true,
                false
        );
        notificationsProgress = progress;

        final Activity act = this;

        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                // Unlike toggleNotifications, this reads the user again on the worker thread. It
                // inverts only the daily-drawing opt-out and keeps the account opt-out.
                final User user = Initialize.get().getUser();
                ChangeSettings.changeSettings(act, user.isAccountNotificationOptOut(), !user.isDailyDrawingNotificationOptOut(), ZalvoTixApplication.APP.getAppPreferences().getString("registration_id", ""));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The dialog is always dismissed, but the button repaint runs only while the
                // activity state is not saved.
                progress.dismiss();
                if (!isStateSaved()) {
                    updateButtons();
                }
            }
        }.execute();
    }

    /**
     * Replacement for {@link android.app.Activity#startActivity(Intent) android.app.Activity#startActivity(Intent) }
     *
     * @param activity Current activity instance (this)
     * @param intent   Pre-initialized intent
     */
    public static void startActivitySafely(SettingsActivity activity, Intent intent) {
        // Logs a debug line, then returns without starting anything when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Lnet/zalvotix/androidresub/ui/SettingsActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);

    }

    private boolean isReleaseBuild() {

        return true;
    }
}

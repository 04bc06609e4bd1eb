/*
 * Asks the user to connect a social login account or skip to the lobby. onCreate falls back to
 * LaunchActivity when initialization data is missing; otherwise it fits the welcome image view and
 * loads the connect-friends graphic into it. initPresenter builds a FacebookPresenter from
 * preference-backed local storage, the reward assistant and tasks inherited from the base class,
 * and facebookLogin logs an analytics event and then hands off to that presenter. Back, skip and
 * close all go to the lobby.
 */
package net.zalvotix.androidresub.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.facebook.FacebookContract;
import net.zalvotix.androidresub.facebook.FacebookPresenter;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.util.LayoutUtils;

import org.joda.time.LocalDateTime;

public class SecondFacebookLoginActivity extends SlotsActivity<FacebookContract.Presenter> implements FacebookContract.View {

    private static final String TAG = "2FacebookLoginActivity";
    public static final String BUNDLE_KEY_TYPE = "BUNDLE_KEY_TYPE";

    /**
     * Click-handler form that takes a View and gives the same behaviour as the back key.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void logPageView() {
        ZalvoTixApplication application = (ZalvoTixApplication) getApplication();
        Tracker tracker = application.getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        switchActivity(LobbyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_facebook_login);

        if (Initialize.get() == null)
            switchActivity(LaunchActivity.class);
        else {
            ImageView fconnectWelcomeText = (ImageView) findViewById(R.id.fconnect_welcome_text);
            // Posted so that the fit runs after layout, when the view has a size.
            fconnectWelcomeText.post(new Runnable() {

                @Override
                public void run() {
                    LayoutUtils.fitFixedRatioViewToContainer(fconnectWelcomeText);
                }
            });
            if (Initialize.get() == null)
                switchActivity(LaunchActivity.class);
            else {
                // The image URL is built from the content endpoint and the image id; the loading
                // chain gets the folder-stripped URL as a key, the full URL, and a fixed id.
                String id = Initialize.image_fb_connect_friends_button;
                String url = Client.getImageURL(Initialize.get().getData().getContentEndpoint(), id);
                String key = Client.removeFolders(url);

                ImageLoader.create(getApplicationContext())
                        .getItemById(key, "fb_connect_friends_button")
                        .getItemByUrl(url)
                        .getItemById("fb_connect_friends_button")
                        .getImage(fconnectWelcomeText);
            }
        }
    }

    public void skipLogin(View view) {
        switchActivity(LobbyActivity.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The launch sound is tried each time the activity becomes visible, not only after the
        // first create.
        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.slotlaunch);
    }

    @Override
    protected FacebookContract.Presenter initPresenter() {
        // The local data source wraps the app's shared preferences, and the reward assistant comes
        // from getInstance with the API and the Firebase wrapper; inAnalytics, setAccountTask and
        // cognitoAuthTask are inherited fields.
        final SharedPreferences preferences = ZalvoTixApplication.APP.getAppPreferences();
        final LocalDataSource localDataSource = new LocalDataSource(preferences);
        final FirebaseWrapper firebaseWrapper = FirebaseWrapper.get(this);
        final RewardConfirmationAssistant rewardAssistant =
                RewardConfirmationAssistant.getInstance(
                        InstrumentedUtil.getApi(this),
                        firebaseWrapper
                );
        final FacebookContract.Presenter presenter = new FacebookPresenter(
                inAnalytics,
                localDataSource,
                rewardAssistant,
                setAccountTask,
                cognitoAuthTask
        );
        return presenter;
    }

    public void facebookLogin(View view) {
        // The event is tracked only when trackAndroid is true; its time value is the local
        // date-time string at the moment of the tap.
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(this).track("secFcbLgAct",
                    AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        presenter.logInWithMobile(false, false);
    }

    @Override
    public void close() {
        // A close requested by the presenter also goes to the lobby, the same as back and skip.
        switchActivity(LobbyActivity.class);
    }

    public enum FacebookLoginTypes implements Serializable {
        UNLOCK,
        WELCOME,
        CONNECT_FRIENDS,
    }
}

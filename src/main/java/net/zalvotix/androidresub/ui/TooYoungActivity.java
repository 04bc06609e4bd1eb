/*
 * Shows a screen that loads a remote background image, fits its main view to a fixed ratio after
 * layout, and offers two exits: the legal rules screen, or going back to prize payment type
 * selection. The system back button also takes the second exit. It reports a named screen view to
 * the app tracker.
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
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.LayoutUtils;

public class TooYoungActivity extends BaseClaimPrizeActivity {

    private static final String TAG = "TooYoungActivity";

    /**
     * Reads the bar background name from the initialized app data and loads it through getImageUrl
     * into the full-screen image view, so Initialize.get() must already be set when this runs.
     */
    public void afterCreate() {
        ImageView tooYoungImage = (ImageView)findViewById(R.id.too_young_background);
        String imageExt = Initialize.get().getData().getBackgroundImages().getBar_background();
        ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(imageExt)).getImage(tooYoungImage);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_too_young);

        final View mainHolder = findViewById(R.id.main_holder);
        // Posted so the fitting runs once the holder has been laid out and has a size to fit
        // against.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });


    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void goToRules(View view)
    {
        switchActivity(LegalStuffActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_too_young, menu);
        return true;
    }

    /**
     * Passes the inherited gameId under the _game_id_ key; the view argument is not used, which
     * lets the back handler pass null.
     */
    public void returnToPaymentType(View view)
    {
        switchActivity(PrizePaymentTypeActivity.class, "_game_id_", gameId);
    }

    @Override
    public void onBackPressed() {
        returnToPaymentType(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

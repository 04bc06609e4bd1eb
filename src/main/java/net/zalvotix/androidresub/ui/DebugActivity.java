/*
 * Builds a debug screen where two spinners overwrite the static interstitial and rewarded unit ids
 * on ZalvoTixApplication, two buttons create a fresh bridge for whichever unit id is currently
 * stored and play or show it, and a text field supplies a user id. Both spinner lists come from
 * the static Unit tables filled once by the static initializer, and each spinner's starting
 * position is found by matching the stored id against its table. Applying a non-empty id writes it
 * to the repository and subscribes UpdateUseCase with this activity as listener. onFinish confirms
 * with a toast, and onStop unsubscribes.
 */
package net.zalvotix.androidresub.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.AdBridge;
import net.zalvotix.androidresub.ads.ApplovinBridge;
import net.zalvotix.androidresub.ads.ApplovinInterstitialAdBridge;
import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.debug.UpdateUseCase;

/**
 * Debug screen for picking which interstitial and rewarded ad unit ids the app uses, test-playing
 * each ad with toasts for every callback, and saving a user id override. Selections are written
 * straight into static fields of ZalvoTixApplication, so they apply app-wide.
 */
public class DebugActivity extends AppCompatActivity implements UpdateUseCase.Listener {

    /**
     * Event name passed to UpdateUseCase.subscribe when a user id is applied.
     */
    private static final String EVENT = "debug";
    /**
     * Shared by every instance and filled once by the static block. A spinner position is used
     * directly as an index here, so list order must match the order of the labels built in
     * onCreate.
     */
    private static final List<Unit> interstitialUnitsList = new ArrayList<>();
    private static final List<Unit> rewardedUnitsList = new ArrayList<>();

    private Spinner interstitialSpinner;
    private Spinner rewardedSpinner;
    private EditText userIdInput;
    /**
     * Obtained when the activity is constructed; subscribe in update and unSubscribe in onStop
     * both act on this same instance.
     */
    private UpdateUseCase updateUseCase = UpdateUseCase.get();
    /**
     * Kept across button clicks so the previous bridge can be disposed or destroyed before a new
     * one replaces it; null until the first click.
     */
    ApplovinBridge adBridge;
    ApplovinInterstitialAdBridge interstitialAdBridge;

    /**
     * Builds an explicit intent for this screen with no extras; the caller starts it.
     */
    public static Intent newInstance(Context context) {
        Intent intent = new Intent(context, DebugActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        interstitialSpinner = (Spinner) findViewById(R.id.interstitialSpinner);
        rewardedSpinner = (Spinner) findViewById(R.id.rewardedSpinner);

        findViewById(R.id.applyInter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Destroys the previous interstitial bridge before the reference is overwritten,
                // so only the newest one is kept.
                if(interstitialAdBridge!=null) {
                    interstitialAdBridge.destroy();
                }
                // The unit id is read at click time, so the unit tested is whatever the
                // interstitial spinner last wrote to the static field.
                interstitialAdBridge = new ApplovinInterstitialAdBridge(DebugActivity.this, ZalvoTixApplication.APPLOVIN_INTERSTITIAL_AD_UNIT);
                // Every interstitial callback is surfaced as a short toast, so each stage of the
                // ad can be seen on screen.
                interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                    @Override
                    public void onStart() {
                        Toast.makeText(DebugActivity.this, "Interstitial onStart", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAdNotAvailable() {
                        Toast.makeText(DebugActivity.this, "Interstitial onAddNotAvailable", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        Toast.makeText(DebugActivity.this, "Interstitial onCompleted", Toast.LENGTH_SHORT).show();
                    }
                });
                Log.d("MYTAG", "*** AD DebugActivity");
                interstitialAdBridge.play();
            }
        });
        findViewById(R.id.applyReward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(adBridge!=null) {
                    adBridge.dispose();
                }
                adBridge = new ApplovinBridge(DebugActivity.this, ZalvoTixApplication.APPLOVIN_REWARDED_AD_UNIT);
                // An empty field falls back to InitializeUtil.getUserId(); otherwise the typed
                // text is used. userIdInput is assigned further down in onCreate, and this handler
                // only reads it on a click, after onCreate has returned.
                adBridge.show(TextUtils.isEmpty(userIdInput.getText()) ? InitializeUtil.getUserId() : userIdInput.getText().toString());

                adBridge.setListener(new AdBridge.Listener() {
                    @Override
                    public void onAddNotAvailable() {
                        Toast.makeText(DebugActivity.this, "Reward onAddNotAvailable", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAvailable() {
                        Toast.makeText(DebugActivity.this, "Reward onAvailable", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCanceled() {
                        Toast.makeText(DebugActivity.this, "Reward OnCancel", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        Toast.makeText(DebugActivity.this, "Reward onCompleted", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


        { //interstitial
            // Each label is "id name", one per unit in list order, so adapter position i matches
            // interstitialUnitsList index i.
            final List<String> companies = new ArrayList<>();
            for (Unit unit : interstitialUnitsList) {
                companies.add(unit.id + " " + unit.name);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, companies);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            interstitialSpinner.setAdapter(adapter);
            interstitialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Writes the chosen id into the app-wide static field that the applyInter
                    // handler reads.
                    ZalvoTixApplication.APPLOVIN_INTERSTITIAL_AD_UNIT = interstitialUnitsList.get(position).id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Linear search for the unit whose id equals the current static value. For example, if
            // the field holds the id at index 3, selectedIndex becomes 3 and the spinner opens on
            // that entry. If nothing matches, selectedIndex stays -1.
            int selectedIndex = -1;

            for (int i = 0; i < interstitialUnitsList.size(); i++) {
                if (interstitialUnitsList.get(i).id.equals(ZalvoTixApplication.APPLOVIN_INTERSTITIAL_AD_UNIT)) {
                    selectedIndex = i;
                    break;
                }
            }
            interstitialSpinner.setSelection(selectedIndex);

        }

        { //Rewarded
            // Same construction as the interstitial block, but it reads and writes the rewarded
            // unit field and indexes rewardedUnitsList.
            final List<String> companies = new ArrayList<>();
            for (Unit unit : rewardedUnitsList) {
                companies.add(unit.id + " " + unit.name);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, companies);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            rewardedSpinner.setAdapter(adapter);
            rewardedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    ZalvoTixApplication.APPLOVIN_REWARDED_AD_UNIT = rewardedUnitsList.get(position).id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            int selectedIndex = -1;

            for (int i = 0; i < rewardedUnitsList.size(); i++) {
                if (rewardedUnitsList.get(i).id.equals(ZalvoTixApplication.APPLOVIN_REWARDED_AD_UNIT)) {
                    selectedIndex = i;
                    break;
                }
            }
            rewardedSpinner.setSelection(selectedIndex);


        }

        // Assigned after the button listeners are set. Those listeners only read it on click, so
        // this order is fine as long as nothing in onCreate reads it earlier.
        userIdInput = (EditText) findViewById(R.id.user_id_input);

        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apply();
            }
        });
    }

    @Override
    protected void onStop() {
        // Drops the UpdateUseCase subscription whenever the activity stops, including after
        // apply() calls finish().
        updateUseCase.unSubscribe();
        super.onStop();
    }

    /**
     * Stores the id where the app reads its user id and then subscribes with the "debug" event.
     */
    private void update(String userId) {
        DataModule.provideRepo().userId(userId);
        updateUseCase.subscribe(this, this, EVENT);
    }


    /**
     * Only a non-empty entry is stored and subscribed. In both cases the screen closes right away
     * through finish().
     */
    private void apply() {
        String userId = String.valueOf(userIdInput.getText());
        if (!TextUtils.isEmpty(userId)) {
            update(userId);
        }
        finish();
    }

    /**
     * Pairs a unit id with a display name. The id is matched against and written to the static
     * fields; the name appears only in the spinner label.
     */
    static class Unit {
        String id;
        String name;

        public Unit(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static {
        // Runs once when the class loads, so both lists are full before any onCreate builds its
        // adapters. The order of entries here is the order of the spinners.
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_PROD", "Prod"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_FACEBOOK", "Facebook"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_VUNGLE", "Vungle"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_APPLOVIN", "AppLovin"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_ADCOLONY", "AdColony"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_CHARTBOOST", "Chartboost"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_UNITY", "Unity"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_TAPJOY", "Tapjoy"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_ADMOB", "AdMob"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_IRONSOURCE", "IronSource"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_OGURY", "Ogury"));
        interstitialUnitsList.add(new Unit("YOUR_INTERSTITIAL_AD_UNIT_HYPRMX", "HyprMX"));

        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_PROD", "Prod"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_FACEBOOK", "Facebook"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_VUNGLE", "Vungle"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_APPLOVIN", "AppLovin"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_ADCOLONY", "AdColony"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_CHARTBOOST", "Chartboost"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_UNITY", "Unity"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_TAPJOY", "Tapjoy"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_ADMOB", "AdMob"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_IRONSOURCE", "IronSource"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_OGURY", "Ogury"));
        rewardedUnitsList.add(new Unit("YOUR_REWARDED_AD_UNIT_HYPRMX", "HyprMX"));
    }

    @Override
    public void onFinish() {
        // UpdateUseCase.Listener callback, reached through the subscription made in update; it
        // shows a short confirmation toast.
        Toast.makeText(this, "Updated", Toast.LENGTH_SHORT).show();
    }
}

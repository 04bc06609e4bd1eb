/*
 * Shows up to six token packs for in-app purchase and hands a chosen pack to the billing view
 * model. onCreate sends the user to the launch screen when there is no Initialize data. Otherwise
 * it subscribes to two billing streams: product details fill the rows through
 * TokenPurchaseItemFactory, and a purchase result sets RESULT_OK or RESULT_CANCELED and closes the
 * screen. afterCreate loads the configured images, shows the free-tokens tab text and counts
 * visits in app preferences. The price and skuDetails fields keep the values of the last tapped
 * row.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.billing.BillingModule;
import net.zalvotix.androidresub.billing.BillingViewModel;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.initialize.InAppPurchaseItem;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.fragments.RewardPurchaseDialog;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class TokenPurchaseActivity
        extends SlotsActivity<GeneralPresenter<GeneralContract.View>>
        implements RewardPurchaseDialog.Listener {

    private final static String TAG = "TokenPurchaseActivity";

    /**
     * Public request code for starting this screen for a result.
     */
    public static final int REQUEST_CODE = 1002;


    /**
     * Empty when BillingModule cannot provide an in-app view model; it is then used only through
     * map or ifPresent. It stays null when onCreate sends the user to the launch screen, and
     * onDestroy sets it back to null.
     */
    private Optional<BillingViewModel> billingViewModelInApp;

    private View mask;
    private ProgressBar progressBar;

    /**
     * Six row ids, indexed in the same order as the factory's result. The factory returns at most
     * six pairs, so every index used in onCreate stays in range.
     */
    private int[] rows = {
            R.id.token_purchase_row_1,
            R.id.token_purchase_row_2,
            R.id.token_purchase_row_3,
            R.id.token_purchase_row_4,
            R.id.token_purchase_row_5,
            R.id.token_purchase_row_6
    };

    private int[] freeTokensViewIds = {
            R.id.token_purchase_free_tokens_tab_text
    };
    private String price;
    private String skuDetails;

    @Override
    public void onBackPressed() {
        // The progress bar is hidden first, so it does not stay visible under the popup or during
        // finish.
        progressBar.setVisibility(View.GONE);
        Initialize init = Initialize.get();

        // Shows the no-purchase popup at most once, while popupHasDisplayed is false. Its callback
        // sets RESULT_OK and finishes. Without the popup, the result and finish happen right away,
        // so the caller gets RESULT_OK in both cases.
        if (init != null && init.getIapNoPurchasePopup() != null && !popupHasDisplayed) {
            displayPopUp(
                    init.getIapNoPurchasePopup(),
                    () -> {
                        setResult(RESULT_OK);
                        finish();
                    },
                    0L);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void logPageView() {

        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Layout click handler that runs the same logic as the hardware back button.
     */
    public void onBackPressed(View _v) {
        onBackPressed();
    }

    @Override
    protected void animateExplosion(DailyBonusActivity.ExplosionType type, final FrameLayout flExplosion) {
        Log.d(TAG, "*** animateExplosion TokenPurchase");
        StWAnimationsUtils.animateExplosion(type, flExplosion,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clears the explosion frame when the animation ends, so a later explosion
                        // starts with an empty container. The size argument is 750 dp converted to
                        // pixels.
                        flExplosion.removeAllViews();

                    }
                }, WindowsUtils.getPixelsInDPs(this, 750.0F));

    }


    public void afterCreate(Initialize init) {
        Log.d(TAG, "*** afterCreate start ");
        AutoResizeTextView textView = findViewById(R.id.token_purchase_free_tokens_tab_text);
        textView.setText(init.getData().getMessages().getFreeTabText());
        // The free-tab text is always set; shouldShowFreeTab only controls whether the views
        // listed in freeTokensViewIds become visible.
        if (shouldShowFreeTab()) {
            for (int viewId : freeTokensViewIds) {
                findViewById(viewId).setVisibility(View.VISIBLE);
            }
        }
        SharedPreferences appPreferences = ZalvoTixApplication.APP.getAppPreferences();
        // Adds one to a counter on each afterCreate. A missing key reads as 0 and is stored as 1;
        // a stored 3 becomes 4. apply writes in the background.
        int previousPurchaseVisits = appPreferences.getInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 0);
        appPreferences.edit().putInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", previousPurchaseVisits + 1).apply();
        String id = Initialize.get().getData().getMessages().getIapBackgroundImage();
        String id2 = Initialize.get().getData().getMessages().getIapOverlayImage();

        ImageLoader loader = ImageLoader.create(getApplicationContext());
        loader.getItemByUrl(getImageUrl(id)).getImage((ImageView) findViewById(R.id.background));

        ImageLoader loader1 = ImageLoader.create(getApplicationContext());
        loader1.getItemByUrl(getImageUrl(id2)).getImage((ImageView) findViewById(R.id.overlay));

        String id3 = Initialize.get().getData().getMessages().getIapGridImage();
        ImageLoader loader2 = ImageLoader.create(getApplicationContext());
        loader2.getItemByUrl(getImageUrl(id3)).getImage((ImageView) findViewById(R.id.token_purchase_grid));

        final View mainHolder = findViewById(R.id.main_holder);
        // Add slight delay to wait for all elements to populate in to maintain ratio.
        mainHolder.post(() -> LayoutUtils.fitFixedRatioViewToContainer(mainHolder));
        Log.d(TAG, "*** afterCreate end ");


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_token_purchase);
        mask = findViewById(R.id.mask);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Initialize init = Initialize.get();
        if (init == null) {
            switchActivity(LaunchActivity.class);
        } else {
            // Both observers use this activity as their lifecycle owner. afterCreate runs only
            // after they are registered.
            billingViewModelInApp = BillingModule.provideInAppBillingViewModel(this, getLifecycle());
            billingViewModelInApp
                    .map(BillingViewModel::billingSubject)
                    .ifPresent(f -> f.observe(
                            this,
                            r -> {
                                // On success it refreshes values as on a lobby return, closes all
                                // fragment dialogs and the popup, and returns RESULT_OK. Any other
                                // response code returns RESULT_CANCELED. The screen finishes
                                // either way.
                                if (r.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
                                    dismissAllDialogs(getSupportFragmentManager());
                                    hidePopUp();
                                    setResult(RESULT_OK);
                                } else {
                                    setResult(RESULT_CANCELED);
                                }
                                finish();
                            }));


            billingViewModelInApp
                    .map(BillingViewModel::skuDetailsSubject)
                    .ifPresent(f -> f.observe(
                            this,
                            lis -> {
                                Log.d(TAG, "*** skuDetailsSubject " + lis);
                                TokenPurchaseItemFactory factory = new TokenPurchaseItemFactory();
                                // The progress indicator is turned off once product details
                                // arrive, even when no row can be bound.
                                setProgressIndicator(false);
                                // Stream.ofNullable turns a null list into an empty stream, so no
                                // row is bound. Pair i goes to rows[i], in the factory's order.
                                Stream.ofNullable(factory.create(lis, Initialize.get()))
                                        .map(t -> new PurchaseItem(t.first, t.second))
                                        .forEachIndexed((i, p) -> bindRows(rows[i], p));
                            }));
            afterCreate(init);
        }
    }

    /**
     * The click handler stores the row's price and product id, or empty strings when there are no
     * product details. It then starts the purchase using the item's code and a payload marked as
     * coming from the store.
     */
    private void bindRows(int viewId, PurchaseItem p) {
        LinearLayout row = (LinearLayout) findViewById(viewId);
        row.setOnClickListener(b ->
                billingViewModelInApp.ifPresent(new Consumer<BillingViewModel>() {
                    @Override
                    public void accept(BillingViewModel billingViewModel) {
                        price = Optional.ofNullable(p.skuDetails).map(SkuDetails::getPrice).orElse("");
                        skuDetails = Optional.ofNullable(p.skuDetails).map(SkuDetails::getSku).orElse("");
                        billingViewModel.initiatePurchaseFlow(
                                p.purchaseItem.getITunesCode(), new DeveloperPayload(PurchaseSource.STORE));
                    }
                }));
        ((AutoResizeTextView) row.findViewById(R.id.token_purchase_row_base_tokens))
                .setText(NumberUtils.commaSeparatedNumber(p.purchaseItem.getBaseValue()));
        ((AutoResizeTextView) row.findViewById(R.id.token_purchase_row_bonus_percent))
                .setText(getResources().getString(R.string.standard_percentage, p.purchaseItem.getPercentageValue()));
        ((AutoResizeTextView) row.findViewById(R.id.token_purchase_row_result_tokens))
                .setText(NumberUtils.commaSeparatedNumber(p.purchaseItem.getValue()));
        ((AutoResizeTextView) row.findViewById(R.id.token_purchase_row_purchase_price))
                .setText(p.skuDetails.getOriginalPrice());
        // The snipe colour must begin with six hex digits and no leading '#', read in pairs as
        // red, green and blue. For example "FF8000" gives red 255, green 128 and blue 0, applied
        // fully opaque. A null or blank colour hides the snipe; INVISIBLE keeps its space in the
        // row.
        View snipView = row.findViewById(R.id.token_purchase_row_snipe);
        if (p.purchaseItem.getSnipeColor() != null && !p.purchaseItem.getSnipeColor().trim().equals("")) {
            snipView.setVisibility(View.VISIBLE);
            ((AutoResizeTextView) row.findViewById(R.id.token_purchase_row_snipe_text))
                    .setText(p.purchaseItem.getSnipeText());
            int red = Integer.parseInt(p.purchaseItem.getSnipeColor().substring(0, 2), 16);
            int green = Integer.parseInt(p.purchaseItem.getSnipeColor().substring(2, 4), 16);
            int blue = Integer.parseInt(p.purchaseItem.getSnipeColor().substring(4, 6), 16);
            ((ImageView) row.findViewById(R.id.token_purchase_row_snipe_background))
                    .setColorFilter(Color.argb(255, red, green, blue));
        } else {
            snipView.setVisibility(View.INVISIBLE);
        }
        row.requestLayout();
    }

    @Override
    public void setProgressIndicator(boolean active) {
        mask.setVisibility(active ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Pairs a configured purchase item with its store product details. When built from the
     * factory's output, skuDetails is non-null, which bindRows relies on when it reads the price.
     */
    static class PurchaseItem {
        private final InAppPurchaseItem purchaseItem;
        private final SkuDetails skuDetails;

        PurchaseItem(InAppPurchaseItem i, SkuDetails s) {
            this.purchaseItem = i;
            this.skuDetails = s;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getMessages();
    }

    @Override
    protected void onPostResume() {
        // Runs after onResume has finished, so processConsumeResponse follows getMessages in each
        // resume.
        super.onPostResume();

        processConsumeResponse();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingViewModelInApp = null;
    }

    @Override
    public void reloadActivity() {}

    @Override
    public void onTakenCoins(String purchaseToken) {
    }

}

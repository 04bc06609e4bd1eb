/*
 * Collects and checks a mailing address and email for claiming a cash prize, then hands them on to
 * the payment confirmation screen. onCreate fills the form and shows the amount of the chosen
 * unclaimed prize. It also adapts the labels to the payment type in the launching intent and can
 * prefill the fields from an "ADDRESS" string array. checkAddress validates all six fields into an
 * array in that same index order (name, address, city, state, zip, email), so the array can be
 * passed back in as "ADDRESS" to prefill the form again.
 */
package net.zalvotix.androidresub.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class GetAddressActivity extends BaseClaimPrizeActivity {

    private static final String TAG = "GetAddressActivity";
    private EditText zipCodeEt;
    String paymentType;

    @Override
    public void onBackPressed() {
        // Going back passes the game id on to the payment type screen, and also the scratch card
        // flag when it is set, so that choice survives the round trip.
        if( shouldShowScratchCardBoard() ) {
            switchActivity(PrizePaymentTypeActivity.class, "_game_id_", gameId, "SHOW_SCRATCH_CARD_BOARD", true);
        } else {
            switchActivity(PrizePaymentTypeActivity.class, "_game_id_", gameId);
        }
    }

    public void onBackPressed(View v) {
        onBackPressed();
    }

    private void initControls() {
        zipCodeEt = (EditText) findViewById(R.id.form_zipcode);

        // A zip character is rejected if any character in the inserted chunk is not a letter or
        // digit. Returning "" drops the whole chunk and returning null keeps the input unchanged,
        // so pasting "AB 12" inserts nothing. isLetterOrDigit also accepts non-ASCII letters such
        // as "é", which checkZipCode's ASCII-only pattern later rejects.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        zipCodeEt.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_address);
        // initControls runs before the early return below, so zipCodeEt is already set even when
        // the screen closes at once.
        initControls();

        Initialize initialize = Initialize.get();
        if(initialize == null || initialize.getUser() == null) {
            onBackPressed();
            return;
        }

        try {
            // get(0) throws on an empty list, and the catch below turns that into leaving the
            // amount label unchanged.
            net.zalvotix.androidresub.model.common.User.UnclaimedPrize prize = ZalvoTixApplication.APP.provideUserHolder().getOrDefault().getUnclaimedPrizes().get(0);
            // The loop keeps the last unviewed prize it finds, and falls back to the first prize
            // when every prize has been viewed.
            for( net.zalvotix.androidresub.model.common.User.UnclaimedPrize p : ZalvoTixApplication.APP.provideUserHolder().getOrDefault().getUnclaimedPrizes() ) {
                if( !p.viewed ) {
                    prize = p;
                }
            }

            if( prize != null ) {
                TextView amount = (TextView) findViewById(R.id.get_address_prize_amount);
                amount.setText("$" + NumberUtils.commaSeparatedNumberWithDecimal(prize.cashValue));
            }
        } catch( Exception ex ) {
            IOUtils.log(TAG, "error setting prize amount in get address page, showing nothing instead", ex);
        }

        paymentType  =  getIntent().getStringExtra("PAYMENTTYPE");
        String[] address = getIntent().getStringArrayExtra("ADDRESS");
        // The array is read by position 0 to 5, in the same order checkAddress fills it.
        if (address != null) {
            ((TextView) findViewById(R.id.form_first_last_name)).setText(address[0]);
            ((TextView) findViewById(R.id.form_address)).setText(address[1]);
            ((TextView) findViewById(R.id.form_city)).setText(address[2]);
            ((TextView) findViewById(R.id.form_state)).setText(address[3]);
            zipCodeEt.setText(address[4]);
            ((TextView) findViewById(R.id.form_email)).setText(address[5]);
        }

        // Only the exact string "PAYPAL" selects the PayPal labels and image; any other value gets
        // the generic delay text and email hint.
        if (paymentType.equals("PAYPAL")) {
            ((TextView)findViewById(R.id.form_payment_time)).setText(R.string.get_address_paypal_delay);
            findViewById(R.id.claim_form_check_image).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.form_email)).setHint("Email address you use for PayPal");
        } else {
            ((TextView)findViewById(R.id.form_payment_time)).setText(R.string.get_address_other_delay);
            findViewById(R.id.claim_form_paypal_image).setVisibility(View.INVISIBLE);
            findViewById(R.id.paypal_disclaimer).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.form_email)).setHint("Email Address");
        }

        final View mainHolder = findViewById(R.id.main_holder);
        // Posting defers the fit until after layout, so the container has real dimensions to fit
        // against.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        ImageView img = (ImageView) findViewById(R.id.get_address_background);
        String bar_background = initialize.getData().getBackgroundImages().getBar_background();

        ImageLoader.create(getApplicationContext()).getItemByUrl(SlotsActivity.getImageUrl(bar_background)).getImage(img);
    }


    @Override
    public void logPageView() {
        // Get tracker.
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName("GetAddressActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
    }

    /**
     * If the field is empty, this shows its error view and returns false. Otherwise it stores the
     * text at map[i] and hides the error view. Whitespace-only text counts as filled.
     */
    boolean checkField(int idView, int idViewError, String[] map, int i) {
        TextView t = (TextView) findViewById(idView);

        String content = t.getText().toString();
        if (content.length() == 0) {
            findViewById(idViewError).setVisibility(View.VISIBLE);
            return false;
        } else {
            map[i] = content;
            findViewById(idViewError).setVisibility(View.GONE);
        }

        return true;
    }

    boolean checkZipCode(int idView, int idViewError, String[] map, int i) {
        TextView t = (TextView) findViewById(idView);

        String content = t.getText().toString();
        // allow only alphabet and digit
        String pattern = "^[a-zA-Z0-9]*$";
        if (!content.matches(pattern)) {
            findViewById(idViewError).setVisibility(View.VISIBLE);
            return false;
        } else {
            map[i] = content;
            findViewById(idViewError).setVisibility(View.GONE);
        }
        return true;
    }

    boolean checkFieldEmail(int idView, int idViewError, String[] map, int i) {
        TextView t = (TextView) findViewById(idView);

        String content = t.getText().toString();
        if (!isValidEmailAddress(content)) {
            findViewById(idViewError).setVisibility(View.VISIBLE);
            return false;
        } else {
            map[i] = content;
            findViewById(idViewError).setVisibility(View.GONE);
        }

        return true;
    }

    boolean checkNumbers(int idView, int idViewError, String[] map, int i) {
        TextView t = (TextView) findViewById(idView);

        String content = t.getText().toString();
        // matches() must cover the whole text, so "123" passes but "12a" and "" fail.
        if (!content.matches("^[0-9]+")) {
            findViewById(idViewError).setVisibility(View.VISIBLE);
            return false;
        } else {
            map[i] = content;
            findViewById(idViewError).setVisibility(View.GONE);
        }

        return true;
    }

    void showDialogNotCorrectEmail(final SlotsActivity act) {
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (!act.isFinishing()) {
                    new AlertDialog.Builder(act)
                            .setTitle("Error")
                            .setMessage("Incorrect email!")
                            .setNegativeButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        });
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    public void checkAddress(View view) {
        String[] map = new String[6];
        boolean allCorrect = true;
        // The non-short-circuit &= makes every check run, so each field's error view is updated
        // even after an earlier field fails.
        allCorrect &= checkField(R.id.form_first_last_name, R.id.error_name, map, 0);
        allCorrect &= checkField(R.id.form_address, R.id.error_address, map, 1);
        allCorrect &= checkField(R.id.form_city, R.id.error_city, map, 2);
        allCorrect &= checkField(R.id.form_state, R.id.error_state, map, 3);
        allCorrect &= checkZipCode(R.id.form_zipcode, R.id.error_zipcode, map, 4);

        boolean emailCorrect = checkFieldEmail(R.id.form_email, R.id.error_email, map, 5);
        if(!emailCorrect) {
            // A bad email also opens an error dialog, on top of its inline error view and the
            // general error message.
            showDialogNotCorrectEmail(this);
        }
        allCorrect &= emailCorrect;

        if (allCorrect) {
            findViewById(R.id.error_message).setVisibility(View.INVISIBLE);
            if( shouldShowScratchCardBoard() ) {
                // map carries the six validated values in the same order onCreate reads from
                // "ADDRESS".
                switchActivity(ConfirmPaymentActivity.class, "PAYMENTTYPE", paymentType, "ADDRESS", map, RETURN_ACTIVITY, returnActivity, "_game_id_", gameId, "SHOW_SCRATCH_CARD_BOARD", true);
            } else {
                switchActivity(ConfirmPaymentActivity.class, "PAYMENTTYPE", paymentType, "ADDRESS", map, RETURN_ACTIVITY, returnActivity, "_game_id_", gameId);
            }
        } else {
            findViewById(R.id.error_message).setVisibility(View.VISIBLE);
        }
    }

}

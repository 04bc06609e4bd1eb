/*
 * Shows a slot game's paytable page. onCreate takes, from the intent, a map of symbol keys to
 * image URLs and a game id. afterCreate then fills up to ten symbol columns, each with a symbol's
 * image and its combo payouts. Combos are read in order from the game's combo list and grouped by
 * their first character; the pay for each combo comes from the combo pays list at the same index.
 * The back, previous and next handlers move between the intro page, this page and the wilds page,
 * passing the same bitmaps extra and game id along, or return to the slot machine.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class PayoutActivity extends SlotsActivity {

    private static final String TAG = "PayoutActivity";
    /**
     * Maps a symbol key, the first character of a combo, to an image URL. onCreate replaces it
     * with the intent's bitmaps extra, and its URLs are loaded into each column's payout_icon
     * views.
     */
    private Map<String, String> bitmaps = new HashMap<>();

    /**
     * Looked up in afterCreate by the _game_id_ extra; the navigation handlers reuse it for the
     * game id.
     */
    Game game;

    /**
     * One holder per symbol group, in display order. A combo list with more than ten groups would
     * index past the end of this array.
     */
    private static int[] viewIds = new int[] {
            R.id.pay_col_1, R.id.pay_col_2, R.id.pay_col_3, R.id.pay_col_4, R.id.pay_col_5, R.id.pay_col_6, R.id.pay_col_7, R.id.pay_col_8, R.id.pay_col_9, R.id.pay_col_10
    };

    /**
     * Games without an intro hide the extra page dot and its spacer, and make the previous button
     * invisible while it still takes up space. For other games the button opens the intro page.
     */
    public void afterCreate() {
        String gameId = getIntent().getStringExtra("_game_id_");
        game = Initialize.get().getGameForGameId(gameId);

        if(game.getIntro()==null){
            findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
            findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);

            findViewById(R.id.payout_previous_button).setVisibility(View.INVISIBLE);
        }else{
            findViewById(R.id.payout_previous_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousPayout(null);
                }
            });
        }

        Initialize init = Initialize.get();
        View gameIcon = findViewById(R.id.game_icon);
        if (init != null && game != null) {
            // A failure loading the game icon goes back to the slot machine.
            try {
                ImageLoader loader = ImageLoader.create(getApplicationContext());
                String id = Client.removeFolders(game.getImageUrls().getMainIcon());
                String type = Constants.IMAGES_ICONS_FOR_GAME.get(game.getId());
                String url = Client.getImageURL(init.getData().getContentEndpoint(), game.getImageUrls().getMainIcon());

                loader.getItemById(id, type).getItemByUrl(url).getImage((ImageView)gameIcon);

            } catch (Exception s) {
                Log.e(TAG, null, s);
                returnToSlotMachine(null);
            }
        }

        LinearLayout holder = null;
        // col holds the current combo's first character and last_col the previous one. arrayPos is
        // the next free column and textPos the row within the current column. imagePos indexes
        // getComboPays and advances for every combo, so the pays stay aligned with the list.
        String col = "|", last_col = "|";
        int imagePos = 0, textPos = 0, arrayPos = 0;

        for (final String combo : game.getComboList()) {
            // Combos starting with * get no row, but imagePos still advances past their pay.
            if (combo.startsWith("*")) {

            } else {
                last_col = col;
                col = combo.substring(0, 1);
                // The same first character as the previous combo means the same symbol, so the row
                // goes into the current column.
                if (combo.startsWith(last_col)) {

                } else {
                    // A new symbol opens the next column, and last_col is set to the new symbol so
                    // its image is the one loaded. For combos starting A, A, B: the first A opens
                    // pay_col_1, the second A stays there, and B opens pay_col_2.
                    holder = findViewById(viewIds[arrayPos]);
                    last_col = col;
                    col = combo.substring(0, 1);
                    for (View imageView : getViewsByTag(holder, "payout_icon")) {
                        ImageLoader loader = ImageLoader.create(getApplicationContext());
                        String url = bitmaps.get(last_col);
                        loader.getItemByUrl(url).getImage((ImageView) imageView);
                    }
                    arrayPos++;
                    textPos = 0;
                }
                if (holder != null) {
                    // Rows fill as payout_5, then 4, 3 and 2, so a column's first combo lands in
                    // the payout_5 row. A fifth or later combo of one symbol gets no row.
                    if (textPos == 0) {
                        holder.findViewById(R.id.payout_5_holder).setVisibility(View.VISIBLE);
                        ((AutoResizeTextView) holder.findViewById(R.id.payout_5)).setText(String.format(" = %s", NumberUtils.commaSeparatedNumber(game.getComboPays().get(imagePos))));
                    } else if (textPos == 1) {
                        holder.findViewById(R.id.payout_4_holder).setVisibility(View.VISIBLE);
                        ((AutoResizeTextView) holder.findViewById(R.id.payout_4)).setText(String.format(" = %s", NumberUtils.commaSeparatedNumber(game.getComboPays().get(imagePos))));
                    } else if (textPos == 2) {
                        holder.findViewById(R.id.payout_3_holder).setVisibility(View.VISIBLE);
                        ((AutoResizeTextView) holder.findViewById(R.id.payout_3)).setText(String.format(" = %s", NumberUtils.commaSeparatedNumber(game.getComboPays().get(imagePos))));
                    } else if (textPos == 3) {
                        holder.findViewById(R.id.payout_2_holder).setVisibility(View.VISIBLE);
                        ((AutoResizeTextView) holder.findViewById(R.id.payout_2)).setText(String.format(" = %s", NumberUtils.commaSeparatedNumber(game.getComboPays().get(imagePos))));
                    }
                }
                textPos++;

            }
            imagePos++;
        }
        final View holder2 = findViewById(R.id.main_holder);
        // Fits the holder to its fixed ratio after layout, once the container size is known.
        holder2.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(holder2);
            }
        });
        final ImageView slot_bar = ((ImageView) findViewById(R.id.payout_background));

        String id = Initialize.get().getData().getBackgroundImages().getBar_background();
        String url = this.getImageUrl(id);
        ImageLoader.create(getApplicationContext()).getItemByUrl(url).getImage(slot_bar);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before afterCreate, which reads the map for column images.
        this.bitmaps = (HashMap) getIntent().getSerializableExtra("bitmaps");
        setContentView(R.layout.activity_payout);

        if (Initialize.get() == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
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
        // Without an intro, back returns to the slot machine; otherwise it opens the intro page
        // with a left-to-right transition.
        if(game.getIntro()==null) {
            returnToSlotMachine(null);
        }else{
            switchActivity(PayoutIntroActivity.class, "bitmaps", this.getIntent().getSerializableExtra("bitmaps"), "_game_id_", game.getId());
            overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
        }
    }

    public void returnToSlotMachine (View v) {
        // Passes EXTRA_SUPRESS_INTRO_SONG so that returning from the paytable does not replay the
        // game's intro song.
        switchActivity(SlotMachineActivity.class, "_game_id_", game.getId(), "EXTRA_SUPRESS_INTRO_SONG", true);
    }

    public void nextPayout (View v) {
        switchActivity(PayoutWildsActivity.class,"bitmaps",this.getIntent().getSerializableExtra("bitmaps"), "_game_id_", game.getId());
        overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
    }

    public void previousPayout (View v) {
        switchActivity(PayoutIntroActivity.class,"bitmaps",this.getIntent().getSerializableExtra("bitmaps"), "_game_id_", game.getId());
        overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
    }
}

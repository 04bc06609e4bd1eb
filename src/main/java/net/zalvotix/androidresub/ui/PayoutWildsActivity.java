/*
 * Shows the wilds, free spins and bonus page, which comes after PayoutActivity and before the
 * paylines page. afterCreate hides each section the game lacks, loads the background and the game
 * icon, and loads the symbol images from the "bitmaps" extra, which maps the symbol keys "*", "+"
 * and "$" to image URLs. The payout text is built from the game's combo list and from its first
 * five free spin counts. onCreate reads the map before the layout is set and sends the user to
 * LaunchActivity when Initialize data is missing.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import net.zalvotix.androidresub.util.LayoutUtils;

public class PayoutWildsActivity extends SlotsActivity {
    private static final String TAG = "PayoutWildsActivity";
    Game game;
    /**
     * Replaced in onCreate by the "bitmaps" extra; afterCreate reads its "*", "+" and "$" entries
     * for the wild, free and bonus symbol views.
     */
    private Map<String, String> bitmaps = new HashMap<>();

    public void afterCreate() {
        game = Initialize.get().getGameForGameId(getIntent().getStringExtra("_game_id_"));

        if (game.getIntro() == null) {
            findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
            findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
        }

        // Each section is GONE, rather than INVISIBLE, when the game lacks that feature, so the
        // remaining sections close up.
        findViewById(R.id.pay_bonus).setVisibility(game.hasBonus() ? View.VISIBLE : View.GONE);
        findViewById(R.id.pay_wilds).setVisibility(game.isHasWilds() ? View.VISIBLE : View.GONE);
        findViewById(R.id.pay_free).setVisibility(game.isHasFreeSpins() ? View.VISIBLE : View.GONE);

        ImageView background = (ImageView) findViewById(R.id.payout_wilds_background);
        ImageLoader il = ImageLoader.create(getApplicationContext());
        il.getItemByUrl(getImageUrl(Initialize.get().getData().getBackgroundImages().getBar_background()))
                .getImage(background);

        ImageView iconView = (ImageView) findViewById(R.id.game_icon);

        ImageLoader iconLoad = ImageLoader.create(getApplicationContext());
        // The icon is identified by its main icon path with folders removed and by the Constants
        // entry for this game id, and the URL built from the same path is then loaded into
        // iconView.
        iconLoad.getItemById(
                Client.removeFolders(game.getImageUrls().getMainIcon()),
                Constants.IMAGES_ICONS_FOR_GAME.get(game.getId()))
                .getItemByUrl(getImageUrl(game.getImageUrls().getMainIcon())).getImage(iconView);

        // index starts at -1 so the first increment makes it 0; it stays aligned with the
        // comboPays positions for every combo, including the ones that are skipped. For example,
        // combo "***" at position 2 with pay 50 adds the line "3 = 50", since the count is the
        // combo's length.
        int index = -1;
        String payTxt = "";
        for (String combo : game.getComboList()) {
            index++;
            if (combo.startsWith("*")) {
                payTxt += String.format("%d = %s\n", combo.length(), game.getComboPays().get(index));
            }
        }

        ImageLoader.create(getApplicationContext()).getItemByUrl(bitmaps.get("*"))
                .getImage((ImageView) findViewById(R.id.wild_symbol));
        ((TextView) findViewById(R.id.wilds_payout_text)).setText(payTxt);

        ImageLoader.create(getApplicationContext()).getItemByUrl(bitmaps.get("+"))
                .getImage(((ImageView) findViewById(R.id.free_symbol)));

        ImageLoader.create(getApplicationContext()).getItemByUrl(bitmaps.get("$"))
                .getImage(((ImageView) findViewById(R.id.bonus_symbol)));
        ((TextView) findViewById(R.id.bonus_payout_text)).setText(
                getString(R.string.payout_wilds_bonus_header, game.getBonusGameThreshold()));

        // Entries 4 down to 0 of getFreespins() are read, so at least five entries are needed. A
        // zero entry adds a blank line, which keeps the rows in place. maxNumFreespins ends as i+1
        // for the lowest nonzero entry, or stays 5 if all are zero. For example, [0,0,5,10,20]
        // gives "5 = 20 Free Spins", "4 = 10 Free Spins", "3 = 5 Free Spins" and two blank lines,
        // and the header gets 3.
        payTxt = "";
        int maxNumFreespins = 5;
        for (int i = 4; i >= 0; --i) {
            if (game.getFreespins().get(i) == 0) payTxt += "\n";
            else {
                maxNumFreespins = i + 1;
                payTxt += String.format("%d = %d Free Spins\n", i+1, game.getFreespins().get(i));
            }
        }
        ((TextView) findViewById(R.id.free_payout_text)).setText(payTxt);
        ((TextView) findViewById(R.id.free_payout_text1)).setText(
                getString(R.string.payout_wilds_free_spins_header, maxNumFreespins));

        View holder = findViewById(R.id.main_holder);
        // Posted so the fit runs after layout, when the container has a measured size.
        holder.post(() -> LayoutUtils.fitFixedRatioViewToContainer(holder));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before afterCreate runs, because afterCreate looks up the symbol URLs in this map;
        // the cast is unchecked.
        bitmaps = (HashMap<String, String>) getIntent().getSerializableExtra("bitmaps");
        setContentView(R.layout.activity_payout_wilds);
        if (Initialize.get() == null) {
            // afterCreate is skipped on this path, so game stays null.
            switchActivity(LaunchActivity.class);
        } else
            afterCreate();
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
        getMenuInflater().inflate(R.menu.menu_payout, menu);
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

    @Override
    public void onBackPressed() {
        returnToSlotMachine(null);
    }

    public void returnToSlotMachine(View v) {
        // Reopens the slot machine for this game; the true flag suppresses its intro song on
        // return.
        switchActivity(SlotMachineActivity.class,
                "_game_id_", game.getId(),
                "EXTRA_SUPRESS_INTRO_SONG", true);
    }

    public void previousPayout(View v) {
        // The previous page is PayoutActivity, with a left-to-right slide; the next page is the
        // paylines page.
        switchActivity(PayoutActivity.class,
                "bitmaps", getIntent().getSerializableExtra("bitmaps"),
                "_game_id_", game.getId());
        overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
    }

    public void nextPayout(View v) {
        switchActivity(PayoutPaylinesActivity.class,
                "bitmaps", getIntent().getSerializableExtra("bitmaps"),
                "_game_id_", game.getId());
        overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
    }
}

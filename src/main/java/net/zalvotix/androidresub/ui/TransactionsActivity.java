/*
 * Shows one day of the user's transactions as a table built in code, with buttons to step a day
 * back or forward. Each step moves currentDate, shows its long date, disables the controls,
 * fetches the list on a background thread and rebuilds the table on the UI thread. If app data is
 * not initialized, the screen hands off to the launch screen instead of loading, and a failed
 * fetch sends the user to the lobby. Screen views are reported to the app tracker.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.GetTransactions;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.LayoutUtils;

public class TransactionsActivity extends SlotsActivity {
    private static final String TAG = "TransactionsActivity";

    /**
     * Click handler for layout buttons, which need a View parameter; it runs the normal back
     * behavior.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    @Override
    public void logPageView()
    {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
        currentDate = new Date();
        updateTransactions();

        ImageView transactions_background = (ImageView)findViewById(R.id.transactions_background);
        String imageExt = Initialize.get().getData().getBackgroundImages().getBar_background();
        ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(imageExt)).getImage(transactions_background);

        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDisableableElements(R.id.transaction_next,R.id.transaction_previous);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        // Without initialized data, afterCreate is skipped, so currentDate stays null and no fetch
        // starts.
        if (Initialize.get() == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    /**
     * Shared static formatters; SimpleDateFormat is not thread-safe, and this class calls format
     * only on the UI thread, in updateTransactions and onPostExecute. longFormat gives the full
     * weekday, month name, day and year, and timeFormat gives hour and minutes with an AM or PM
     * marker, such as 3:05PM.
     */
    static final SimpleDateFormat longFormat = new SimpleDateFormat("EEEE, MMMM d yyyy", Locale.US);
    static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.US);
    /**
     * Day being shown; set once in afterCreate and moved by previousDay and nextDay, which keep
     * the time of day it was created with.
     */
    Date currentDate;

    public void previousDay(View view) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(currentDate);
        // Calendar arithmetic rolls across month and year ends, so stepping back from the first of
        // a month lands on the last day of the previous month.
        gc.add(Calendar.DATE, -1);
        currentDate = gc.getTime();
        updateTransactions();
    }

    public void nextDay(View view) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(currentDate);
        gc.add(Calendar.DATE, 1);
        currentDate = gc.getTime();
        updateTransactions();
    }

    void updateTransactions() {
        // Controls are disabled before the fetch and re-enabled only at the end of a successful
        // rebuild.
        uiDisable();
        TextView date = (TextView)findViewById(R.id.transaction_date);
        date.setText(longFormat.format(currentDate));
        final Activity act = this;
        new AsyncTask<Object,Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                // Runs off the UI thread and stores its result in the transactions field, which
                // onPostExecute then reads on the UI thread.
                transactions = GetTransactions.getTransactions(act, currentDate);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // A null list counts as a failed fetch: the user goes to the lobby with the
                // IS_NEED_SHOWMY_ENTIRES_SCREEN extra set to true.
                if (transactions == null) {
                    switchActivity(LobbyActivity.class, "IS_NEED_SHOWMY_ENTIRES_SCREEN" ,true);
                    return;
                }

                LinearLayout table = (LinearLayout)findViewById(R.id.transactions_table);
                // Old rows are cleared so that switching days does not append to the previous
                // day's table.
                table.removeAllViews();

                // Row height is an eighth of the RelativeLayout three levels above the table, so
                // the layout must keep that nesting or the cast fails; an 800 px container gives
                // 100 px rows.
                RelativeLayout tableParent = (RelativeLayout) table.getParent().getParent().getParent();
                int itemHeight = (int) (tableParent.getHeight() / 8f);

                // Empty spacer row of the same height, placed before the transaction rows.
                LinearLayout firstRow = new LinearLayout(act);
                table.addView(firstRow);
                ((LinearLayout.LayoutParams) firstRow.getLayoutParams()).height = itemHeight;

                for (GetTransactions.Transaction t : transactions) {
                    LinearLayout ll = new LinearLayout(act);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    // The three column weights, 0.22, 0.48 and 0.30, add up to this sum of 1, and
                    // each column has width 0, so the weights alone divide the row.
                    ll.setWeightSum(1f);
                    table.addView(ll);
                    ((LinearLayout.LayoutParams) ll.getLayoutParams()).height = itemHeight;
                    ((LinearLayout.LayoutParams) ll.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;

                    TextView time = new TextView(act);
                    time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    time.setTextColor(Color.parseColor("#003366"));
                    time.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    time.setText(timeFormat.format(new Date(t.getTimestamp())));
                    ll.addView(time);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    llp.weight = 0.22f;
                    time.setLayoutParams(llp);

                    TextView desc = new TextView(act);
                    desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    desc.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    desc.setTextColor(Color.parseColor("#003366"));
                    desc.setText(t.getDescription());
                    ll.addView(desc);
                    llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    llp.weight = 0.48f;
                    desc.setLayoutParams(llp);

                    TextView amount = new TextView(act);
                    amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    amount.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    amount.setTextColor(Color.parseColor("#003366"));
                    // A zero amount leaves this cell blank, but the view is still added so the row
                    // keeps three columns.
                    if (t.getAmount() != 0)
                    {
                        float amountNumber = t.getAmount();
                        String amountString = "TOKENS";
                        // Entry codes flip the sign and relabel the amount, and a non-empty unit
                        // then overrides the label; an amount of -5 with code DRAWINGENTRIES shows
                        // 5 ENTRIES, or 5 GEMS if the unit is GEMS.
                        if ("DRAWINGENTRIES".equals(t.getCode()))
                        {
                            amountString = "ENTRIES";
                            amountNumber = -amountNumber;
                        }
                        if ("Sweeps Entries".equals(t.getCode()))
                        {
                            amountString = "ENTRIES";
                            amountNumber = -amountNumber;
                        }

                        if (t.getUnit() != null && t.getUnit().length() > 0)
                        {
                            amountString = t.getUnit();
                        }

                        // The cast drops any fraction, so 2.7 shows as 2 and -2.7 as -2.
                        amount.setText(String.format("%d %s", (int)amountNumber, amountString));
                    }
                    ll.addView(amount);
                    llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    llp.weight = 0.30f;
                    amount.setLayoutParams(llp);
                }
                uiEnable();
            }
        }.execute();
    }
    /**
     * Latest fetch result, written by the background task and read when the task finishes.
     */
    List<GetTransactions.Transaction> transactions;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.transactions, menu);
        return true;
    }

    /**
     * The settings item is consumed here; other items go to the superclass.
     */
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

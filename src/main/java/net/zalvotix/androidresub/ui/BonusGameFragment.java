/*
 * Runs a full-screen bonus round in a dialog where the player reveals three of eight spots drawn
 * over a background image. newInstance packs the round's data into arguments, and onCreateDialog
 * reads them, scales the background to the screen and starts buildBonusGame. buildBonusGame reads
 * the game's zip on a worker thread to collect image paths and spot geometry into spots, then
 * builds the spot views on the UI thread. Each reveal takes the next entry of values and
 * scratchValues in pick order, so the outcome is fixed in advance and only the spot chosen varies.
 * A countdown auto-picks if the player idles, and after the third reveal a win screen appears
 * until dismissBonusGame ends the round.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

/**
 * Shared state is touched from three places. The worker thread in buildBonusGame writes spots,
 * standardWidth/standardHeight, fontColor and the image paths. UI-thread runnables and click
 * listeners read those and change numClicks, touchedYet, runningTotal and scratchedTotal. Every
 * delayed step runs through onlyHandler, so onDestroy can cancel all of them in one call.
 */
public class BonusGameFragment extends DialogFragment {

    private static final String TAG = "BonusGameFragment";

    /**
     * Ratio of the background's fitted width to its first laid-out width; for example, 800 px
     * widened to 1200 px gives 1.5. Every coordinate from positions.txt is multiplied by it, so it
     * must be set before buildBonusGame parses that file.
     */
    private float resizeMultiplier = 1.0f;
    /**
     * Largest spot width and height seen in positions.txt, in scaled pixels. A third of each sizes
     * the text box for a revealed value, so every value label gets the same size.
     */
    private float standardHeight = 0.0f;
    private float standardWidth = 0.0f;

    /**
     * Holds the eight SpotViews, later the value labels and finally the end screen. It is assigned
     * on the worker thread after the zip is read and stays null until then. Its first eight
     * children are the spots in index order, because labels are appended after them.
     */
    private FrameLayout frame;

    /**
     * Set by any spot click, including the auto-picks. The countdown tests it only when it first
     * fires, and skips the whole countdown if the player has already tapped.
     */
    private boolean touchedYet = false;
    /**
     * Single handler for the countdown, auto-pick, win-screen and auto-dismiss delays. It is bound
     * to the Looper of the thread that constructs the fragment, and onDestroy clears all of its
     * pending callbacks.
     */
    private Handler onlyHandler = new Handler();

    /**
     * Amounts revealed by the first, second and third pick, in that order, whichever spot is
     * tapped; the array must hold at least three entries.
     */
    int[] values;
    /**
     * Inflated dialog layout, used by the worker thread and by callbacks to look up views.
     */
    View rootView;

    /**
     * These are "file:" URIs built from the app files directory plus the zip entry name.
     * bonusBackgroundBMP is loaded as soon as its entry is seen, and winBackgroundBMP only after
     * the third pick.
     */
    String bonusBackgroundBMP;
    String winBackgroundBMP;

    String gameId;

    /**
     * Scratch-card count awarded by each pick, indexed like values. When a pick's value is 0 and
     * its count is above 0, a ticket or scratcher icon is shown instead of the zero image.
     */
    int[] scratchValues;
    int scratchCards;

    /**
     * Passed as the first format argument of the end-screen text, which is then parsed as HTML.
     */
    String bonusColor;

	/**
	 * Picks made so far, from 0 to 3. It indexes values and scratchValues and gates the countdown,
	 * the auto-pick and any further clicks.
	 */
	int numClicks = 0;

	/**
	 * Multiplier and bet are used only in the end-screen text, where the win shown is runningTotal
	 * * multiplier * betAmount.
	 */
	int multiplier;
    int betAmount;

    /**
     * A positions.txt line either sets the label style or gives one spot's geometry. For example,
     * "font=14,ffcc00" gives fontSize 14 and fontColor "ffcc00". A geometry line has the form
     * index=width,height,xCenter,yCenter,xText,yText, for example "2=200,160,400,300,410,320". The
     * colour pattern accepts lowercase hex only, and lines matching neither pattern are skipped.
     */
    static Pattern fontRegexp = Pattern.compile("^font=(\\d+),([0-9a-f]+)$");
    static Pattern lineRegexp = Pattern.compile("^(\\d+)=(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)$");

    /**
     * URL of the game zip, passed to Client to get the cached archive.
     */
    String gameZipURL;

    /**
     * Geometry and image URIs for one pickable spot, filled from the zip on the worker thread.
     * Sizes and positions are in scaled pixels. xCenter/yCenter place the spot's centre and
     * xText/yText the centre of its value label. spot, one and zero hold the idle, winning and
     * zero images.
     */
    private class BonusSpot {
        int width;
        int height;
        String spot;
        String one;
        String zero;
        int xCenter;
        int yCenter;
        int xText;
        int yText;
      }

    /**
     * Eight spots, numbered from 1 by both the image names and positions.txt, so spot N is stored
     * at index N-1. Each of the eight gets a view whether or not the zip described it.
     */
    BonusSpot[] spots = new BonusSpot[] {
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
     };

    /**
     * Matched with endsWith, so the archive may nest the bonus folder under any prefix, for
     * example "game/bonus/bg.png".
     */
    private static final String BONUS_BACKGROUND = "/bonus/bg.png";
    private static final String WIN_BACKGROUND = "/bonus/win.png";

    int fontSize = 12;
    // Hex color without the leading '#', as read from positions.txt
    String fontColor = "ffffff";

    /**
     * Image view that carries its BonusSpot, so the click listener can reach the spot's one and
     * zero images from the clicked view.
     */
    private class SpotView extends AppCompatImageView {

        BonusSpot spot;

        public SpotView(Context context) {
            super(context);
        }

    }

    /**
     * Sum of the values revealed so far, shown live in the total view and on the end screen.
     * scratchedTotal likewise sums scratchValues and is shown only on the end screen.
     */
    int runningTotal = 0;
    int scratchedTotal;

    /**
     * Packs the round's data into the fragment arguments, which onCreateDialog reads back under
     * the same keys. The color parameter is stored as "bonusColor" and scratch as "scratch".
     * Arguments, unlike plain fields, are restored when the system recreates the fragment.
     */
    public static BonusGameFragment newInstance(
            int[] values,
            int multiplier,
            String gameURL,
            int[] scratchValues, int scratch, String color, String gameId, int currentBet)
    {
        Log.d(TAG, "bonus game fragment instance created");
        BonusGameFragment b = new BonusGameFragment();
        Bundle bundle = new Bundle();
        bundle.putIntArray("values", values);
        bundle.putInt("multiplier", multiplier);
        bundle.putString("gameURL", gameURL);
        bundle.putIntArray("scratchValues", scratchValues);
        bundle.putInt("scratch", scratch);
        bundle.putString("gameId", gameId);
        bundle.putString("bonusColor", color);
        bundle.putInt("betAmount", currentBet);
        b.setArguments(bundle);

        return b;

    }

    /**
     * Runs each time the fragment starts, when the dialog window exists and can be configured. The
     * window is sized to the full display metrics and given a transparent background so only the
     * layout draws. It is made fullscreen and kept open on outside touches. Returns early when
     * there is no dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "bonus game instance onstart caleld");

        if(getDialog() == null) {
            return;
        }

        DisplayMetrics metrics = DisplayUtils.getMetrics(getActivity());
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        getDialog().getWindow().setLayout(width, height);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Builds a title-less dialog, reads every argument and then defers the game build until layout
     * has run.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.fragment_bonus_game, null);
        this.rootView = dialogLayout;

        gameId = getArguments().getString("gameId");

        values = this.getArguments().getIntArray("values");
        gameZipURL = this.getArguments().getString("gameURL");
        this.multiplier = this.getArguments().getInt("multiplier");

        scratchValues = getArguments().getIntArray("scratchValues");
        scratchCards = getArguments().getInt("scratch");

        bonusColor = getArguments().getString("bonusColor");

        betAmount = getArguments().getInt("betAmount");

        dialog.setContentView(dialogLayout);
        // The first post runs after the layout pass, so background.getWidth() returns the laid-out
        // width rather than 0.
        dialogLayout.post(new Runnable() {
            @Override
            public void run() {
                final View background = dialogLayout.findViewById(R.id.bonus_game_background);

                final float originalWidth = background.getWidth();

                // Inside this second post the background is refitted, and the ratio of its new
                // layout-params width to originalWidth becomes resizeMultiplier. buildBonusGame
                // runs only after that, so positions parsed later use the final ratio.
                background.post(new Runnable() {
                    @Override
                    public void run() {

                       LayoutUtils.fitFixedRatioViewToScreen(
                                background,
                               BonusGameFragment.this.getActivity()
                        );

                        ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
                        BonusGameFragment.this.resizeMultiplier = layoutParams.width / originalWidth;

                        buildBonusGame();

                        // Fades the whole layout in over 500 ms. fillAfter and the setAlpha(1f) at
                        // the end of the animation both leave it fully opaque afterwards.
                        final AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        dialogLayout.setAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {

                                dialogLayout.setAlpha(1f);

                            }
                        });
                        animation.start();
                    }
                });

            }
        });

        return dialog;
    }

    /**
     * Plays the auto-pick by clicking fixed spots: child 0 at once, child 3 after 1 s and child 2
     * after another 1 s. Frame children 0 to 7 are the SpotViews in spots order, so these are
     * spots 1, 4 and 3. Each later click is skipped once three picks exist, and a spot already
     * revealed ignores the call through its own dead flag.
     */
    private void chooseAtRandom() {

        this.frame.getChildAt(0).callOnClick();

        Handler handler = onlyHandler;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(numClicks < 3) {
                    frame.getChildAt(3).callOnClick();
                    Handler handler2 = onlyHandler;
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(numClicks < 3) {
                                frame.getChildAt(2).callOnClick();
                            } else {
                                Log.e(TAG, "CLICKS!2");
                            }
                        }
                    }, 1000);
                } else {
                    Log.e(TAG, "CLICKS!1");
                }
            }
        }, 1000);

    }

    /**
     * Reads the game archive on a new thread because it does stream I/O, then builds views on the
     * UI thread through runOnUiThread. Zip entries are matched by name to spot images, the two
     * backgrounds and positions.txt, and every other entry is drained. If no archive can be
     * obtained or the activity is gone, it returns and no spots are built. An IOException
     * dismisses the round.
     */
    private void buildBonusGame() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Uses the cached archive first. On a miss, it tries again with whatever
                // Client.preloadGame returns for the same URL.
                ZipInputStream is = Client.getCachedGame(gameZipURL);

                if(is == null) {
                    is = Client.getCachedGame(Client.preloadGame(gameZipURL));
                }

                if (is == null)  {
                    return;
                }

                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPurgeable = true;

                try {
                    final Activity a = getActivity();
                    // The fragment may have detached while the archive loaded. Without an activity
                    // there is no files directory and no UI thread to post to.
                    if(a == null) {
                        return;
                    }
                    // The paths below are built by appending the entry name to this directory;
                    // this loop itself only reads the stream.
                    final File dir = new File(a.getFilesDir(), "unpackedgame/");

                    // Entries are visited in archive order, so the background may appear before
                    // positions.txt is parsed. Spot views are built only after the whole archive
                    // has been read.
                    for (ZipEntry ze; (ze = is.getNextEntry()) != null;) {

                        if (ze.isDirectory()) {
                            IOUtils.copy(is, IOUtils.EMPTY_OUTPUT_SINK);
                            continue;
                        }

                        String filename = ze.getName();

                        if (filename.endsWith(BONUS_BACKGROUND)) {
                            bonusBackgroundBMP = "file:"+dir.getPath() + "/" + filename;

                            // Glide must target the view from the UI thread. The activity is
                            // fetched again there because the fragment may have detached in the
                            // meantime.
                            a.runOnUiThread(new Runnable() { @Override public void run() {

                                ImageView v = (ImageView)rootView.findViewById(R.id.bonus_game_background);
                                FragmentActivity frag = getActivity();
                                if(frag != null) {
	                                Glide.
	                                    with(frag.getApplicationContext()).
	                                    fromFile().
	                                    load(new File(URI.create(bonusBackgroundBMP))).
	                                    into(v);
                                }

                            }});

                        } else if(filename.endsWith(WIN_BACKGROUND)) {
                            winBackgroundBMP = "file:"+dir.getPath() + "/" + filename;
                        } else if(filename.matches(".*/bonus/[0-9]\\.png")) {
                            // The digit before ".png" names the spot; for example,
                            // "game/bonus/3.png" gives "3" and index 2. The next two branches cut
                            // at the underscore, so "3_1.png" and "3_zero.png" also land in
                            // spots[2].
                            String s = filename.substring(filename.lastIndexOf('/') + 1, filename.lastIndexOf('.'));
                            int idx = Integer.valueOf(s) - 1;
                            spots[idx].spot = "file:"+dir.getPath() + "/" + filename;
                        } else if(filename.matches(".*/bonus/[0-9]_1\\.png")) {
                            String s = filename.substring(filename.lastIndexOf('/') + 1, filename.lastIndexOf('_'));
                            int idx = Integer.valueOf(s) - 1;
                            spots[idx].one = "file:"+dir.getPath() + "/" + filename;
                        } else if(filename.matches(".*/bonus/[0-9]_zero\\.png")) {
                            String s = filename.substring(filename.lastIndexOf('/') + 1, filename.lastIndexOf('_'));
                            int idx = Integer.valueOf(s) - 1;
                            spots[idx].zero = "file:"+dir.getPath() + "/" + filename;
                        } else if(filename.matches(".*/bonus/positions\\.txt")) {

                            Matcher m;

                            // The reader is left unclosed because closing it would close the zip
                            // stream. readLine returns null at the end of the current entry, which
                            // ends the loop.
                            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                            String line;

                            while ((line = br.readLine()) != null) {

                                m = fontRegexp.matcher(line);

                                if(m.matches()) {
                                    fontSize = Integer.valueOf(m.group(1));
                                    fontColor = m.group(2);
                                    continue;
                                }

                                m = lineRegexp.matcher(line);

                                if(m.matches()) {
                                    // The index counts from 1, so "2=..." fills spots[1].
                                    int idx = Integer.valueOf(m.group(1));
                                    BonusSpot spot = spots[idx - 1];
                                    // Each number is halved with integer division before
                                    // conversion, then scaled by resizeMultiplier and truncated to
                                    // int. For example, a width of 201 becomes 100 before
                                    // getPixelsInDPs.
                                    spot.width = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(2))/2, a)*resizeMultiplier);
                                    spot.height = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(3))/2, a)*resizeMultiplier);
                                    spot.xCenter = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(4))/2, a)*resizeMultiplier);
                                    spot.yCenter = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(5))/2, a)*resizeMultiplier);
                                    spot.xText = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(6))/2, a)*resizeMultiplier);
                                    spot.yText = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(7))/2, a)*resizeMultiplier);
                                    // Keeps the largest width and height over all spot lines. With
                                    // no spot lines both stay 0, and the value labels get zero
                                    // size.
                                    if(spot.width > standardWidth) {
                                        standardWidth = spot.width;
                                    }
                                    if(spot.height > standardHeight) {
                                        standardHeight = spot.height;
                                    }
                                }
                            }
                        } else {
                            IOUtils.copy(is, IOUtils.EMPTY_OUTPUT_SINK);
                        }
                    }
                    // Every entry is read before any view is built, so spots and the standard
                    // sizes are complete when the UI runnable reads them.
                    is.close();

                    // Looked up here, then used on the UI thread by the spot loop and by
                    // chooseAtRandom.
                    frame = (FrameLayout)rootView.findViewById(R.id.bonus_frame_layout);

                    final AutoResizeTextView artv = (AutoResizeTextView)rootView.findViewById(R.id.too_slow_text);

                    a.runOnUiThread(new Runnable() { @Override public void run() {
                        // Without Initialize data there is no autochoose delay, so neither the
                        // countdown nor the spots are built.
                        Initialize init = Initialize.get();
                        if(init == null) {
                            return;
                        }

                        // After the configured autochoose delay (for example, 10 s becomes 10000
                        // ms), this shows 3, 2 and 1 one second apart and auto-picks 1.5 s after
                        // the 1. touchedYet is tested only at the first step; later steps test
                        // only numClicks. So if the player starts tapping mid-countdown, it
                        // continues until the third pick.
                        onlyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!touchedYet) {
                                    showNumber("3");
                                    onlyHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(numClicks < 3) {
                                                showNumber("2");
                                                onlyHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(numClicks < 3) {
                                                            showNumber("1");
                                                            onlyHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if(numClicks < 3) {
                                                                        artv.setVisibility(View.INVISIBLE);
                                                                        chooseAtRandom();
                                                                    }
                                                                }
                                                            }, 1500);
                                                        }
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    }, 1000);
                                }
                            }

                            // Shows one countdown digit for 800 ms. It fades in over 400 ms and
                            // fades out over the next 400 ms through the start offset. Meanwhile
                            // it grows from zero to double size around a pivot taken from the text
                            // view's position, and the view is hidden when the animation ends.
                            private void showNumber(String txt) {
                                AnimationSet set = new AnimationSet(true);
                                AlphaAnimation fadein = new AlphaAnimation(0, 1);
                                long showtime = 400;
                                fadein.setDuration(showtime);
                                set.addAnimation(fadein);

                                AlphaAnimation fadeout = new AlphaAnimation(1, 0);
                                fadeout.setDuration(showtime);
                                fadeout.setStartOffset(showtime);
                                set.addAnimation(fadeout);

                                ScaleAnimation grow = new ScaleAnimation(
                                        0, 2,
                                        0, 2,
                                        artv.getX() + artv.getWidth() / 2,
                                        artv.getY() - artv.getHeight() / 4);
                                long totalTime = 800;
                                grow.setDuration(totalTime);
                                set.addAnimation(grow);
                                set.setDuration(totalTime);

                                set.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation arg0) {

                                        artv.setVisibility(View.INVISIBLE);

                                    }
                                }
                                );

                                artv.setText(txt);
                                artv.setVisibility(View.VISIBLE);
                                artv.requestLayout();
                                artv.startAnimation(set);

                            }

                        }, init.getData().getClientSettings().getAutochooseBonusGameSeconds()*1000L);

                        // Builds one view per spot, so frame children 0 to 7 match spots[0] to
                        // spots[7].
                        for(int i=0;i<8;i++) {

                            final BonusSpot spot = BonusGameFragment.this.spots[i];

                            SpotView v = new SpotView(a);

                            FrameLayout.LayoutParams layoutParams =
                                    new FrameLayout.LayoutParams(spot.width, spot.height);

                            // Margins turn the stored centre into a top-left corner; for example,
                            // xCenter 300 and width 100 give a left margin of 250.
                            layoutParams.setMargins(
                                spot.xCenter - spot.width/2,
                                spot.yCenter - spot.height/2,
                                0, 0);

                            ImageLoader.create(a.getApplicationContext()).getItemByUrl(spot.spot).getImage(v);

                            v.setLayoutParams(layoutParams);
                            v.setScaleType(ImageView.ScaleType.FIT_XY);

                            v.spot = spot;

                            // Fetches both reveal images at build time, before any click.
                            ImageLoader.create(a.getApplicationContext()).getItemByUrl(v.spot.zero).build().fetch();
                            ImageLoader.create(a.getApplicationContext()).getItemByUrl(v.spot.one).build().fetch();

                            v.
                                setOnClickListener(new View.OnClickListener() {

                                    // Per-spot flag, so each spot can be revealed once. It is set
                                    // before the three-pick check, so a spot tapped after the
                                    // round is full also stays dead.
                                    boolean dead = false;

                                    @Override
                                    public void onClick(final View v) {

                                       // Set before the dead check, so even a repeat tap on a
                                       // revealed spot counts as touching.
                                       touchedYet = true;

                                        if(dead) {
                                            return;
                                        }

                                        dead = true;

                                        if(numClicks>=3) {
                                            return;
                                        }

                                        final SpotView sv = (SpotView)v;

                                        // Outcomes follow pick order, not the spot: the first spot
                                        // revealed always shows values[0], whichever spot it is.
                                        final int value = values[numClicks];
                                        runningTotal += value;
                                        final int scratchValue = scratchValues[numClicks];
                                        scratchedTotal += scratchValue;

                                        final AutoResizeTextView totalView =
                                                (AutoResizeTextView)rootView.findViewById(R.id.bonus_total_amount);
                                        // The total updates at once, before any win image has
                                        // loaded.
                                        totalView.setText(String.valueOf(runningTotal));

                                        // A zero value shows a ticket icon when scratchValue
                                        // exceeds 1, a single scratcher icon when it is exactly 1,
                                        // and the spot's zero image otherwise. Gold icons are used
                                        // when gameId equals either instant-winner game id from
                                        // Initialize, and green ones otherwise.
                                        if(value == 0) {

                                            if(scratchValue > 0) {
                                                if(scratchValue > 1)
                                                    sv.setImageResource(
                                                        gameId.equals(Initialize.get().getInstantWinnerClassicGame()) ||
                                                        gameId.equals(Initialize.get().getInstantWinnerGame())
                                                            ? R.drawable.flying_tickets_gold
                                                            : R.drawable.flying_tickets_green
                                                    );
                                                else
                                                    sv.setImageResource(
                                                        gameId.equals(Initialize.get().getInstantWinnerClassicGame()) ||
                                                        gameId.equals(Initialize.get().getInstantWinnerGame())
                                                            ? R.drawable.hud_icon_fly_scratcher_gold
                                                            : R.drawable.hud_icon_fly_scratcher_green
                                                    );

                                                // CENTER_INSIDE keeps the icon's proportions, unlike
                                                // the FIT_XY used for spot images.
                                                sv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                                            } else {
                                                ImageLoader.create(a.getApplicationContext()).
                                                    getItemByUrl(sv.spot.zero).
                                                    getImage(sv);
                                            }

                                            // Sound requests go to the activity's
                                            // remoteSoundController as a Message whose data holds
                                            // a sample id: -1 for a zero reveal and -2 for a win.
                                            // Any exception is logged and the reveal continues;
                                            // this includes a failed cast when the activity is not
                                            // a SlotMachineActivity.
                                            Bundle b = new Bundle();
                                            b.putInt("EXTRA_SOUND_SAMPLE_ID", -1);
                                            Message m = new Message();
                                            m.setData(b);

                                            try {
                                                ((SlotMachineActivity)a).remoteSoundController.handleMessage(m);
                                            } catch (Exception e1) {
                                                IOUtils.log(TAG, "Exception playing zero sound in bonus game", e1);
                                            }

                                        } else {

                                            // The value label is added in the load callback
                                            // whether or not the image loaded, so the amount still
                                            // shows when the image fails.
                                            ImageLoader.create(a.getApplicationContext()).
                                                    getItemByUrl(sv.spot.one).
                                                    getImage(sv, new ImageLoaderCallback() {
                                                @Override
                                                public void callback(boolean ok) {
                                                     complete();
                                                }
                                                private void complete() {

                                                    AutoResizeTextView part = new AutoResizeTextView(a);

                                                    part.setGravity(4);

                                                    // The label is a third of the largest spot in each
                                                    // dimension, centred on xText/yText. For example,
                                                    // standardWidth 120 gives a width of 40 and a left
                                                    // margin of xText - 20.
                                                    FrameLayout.LayoutParams layoutParams =
                                                            new FrameLayout.LayoutParams((int)standardWidth/3, (int)(standardHeight/3));

                                                    layoutParams.setMargins(
                                                            sv.spot.xText - ((int)standardWidth/3)/2,
                                                            sv.spot.yText - ((int)standardHeight/3)/2,
                                                            0, 0);
                                                    part.setGravity(Gravity.CENTER);

                                                    part.setText(String.valueOf(value));
                                                    // Color.parseColor accepts only 6 or 8 hex digits
                                                    // after '#'. Other lengths fall back to white.
                                                    int textColor = Color.WHITE;
                                                    try {
                                                        textColor = Color.parseColor("#"+fontColor);
                                                    } catch (IllegalArgumentException e) {
                                                        Log.e(TAG, "Unusable font colour in bonus game", e);
                                                    }
                                                    part.setTextColor(textColor);
                                                    part.setLayoutParams(layoutParams);

                                                    // Labels are appended after the eight spots, so the
                                                    // child indices used by chooseAtRandom stay the
                                                    // same.
                                                    frame.addView(part);
                                                    part.requestLayout();

                                                    Bundle b = new Bundle();
                                                    b.putInt("EXTRA_SOUND_SAMPLE_ID", -2);
                                                    Message m = new Message();
                                                    m.setData(b);

                                                    try {
                                                        ((SlotMachineActivity)a).remoteSoundController.handleMessage(m);
                                                    } catch (Exception e1) {
                                                        IOUtils.log(TAG, "Exception playing one sound in bonus game", e1);
                                                    }
                                                }});
                                        }

                                        // Incremented after the reveal starts, so
                                        // values[numClicks] above used this pick's index.
                                        numClicks++;

                                        // The third pick schedules the win screen 1 s later,
                                        // giving the last reveal time to show.
                                        if(numClicks==3) {

                                            final Runnable showWinScreen = new Runnable() {
                                                public void run() {
                                                    final ImageView v = (ImageView)rootView.findViewById(R.id.bonus_game_background);

                                                    // The win background replaces the spot background,
                                                    // and the end screen is built in the callback
                                                    // whether or not that image loaded.
                                                    ImageLoader.create(a.getApplicationContext()).
                                                            getItemByUrl(winBackgroundBMP).
                                                            getImage(v, new ImageLoaderCallback() {
                                                        @Override
                                                        public void callback(boolean ok) {
                                                             complete();
                                                        }
                                                        private void complete() {
                                                            // Clearing the frame removes every spot and value
                                                            // label, so no later click can reach a spot.
                                                            frame.removeAllViews();
                                                            totalView.setVisibility(View.GONE);
                                                            LinearLayout end = (LinearLayout)
                                                                    a.getLayoutInflater().inflate(R.layout.fragment_bonus_game_end_screen, null);

                                                            AutoResizeTextView txt = (AutoResizeTextView) end.findViewById(R.id.bonus_end_screen_win_amount);

                                                            String text = "";
                                                            Initialize init = Initialize.get();
                                                            // Returning here leaves the cleared frame without an
                                                            // end screen and schedules no auto-dismiss.
                                                            if(init == null) {
                                                                return;
                                                            }
                                                            try {
                                                                // Chooses the text resource by whether scratch cards
                                                                // are enabled. It fills it with the colour, total,
                                                                // multiplier, bet, their product and the scratch
                                                                // count; for example, total 50, multiplier 2 and bet
                                                                // 100 give a product of 10000. Any formatting
                                                                // failure is logged and leaves text empty, so the
                                                                // end screen shows no amount.
                                                                text =
                                                                    getResources()
                                                                        .getString(
                                                                            init.getData().getClientSettings().isEnableScratchCards() ?
                                                                                        R.string.bonus_game_fragment_win_amount_with_scratch_cards :
                                                                                        R.string.bonus_game_fragment_win_amount_without_scratch_cards,
                                                                            bonusColor,
                                                                            NumberUtils.commaSeparatedNumber(runningTotal),
                                                                            NumberUtils.commaSeparatedNumber(multiplier),
                                                                            NumberUtils.commaSeparatedNumber(betAmount),
                                                                            NumberUtils.commaSeparatedNumber(
                                                                               runningTotal * multiplier * betAmount
                                                                            ),
                                                                            scratchedTotal);
                                                            } catch (Exception e) {
                                                               Log.e(TAG, e.toString());
                                                            }

                                                            // The resource text is parsed as HTML, so markup in
                                                            // the string or in bonusColor takes effect.
                                                            Spanned spanned = Html.fromHtml(text);

                                                            txt.setText(spanned);

                                                            frame.addView(end);

                                                            // The button and the timer below both end the round
                                                            // through dismissBonusGame.
                                                            View dismiss = end.findViewById(R.id.bonus_end_screen_dismiss_button);
                                                            dismiss.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View arg0) {
                                                                    dismissBonusGame(null);
                                                                }
                                                            });

                                                            // Auto-dismisses 4.5 s after the end screen appears,
                                                            // unless the player has already dismissed it;
                                                            // onDestroy also cancels this callback.
                                                            onlyHandler.postDelayed(new Runnable() {
                                                                public void run() {
                                                                    if(!didDismiss) {
                                                                        dismissBonusGame(null);
                                                                    }
                                                                }
                                                            }, 4500);
                                                        }
                                                    });
                                                }
                                            };

                                            onlyHandler.postDelayed(showWinScreen, 1000);
                                        }
                                    }
                                });

                            BonusGameFragment.this.frame.addView(v);
                        }

                    }});

                } catch (IOException ex) {

                    // Any read failure in the try block lands here, not only a failed close.
                    // Dismissal is posted to rootView so it runs on the UI thread.
                    Log.e(TAG, "Could not close zip input stream in bonus game fragment", ex);
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissBonusGame(null);
                        }
                    });

                } finally {
                    // Closes the stream on every exit path, including the early return when the
                    // activity is gone; the close inside the try covers only the success path.
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }

            }
        }).start();


    }

    /**
     * Set on dismissal, so the timed auto-dismiss does not run it a second time.
     */
    private boolean didDismiss = false;

    /**
     * Ends the round from the button, the timer, a cancel or a read failure. It tells the activity
     * the bonus game finished, then dismisses allowing state loss, so dismissal also works after
     * the activity has saved its state. A failing dismiss is logged rather than thrown.
     */
    public void dismissBonusGame(View v) {

        didDismiss = true;
    	SlotMachineActivity s = (SlotMachineActivity)getActivity();
        if(s != null) {
            s.bonusGameFinished();
        }

        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Exception dismissing bonus game", e);
        }

    }

    /**
     * A back press or other cancel is routed through dismissBonusGame, so the activity is told the
     * round ended.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissBonusGame(null);
    }

    /**
     * Drops every pending countdown, auto-pick, win-screen and auto-dismiss callback, so none runs
     * against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        onlyHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

}

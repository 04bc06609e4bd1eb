/*
 * Shows a level-up announcement as a full-screen, transparent dialog without a title, filled from
 * a LevelUp object kept in the fragment arguments. onCreateDialog inflates the layout and then
 * runs afterOnCreateDialog. It does so at once when Initialize.get() returns an object, and
 * otherwise after a background thread calls Initialize.get() and posts the call back to the UI
 * thread. afterOnCreateDialog writes the new level, the bonus amount and its unit label, picks an
 * icon and schedules an automatic dismissal on the shared handler. onStart sizes the window to the
 * screen, and onDismiss and onDestroy clear the handler's pending callbacks.
 */
package net.zalvotix.androidresub.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LevelUp;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

public class LevelUpFragment extends DialogFragment {
    private static final String TAG = "LevelUpFragment";

    /**
     * Argument key under which the caller stores the serialized LevelUp that afterOnCreateDialog
     * reads back.
     */
    public static final String BUNDLE_KEY_LEVEL_UP = "BUNDLE_KEY_LEVEL_UP";
    private View rootView;
    /**
     * Created with the fragment and used only for the delayed auto-close runnable, so clearing all
     * its callbacks cancels just that timer.
     */
    private Handler onlyHandler = new Handler();
    private LevelUp levelUp;
    /**
     * Set by onDismiss and checked by the auto-close runnable, so a dialog already closed by a tap
     * is not dismissed a second time.
     */
    private boolean dismissed = false;

    /**
     * Returns a fragment with no arguments, so the caller must set a Bundle holding a LevelUp
     * under BUNDLE_KEY_LEVEL_UP before the dialog is created, because afterOnCreateDialog reads
     * getArguments() without a null check.
     */
    public static LevelUpFragment newInstance(){
        LevelUpFragment levelUpFragment = new LevelUpFragment();
        return levelUpFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (dialog == null)
            return;

        // dialog fills the whole screen
        DisplayMetrics metrics = DisplayUtils.getMetrics(getActivity());
        // Raw pixel size of the display from DisplayUtils, applied to the window so the
        // transparent dialog covers the whole screen.
        int desiredWidth = metrics.widthPixels;
        int desiredHeight = metrics.heightPixels;

        // set dialog dimen, position
        dialog.getWindow().setLayout(desiredWidth, desiredHeight);

        // dialog not cancellable for any touch outside
        dialog.setCanceledOnTouchOutside(false);

        // transparent background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // FLAG_FULLSCREEN hides the status bar for this window while the dialog is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Fills the inflated views from the LevelUp and Initialize data and arms the auto-close timer,
     * or dismisses the dialog when the layout or Initialize is missing.
     */
    public void afterOnCreateDialog(){
        levelUp = (LevelUp) getArguments().getSerializable(BUNDLE_KEY_LEVEL_UP);

        // rootView stays null when inflation failed in onCreateDialog, and the else branch then
        // closes the dialog at once.
        if(rootView != null) {
            final View holder = rootView.findViewById(R.id.main_holder);
            if (holder != null) {
                // post defers the fitting until the holder has been laid out, so its measured size
                // is known when it is resized.
                holder.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtils.fitFixedRatioViewToContainer(holder);
                    }
                });

                holder.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        dismissLevelUp();
                    }
                });
            }

            //views from layout
            final View bonusMultiplierHolder = rootView.findViewById(R.id.level_up_bonus_multiplier_holder);
            final View bonusValuesHolder = rootView.findViewById(R.id.level_up_bonus_values_holder);
            final View unlockedGameBanner = rootView.findViewById(R.id.level_up_unlocked_game_banner);
            final AutoResizeTextView autoResize_bonusValues = (AutoResizeTextView) rootView.findViewById(R.id.level_up_bonus_values);
            final AutoResizeTextView autoResize_bonusValuesType = (AutoResizeTextView) rootView.findViewById(R.id.level_up_bonus_values_type);
            final AutoResizeTextView autoResize_newLevel = (AutoResizeTextView) rootView.findViewById(R.id.level_up_new_level);

            autoResize_newLevel.setText(""+levelUp.getLevel());

            // formats the bonus values with thousand separators
            DecimalFormat thousandSeperator = new DecimalFormat("#,###");

            Initialize init = Initialize.get();
            // Without Initialize there are no graphics or client settings to use, so the dialog is
            // closed before any branch runs.
            if(init == null){
                dismiss();
                return;
            }

            // A case-insensitive chain of ENTRIES, then TOKENS or a null unit, then SPINS. For
            // example "tokens" takes the second branch, and a unit matching none of the three
            // leaves the views as the layout defines them.
            if(levelUp.getBonusUnit() != null && levelUp.getBonusUnit().equalsIgnoreCase("ENTRIES")){
                bonusMultiplierHolder.setVisibility(View.GONE);

                // The unit graphic goes into the icon view only when no game is unlocked, and a
                // blank id after trim counts as none. Otherwise setNewGameIconImage fills the same
                // view below.
                if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                    ImageLoader.create(getContext()).getItemById(Client.removeFolders(init.getData().getGraphicById("level_up_entries_image")), "levelup_entries")
                            .getItemByUrl(SlotsActivity.getImageUrl(init.getData().getGraphicById("level_up_entries_image")))
                            .getImage((ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon));
                }

                // Every branch shows getBonusTokens as the amount, so with "#,###" a value of
                // 1234567 reads "1,234,567".
                autoResize_bonusValues.setText(thousandSeperator.format(levelUp.getBonusTokens()));
                autoResize_bonusValuesType.setText("ENTRIES!");

                if(levelUp.getNewGame() != null && !levelUp.getNewGame().trim().equals("")) {
                    if (levelUp.getNewGame() != null) {
                        setNewGameIconImage(levelUp.getNewGame());
                    }
                }else{
                    //no new game unlock
                    unlockedGameBanner.setVisibility(View.GONE);
                }
            }else
            if(levelUp.getBonusUnit() == null || levelUp.getBonusUnit().equalsIgnoreCase("TOKENS")){
                bonusMultiplierHolder.setVisibility(View.GONE);

                if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                    String url = SlotsActivity.getImageUrl(init.getData().getGraphicById("level_up_coin_image"));
                    Log.d(TAG, "ImageURL is " + url);
                    // Unlike the other branches, the cache name here is taken from the resolved
                    // URL through Client.getImageNameOnly rather than from the graphic id.
                    ImageLoader.create(getContext()).getItemById(Client.getImageNameOnly(url), "levelup_coins")
                            .getItemByUrl(url)
                            .getImage((ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon));
                }

                autoResize_bonusValues.setText(thousandSeperator.format(levelUp.getBonusTokens()));
                autoResize_bonusValuesType.setText("TOKENS!");

                if(levelUp.getNewGame() != null && !levelUp.getNewGame().trim().equals("")) {
                    if (levelUp.getNewGame() != null) {
                        setNewGameIconImage(levelUp.getNewGame());
                    }
                }else{
                    //no new game unlock
                    unlockedGameBanner.setVisibility(View.GONE);
                }
            }else
            if(levelUp.getBonusUnit() != null && levelUp.getBonusUnit().equalsIgnoreCase("SPINS")){
                bonusMultiplierHolder.setVisibility(View.GONE);

                if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                    ImageLoader.create(getContext()).getItemById(Client.removeFolders(init.getData().getGraphicById("level_up_spins_image")), "freespins_icon")
                            .getItemByUrl(SlotsActivity.getImageUrl(Initialize.get().getData().getGraphicById("level_up_spins_image")))
                            .getImage((ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon));
                }

                autoResize_bonusValues.setText(thousandSeperator.format(levelUp.getBonusTokens()));
                autoResize_bonusValuesType.setText("SPINS!");

                if(levelUp.getNewGame() != null && !levelUp.getNewGame().trim().equals("")) {
                    if (levelUp.getNewGame() != null) {
                        setNewGameIconImage(levelUp.getNewGame());
                    }
                }else{
                    //no new game unlock
                    unlockedGameBanner.setVisibility(View.GONE);
                }
            }

            // A tap anywhere on the main holder closes the dialog, because the holder is not
            // cancellable by touches outside it.
            this.rootView.findViewById(R.id.main_holder).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    dismissLevelUp();
                }
            });

            // The delay is the configured seconds plus three, in milliseconds, truncated to int.
            // For example, 2.5 seconds gives 2500 + 3000 = 5500 ms.
            onlyHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    if (dismissed) return;

                    dismissLevelUp();
                }
            }, (int)(init.getData().getClientSettings().getAutoCloseLevelUpSeconds()*1000.0F + 3000.0F));
        }else{
            dismiss();
        }
    }

    /**
     * Loads the unlocked game's main icon into the shared icon view. It returns without change
     * when Initialize or the game for that id is missing, leaving whatever the view already shows.
     */
    private void setNewGameIconImage(final String newGameID){
        final Initialize init = Initialize.get();
        if(init == null)
            return;

        Game game = init.getGameForGameId(newGameID);
        if(game == null)
            return;

        Context context = getContext();
        final String resource_name = Client.removeFolders(game.getImageUrls().getMainIcon());
        // The cache purpose is looked up per game id in Constants, so a game absent from that map
        // passes null.
        final String resource_purpose = Constants.IMAGES_ICONS_FOR_GAME.get(game.getId());
        final String imageDownloadURL = SlotsActivity.getImageUrl(game.getImageUrls().getMainIcon());

        ImageView imageView = (ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon);

        ImageLoader.create(context).getItemById(resource_name, resource_purpose)
                .getItemByUrl(imageDownloadURL).getImage(imageView);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog without a title bar, whose window onStart later resizes and makes
        // transparent.
        Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // An inflation failure is only logged, which leaves rootView null so that
        // afterOnCreateDialog dismisses the dialog.
        try {
            rootView = inflater.inflate(
                    R.layout.fragment_level_up,
                    null);
            alertDialog.setContentView(rootView);
        }catch(Exception e){
            Log.d(TAG, "error - null");
        }

        if(Initialize.get() != null){
            afterOnCreateDialog();
        }else{
            //get initialize object as it may not be ready to be used as soon as this fragment is launched.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Initialize.get();
                    // getActivity() is null once the fragment has been detached during the wait,
                    // and then the views are never filled.
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                afterOnCreateDialog();
                            }
                        });
                    }
                }
            }).start();
        }

        return alertDialog;
    }

    /**
     * Shared by the tap listeners and the timer. isAdded skips fragments no longer attached, and
     * any exception from dismiss is logged instead of propagated.
     */
    public void dismissLevelUp(){
        try{
            if(isAdded())
                dismiss();
        }catch(Exception e){
            Log.d(TAG,e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the pending auto-close so it cannot run after the fragment is destroyed.
        onlyHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Marked before the callbacks are cleared, so a runnable that is already running sees the
        // flag and returns.
        dismissed = true;

        onlyHandler.removeCallbacksAndMessages(null);
    }
}

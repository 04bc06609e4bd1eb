/*
 * Launch path straight into the "1gold_rush" game. onCreate looks the game up in the
 * initialization data and finishes if it is absent; otherwise a tutorial dialog is shown with
 * launchGameDialog as its continuation. That shows a loading dialog, then a sweeps dialog whose
 * callback opens SlotMachineActivity with the game id, while a load error opens LobbyActivity
 * instead. The sweeps and tutorial callbacks implemented here either start the slot machine or
 * finish.
 */
package net.zalvotix.androidresub.black;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.annimon.stream.Stream;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.sweeps.button.SweepsDialogFragment;
import net.zalvotix.androidresub.ui.RxBaseSlotsActivity;
import net.zalvotix.androidresub.ui.fragments.DialogTutorial;
import net.zalvotix.androidresub.ui.fragments.LoadingGameDialog;
import net.zalvotix.androidresub.util.FragmentExt;

public class BlackLauncherActivity extends RxBaseSlotsActivity implements SweepsDialogFragment.Callback, DialogTutorial.DismissCallback {


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_launcher);

        final View parent = findViewById(R.id.parent);

        // Null initialization data, no games or no match all end in this::finish; intern() makes
        // the == check against the literal compare content.
        Stream.ofNullable(Initialize.get())
                .map(Initialize::getData)
                .map(InitializationData::getGames)
                .flatMap(Stream::ofNullable)
                .filter(it -> it.getId().intern() == "1gold_rush")
                .findFirst()
                .ifPresentOrElse(
                        game -> {
                            // Fragment transactions after state is saved would throw, so nothing
                            // is shown then and the activity stays open.
                            if (getSupportFragmentManager().isStateSaved())
                            {
                                return;
                            }
                            DialogTutorial.newInstance().tryShowDialog(getSupportFragmentManager(), "fragment_tutorials", () -> launchGameDialog(parent, game), game.getId(), TrackerUtil.getInstance(this));
                        },
                        this::finish
                );
    }

    private void launchGameDialog(final View parent, Game game)
    {
        LoadingGameDialog dlg = LoadingGameDialog.newInstance();
        dlg.Init(game.getId(), game.getImageUrls().getLoadingImage())
                .setCallback(new LoadingGameDialog.Callback()
                {
                    @Override
                    public void onLoadingGameComplete()
                    {
                        // Same guard as in onCreate; the loading dialog is left showing.
                        if (getSupportFragmentManager().isStateSaved())
                        {
                            return;
                        }
                        SweepsDialogFragment sweepsDlg = SweepsDialogFragment.newInstance(Initialize.isIWGameById(Initialize.get(), game.getId()));
                        // Posting to the parent view runs the launch later on the main thread's
                        // queue; the game id travels in the "_game_id_" extra.
                        sweepsDlg.setCallback(() -> parent.post(() -> {
                            Log.d("TAG", "tutorial launchGameDialog :)");
                            Intent intent = new Intent(BlackLauncherActivity.this, SlotMachineActivity.class);
                            intent.putExtra("_game_id_", game.getId());
                            overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
                            startActivity(intent);
                            finish();
                        }));
                        // Registers finish as the sweeps dialog's dismiss action.
                        sweepsDlg.onDismiss(BlackLauncherActivity.this::finish);
                        FragmentExt.show(getSupportFragmentManager(), sweepsDlg, "SweepsDialogFragment");
                        // The loading dialog is dismissed only after the sweeps dialog has been
                        // shown.
                        FragmentExt.safeDismiss(getSupportFragmentManager(), dlg);
                    }

                    @Override
                    public void onLoadGameError()
                    {
                        // A failed load sends the user to the lobby and closes this activity.
                        Intent intent = new Intent(BlackLauncherActivity.this, LobbyActivity.class);
                        overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
                        startActivity(intent);
                        finish();
                    }
                })
                .showDialog(getSupportFragmentManager(), "fragment_loading_game");
    }


    @Override
    public void onStartSweepGameClicked() {
        Log.d("TAG", "tutorial onStartSweepGameClicked blacklaunched :)");
        Intent intent = new Intent(BlackLauncherActivity.this, SlotMachineActivity.class);
        // Uses the same hard-coded game id that onCreate searches for.
        intent.putExtra("_game_id_", "1gold_rush");
        overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSlotMachineTutorialInterruped(boolean dismiss) {
        // An interrupted tutorial closes the activity only when dismiss is true; otherwise it
        // stays open.
        if (dismiss) {
            finish();
        }
    }
}

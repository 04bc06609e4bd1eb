/*
 * Entry screen that reports where an install or invite came from, then routes onward. On creation
 * it passes the install referrer string and any dynamic deep link to the referral view model.
 * Next, it either opens the sweepstakes schedule through BlackNavigator or forwards the launching
 * intent to the lobby. Finally, it wires four buttons, each of which plays a click animation and
 * navigates only when that animation ends. The referrer connection opened in onCreate is closed in
 * onDestroy.
 */
package net.zalvotix.androidresub.black;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.annimon.stream.Stream;
import com.safedk.android.utils.Logger;

import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.game.GameLauncherActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.mahjong.MahjongActivity;
import net.zalvotix.androidresub.network.RetrofitApiFactory;
import net.zalvotix.androidresub.referral.FirebaseDynamicLinksController;
import net.zalvotix.androidresub.referral.ReferralApi;
import net.zalvotix.androidresub.referral.ReferralService;
import net.zalvotix.androidresub.referral.ReferralViewModel;
import net.zalvotix.androidresub.referral.ReferralViewModelFactory;
import net.zalvotix.androidresub.ui.RxBaseSlotsActivity;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;

public class BlackSubRouterActivity extends RxBaseSlotsActivity {
  private ReferralService reffererService;
  /**
   * Receives referrer strings from both the install referrer callback and the dynamic link parser.
   */
  private ReferralViewModel reffererViewModel;
  private View s2wGameButtonView;
  private InstallReferrerClient referrerClient;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_black_sub_router);
    reffererService = new ReferralService.Impl(
        RetrofitApiFactory.create(ReferralApi.class), Schedulers.io()
    );
    reffererViewModel = new ReferralViewModelFactory(DataModule.provideRepo(), reffererService, Schedulers.io())
        .create(ReferralViewModel.class);

    try {
      referrerClient = InstallReferrerClient.newBuilder(this).build();
      // The setup result arrives later through this listener, so the referrer is read only when
      // the response code is OK; any other code is ignored.
      referrerClient.startConnection(new InstallReferrerStateListener() {
        @Override public void onInstallReferrerSetupFinished(int responseCode) {
          if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
              ReferrerDetails response = referrerClient.getInstallReferrer();
              String invitedBy = response.getInstallReferrer();
              // Both checks pass the whole referrer string unchanged, so a string containing both
              // "referrer" and "invitedby" is sent to the view model twice.
              boolean isReferrerData = response.getInstallReferrer().contains("referrer");
              if (isReferrerData) {
                reffererViewModel.createOrUpdateReferrer(invitedBy);
              }
              boolean isInvitedData = response.getInstallReferrer().contains("invitedby");
              if (isInvitedData) {
                reffererViewModel.createOrUpdateReferrer(invitedBy);
              }
            } catch (Exception e) {
              // Any failure here, including a null referrer string that makes contains throw, is
              // printed and then ignored.
              e.printStackTrace();
            }
          }
        }

        @Override public void onInstallReferrerServiceDisconnected() {
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Dynamic link data goes to the same view model method as the install referrer, keyed by the
    // stored user id.
    new FirebaseDynamicLinksController(DataModule.provideRepo().userId())
        .parseFirebaseDeepLink(this, getIntent(), reffererViewModel::createOrUpdateReferrer);
    String action = getIntent().getAction();
    Log.d("AlarmFactory", "BlackRouterActivity action>> " + action);
    // Only the exact action "sweep_stake_center_8h" opens the sweepstakes path, which can show the
    // terms dialog first. A null or any other action goes to the lobby instead.
    if (Stream.of("sweep_stake_center_8h").anyMatch(code -> code.equals(action))) {
      navigateToSweepstakesInternal(null);
    } else {
      // Copying the launching intent keeps its action, data and extras, and only swaps the target
      // class to LobbyActivity.
      startActivitySafely(this,
          new Intent(getIntent()).setClass(this, LobbyActivity.class));
    }

    // The buttons are wired after routing, so they stay usable if the user comes back to this
    // screen.
    findViewById(R.id.back_button).setOnClickListener(this::navigateBackAnimation);

    s2wGameButtonView = findViewById(R.id.top);
    s2wGameButtonView.setOnClickListener(this::navigateToSpinToWinGame);

    findViewById(R.id.middle).setOnClickListener(this::navigateMemoryGame);
    findViewById(R.id.bottom).setOnClickListener(this::navigateMahjongGame);
  }

  private void navigateToSweepstakesInternal(View view) {
    BlackNavigator.navigateToTarget(this, getSupportFragmentManager(), BlackSweepstakesScheduleActivity.class);
  }

  private void navigateBackAnimation(View view) {
    StWAnimationsUtils.onClickWithAnimation(view, new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The back button opens the sweepstakes schedule directly, without the terms check that
        // navigateToTarget makes.
        Intent intent = new Intent(BlackSubRouterActivity.this, BlackSweepstakesScheduleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(BlackSubRouterActivity.this, intent);
      }
    });
  }

  private void navigateToSpinToWinGame(View view) {
    StWAnimationsUtils.onClickWithAnimation(view, new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        ZalvoTixApplication.APP.provideVisitorAnalytics().onSpintowinVisited();

        SharedPreferences appPreferences = ZalvoTixApplication.APP.getAppPreferences();
        // Reads lobby_launched_340 as a count and treats a missing value as 0.
        int lobbyLaunched = appPreferences.getInt(BlackRouterActivity.LOBBY_LAUNCHED_340, 0);
        // For example, a count of 0 opens BlackLauncherActivity, while 1 or more goes straight to
        // LobbyActivity.
        if (lobbyLaunched >= 1) {
          Intent intent = new Intent(BlackSubRouterActivity.this, LobbyActivity.class);
          startActivitySafely(BlackSubRouterActivity.this, intent);
        } else {
          Intent intent = new Intent(BlackSubRouterActivity.this, BlackLauncherActivity.class);
          startActivitySafely(BlackSubRouterActivity.this, intent);
        }
      }
    });
  }

  private void navigateMemoryGame(View v) {
    StWAnimationsUtils.onClickWithAnimation(v, new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        ZalvoTixApplication.APP.provideVisitorAnalytics().onMatch16Visited();

        // Unlike the spin-to-win path, this launch adds FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(BlackSubRouterActivity.this, GameLauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(BlackSubRouterActivity.this, intent);
      }
    });
  }

  private void navigateMahjongGame(View v) {
    StWAnimationsUtils.onClickWithAnimation(v, new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Intent intent = new Intent(BlackSubRouterActivity.this, MahjongActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(BlackSubRouterActivity.this, intent);
      }
    });
  }

  /**
   * Closing the connection and clearing the field means a destroy that happens after a failed
   * build does nothing here.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (referrerClient != null) {
      referrerClient.endConnection();
      referrerClient = null;
    }
  }

  /**
   * This overload takes this activity type, so calls in this class that pass this resolve here and
   * not to BlackNavigator. A null intent is logged and then dropped.
   */
  public static void startActivitySafely(BlackSubRouterActivity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Lnet/zalvotix/androidresub/black/BlackSubRouterActivity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }
}

/*
 * Shows an alert with three buttons that each animate the dialog placeholder and act once the
 * animation ends: confirm finishes with RESULT_OK, rules opens the rules page in a viewer, close
 * finishes with RESULT_CANCELED. On creation it also redeems a PROMO_CODE query parameter from the
 * launch URI through the service and, when the stored "lobby_launched_340" count is at least 1,
 * clears Glide's disk cache off the main thread.
 */
package net.zalvotix.androidresub.black;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.service.actions.PromoRedeemOneShotApiAction;
import net.zalvotix.androidresub.ui.RxBaseSlotsActivity;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.util.RxLogger;

public class BlackAlertActivity extends RxBaseSlotsActivity
{
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // getIntent() still returns the launching intent here, since setIntent is not called with the
    // new one.
    Log.d("AlarmFactory", "onNewIntent" + getIntent().getAction());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_black_alert);
    Log.d("AlarmFactory", "getIntent" + getIntent().getAction());

    Intent intent = getIntent();

    if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().getQueryParameter("PROMO_CODE"))) {

      String promo = intent.getData().getQueryParameter("PROMO_CODE");
      if (!TextUtils.isEmpty(promo)) {
        String userId = DataModule.provideRepo().userId();
        // A promo is sent only when a user id is stored; otherwise the intent data stays in place.
        if (!TextUtils.isEmpty(userId)) {
          Context context = getApplicationContext();
          ZalvoTixApplication.sendActionToService(new PromoRedeemOneShotApiAction(context, promo, userId));
          // Clearing the data means later reads of this intent find no promo code to redeem again.
          intent.setData(null);
        }
      }
    }

    // The filter turns the Single into a Maybe that completes empty when the count is 0;
    // clearDiskCache runs on the io scheduler, the subscription is disposed on DESTROY, and errors
    // are only logged.
    Single.fromCallable(()->
        ZalvoTixApplication.APP.getAppPreferences().getInt("lobby_launched_340", 0)
    ).filter(id -> id >= 1)
        .flatMapCompletable(id -> Completable.fromAction( () -> Glide.get(this).clearDiskCache() ))
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(
            () -> {},
            RxLogger.throwable());

    View dialog = findViewById(R.id.activity_black_dlg_placeholder);
    findViewById(R.id.button).setOnClickListener(v -> StWAnimationsUtils.onClickWithAnimation(dialog, new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation)
      {
        super.onAnimationEnd(animation);
        setResult(RESULT_OK);
        finish();
      }
    }));

    findViewById(R.id.rules).setOnClickListener(v -> StWAnimationsUtils.onClickWithAnimation(dialog, new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation)
      {
        super.onAnimationEnd(animation);
        Uri sweepsUrl = Uri.parse(Client.host("http://rules.app.example/mobile/info/game_rules/"));
        Intent it = new Intent(Intent.ACTION_VIEW, sweepsUrl);
        // If no installed activity can show the URL, nothing opens and this activity stays
        // visible.
        if (it.resolveActivity(getPackageManager()) != null)
        {
          startActivity(it);
        }
      }
    }));

    findViewById(R.id.close).setOnClickListener(v -> StWAnimationsUtils.onClickWithAnimation(dialog, new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation)
      {
        super.onAnimationEnd(animation);
        setResult(RESULT_CANCELED);
        finish();
      }
    }));
  }
}

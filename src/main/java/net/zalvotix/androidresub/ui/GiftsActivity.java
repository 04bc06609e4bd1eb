/*
 * Shows gifts that friends have sent and lets the user redeem them all at once. afterCreate
 * fetches the friend list on a background task and then calls update, which switches between a
 * list of gift rows and a no-gifts panel. claimGifts sums the gifts into the tokensGranted field
 * and redeems them in the background, then plays a token burst and fetches the list again. The
 * refreshed update then takes the no-gifts path and uses tokensGranted to show how many tokens
 * were just granted. The data field is shared by the background fetches and the UI code that reads
 * it afterwards.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.safedk.android.utils.Logger;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.SocialData;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class GiftsActivity extends SlotsActivity {


    private static final String TAG = "GiftsActivity";

    ImageView claimButton;
    SocialData data;
    Integer tokensGranted;


    public static void sendInviteEmail(Activity act) {
        // The same message text goes in twice: EXTRA_TEXT gets it parsed from HTML into styled
        // text, and EXTRA_HTML_TEXT gets the raw markup, for mail apps that read either one.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Initialize.get().getData().getMessages().getEmailBody()));
        intent.putExtra(Intent.EXTRA_HTML_TEXT, Initialize.get().getData().getMessages().getEmailBody());
        intent.putExtra(Intent.EXTRA_SUBJECT, Initialize.get().getData().getMessages().getFbinviteBody());
        startActivitySafely(act, Intent.createChooser(intent, "Send Email"));
    }

    @Override
    public void onBackPressed() {
        switchActivity(LobbyActivity.class, "IS_NEED_SHOWMY_ENTIRES_SCREEN", true);
    }

    @Override
    public void logPageView() {
        // Get tracker.
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName("GiftsActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
        this.claimButton = (ImageView) findViewById(R.id.gifts_has_gifts_accept);

        // The fetch runs off the main thread; onPostExecute runs on the main thread, so update may
        // touch views only once data has been assigned.
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                data = Social.getFriends(GiftsActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                GiftsActivity.this.update();
            }
        }.execute();

        ImageView img = (ImageView) findViewById(R.id.gifts_background);
        String bar_background = Initialize.get().getData().getBackgroundImages().getBar_background();

        ImageLoader.create(getApplicationContext()).getItemByUrl(SlotsActivity.getImageUrl(bar_background)).getImage(img);

        final View mainHolder = findViewById(R.id.main_holder);
        // Runs after the first layout pass. It hides the popup holder after queuing a fit of the
        // popup image, so that fit runs once the holder has been laid out.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);

                GiftsActivity.this.findViewById(R.id.gifts_popup_holder).post(() -> {
                    LayoutUtils.fitImageViewToContainerNew((ImageView) GiftsActivity.this.findViewById(R.id.gifts_popup));
                });
                GiftsActivity.this.findViewById(R.id.gifts_popup_holder).setVisibility(View.GONE);
            }
        });

        IOUtils.setPressableTintState(GiftsActivity.this, claimButton, () -> claimGifts(null));
        IOUtils.setPressableTintState(GiftsActivity.this, findViewById(R.id.gifts_send_gifts_button), () -> {
            InstrumentedUtil.trackAnalytics("Send Gifts_Click");
            openFriends(null);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifts);

        // Without initialization data the screen goes back to launch, because afterCreate and
        // update read Initialize.get() directly.
        if(Initialize.get() == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }

    }

    protected void update() {
        if (data != null && data.getData() != null) {
            boolean hasGifts = false;
            int friendsWithGifts = 0;
            int totalGiftTokens = 0;
            for (SocialData.Friend f : data.getData()) {
                // Only friends with a positive gift count are included. For gifts of 3, 5 and 0,
                // friendsWithGifts is 2 and totalGiftTokens is 8.
                if (f.getGiftFrom() > 0) {
                    hasGifts = true;
                    friendsWithGifts++;
                    totalGiftTokens += f.getGiftFrom();
                }
            }

            if (hasGifts) {
                findViewById(R.id.gifts_spacer).setVisibility(View.VISIBLE);
                findViewById(R.id.gifts_popup_button_holder).setVisibility(View.VISIBLE);
                findViewById(R.id.gifts_has_gifts_accept_holder).setVisibility(View.VISIBLE);
                final TextView giftsMessage = (TextView) findViewById(R.id.gifts_has_gifts_message);
                giftsMessage.setText("");
                View parent = (View) giftsMessage.getParent();
                parent.setVisibility(View.VISIBLE);

                // friendsWithGifts is at least 1 here because hasGifts is true, so the division is
                // safe. It is integer division: gifts of 3 and 4 give 7 / 2 = 3.
                final int finalMult = totalGiftTokens / friendsWithGifts;
                final int finalGiftTotal = friendsWithGifts;
                final int finalGiftTokens = totalGiftTokens;

                // The message is blanked first and then filled in a posted runnable, after the
                // newly visible parent has been laid out.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        giftsMessage.setText(Html.fromHtml(
                            getString(
                                R.string.gifts_has_gifts_message,
                                finalGiftTotal,
                                finalMult,
                                finalGiftTokens
                            )
                        ));
                        giftsMessage.setVisibility(View.VISIBLE);
                    }
                });

                findViewById(R.id.gifts_no_gifts_layout).setVisibility(View.GONE);

                final LinearLayout giftsLayout = (LinearLayout) findViewById(R.id.gifts_list_layout);
                final ScrollView giftsLayoutHolder = (ScrollView) findViewById(R.id.gifts_list_layout_holder);
                giftsLayoutHolder.setVisibility(View.VISIBLE);

                // Posted so the holder, just made visible, has a measured height. removeAllViews
                // keeps repeated updates from stacking duplicate rows.
                giftsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        giftsLayout.removeAllViews();
                        for (SocialData.Friend f : data.getData()) {
                            if (f.getGiftFrom() > 0) {
                                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_gifts_gift_row, giftsLayout, false);

                                ((TextView) ll.findViewById(R.id.friend_name)).setText(f.getName());
                                ((TextView) ll.findViewById(R.id.friend_gift)).setText(
                                        getResources().getString(
                                                R.string.gifts_token_gifts, f.getGiftFrom()
                                )
                                );

                                // Each row gets a fixed height of the holder's height divided by
                                // 4.5, so about four and a half rows fit in view. A 900 px holder
                                // gives rows of 200 px.
                                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        (int) (giftsLayoutHolder.getHeight() / 4.5f)
                                );
                                giftsLayout.addView(
                                        ll,
                                        llParams
                                );
                            }
                        }
                    }
                });

            } else {
                findViewById(R.id.gifts_spacer).setVisibility(View.GONE);
                findViewById(R.id.gifts_popup_button_holder).setVisibility(View.GONE);
                findViewById(R.id.gifts_no_gifts_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.gifts_has_gifts_accept_holder).setVisibility(View.GONE);
                findViewById(R.id.gifts_has_gifts_message_holder).setVisibility(View.GONE);

                AutoResizeTextView gifts_friend_received_message = (AutoResizeTextView) findViewById(R.id.gifts_friend_received_message);
                gifts_friend_received_message.setText(Initialize.get().getData().getMessages().getFriendGiftReceivedMessage());

                findViewById(R.id.gifts_no_gifts_layout).setVisibility(View.VISIBLE);
                // tokensGranted is only set by claimGifts, so the granted-tokens label and its
                // button appear only in the refresh that follows a claim.
                if (tokensGranted != null) {
                    ((TextView)findViewById(R.id.gift_label)).setText(
                            getResources().getString(
                                    R.string.gifts_token_message,
                                    NumberUtils.commaSeparatedNumber(tokensGranted)
                            )
                    );

                    findViewById(R.id.gifts_explanation_popup_button_holder).setVisibility(View.VISIBLE);
                }

                findViewById(R.id.gifts_list_layout_holder).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void returnToLobby(View v) {
        switchActivity(LobbyActivity.class);
    }

    public void openFriends(View v) {
        InstrumentedUtil.trackAnalytics("Friends_ Gifts_ Leaderboard_Friends Click");
        switchActivity(FriendsActivity.class);
    }

    public void openLeaderboard(View v) {
        InstrumentedUtil.trackAnalytics("Friends_ Gifts_ Leaderboard_Leaderboard Click");
        switchActivity(LeaderboardActivity.class);
    }

    public void claimGifts(View v) {

        // The sum is taken from the list already on screen, before redeeming, and is kept in the
        // field for update to show once the refetched list comes back empty.
        int tokensGranted = 0;
        for (SocialData.Friend f : data.getData()) {
            if (f.getGiftFrom() > 0) {
                tokensGranted += f.getGiftFrom();
            }
        }

        this.tokensGranted = tokensGranted;

        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(GiftsActivity.this, R.animator.gift_bounce);
        set.setTarget(findViewById(R.id.gift_image));
        set.start();

        // The button stays unclickable until the redeem request returns, so a second tap cannot
        // start another redeem while one is in flight.
        claimButton.setClickable(false);
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                Social.redeemGifts(GiftsActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                claimButton.setClickable(true);
                animateExplosion();

                // Refetching after the redeem lets update rebuild the screen from the new state,
                // normally the no-gifts panel.
                new AsyncTask<Object, Void, Void>() {
                    @Override
                    protected Void doInBackground(Object... params) {
                        data = Social.getFriends(GiftsActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        GiftsActivity.this.update();
                    }
                }.execute();
            }
        }.execute();
    }

    private void animateExplosion() {
        final FrameLayout fl = (FrameLayout) findViewById(R.id.frame_holder);
        Animator animator = AnimatorInflater.loadAnimator(GiftsActivity.this, R.animator.zoom_image);

        // Makes 20 temporary token images, each starting 116 by 116 pixels with its top-left at
        // half the frame's width and a third of its height.
        for (int i = 0; i < 20; i++) {
            final ImageView cherry = new ImageView(GiftsActivity.this);
            cherry.setImageResource(R.drawable.big_token);
            // Each token starts fully transparent, and the 1 ms alpha animator shows it only when
            // its random start delay ends, so tokens appear one by one over up to two seconds.
            cherry.setAlpha(0f);
            FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(116,116);
            nlp.setMargins(fl.getWidth() / 2, fl.getHeight() / 3, 0, 0);

            cherry.setLayoutParams(nlp);
            fl.addView(cherry);

            AnimatorSet set = new AnimatorSet();
            // A random angle decides the direction of travel. The distance is what getPixelsInDPs
            // returns for 500f, applied through sin for x and cos for y, so an angle of 0 moves a
            // token straight down by that distance.
            double angle = Math.random() * Math.PI * 2.0;
            float destX = (float) Math.sin(angle) * getPixelsInDPs(500f, GiftsActivity.this);
            float destY = (float) Math.cos(angle) * getPixelsInDPs(500f, GiftsActivity.this);

            ObjectAnimator grow1 = ObjectAnimator.ofFloat(cherry, "scaleX", 0.1f, 2f);
            grow1.setDuration(1000);

            ObjectAnimator grow2 = ObjectAnimator.ofFloat(cherry, "scaleY", 0.1f, 2f);
            grow2.setDuration(1000);

            ObjectAnimator transX = ObjectAnimator.ofFloat(cherry, "translationX", destX);
            transX.setDuration(1000);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(cherry, "alpha", 0f, 1f);
            alpha.setDuration(1);

            ObjectAnimator transY = ObjectAnimator.ofFloat(cherry, "translationY", destY);
            transY.setDuration(1000);

            set.setStartDelay((long) (Math.random() * 2000L));
            set.playTogether(grow1, grow2, transX, transY, alpha);
            set.start();

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each token removes itself from the frame when its animation ends, so the
                    // frame does not keep the 20 views.
                    fl.removeView(cherry);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        animator.setTarget(findViewById(R.id.gifts_has_gifts_accept));
        animator.start();

    }

    public void showPopupGifts(final View v) {
        showPopup(Initialize.get().getData().getGraphicById("friend_pop_gifts"));
    }

    private void showPopup(final String cached_image) {
        // INVISIBLE rather than GONE keeps the holder laid out so the posted load has a sized
        // target. The holder becomes visible only if the image loads successfully.
        findViewById(R.id.gifts_popup_holder).setVisibility(View.INVISIBLE);
        findViewById(R.id.gifts_popup_holder).post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.create(getApplicationContext()).getItemByUrl(SlotsActivity.getImageUrl(cached_image)).getImage((ImageView) findViewById(R.id.gifts_popup), new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean success) {
                        if (success) {
                            findViewById(R.id.gifts_popup_holder).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    public void hidePopup(View v) {
        findViewById(R.id.gifts_popup_holder).setVisibility(View.GONE);
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored instead of being passed to startActivity.
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }

}

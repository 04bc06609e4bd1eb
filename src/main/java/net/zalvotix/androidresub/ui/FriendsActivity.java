/*
 * Runs the friends screen, which lists Facebook friends and lets the user send gifts, gift
 * everyone, invite people and open the leaderboard or gifts screens. onCreate wires the click
 * listeners and, when initialization data exists, calls afterCreate, which lays out the views and
 * loads the first friend list through GetFriends. Each list that arrives goes through process,
 * which puts a hint row first and hands the list to a new FriendsAdapter. onResume and refresh
 * both call refreshInternal, which checks the Facebook token and the friends permission before
 * reloading through FriendsRefreshTask. The popupUp flag is shared by the popup listeners,
 * showPopupActive and onBackPressed, so that Back closes an open popup before it leaves the
 * screen.
 */
package net.zalvotix.androidresub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.annimon.stream.Optional;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.Collections;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.facebook.FacebookAccessPermissionsPrefs;
import net.zalvotix.androidresub.facebook.FriendsRefreshTask;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.SocialData;
import net.zalvotix.androidresub.referral.FirebaseDynamicLinksController;
import net.zalvotix.androidresub.ui.friends.FriendsAdapter;
import net.zalvotix.androidresub.ui.friends.GetFriends;
import net.zalvotix.androidresub.ui.friends.GiftAll;
import net.zalvotix.androidresub.ui.friends.Send;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;

public class FriendsActivity extends SlotsActivity implements FriendsAdapter.Callback {

    private static final String TAG = "FriendsActivity";

    /**
     * Replaced each time process runs; null until the first friend list has loaded, so every use
     * of it checks for null or happens after a load.
     */
    private FriendsAdapter adapter;
    /**
     * Created only when initialization data exists; it loads the list again on refreshes that come
     * after the first GetFriends load.
     */
    private FriendsRefreshTask friendsRefreshTask;
    private ListView friendsList;
    private GetFriends getFriends;
    /**
     * The send task and the gift-all task below are each kept so that a new request can cancel one
     * still running.
     */
    private Send send;
    private GiftAll giftAll;
    private FacebookAccessPermissionsPrefs facebookAccessPermissions;

    /**
     * True while the popup overlay is meant to be open; Back and a tap on the overlay clear it and
     * hide the holder.
     */
    private boolean popupUp = false;
    /**
     * The last list passed to process, hint row included; the gift-all callbacks update it in
     * place.
     */
    private SocialData socialData;

    private void setListeners() {
        findViewById(R.id.open_leader_board).setOnClickListener(v -> {
            InstrumentedUtil.trackAnalytics("Friends_ Gifts_ Leaderboard_Leaderboard Click");
            switchActivity(LeaderboardActivity.class);
        });
        findViewById(R.id.open_gifts).setOnClickListener(v -> {
            InstrumentedUtil.trackAnalytics("Friends_ Gifts_ Leaderboard_My Gifts Click");
            switchActivity(GiftsActivity.class);
        });
        findViewById(R.id.return_to_lobby).setOnClickListener(v -> switchActivity(LobbyActivity.class));
        // The token bonus popup becomes visible only when its graphic loads; popupUp is set before
        // the load starts.
        findViewById(R.id.show_pop_up_token_bonus).setOnClickListener(v -> {
            popupUp = true;
            ImageLoader.create(getApplicationContext())
                    .getItemById(Initialize.get().getData().getGraphicById("friend_pop_tokenbonus"),
                            "friend_pop_tokenbonus")
                    .getItemByUrl(getImageUrl(Initialize.get().getData().getGraphicById("friend_pop_tokenbonus")))
                    .getImage((ImageView) findViewById(R.id.friend_popup), (ImageLoaderCallback) success -> {
                        if (success) {
                            findViewById(R.id.friend_popup_holder).setVisibility(View.VISIBLE);
                        }
                    });
        });
        findViewById(R.id.friends_invite_top).setOnClickListener(v -> {
            InstrumentedUtil.trackAnalytics("Invite More Friends_Click");
            String text = InitializeUtil.getSharingText();
            // The invite is shared only by users who are not guests; for guests the chain ends up
            // empty and the empty else branch does nothing.
            Optional.of(Initialize.get())
                    .map(Root::getUser)
                    .map(User::isGuest)
                    .filter(isGuest -> !isGuest)
                    .ifPresentOrElse(isGuest -> {
                        // The link is built from the repository's user id, and the share chooser
                        // opens only once the link callback hands back an intent.
                        FirebaseDynamicLinksController firebaseDynamicLinksController =
                                new FirebaseDynamicLinksController(DataModule.provideRepo().userId());
                        firebaseDynamicLinksController
                                .createFirebaseDeepLink(text,
                                        shareIntent -> startActivitySafely(
                                                this, Intent.createChooser(shareIntent, "Share via")));
                    }, () -> { });
        });
        findViewById(R.id.friend_popup_holder).setOnClickListener(v -> {
            findViewById(R.id.friend_popup_holder).setVisibility(View.GONE);
            popupUp = false;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        facebookAccessPermissions = new FacebookAccessPermissionsPrefs(this);
        setListeners();
        // Without initialization data the screen cannot be built, so the user is sent to the
        // launch screen; the listeners are still set first.
        if (Initialize.get() == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();

            friendsRefreshTask = new FriendsRefreshTask(api, this);
        }

    }

    @Override
    protected void onStop() {
        // The refresh task is disposed only when the activity is really finishing, not when it
        // just goes to the background.
        if (isFinishing()) {
            friendsRefreshTask.dispose();
        }

        // Clears any refresh indicator so it does not stay on screen after the activity stops.
        if (adapter != null) {
            adapter.setRefreshing(false);
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (popupUp) {
            findViewById(R.id.friend_popup_holder).setVisibility(View.GONE);
            popupUp = false;
        } else {
            // Leaving the screen goes to the lobby with the flag set to true.
            switchActivity(LobbyActivity.class, "IS_NEED_SHOWMY_ENTIRES_SCREEN", true);
        }
    }


    public void afterCreate() {
        friendsList = (ListView) findViewById(R.id.friend_list);
        ((AutoResizeTextView) findViewById(R.id.friends_subheader))
                .setText(Initialize.get().getData().getMessages().getBonusAmountText());

        if (!Initialize.get().getUser().isGuest()) {
            findViewById(R.id.friends_invite_top).setVisibility(View.VISIBLE);
        }

        ImageView backgroundImage = (ImageView) findViewById(R.id.friends_background);
        String bar_background = Initialize.get().getData().getBackgroundImages().getBar_background();
        ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(bar_background)).getImage(backgroundImage);
        final View mainHolder = findViewById(R.id.main_holder);
        // Posting to mainHolder lets the fitting run after layout has given the container its
        // size; the popup holder is fitted in its own post and then hidden.
        mainHolder.post(new Runnable() {

            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
                findViewById(R.id.friend_popup_holder).post(new Runnable() {

                    @Override
                    public void run() {
                        LayoutUtils.fitImageViewToContainerNew((ImageView) findViewById(R.id.friend_popup));
                    }
                });
                findViewById(R.id.friend_popup_holder).setVisibility(View.GONE);
                // The first friend list is fetched only after the layout has been fitted; if the
                // result or its data is null, the user is sent to the lobby instead.
                getFriends = new GetFriends(FriendsActivity.this, new GetFriends.Listener() {

                    @Override
                    public void onFinish(SocialData socialData) {
                        if (socialData != null && socialData.getData() != null) {
                            process(socialData);

                        } else {
                            FriendsActivity.this.switchActivity(LobbyActivity.class);
                            Log.e(TAG, "Social.getFriends() was null!  Going to lobby as a last resort.");
                        }
                    }
                });
                getFriends.execute();
            }
        });
    }

    /**
     * Puts a hint row first. For three friends with the friends permission the list becomes four
     * rows, hint first; without the permission it is cut to the hint alone. An empty or null list
     * becomes a one-item list holding just the hint.
     */
    private void process(SocialData socialData) {
        this.socialData = socialData;
        SocialData.Friend hint = new SocialData.Friend();
        hint.isHint = true;
        if (socialData.getData() == null || socialData.getData().isEmpty()) {
            socialData.setData(Collections.singletonList(hint));
        } else {
            // Adds in place, so the list that getData returns must be open to changes.
            socialData.getData().add(0, hint);
            if (!facebookAccessPermissions.isFriendPermissionAllowed()) {
                // Clearing a subList view from index 1 removes every row after the hint from the
                // backing list.
                socialData.getData().subList(1, socialData.getData().size()).clear();
            }
        }

        adapter = new FriendsAdapter(
                FriendsActivity.this,
                R.layout.activity_friends_friend_row,
                socialData,
                FriendsActivity.this
        );
        friendsList.setAdapter(adapter);
    }

    @Override
    public void logPageView() {
        Tracker tracker = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("FriendsActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Does the same as sendAll: a gift-all task still running is cancelled first. When the new one
     * finishes, every row, the hint included, is marked unavailable and the list is redrawn.
     */
    public void giftAll(View view) {
        if (giftAll != null && !giftAll.isCancelled()) {
            giftAll.cancel(true);
        }
        giftAll = new GiftAll(FriendsActivity.this, new GiftAll.Listener() {

            @Override
            public void onFinish() {
                // socialData is set only by process, so this callback depends on a friend list
                // having loaded.
                if (!socialData.getData().isEmpty()) {
                    for (SocialData.Friend friend : socialData.getData()) {
                        friend.setGiftStatus("unavailable");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        giftAll.execute();
    }

    /**
     * Works like the token bonus popup, but with the inactive-friend graphic.
     */
    public void showPopupActive(View view) {
        popupUp = true;
        ImageLoader.create(getApplicationContext())
                .getItemById(Initialize.get().getData().getGraphicById("friend_pop_inactive"),
                        "friend_pop_inactive")
                .getItemByUrl(getImageUrl(Initialize.get().getData().getGraphicById("friend_pop_inactive")))
                .getImage((ImageView) findViewById(R.id.friend_popup), new ImageLoaderCallback() {

                    @Override
                    public void callback(boolean success) {
                        if (success) {
                            findViewById(R.id.friend_popup_holder).setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    @Override
    public void sendAll() {
        if (giftAll != null && !giftAll.isCancelled()) {
            giftAll.cancel(true);
        }
        giftAll = new GiftAll(FriendsActivity.this, new GiftAll.Listener() {

            @Override
            public void onFinish() {
                if (!socialData.getData().isEmpty()) {
                    for (SocialData.Friend friend : socialData.getData()) {
                        friend.setGiftStatus("unavailable");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        giftAll.execute();
    }

    @Override
    public void send(final SocialData.Friend friend) {
        InstrumentedUtil.trackAnalytics("Send Gifts_Click");

        // Only one single-friend send runs at a time; a newer request cancels the earlier one.
        if (send != null && !send.isCancelled()) {
            send.cancel(true);
        }
        // On success only that friend is marked unavailable, and the adapter updates just that
        // row.
        send = new Send(this, f -> {
            f.setGiftStatus("unavailable");
            adapter.update(f);
        }, friend);
        send.execute();
    }

    @Override
    public void refresh() {
        // A refresh asked for by the user may start the Facebook login if the token or permission
        // is missing.
        refreshInternal(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh run on resume never opens the login and shows no refresh indicator.
        refreshInternal(true);
    }

    /**
     * With an active token it refreshes the token first and stores whether user_friends was
     * declined; the list reloads only if the stored permission allows it. Otherwise the rows are
     * cleared, and the login runs only when the user asked for the refresh. With no active token,
     * only a user request starts the login.
     */
    private void refreshInternal(final boolean onResume) {
        if (AccessToken.isCurrentAccessTokenActive()) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    if (!AccessToken.getCurrentAccessToken().getDeclinedPermissions().contains("user_friends")) {
                        facebookAccessPermissions.friendPermissionAllowed();
                    } else {
                        facebookAccessPermissions.friendPermissionDeclined();
                    }

                    if (facebookAccessPermissions.isFriendPermissionAllowed()) {
                        refreshFriendsList(onResume);
                    } else {
                        // Reads the adapter from the ListView, not from the field, and may be null
                        // before the first load.
                        FriendsAdapter adapter = (FriendsAdapter) friendsList.getAdapter();
                        if (adapter != null) {
                            adapter.clear();
                        }
                        if (!onResume) {
                            facebookAuth();
                        }
                    }
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    Toast.makeText(FriendsActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (!onResume) {
            facebookAuth();
        }
    }

    /**
     * Registers the result callback on callbackManager, then starts the login asking for email and
     * user_friends. A success that still denied user_friends only shows a message and does not
     * reload the list.
     */
    private void facebookAuth() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "FACEBOOK onSuccess");
                if (!loginResult.getRecentlyDeniedPermissions().contains("user_friends")) {
                    refreshFriendsList(false);
                } else {
                    Toast.makeText(FriendsActivity.this, "You should allow Friend's permission", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(FriendsActivity.this, "You should allow Friend's permission", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "FACEBOOK error " + error.getMessage());
                Toast.makeText(FriendsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        Log.d(TAG, "FACEBOOK login");
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_friends"));
    }

    /**
     * The refresh indicator is shown only for refreshes the user asked for. On completion it is
     * always cleared, and the list is rebuilt only when data came back.
     */
    private void refreshFriendsList(final boolean onResume) {
        if (adapter != null && !onResume) {
            adapter.setRefreshing(true);
        }
        friendsRefreshTask.execute((data, retrofitError) -> {
            if (adapter != null) {
                adapter.setRefreshing(false);
            }
            if (data != null) {
                process(data);
            }
        });
    }

    // Logs the call and starts the given intent, skipping a null one.
    public static void startActivitySafely(FriendsActivity activity,
            Intent intent) {
        // Logs the call before the null check, so a null intent is logged too.
        Logger.d("SafeDK-Special|SafeDK: Call> Lnet/zalvotix/androidresub/ui/FriendsActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

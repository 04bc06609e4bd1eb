/*
 * Builds and drives the lobby's billboard carousel: one view per lobby hero from Initialize data,
 * laid out in a horizontal scroll view with a copy of the last hero in front and a copy of the
 * first at the end so scrolling can wrap. createBillboard needs bindActivity first; it builds the
 * views, sizes the scroll view, offsets it to the first real item and hooks the main lobby scroll.
 * Touches on the border view feed a gesture detector that animates one-item swipes, and a handler
 * advances the carousel every five seconds. Each finished swipe jumps from a wrap copy onto its
 * real item and moves the star among the dots, and a tap runs the tapped hero's action on the
 * LobbyActivity.
 */
package net.zalvotix.androidresub.LobbyBillboards;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentManager;

import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.helpshift.support.Support;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LobbyHero;
import net.zalvotix.androidresub.referral.FirebaseDynamicLinksController;
import net.zalvotix.androidresub.ui.FriendsActivity;
import net.zalvotix.androidresub.ui.GiftsActivity;
import net.zalvotix.androidresub.ui.HowItWorksActivity;
import net.zalvotix.androidresub.ui.LeaderboardActivity;
import net.zalvotix.androidresub.ui.LegalStuffActivity;
import net.zalvotix.androidresub.ui.RecentWinnersActivity;
import net.zalvotix.androidresub.ui.SecondFacebookLoginActivity;
import net.zalvotix.androidresub.ui.SettingsActivity;
import net.zalvotix.androidresub.ui.TransactionsActivity;
import net.zalvotix.androidresub.ui.fragments.InstantWinDialog;
import net.zalvotix.androidresub.ui.util.FragmentUtils;

import org.joda.time.LocalDateTime;

public class LobbyBillboardsController {
    private static final String TAG = "LobbyBillboardsController";

    /**
     * Index into elements of the item in view; 1 is the first real hero because index 0 holds a
     * copy of the last. It can reach 0 or elementsAmount+1 during a swipe, and checkScrollInfinity
     * moves it back into 1..elementsAmount afterwards.
     */
    private int currentPosition = 1;
    private List<ViewGroup> elements = new ArrayList<>();
    private List<ImageView> dots = new ArrayList<>();
    private AppCompatActivity currentActivity;
    private AmountElement amountElements;
    /**
     * Base slide distance in dp for the whole panel; getOffsetMainBillboard adds 60 on screens
     * whose height/width is at least tableAspect.
     */
    private int scrollMoveSize = 70;
    private View billboardMainParent;
    private ViewGroup containerImages;
    private HorizontalScrollView scrollViewBillboard;
    private ImageView borderElement;
    /**
     * Pixel width of one carousel item, used for every scroll step; once nonzero it stays cached,
     * and createElements does not clear it.
     */
    private int widthOneElement = 0;
    /**
     * Hero count without the two wrap copies, so elements holds elementsAmount+2 views when heroes
     * exist.
     */
    private int elementsAmount;
    private Runnable callback;
    /**
     * Whether the panel is slid in; hideScroll and showScroll flip it so each starts only one
     * slide per change.
     */
    private boolean isShowBillboardPanel = true;
    private ObjectAnimator animScrollVisability;
    private ObjectAnimator animScrolling;
    /**
     * Height-to-width ratio threshold: screens at or above 0.7 get larger paddings and a longer
     * slide.
     */
    private float tableAspect = 0.7f;
    private GestureDetectorCompat mDetector;
    /**
     * False until the first loaded image is measured; the pre-draw callback checks it so the
     * offset and auto-advance start only once per build.
     */
    private boolean isInitialized = false;

    /**
     * Each message advances the carousel one item; startAnimation schedules it five seconds out
     * after clearing any earlier one.
     */
    private Handler mAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            swipeLeft();
        }
    };

    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true claims the gesture so the detector keeps reporting scroll and tap
            // events for it.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (elements.isEmpty() || currentPosition < 0 || currentPosition >= elements.size()) {
                return true;
            }

            View limitation = elements.get(currentPosition);
            // Forwards the tap as a click on the item in view, which runs that item's click
            // listener.
            limitation.callOnClick();

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            // v is the distance scrolled since the last event, so a negative value means the
            // finger moved right and the previous item is shown. The detector calls this many
            // times per drag, but both swipe methods ignore calls while a swipe animation runs, so
            // one drag normally moves one item.
            if (v < 0) {
                swipeRight();
            } else {
                swipeLeft();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            // Flings are left unhandled; onScroll has already started the swipe.
            return false;
        }
    };

    /**
     * Must be called before createBillboard; runAction and the builder reach every view through
     * this activity.
     */
    public void bindActivity(AppCompatActivity activity) {
        currentActivity = activity;
    }

    /**
     * After this, createBillboard and runAction do nothing; pending auto-advance messages stay
     * until cancelallInvokes.
     */
    public void unbindActivity() {
        currentActivity = null;
    }

    /**
     * Dispatches a hero's action to the LobbyActivity and does nothing when no activity is bound
     * or the bound one is not a LobbyActivity. IAPPURCHASE and INSTANTWINGAMEBOTH only log.
     */
    private void runAction(LobbyHero heroItem) {
        final Activity hostActivity = currentActivity;
        if (hostActivity == null) {
            return;
        }

        LobbyActivity lobbyActivity = (LobbyActivity) (hostActivity instanceof LobbyActivity ? hostActivity : null);

        if (null == lobbyActivity)
            return;

        LobbyHero.Actions value = heroItem.getAction();
        if (value == LobbyHero.Actions.IAP) {
            Log.d("Billboard action", "IAP");
            lobbyActivity.showTokenPurchase(null);
        } else if (value == LobbyHero.Actions.IAPPURCHASE) {
            Log.d("Billboard action", "IAPPURCHASE");
        } else if (value == LobbyHero.Actions.GAME) {
            Log.d("Billboard action", "GAME");
            lobbyActivity.possiblyShowAGame(heroItem.getActionArgument());
        } else if (value == LobbyHero.Actions.HOWITWORKS) {
            Log.d("Billboard action", "HOWITWORKS");
            lobbyActivity.switchActivity(HowItWorksActivity.class, "BUNDLE_KEY_SENDER", HowItWorksActivity.Senders.LOBBY);
        } else if (value == LobbyHero.Actions.INSTANTWINGAME) {
            Log.d("Billboard action", "INSTANTWINGAME");
            final Game iwGame = lobbyActivity.getIWGame();
            final FragmentManager fragManager = currentActivity.getSupportFragmentManager();
            // The dialog is shown only while the fragment manager's state is not saved, since
            // showing it after that would throw, and only when FragmentUtils finds no fragment
            // under the InstantWinDialog tag, so repeated taps do not stack dialogs.
            if (!fragManager.isStateSaved() && !FragmentUtils.isFragmentAvailable(fragManager, "InstantWinDialog")) {
                InstantWinDialog.getInstantWinDialog(iwGame.getId(), iwGame.getImageUrls().getLoadingImage())
                        .show(fragManager, "InstantWinDialog");
            }
        } else if (value == LobbyHero.Actions.INSTANTWINCLASSICGAME) {
            Log.d("Billboard action", "INSTANTWINCLASSICGAME");
            final Game iwClassicGame = lobbyActivity.getIWClassicGame();
            final FragmentManager fragManager = currentActivity.getSupportFragmentManager();
            if (!fragManager.isStateSaved() && !FragmentUtils.isFragmentAvailable(fragManager, "InstantWinDialog")) {
                InstantWinDialog.getInstantWinDialog(iwClassicGame.getId(), iwClassicGame.getImageUrls().getLoadingImage())
                        .show(fragManager, "InstantWinDialog");
            }
        } else if (value == LobbyHero.Actions.INSTANTWINGAMEBOTH) {
            Log.d("Billboard action", "INSTANTWINGAMEBOTH");
        } else if (value == LobbyHero.Actions.FBREG) {
            Log.d("Billboard action", "FBREG");
            // The Facebook registration event is tracked only when Initialize.trackAndroid allows
            // it; registration runs either way.
            if (Initialize.trackAndroid()) {
                FirebaseWrapper.get(ZalvoTixApplication.APP).track(
                        "blbrdFcbReg",
                        AnalyticsProvider.mapOf(
                                "time", String.valueOf(LocalDateTime.now()))
                );
            }
            lobbyActivity.registerFacebook();
        } else if (value == LobbyHero.Actions.APPSTORE) {
            Log.d("Billboard action", "APPSTORE");
            lobbyActivity.openAppStorePublic();
        } else if (value == LobbyHero.Actions.CONTACTUS) {
            Log.d("Billboard action", "CONTACTUS");
            Support.showConversation(currentActivity);
        } else if (value == LobbyHero.Actions.INFO) {
            Log.d("Billboard action", "INFO");
            lobbyActivity.openActivity(SettingsActivity.class);
        } else if (value == LobbyHero.Actions.FAQS) {
            Log.d("Billboard action", "FAQS");
            Support.showFAQs(currentActivity);
        } else if (value == LobbyHero.Actions.ACCOUNT) {
            Log.d("Billboard action", "ACCOUNT");
            lobbyActivity.openMyAccount();
        } else if (value == LobbyHero.Actions.TRANSACTIONS) {
            Log.d("Billboard action", "TRANSACTIONS");
            lobbyActivity.switchActivity(TransactionsActivity.class);
        } else if (value == LobbyHero.Actions.ENTRIES) {
            Log.d("Billboard action", "ENTRIES");
            lobbyActivity.navigateToSweepCenter();
        } else if (value == LobbyHero.Actions.LEADERBOARD) {
            Log.d("Billboard action", "LEADERBOARD");
            lobbyActivity.openActivity(LeaderboardActivity.class);
        } else if (value == LobbyHero.Actions.GIFTS) {
            Log.d("Billboard action", "GIFTS");
            // Guests go to Facebook login with the connect-friends type instead of the gifts
            // screen; the friends branch below does the same.
            if (Initialize.get().getUser().isGuest()) {
                lobbyActivity.switchActivity(SecondFacebookLoginActivity.class, "BUNDLE_KEY_TYPE", SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
            } else {
                lobbyActivity.switchActivity(GiftsActivity.class);
            }
        } else if (value == LobbyHero.Actions.FRIENDS) {
            Log.d("Billboard action", "FRIENDS");
            if (Initialize.get().getUser().isGuest()) {
                lobbyActivity.switchActivity(SecondFacebookLoginActivity.class, "BUNDLE_KEY_TYPE", SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
            } else {
                lobbyActivity.switchActivity(FriendsActivity.class);
            }
        } else if (value == LobbyHero.Actions.LEGAL) {
            Log.d("Billboard action", "LEGAL");
            lobbyActivity.switchActivity(LegalStuffActivity.class);
        } else if (value == LobbyHero.Actions.POPUPBILLBOARD) {
            Log.d("Billboard action", "POPUPBILLBOARD");

            // Shows the first lobby popup whose campaign name equals the hero's action argument;
            // an empty list, an empty argument or no match shows nothing.
            final List<LobbyPopup> popups = Initialize.get().getData().getLobbyPopups();
            if (popups.size() <= 0) return;

            final String target = heroItem.getActionArgument();
            if (target.isEmpty()) {
                return;
            }

            for (int i = 0; i < popups.size(); i++) {
                final LobbyPopup popup = popups.get(i);
                if (popup.getCampaignName().contentEquals(target)) {
                    lobbyActivity.displayPopUpPublic(popup);
                    break;
                }
            }

        } else if (value == LobbyHero.Actions.WINNERS) {
            Log.d("Billboard action", "WINNERS");
            lobbyActivity.switchActivity(RecentWinnersActivity.class);
        } else if (value == LobbyHero.Actions.INVITE) {
            final String sharingText = InitializeUtil.getSharingText();
            // Users whose isGuest is false get a dynamic link built for their user id and then a
            // share chooser; guests get the sign-in chooser instead.
            Optional.of(Initialize.get()).
                    map(Root::getUser).
                    map(User::isGuest).
                    filter(signedInUser -> !signedInUser).
                    ifPresentOrElse(isValid -> {
                                FirebaseDynamicLinksController dynamicLinksController = new FirebaseDynamicLinksController(
                                        DataModule.provideRepo().userId()
                                );

                                dynamicLinksController.createFirebaseDeepLink(
                                        sharingText,
                                        shareIntent -> {
                                            // hostActivity was captured when the action started,
                                            // so the chooser opens on that activity even if
                                            // another is bound when the link callback runs.
                                            startActivitySafely(hostActivity, Intent.createChooser(shareIntent, "Share via"));
                                        }
                                );
                            },
                            lobbyActivity::showAuthWayChooser);

        } else if (value == LobbyHero.Actions.SHOWLEADERBOARDHELPSHIFT) {
            lobbyActivity.openFAQ();
        } else if (value == LobbyHero.Actions.SHOWSPECIALOFFER) {
            lobbyActivity.openOffers();
        }

    }

    /**
     * Resets the panel flag and the position to the first real item, looks up the shared views and
     * creates the gesture detector bound to mOnGestureListener; createElements calls it on each
     * rebuild.
     */
    private void Init() {
        isShowBillboardPanel = true;
        currentPosition = 1;
        billboardMainParent = currentActivity.findViewById(R.id.billboard_main_parent_id);
        borderElement = (ImageView) currentActivity.findViewById(R.id.billboard_border_id);

        mDetector = new GestureDetectorCompat(currentActivity, mOnGestureListener);

        ImageView spaceTarget = (ImageView) currentActivity.findViewById(R.id.space_left_id);
        // Gives that view an invisible drawable with an intrinsic size of 830 by 1000, so its
        // sizing follows that shape without showing anything.
        if (spaceTarget != null)
            spaceTarget.setImageDrawable(getEmptyDrawable(830, 1000));
    }

    /**
     * Rebuilds the carousel views from the current hero list; returns false only when the image
     * container is missing, which makes createBillboard skip sizing and display.
     */
    private boolean createElements(Activity currentActivity) {
        Init();

        // Cleared so the first image loaded in this build measures the item width and starts the
        // carousel again.
        isInitialized = false;

        elements = new ArrayList<>();
        elements.clear();
        containerImages = (ViewGroup) currentActivity.findViewById(R.id.container_images);

        if (containerImages == null) {
            return false;
        }

        containerImages.removeAllViews();

        List<LobbyHero> heroes = Initialize.get().getData().getLobbyHeros();
        elementsAmount = (heroes == null || heroes.isEmpty() ? 0 : heroes.size());

        // With no heroes a single static item is shown and the method returns before the touch
        // listener and dots are set up, so no swiping happens.
        if (elementsAmount == 0) {
            amountElements = AmountElement.zero;
            generateOneElement(currentActivity);
            return true;
        } else if (elementsAmount == 1) {
            amountElements = AmountElement.one;
            generateManyElements(currentActivity);
        } else {
            amountElements = AmountElement.many;
            generateManyElements(currentActivity);
        }

        borderElement.setOnTouchListener(new OnTouch());
        generateDots(currentActivity);

        return true;
    }

    /**
     * Lays out the last hero, all heroes in order, then the first hero. For heroes A, B, C the
     * children are C A B C A, so index 1 is A and index 4 is the copy checkScrollInfinity jumps
     * away from.
     */
    private void generateManyElements(Activity currentActivity) {
        createOneElement(elementsAmount - 1, currentActivity);

        for (int i = 0; i < elementsAmount; i++) {
            createOneElement(i, currentActivity);
        }

        createOneElement(0, currentActivity);
    }

    /**
     * Builds the fallback item for an empty hero list; its click opens the account screen by
     * casting the activity to LobbyActivity.
     */
    private void generateOneElement(Activity currentActivity) {
        Drawable drawable = currentActivity.getResources().getDrawable(R.drawable.element_billboard);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView element = new ImageView(currentActivity);
        element.setAdjustViewBounds(true);
        element.setOnClickListener((view) -> {
            ((LobbyActivity) currentActivity).openMyAccount();
        });
        element.setImageDrawable(drawable);

        FrameLayout frame = new FrameLayout(currentActivity);
        frame.addView(element);
        elements.add(frame);

        containerImages.addView(frame, params);
    }

    private float getTableAspect() {
        return tableAspect;
    }

    /**
     * Runs after every swipe to jump, without animation, from a wrap copy onto the real item
     * showing the same hero. With three heroes, reaching index 0 (copy of C) moves three widths
     * right to index 3; reaching index 4 (copy of A) moves three widths left to index 1.
     */
    private void checkScrollInfinity() {
        if (currentPosition == 0) {
            currentPosition = elementsAmount;
            setInstantOffset(currentPosition);
        } else if (currentPosition == elementsAmount + 1) {
            currentPosition = 1;
            setInstantOffset(-elementsAmount);
        }
    }

    private void setInstantOffset(int offset) {
        scrollViewBillboard.setScrollX(scrollViewBillboard.getScrollX() + getWidthOneElement() * offset);
    }

    /**
     * With nothing cached it reads the first container child's measured width, which is 0 before
     * layout and turns scroll steps into no-ops.
     */
    private int getWidthOneElement() {
        if (widthOneElement == 0) {
            if (containerImages != null && containerImages.getChildCount() > 0) {
                widthOneElement = containerImages.getChildAt(0).getMeasuredWidth();
            }
        }

        return widthOneElement;
    }

    private int index = 0;

    /**
     * Inflates one item for heroes[position], tags it with that hero for the click listener and
     * appends it to both elements and the container, so call order decides carousel order.
     */
    private void createOneElement(final int position, Activity currentActivity) {
        index = position;
        LayoutInflater layoutInflater = currentActivity.getLayoutInflater();
        List<LobbyHero> heroes = Initialize.get().getData().getLobbyHeros();
        ViewGroup element = (ViewGroup) layoutInflater.inflate(R.layout.billboard_item_layout, containerImages, false);
        final ImageView imageBillboard = (ImageView) element.findViewById(R.id.background);

        element.setTag(heroes.get(position));

        element.setOnClickListener(mBillboardOnClickListener);

        // Background images skip Glide's memory and disk caches, so each build downloads them
        // again.
        Glide.with(currentActivity)
                .fromUri()
                .load(Uri.parse(Client.getImageURL(heroes.get(position).getImageUrl())))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageBillboard.setImageDrawable(resource);

                        // Every image loaded before initialization adds a one-shot pre-draw
                        // listener, but the isInitialized check inside lets only the first one set
                        // widthOneElement, offset the scroll and start auto-advance.
                        if (!isInitialized)
                            imageBillboard.getViewTreeObserver().addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            if (!isInitialized) {
                                                widthOneElement = imageBillboard.getMeasuredWidth();

                                                setOffsetX();
                                                startAnimation();
                                            }

                                            // The listener removes itself, and returning true lets
                                            // the frame draw.
                                            imageBillboard.getViewTreeObserver().removeOnPreDrawListener(this);
                                            isInitialized = true;

                                            return true;
                                        }
                                    }
                            );

                    }
                });

        final Initialize initialize = Initialize.get();
        if (initialize != null) {
            Game instantGame = null, classicGame = null;

            //find games
            for (Game game : initialize.getData().getGames()) {
                if (game.getId().equals(initialize.getInstantWinnerClassicGame())) {
                    classicGame = game;
                }

                if (game.getId().equals(initialize.getInstantWinnerGame())) {
                    instantGame = game;
                }
            }

            final ImageView overlayImage = (ImageView) element.findViewById(R.id.foreground);
            LobbyHero.Actions actions = heroes.get(position).getAction();

            // Instant win heroes get the matching game's main icon in the foreground layer over
            // the billboard background.
            if (actions.toString().equalsIgnoreCase("INSTANTWINGAME") && instantGame != null) {

                Game.ImageUrls url = instantGame.getImageUrls();

                if (url != null) {
                    String imageURL = Client.getImageURL(url.getMainIcon());

                    Glide.with(overlayImage.getContext())
                            .fromUri()
                            .load(Uri.parse(imageURL))
                            .into(overlayImage);
                }
            } else if (actions.toString().equalsIgnoreCase("INSTANTWINCLASSICGAME") && classicGame != null && classicGame.getImageUrls() != null) {
                String imageURL = Client.getImageURL(classicGame.getImageUrls().getMainIcon());

                Glide.with(overlayImage.getContext())
                        .fromUri()
                        .load(Uri.parse(imageURL))
                        .into(overlayImage);
            }
        }

        elements.add(element);

        containerImages.addView(element);
    }

    /**
     * Builds one indicator per hero with a star on the first; nothing is built for zero or one
     * hero, or when elements has more than 8 views, meaning more than 6 heroes.
     */
    private void generateDots(Activity currentActivity) {
        if (amountElements == AmountElement.one || amountElements == AmountElement.zero || elements.size() > 8) {
            return;
        }

        dots = new ArrayList<>();

        ViewGroup dotsArea = (ViewGroup) currentActivity.findViewById(R.id.container_dot_id);
        dotsArea.removeAllViews();

        for (int i = 0; i < elementsAmount; i++) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView image = new ImageView(currentActivity);

            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (i == 0) {
                image.setImageResource(R.drawable.bb_star);
                image.setPadding(getPaddingForDots(currentActivity), 0, getPaddingForDots(currentActivity), 0);
            } else {
                image.setImageResource(R.drawable.dot);
                image.setPadding(getPaddingForDots(currentActivity), 0, getPaddingForDots(currentActivity), 0);
            }

            dots.add(image);

            dotsArea.addView(image, params);
        }
    }

    /**
     * Horizontal dot padding in pixels: 8dp when height/width is at least tableAspect, else 0. A
     * 1080x1920 portrait screen has a ratio near 1.78, so at density 3 it gets 24 px.
     */
    private int getPaddingForDots(Activity currentActivity) {
        Resources r = currentActivity.getResources();
        float px = r.getDisplayMetrics().density;
        DisplayMetrics dm = currentActivity.getResources().getDisplayMetrics();
        float tableAspectNew = (float) dm.heightPixels / dm.widthPixels;
        float tableAspectCompare = getTableAspect();
        float padding = 0;

        if (tableAspectNew >= tableAspectCompare) {
            padding = 8;
        } else if (tableAspectNew < tableAspectCompare) {
            padding = 0;
        } else {
            padding = -2;
        }

        return (int) (px * padding);
    }

    /**
     * Moves the star to dot currentPosition-1, the hero index, which is in range because
     * checkScrollInfinity has already pulled the position back into 1..elementsAmount.
     */
    private void tryChangeStar() {
        if (amountElements == AmountElement.one || amountElements == AmountElement.zero) {
            return;
        }

        for (int i = 0; i < dots.size(); i++) {
            if (i == currentPosition - 1) {
                dots.get(i).setImageResource(R.drawable.bb_star);
                continue;
            }

            dots.get(i).setImageResource(R.drawable.dot);
        }
    }

    /**
     * Draws an empty path, so nothing is visible; only the intrinsic size it reports matters.
     */
    private Drawable getEmptyDrawable(final int imageWidth, final int imageHeight) {
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path mPath = new Path();

        return new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawPath(mPath, mPaint);
            }

            @Override
            public void setAlpha(int alpha) {
                mPaint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                mPaint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public int getIntrinsicWidth() {
                return imageWidth;
            }

            @Override
            public int getIntrinsicHeight() {
                return imageHeight;
            }
        };
    }

    /**
     * Converts the dp slide distance to pixels; 130 dp at density 2.0 gives 260 px.
     */
    private int getScrollMoveSize(Activity currentActivity) {
        int hSize = 0;
        hSize = getOffsetMainBillboard(currentActivity);

        DisplayMetrics d = currentActivity.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hSize, d);
    }

    /**
     * Returns 130 dp (70 + 60) when height/width is at least tableAspect, else 70 dp.
     */
    private int getOffsetMainBillboard(Activity currentActivity) {
        int hSize;
        DisplayMetrics dm = currentActivity.getResources().getDisplayMetrics();
        if (((float) dm.heightPixels / dm.widthPixels) >= tableAspect) {
            hSize = scrollMoveSize + 60;
        } else {
            hSize = scrollMoveSize;
        }

        return hSize;
    }

    /**
     * Logs the zero-based hero index of the tapped view, mapping wrap copies to their real heroes:
     * with three heroes index 0 gives (0-1+3)%3 = 2 and index 4 gives 0. Then it runs the hero
     * stored in the tag.
     */
    private View.OnClickListener mBillboardOnClickListener = (v) -> {
        InstrumentedUtil.trackAnalytics("Billboard_Click", "Position", String.valueOf((elements.indexOf(v) - 1 + elementsAmount) % elementsAmount));
        runAction((LobbyHero) v.getTag());
    };

    /**
     * Sets the scroll view width to 440/470 of its current height, so 470 px high gives 440 px
     * wide; it needs the view already laid out, as a height of 0 gives a width of 0.
     */
    private void setSize(Activity currentActivity) {
        scrollViewBillboard = (HorizontalScrollView) currentActivity.findViewById(R.id.horizontal_scroll_billboards_id);
        int height = scrollViewBillboard.getHeight();
        float widthFloat = (((float) 440) / 470) * height;

        //set width scroll
        View contentAera = scrollViewBillboard;
        contentAera.getLayoutParams().width = (int) widthFloat;
        contentAera.requestLayout();
        contentAera.setPadding(0, 0, getPaddingMask(currentActivity), 0);
        // The scroll view consumes all its own touches, so dragging never scrolls it; movement
        // comes only from the border's gesture detector and the auto-advance handler.
        scrollViewBillboard.setOnTouchListener(new OnTouchStop());
    }

    /**
     * Right padding in pixels: 45dp when height/width is at least tableAspect, else 28dp.
     */
    private int getPaddingMask(Activity currentActivity) {
        int initialPadding = 25;
        Resources r = currentActivity.getResources();
        float px = r.getDisplayMetrics().density;
        DisplayMetrics dm = r.getDisplayMetrics();
        float tableAspectNew = (float) dm.heightPixels / dm.widthPixels;
        float tableAspectCompare = getTableAspect();
        float padding = 0;

        if (tableAspectNew >= tableAspectCompare) {
            padding = initialPadding + 20;
        } else if (tableAspectNew < tableAspectCompare) {
            padding = initialPadding + 3;
        } else {
            padding = initialPadding;
        }

        return (int) (px * padding);
    }

    /**
     * Feeds border touches to the gesture detector when there are at least two heroes; otherwise
     * the touch is left unhandled.
     */
    private class OnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (amountElements == AmountElement.one || amountElements == AmountElement.zero) {
                return false;
            }
            return mDetector.onTouchEvent(motionEvent);
        }
    }

    private class OnTouchStop implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    /**
     * Scrolls one item width right, from the leading copy onto the first real hero; the empty
     * fallback is skipped because it has no copy.
     */
    private void setOffsetX() {
        if (amountElements == AmountElement.zero) {
            return;
        }

        scrollViewBillboard.setScrollX(scrollViewBillboard.getScrollX() + getWidthOneElement());
    }

    private void swipeRight() {
        if (animScrolling != null && animScrolling.isRunning()) {
            return;
        }

        // Stops at index 0 so the scroll never goes past the leading copy.
        if (currentPosition > 0) {
            currentPosition--;
            animScrolling = ObjectAnimator.ofInt(scrollViewBillboard, "scrollX", scrollViewBillboard.getScrollX() - getWidthOneElement());
            endAnimate(animScrolling);
        }
    }

    private void swipeLeft() {
        if (animScrolling != null && animScrolling.isRunning()) {
            return;
        }

        // Stops at the last index, which is the trailing copy.
        if (currentPosition + 1 < elements.size()) {
            currentPosition++;
            animScrolling = ObjectAnimator.ofInt(scrollViewBillboard, "scrollX", scrollViewBillboard.getScrollX() + getWidthOneElement());
            endAnimate(animScrolling);
        }
    }

    /**
     * Runs a 500 ms scroll; when it ends, auto-advance is rescheduled, a wrap copy is swapped for
     * its real item and the star follows the new position.
     */
    private void endAnimate(ObjectAnimator anim) {
        anim.setDuration(500);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startAnimation();
                checkScrollInfinity();
                tryChangeStar();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Clears any pending advance, then schedules one five seconds out unless there are fewer than
     * two heroes; since every finished swipe calls this, the timer also restarts after manual
     * swipes.
     */
    private void startAnimation() {
        mAnimationHandler.removeCallbacksAndMessages(null);

        if (amountElements == AmountElement.one || amountElements == AmountElement.zero) {
            return;
        }

        mAnimationHandler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * Drops pending auto-advance messages; createBillboard calls it first so a rebuild does not
     * inherit old timers.
     */
    public void cancelallInvokes() {
        mAnimationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing without a bound activity; after a successful build it sizes the scroll view,
     * offsets to the first real item, hooks the lobby scroll and shows the panel.
     */
    public void createBillboard() {
        cancelallInvokes();

        if (currentActivity == null)
            return;

        if (createElements(currentActivity)) {
            setSize(currentActivity);
            setOffsetX();
            subscribeOnChangeScroll(currentActivity);
            showLobby(currentActivity);
        }
    }

    /**
     * Reveals the dots, scroll view and border, hides the activity's centered progress bar, then
     * runs the callback; any exception, such as a failed LobbyActivity cast, is logged and skips
     * the remaining steps.
     */
    private void showLobby(Activity currentActivity) {
        try {
            View containerDot = (ViewGroup) currentActivity.findViewById(R.id.container_dot_id);

            if (containerDot != null)
                containerDot.setVisibility(View.VISIBLE);

            scrollViewBillboard.setVisibility(View.VISIBLE);
            borderElement.setVisibility(View.VISIBLE);

            ((LobbyActivity) currentActivity).showProgressBarInCenter(false);

            if (callback != null) callback.run();
        } catch (Exception e) {
            Log.d("error", "info: " + e);
        }
    }

    /**
     * The callback runs at the end of each showLobby that raises no exception.
     */
    public void setCallback(final Runnable callback) {
        this.callback = callback;
    }

    /**
     * Hero count class: zero uses the static fallback, one turns off swiping, dots and
     * auto-advance, and many turns them all on.
     */
    private enum AmountElement {
        zero, one, many
    }

    /**
     * Slides the billboard panel out once the main lobby scroll is at least 200 px from its start
     * and back in when it drops below that.
     */
    private void subscribeOnChangeScroll(Activity currentActivity) {
        final HorizontalScrollView mainScroll = (HorizontalScrollView) currentActivity.findViewById(R.id.center_content_holder_id);
        mainScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mainScroll.getScrollX() >= 200) {
                    hideScroll(currentActivity);
                } else {
                    showScroll(currentActivity);
                }
            }
        });
    }

    private void hideScroll(Activity currentActivity) {
        // Skips while a slide is running or the panel is already hidden, so a stream of scroll
        // events starts one slide.
        if ((animScrollVisability != null && animScrollVisability.isRunning()) || isShowBillboardPanel == false) {
            return;
        }

        isShowBillboardPanel = false;
        setAnimation(getScrollMoveSize(currentActivity));
    }

    private void showScroll(Activity currentActivity) {
        if ((animScrollVisability != null && animScrollVisability.isRunning()) || isShowBillboardPanel == true) {
            return;
        }

        isShowBillboardPanel = true;
        setAnimation(-getScrollMoveSize(currentActivity));
    }

    /**
     * Animates billboardMainParent's scrollX by value over 500 ms; the positive value from
     * hideScroll moves its content left, and the negative one from showScroll moves it back.
     */
    private void setAnimation(int value) {
        View animTarget = this.billboardMainParent;
        animScrollVisability = ObjectAnimator.ofInt(animTarget, "scrollX", animTarget.getScrollX() + value);
        animScrollVisability.setDuration(500);
        animScrollVisability.start();
    }

    /**
     * Logs a fixed SafeDK marker, then starts the intent on the given activity; a null intent is
     * ignored.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

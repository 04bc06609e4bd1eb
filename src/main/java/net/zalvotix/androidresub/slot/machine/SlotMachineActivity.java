/*
 * Runs one slot game screen: it loads the chosen game's unpacked files (icons, buttons, sounds,
 * frame animations) from the app's files directory, wires several view models for sweeps, coins,
 * level and season ranking, and lets the player set bet and lines and spin. A tap goes to the
 * presenter, which calls back into startSpin; that starts the SlotMachineView, and the view's
 * spinFinished result is chained through popups, level-up, bonus game, win display or free spins
 * into endSpinCleanup, which may schedule the next automatic spin on onlyHandler. The whole flow
 * shares a handful of mutable fields: currentBet, currentLines, lastResult, spinning,
 * autospinCount, freeSpinPause, lollipopDisplayed and the tutorial flags, plus the static
 * counterStates map. handleIntent must run before onStart and onResume, because it sets game and
 * creates the sweeps and action-bar view models those callbacks use. The presenter's view state is
 * parked in the intent on pause and replayed on resume.
 */
package net.zalvotix.androidresub.slot.machine;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.annimon.stream.IntStream;
import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hanks.htextview.base.HTextView;
import com.helpshift.support.Support;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.ads.AdsSwitcherUseCase;
import net.zalvotix.androidresub.ads.ApplovinInterstitialAdBridge;
import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.ads.STWInAds;
import net.zalvotix.androidresub.black.BlackNavigator;
import net.zalvotix.androidresub.black.BlackSweepstakesScheduleActivity;
import net.zalvotix.androidresub.black.sweepcenter.SweepCenterItemRo;
import net.zalvotix.androidresub.black.sweepcenter.SweepScheduleService;
import net.zalvotix.androidresub.black.sweepcenter.SweepsScheduleApi;
import net.zalvotix.androidresub.comm.Extensions;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.general.GeneralState;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.imageLoader.ImageLoaderTarget;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.lobby.LobbyNavigator;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.megabonus.network.MegaBonusMoreCoinsService;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.GameData;
import net.zalvotix.androidresub.model.apis.SpinData;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.common.UserRank;
import net.zalvotix.androidresub.model.initialize.ClientSettings;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LevelUp;
import net.zalvotix.androidresub.model.initialize.NextLevel;
import net.zalvotix.androidresub.network.JacksonMapperFactory;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.season.SeasonModule;
import net.zalvotix.androidresub.season.SeasonViewModel;
import net.zalvotix.androidresub.service.actions.SendAuditEventApiAction;
import net.zalvotix.androidresub.slot.machine.state.SpinningState;
import net.zalvotix.androidresub.slot.machine.widget.EvaporateTextViewApp;
import net.zalvotix.androidresub.slot.machine.widget.WidgetRankingView;
import net.zalvotix.androidresub.slot.machine.widget.WidgetTooltipView;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.sweeps.SweepsTimerView;
import net.zalvotix.androidresub.sweeps.SweepsView;
import net.zalvotix.androidresub.sweeps.SweepsViewModel;
import net.zalvotix.androidresub.sweeps.SweepsViewModelFactory;
import net.zalvotix.androidresub.sweeps.SweepsViewState;
import net.zalvotix.androidresub.sweeps.button.SweepsSlotMachineViewModel;
import net.zalvotix.androidresub.sweeps.button.SweepsSlotMachineViewModelFactory;
import net.zalvotix.androidresub.sweeps.topbar.SweepsActionBar;
import net.zalvotix.androidresub.sweeps.topbar.SweepsActionBarViewModel;
import net.zalvotix.androidresub.sweeps.topbar.SweepsActionBarViewModelFactory;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.ui.BonusGameFragment;
import net.zalvotix.androidresub.ui.ClaimPrizeActivity;
import net.zalvotix.androidresub.ui.DailyBonusActivity;
import net.zalvotix.androidresub.ui.LevelUpFragment;
import net.zalvotix.androidresub.ui.PayoutActivity;
import net.zalvotix.androidresub.ui.PayoutIntroActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.animation.SimpleAnimatorListener;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.fragments.DialogTutorial;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.lines.LinesView;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.Alerts;
import net.zalvotix.androidresub.ui.widget.AnimationDrawableWithFinish;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.ui.widget.SlotMachineView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.FilePathUtils;
import net.zalvotix.androidresub.util.Helpers;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;
import net.zalvotix.androidresub.util.RxLogger;
import net.zalvotix.androidresub.util.Util;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public final class SlotMachineActivity extends SlotsActivity<SlotMachineContract.Presenter> implements
    IValuesUpdater,
    SlotMachineView.Listener,
    SlotMachineContract.View,
    AlertDialogFragment.Listener,
    SweepsView,
    SlotMachineSweepDialogFragment.Callback,
    DialogTutorial.DismissCallback {
  /**
   * Animation state for each numeric counter, keyed by the counter view's id. The map is static,
   * so every instance of this activity shares it. updateCounterTo sets updatingCounter to block
   * overlapping count-up animations on the same view, and processOnResume clears every flag again.
   */
  public static Map<Integer, CounterState> counterStates;

  static {
    // A synchronized map, because the flags are also read from posted Runnables. The token and
    // entries counters are seeded here, so the direct get() calls in updateDisplay and startSpin
    // always find an entry; updateCounterTo adds entries for other ids on demand.
    counterStates = Collections.synchronizedMap(new HashMap<>());
    counterStates.put(R.id.slot_token_counter, new CounterState());
    counterStates.put(R.id.slot_entries_counter, new CounterState());
  }

  public static final String TAG = "SlotMachineActivity";

  /**
   * The four button states are passed to setSpinButtonState as the level of the spin button's
   * background drawable, so that drawable is expected to choose its image by level 0 to 3.
   * afterCreate starts the button at level 1 (SPIN).
   */
  public static final int SPIN = 1;
  public static final int CANCEL_AUTO_SPIN = 0;
  public static final int PAUSE_FREE_SPIN = 2;
  public static final int RESUME_FREE_SPIN = 3;

  /**
   * The delay in milliseconds between two ticks of the counter animation in updateCounterTo. The
   * first tick waits five times this value, which is 50 ms.
   */
  public static final int MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES = 10;

  /**
   * onStart loads the game's own zero.aac and one.aac files into Sounds under these keys. They are
   * negative so they stay apart from the positive R.raw ids that other calls pass to Sounds.
   */
  public static final int RAW_ID_SOUND_ZERO = -1;
  public static final int RAW_ID_SOUND_ONE =  -2;

  /**
   * Intent extras. The game id selects the folder under files/unpackedgame and the Game entry. The
   * tutorial flag sets secondTutorial in handleIntent. The suppress flag keeps afterResume from
   * starting the intro music.
   */
  public static final String EXTRA_GAME_ID = "_game_id_";
  public static final String EXTRA_SOUND_SAMPLE_ID = "EXTRA_SOUND_SAMPLE_ID";
  public static final String EXTRA_SOUND_SAMPLE_ID_STOP = "EXTRA_SOUND_SAMPLE_ID_STOP";
  public static final String EXTRA_SHOW_TUTORIAL = "EXTRA_SHOW_TUTORIAL";
  public static final String EXTRA_SUPRESS_INTRO_SONG = "EXTRA_SUPRESS_INTRO_SONG";

  /**
   * Key in the private "slot_machine_prefs" file. userLeftLobbyActivity writes it, and
   * isUserLeftLobbyActivity reads it with a default of false before any ad is allowed.
   */
  public static final String FIRST_TIME = "firstTime";

  private final String ERROR_MESSAGE_TAG = "ERROR_MESSAGE";

  /**
   * Preference key. It reads as true until the first startSpin writes false, and that first spin
   * logs the tutorial-complete event exactly once per install.
   */
  private final String KEY_FIRST_SPIN = "KEY_FIRST_SPIN";

  /**
   * CURRENT_BET and SPINS_COMPLETED are saved instance-state keys. TRACK_REELS is a preference
   * that onStop writes from the spin count.
   */
  private static final String CURRENT_BET_PARAM = "CURRENT_BET";
  private static final String SPIN_BUTTON_LEVEL = "SPIN_BUTTON_LEVEL";
  private static final String SPINS_COMPLETED_TAG = "SPINS_COMPLETED";
  private static final String TRACK_REELS_TAG = "TRACK_REELS";

  /**
   * File names appended to the game directory path to build "file:" URLs for the bonus-game flying
   * icon, the reel frame and the title image.
   */
  private static final String ENTRY_ANIMATED_ICON = "/slot_animation_icon.png";
  private static final String ENTRY_SLOT_BACKGROUND = "/slot_bkg.png";
  private static final String ENTRY_SLOT_FRAME = "/frame.png";
  private static final String ENTRY_SLOT_TITLE = "/title.png";

  /**
   * Plays or stops sound samples whose ids arrive in the message data.
   */
  public Handler remoteSoundController = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // A default of -1 means the key is absent, so one message can ask to play a sample, stop a
      // stream, or both. The play id and the stop stream id are read independently.
      int resId = msg.getData().getInt(EXTRA_SOUND_SAMPLE_ID, -1);
      if (resId != -1) {
        Sounds.getInstance(getApplicationContext()).tryPlaySound(resId);
      }

      int streamId = msg.getData().getInt(EXTRA_SOUND_SAMPLE_ID_STOP, -1);
      if (streamId != -1) {
        Sounds.getInstance(getApplicationContext()).tryStopStream(streamId);
      }

      super.handleMessage(msg);
    }
  };

  /**
   * Set in onPause and cleared in processOnResume. endSpinCleanup treats a paused screen as idle,
   * and the delayed interstitial after spin entries is skipped while it is set.
   */
  boolean paused = false;
  int currentBet = 1;
  /**
   * 0 means autospin is off. -1, set by a long press through autoSpin(-1), spins without end,
   * because startSpin only decrements values above zero. It is reset to 0 when a spin is cancelled
   * or cannot be afforded.
   */
  int autospinCount = 0;
  int currentLines = 1;
  /**
   * Which entry of lastResult.payouts animateWin is highlighting. The animation set's end listener
   * advances it, wrapping back to 0.
   */
  int payLineHighlightIndex = 0;
  /**
   * Set from every non-null spinFinished result and nulled when the result is null. The win,
   * free-spin and bonus-game flows read it after delays, so a newer spin can replace it while
   * those delays are pending.
   */
  SpinData.Data.Results lastResult = null;
  SpinData.Data lastData = null;
  Map<String, String> icons = new HashMap<>();
  AnimatorSet currentAnimation = null;
  /**
   * Frame animations started on winning icons. startSpin stops and clears them, and the win set's
   * end listener marks them one-shot so each finishes its current cycle and restores the icon.
   */
  HashSet<AnimationDrawableWithFinish> currentIconAnimations = new HashSet<>();
  /**
   * The pending "spin again" Runnable posted by endSpinCleanup. startSpin removes it and nulls it
   * when free spins are paused or autospin is cancelled, so a queued restore cannot fire.
   */
  Runnable autoSpinTask = null;
  boolean spinning = false;
  /**
   * Toggled by startSpin when it is called with view false during free spins: the first such call
   * pauses the free spins and the next one resumes them.
   */
  boolean freeSpinPause = false;
  boolean lollipopDisplayed = false;
  /**
   * Bet steps parsed in order from the comma list in the init messages. betIncrementIndex points
   * into this list and can become -1 or equal to its size after direct bet changes.
   */
  ArrayList<Integer> betIncrements = new ArrayList<>();
  int betIncrementIndex = 0;
  List<LobbyPopup> entriesPopups = null;
  boolean isShowPopup = false;
  /**
   * The entries total from the last updateDisplay. The entries counter animates only when the
   * user's total differs from it.
   */
  long lastSeenEntriesCount = 0;
  /**
   * Spin popups received since the last interstitial was scheduled, compared against the ads
   * threshold in spinFinished.
   */
  private int entriesShown = 0;
  /**
   * The stream id returned for the reel spin sound, exposed through getSpinSoundStreamID.
   */
  private int spinSoundStreamID = -1;
  private boolean spinPopupUp = false;
  /**
   * Tutorial steps run in sequence. secondTutorial comes from the intent and its slide shows after
   * fadeInOnceReady. That slide sets thirdTutorial and taps spin; checkTutorialFlow then shows the
   * third slide, sets fourthTutorial and spins again. While fourthTutorial is set, isBigWin is
   * true, so a win plays the big-win animation and then the fourth slide, which sets fifthTutorial
   * and opens the sweepstakes schedule. A request-11 result then shows the fifth slide. Any set
   * step blocks the long-press autospin.
   */
  private boolean secondTutorial = false;
  private boolean thirdTutorial = false;
  private boolean fourthTutorial = false;
  private boolean fifthTutorial = false;

  /**
   * A tap asks the presenter to spin, then clears the endless-autospin indicator and plays the
   * button sound.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.slot_spin_button) {
        presenter.spin();
        autoSpinActive(false);
        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.spinbutton);
      }
    }
  };

  /**
   * Emits once from onDestroy.
   */
  private PublishSubject<Object> onDestorySignal = PublishSubject.create();

  public int getSpinSoundStreamID() {
    return spinSoundStreamID;
  }

  private static final int SHOW_ADS_DELAY_AFTER_ENTRIES_SECONDS = 2;

  /**
   * Static, so it outlives this instance. handleIntent stores each game id it receives here and
   * falls back to it when a later intent has no game extra.
   */
  private static String lastGameId;

  /**
   * Read once when the instance is built. It gates every firebaseWrapper.track call in the spin
   * flow and is passed on to the slot machine view.
   */
  private final boolean trackReels = Initialize.trackAndroid();

  private View mHubLayout;
  private View mBottomBarLayout;
  private TextView mTokensView;
  private ImageView mBackgroundImage;
  private ConstraintLayout slotMachineViewContainer;
  private LinesView linesView;
  private ImageView mIncBetView;
  private ImageView mDecBetView;
  private ImageView mIncLinesView;
  private ImageView mDecLinesView;
  private SlotMachineView mSlotMachineView;
  private View mSlotMachineWinMessageHolder;
  private ImageView mWinMessage;
  private ImageView mBigWin;
  private View mWinBox;
  private Button mSpinButton;
  private View mSpinStar;
  private ImageView mLobbyMoneyBackground;

  /**
   * Created on the first spin that starts, with infinite repeat on the spin star. It is cancelled
   * when autospin ends, when free spins pause, or when an idle spin cleanup finishes.
   */
  ObjectAnimator starSpin;

  /**
   * Created in afterResume only while sound effects are on, and released and nulled in onPause.
   * displayBonusGameAnimation rewinds and replays it.
   */
  MediaPlayer introMusicPlayer;

  /**
   * Restarted in onStart and cancelled in onStop whenever it has been set.
   */
  private ObjectAnimator mScrollAnimator;
  private File mGameDir;

  private SharedPreferences prefs;

  private int spinsCompleted;

  private AnalyticsProvider analyticsProvider;

  private TrackerUtil trackerUtil;

  /**
   * The scale returned when the token background is fitted to its container, computed after layout
   * in afterCreate.
   */
  float topBarMetersLayoutScale;

  /**
   * The looping payline highlight set. startSpin and changeLinesAmount cancel it.
   */
  private AnimatorSet mWinAnimationSet;
  private ImageView premiumBageView;
  /**
   * Lets renderViewState fill the entries counter only on its first call.
   */
  private boolean singleAction;

  private InterstitialAdBridge interstitialAdBridge;

  private InAnalytics inAnalytics;

  private Game game;

  private SweepsActionBar sweepsActionBar;

  /**
   * Built directly from its factory in onCreate rather than through ViewModelProviders, so each
   * instance owns it. onDestroy releases it and nulls the field.
   */
  private SlotmachineViewModel viewModel;
  private SweepsViewModel sweepsViewModel;
  private SweepsSlotMachineViewModel sweepsSlotMachineViewModel;
  private SweepsActionBarViewModel actionBarViewModel;
  private ViewGroup animatedTextContainer;
  private SweepsTimerView sweepsTimerView;
  private HTextView sweepsTyperTextView;
  /**
   * The game-data load started by layOutSlots. onDestroy cancels and drops it, and onPostExecute
   * ignores its result once cancelled.
   */
  private AsyncTask<Object, String, GameData> layOutSlotsGameDataTask;
  private FirebaseWrapper firebaseWrapper;
  private ImageView sweepsAnimatedTextBackgroundView;
  View sweepsOvalView;
  private SeasonViewModel seasonViewModel;

  /**
   * The button background must not be null. The level picks the image for one of the four button
   * constants.
   */
  private void setSpinButtonState(@SpinButtonState int state) {
    Drawable languageButton = mSpinButton.getBackground();
    languageButton.setLevel(state);
  }

  @Override
  public void logPageView() {
    ZalvoTixApplication application = (ZalvoTixApplication) getApplication();
    Tracker mTracker = application.getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
    mTracker.setScreenName("SlotMachineActivity");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * A count of -1 marks endless autospin and is the only case that shows the autospin indicator.
   * The button switches to its cancel image before the presenter starts the run.
   */
  void autoSpin(int count) {
    setSpinButtonState(CANCEL_AUTO_SPIN);
    autoSpinActive(count == -1);
    autospinCount = count;
    presenter.autoSpin();
  }

  public void closeIntro(View view) {
    findViewById(R.id.slot_machine_intro_holder).setVisibility(View.GONE);
  }

  /**
   * onCreate first builds the sweeps and mega-bonus view model and its observers. Then, when init
   * data exists, it runs afterCreate and binds the action bar. Finally it adds the ranking
   * tooltip. When init data is missing, the launch screen is opened, but the tooltip and season
   * setup below still run.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_slotmachine_version_2);
    animatedTextContainer = findViewById(R.id.animation_text_container);
    // The sweeps schedule API is a Retrofit service using Jackson conversion and RxJava2 call
    // adapters. SweepScheduleService runs its requests on the io scheduler.
    OkHttpClient httpClient = Client.get(false, false);
    SweepsScheduleApi sweepsScheduleApi = new Retrofit.Builder()
        .baseUrl(Client.host("https://slots.example"))
        .client(httpClient)
        .addConverterFactory(JacksonConverterFactory.create(JacksonMapperFactory.create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(SweepsScheduleApi.class);

    SweepScheduleService.Impl sweepScheduleService
        = new SweepScheduleService.Impl(sweepsScheduleApi, Schedulers.io());
    final MegaBonusMoreCoinsService megaBonusService = MegaBonusModule.provideApiService();
    final SlotMachineViewModelFactory viewModelFactory
        = new SlotMachineViewModelFactory(sweepScheduleService,
        megaBonusService,
        Schedulers.io());

    viewModel = viewModelFactory.create(SlotmachineViewModel.class);

    // The delay is the server's auto-close seconds plus 3 s, or 5 s when client settings are
    // absent. For 4.5 s, longValue truncates to 4, which gives 4000 + 3000 = 7000 ms. After
    // computing it, the observer enters the user into all sweeps.
    viewModel.moreSweepsPopupViewState().observe(this, viewState -> {
      final long millis = Initialize.clientSettings()
          .map(ClientSettings::getAutoCloseLevelUpSeconds)
          .map(Float::longValue)
          .map(TimeUnit.SECONDS::toMillis)
          .map(l -> l + TimeUnit.SECONDS.toMillis(3))
          .orElse(TimeUnit.SECONDS.toMillis(5));

      viewModel.enterAllSweeps();
    });

    // Each progress state makes the view model refresh itself through onResume.
    viewModel.progressViewState().observe(this, viewState -> {
      viewModel.onResume();
    });

    // For each entered sweep, a text view is stacked in the container and plays its text one after
    // another. Item k starts once the delays of items 0 through k have passed, because its own
    // delay is added before it is posted. The first item plays at once. With a single item, only
    // the first branch runs, so the container stays visible until startSpin empties it.
    viewModel.sweepsViewState().observe(this, sweepCenterItemRos -> {
      seasonViewModel.refreshUi();
      updateEntriesValue();

      final AtomicLong accamulatedDelay = new AtomicLong(0);
      IntStream.range(0, sweepCenterItemRos.size())
          .forEach(position -> {
            final SweepCenterItemRo sweepCenterItemRo = sweepCenterItemRos.get(position);
            final HTextView evaporateTextView = new EvaporateTextViewApp(this);
            evaporateTextView.setTextColor(Color.WHITE);
            evaporateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
            evaporateTextView.setTypeface(ResourcesCompat.getFont(this, R.font.lobster_1_4));
            evaporateTextView.setGravity(Gravity.CENTER);

            final ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;

            animatedTextContainer.addView(evaporateTextView, params);

            final int charDuration = 450;

            // Entries use integer division, so 25000 entries reads "+2 Tickets" and 9999 reads "+0
            // Tickets".
            final String animatingText
                = StringUtils.capitalize(sweepCenterItemRo.name)
                + "Sweeps Entered! +"
                + sweepCenterItemRo.entries / 10000 + " Tickets";

            int length = animatingText.length();

            // The delay is 450 + 22.5 × (length − 1) + 1200 ms; the length guard keeps the factor
            // at zero for empty text. A 41-character line gives 450 + 900 + 1200 = 2550 ms.
            long initialDelay = (long) (charDuration
                + (charDuration / 20f * ((length <= 0 ? 1 : length) - 1)))
                + 1200;
            if (position == 0) {
              animatedTextContainer.setVisibility(View.VISIBLE);
              accamulatedDelay.addAndGet(initialDelay);
              evaporateTextView.post(() -> {
                evaporateTextView.animateText(animatingText);
                evaporateTextView.setAnimationListener(view -> animatedTextContainer.removeView(view));
              });
              return;
            }
            // Only the last item hides the container and resets the accumulator after it plays.
            // Inner items just remove their own view.
            if (position == sweepCenterItemRos.size() - 1) {
              evaporateTextView.postDelayed(() -> {
                evaporateTextView.animateText(animatingText);
                evaporateTextView.setAnimationListener(view -> {
                  animatedTextContainer.removeView(view);
                  animatedTextContainer.setVisibility(View.GONE);
                  accamulatedDelay.set(0);
                });
              }, accamulatedDelay.addAndGet(initialDelay));
            } else {
              // inner items
              evaporateTextView.postDelayed(() -> {
                evaporateTextView.animateText(animatingText);
                evaporateTextView.setAnimationListener(view -> animatedTextContainer.removeView(view));
              }, accamulatedDelay.addAndGet(initialDelay));
            }
          });

    });
    inAnalytics = InAnalytics.getInstance(this);
    analyticsProvider = AnalyticsProvider.get((Application) getApplicationContext());
    firebaseWrapper = FirebaseWrapper.get(this);

    prefs = ZalvoTixApplication.APP.getAppPreferences();
    // Restores the spin count that onStop later turns into the TRACK_REELS preference.
    spinsCompleted = savedInstanceState == null ? 0 : savedInstanceState.getInt(SPINS_COMPLETED_TAG);

    trackerUtil = TrackerUtil.getInstance(this);
    trackerUtil.track("onCrtSma");

    Initialize initialize = Initialize.get();
    if (initialize == null) {
      trackerUtil.track("intIsEmptSma");
      switchActivity(LaunchActivity.class);
    } else {
      trackerUtil.track("crtScsSma");
      afterCreate(initialize, savedInstanceState);

      sweepsActionBar = findViewById(R.id.sweeps_action_bar);

      // throttleFirst lets through one click per 450 ms, and debounce then waits for 450 ms
      // without clicks. Navigation therefore happens about 450 ms after the last accepted click,
      // and the chain ends with the activity.
      sweepsActionBar.clicks()
          .compose(bindUntilEvent(ActivityEvent.DESTROY))
          .throttleFirst(450, TimeUnit.MILLISECONDS)
          .debounce(450, TimeUnit.MILLISECONDS)
          .doOnNext(ignore -> {
            userLeftLobbyActivity(true);
            BlackNavigator.navigateToTargetForResult(this,
                getSupportFragmentManager(),
                BlackSweepstakesScheduleActivity.class, null);
          })
          .subscribe(ignore -> {}, RxLogger.throwable());

      // The token area uses the same throttling and opens the token purchase screen.
      sweepsActionBar.tokensClickSubject()
          .compose(bindUntilEvent(ActivityEvent.DESTROY))
          .throttleFirst(450, TimeUnit.MILLISECONDS)
          .debounce(450, TimeUnit.MILLISECONDS)
          .doOnNext(ignore -> {
            userLeftLobbyActivity(true);
            LobbyNavigator.navigateToTokenPurchaseActivity(this);
          })
          .subscribe(ignore -> {}, RxLogger.throwable());
    }

    // The tooltip is added over the content. Its clicks open one help article through the support
    // SDK.
    WidgetTooltipView widgetTooltipView =
        new WidgetTooltipView(this, null);

    widgetTooltipView
        .clicks()
        .doOnNext(ignore -> {
          Support.showSingleFAQ(this, "86");
        })
        .subscribe();

    addContentView(widgetTooltipView, new FrameLayout
        .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    // The tooltip is placed so its left edge sits 25 dp to the left of the ranking widget's
    // centre.
    int toolTipWidth = DisplayUtils.intToDp(25, this);

    WidgetRankingView widgetRankingView = findViewById(R.id.ranking_widget);
    this.seasonViewModel = SeasonModule.provideViewModelOnLobby(this);

    // Each season state sets the season name and, when the user has a rank, the rank level. The
    // rank is read again from Initialize on every update.
    seasonViewModel.getViewState()
        .observe(this, state -> {
          widgetRankingView.setSeasonName(state.getTitle());
          Optional.ofNullable(Initialize.get())
              .map(Root::getUser)
              .map(User::getUserRank)
              .map(UserRank::getRank)
              .ifPresent(widgetRankingView::setRankLevel);
        });
    seasonViewModel.refreshUi();
    widgetRankingView.clicks()
        .doOnNext(ignore -> {
          // The + operator binds tighter than >>, so this is the midpoint (left + right) / 2. With
          // left 100 and right 300 it gives 200, minus the 25 dp offset. The y value is the
          // vertical midpoint in the same way.
          widgetTooltipView.setX((ignore.getRight() + ignore.getLeft() >> 1) - toolTipWidth);
          widgetTooltipView.setY(ignore.getBottom() + ignore.getTop() >> 1);
          widgetTooltipView.invalidate();
          widgetTooltipView.requestLayout();
          widgetTooltipView.toggle();
        })
        .subscribe();
  }

  /**
   * Dismisses the sweep dialog found by its tag. It does nothing once the fragment's state is
   * saved, since dismissing then would throw.
   */
  private void dismissEnterSweepsPopup() {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("SlotMachineSweepDialogFragment");
    if (fragment != null && !fragment.isStateSaved() && fragment instanceof DialogFragment) {
      ((DialogFragment) fragment).dismiss();
    }
  }

  /**
   * Replaces any shown sweep dialog with a new one living lifeSpan. No new dialog appears while
   * the second tutorial step is pending.
   */
  private void renderSweepCenterDialog(long lifeSpan) {
    FragmentManager fm = getSupportFragmentManager();
    if (fm.isStateSaved()) {
      return;
    }
    SlotMachineSweepDialogFragment dialog =
        (SlotMachineSweepDialogFragment) fm.findFragmentByTag("SlotMachineSweepDialogFragment");
    if (dialog != null) {
      dialog.dismiss();
    }
    if (!secondTutorial) {
      createAndShowDialog(fm, lifeSpan);
    }
  }

  private void createAndShowDialog(FragmentManager fm, long lifeSpan) {
    if (fm.isStateSaved()) {
      return;
    }
    SlotMachineSweepDialogFragment.newInstance(lifeSpan).show(fm, "SlotMachineSweepDialogFragment");
  }

  /**
   * Builds the presenter from local preferences, the reward assistant, the notification controller
   * and the auth tasks held by the base activity. The presenter drives spin, autoSpin, restoreSpin
   * and finishSpin.
   */
  @Override
  protected SlotMachineContract.Presenter initPresenter() {
    SharedPreferences appPreferences = ZalvoTixApplication.APP.getAppPreferences();
    LocalDataSource localDataSource = new LocalDataSource(appPreferences);
    FirebaseWrapper wrapper = FirebaseWrapper.get(this);
    RewardConfirmationAssistant assistant =
        RewardConfirmationAssistant.getInstance(InstrumentedUtil.getApi(this), wrapper);
    NotificationController notificationController =
        NotificationController.create(this, localDataSource, getIntent());
    return new SlotMachinePresenter(inAnalytics, localDataSource, assistant,
        setAccountTask, cognitoAuthTask, notificationController);
  }

  /**
   * The presenter sees the new intent before setIntent, and handleIntent then reloads the game's
   * assets from the new extras.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (trackReels) {
      Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
      firebaseWrapper.track("sltMchHndl", map);
    }
    presenter.onNewIntent(intent);
    setIntent(intent);
    handleIntent(intent);
  }

  /**
   * Bet steps come from a comma list such as "1,2,5,10", which becomes [1, 2, 5, 10]. A step with
   * spaces or non-digits makes parseInt throw.
   */
  public void afterCreate(final Initialize init, Bundle savedInstanceState) {

    for (String betStep : init.getData().getMessages().getBetSteps().split(",")) {
      betIncrements.add(Integer.parseInt(betStep));
    }

    linesView = findViewById(R.id.lines_view);
    mHubLayout = findViewById(R.id.slotmachine_slot_view_c);
    mBottomBarLayout = findViewById(R.id.slotmachine_slot_view_b);
    mTokensView = findViewById(R.id.slot_token_counter);
    mIncBetView = findViewById(R.id.increment_bet);
    mDecBetView = findViewById(R.id.decrement_bet);
    mIncLinesView = findViewById(R.id.increment_lines);
    mDecLinesView = findViewById(R.id.decrement_lines);
    mSlotMachineWinMessageHolder = findViewById(R.id.slot_machine_win_message_holder);
    mWinMessage = findViewById(R.id.slot_machine_win_message);
    mBigWin = findViewById(R.id.img_big_win);
    mWinBox = findViewById(R.id.slot_machine_win_box);
    mSpinStar = findViewById(R.id.slot_spin_stars);
    mLobbyMoneyBackground = findViewById(R.id.lobby_money_background);

    mSpinButton = findViewById(R.id.slot_spin_button);
    Drawable d = mSpinButton.getBackground();
    d.setLevel(1);
    mSpinButton.setOnClickListener(mOnClickListener);
    // Returning true consumes the long press, so the normal click does not also spin.
    mSpinButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (!secondTutorial && !thirdTutorial && !fourthTutorial && !fifthTutorial) {
          autoSpin(-1);
        }
        return true;
      }
    });

    mBackgroundImage = findViewById(R.id.background);
    sweepsTimerView = findViewById(R.id.activity_slotmachine_banner_with_timer_widget);
    sweepsTyperTextView = findViewById(R.id.writer);
    sweepsAnimatedTextBackgroundView = findViewById(R.id.in_game_ad);
    sweepsOvalView = findViewById(R.id.sweeps_text_animation_container);
    premiumBageView = findViewById(R.id.premium_bage);
    slotMachineViewContainer = findViewById(R.id.slot_machine_container);
    mSlotMachineView = findViewById(R.id.slot_machine);
    Api api = ((ZalvoTixApplication) getApplication()).getApi();
    mSlotMachineView.setListener(this, api, trackReels);
    mSlotMachineView.setHolder(this);
    mSlotMachineView.setConnectionIssueIVHolder((RelativeLayout) findViewById(R.id.slot_machine_connection_issue_holder));
    // Guests keep the entries lock visible.
    if (!init.getUser().isGuest()) {
      findViewById(R.id.slot_entries_lock).setVisibility(View.GONE);
    }

    // Each control gets press tinting and runs its action on release. Leaving for the lobby sets
    // the first-time flag that ads depend on.
    IOUtils.setPressableTintState(this, findViewById(R.id.return_to_lobby), new Runnable() {
      @Override
      public void run() {
        userLeftLobbyActivity(true);
        presenter.returnToLobby();
      }
    });

    IOUtils.setPressableTintState(this, findViewById(R.id.open_info), new Runnable() {
      @Override
      public void run() {
        openInfo(null);
      }
    });

    IOUtils.setPressableTintState(this, findViewById(R.id.max_bet_button_background), new Runnable() {
      @Override
      public void run() {
        maxBet(null);
      }
    });


    mLobbyMoneyBackground.setOnClickListener(this::showTokenPurchase);

    // This runs before handleIntent, so on a fresh instance game is still null and the meter is
    // left unchanged.
    updateTierMeter();

    // handleIntent sets game, which the branch below depends on.
    handleIntent(getIntent());


    if (null != game) {
      findViewById(R.id.slot_machine_title).setVisibility(View.INVISIBLE);
      animateTokensBackground();
      animateSheen();

      // The intro banner is shown once per game id. The flag is saved before the image loads, so a
      // failed load is not retried.
      if (!prefs.getBoolean("PREF_KEY_INCOMPLETE_SEEN_INTRO_FOR_" + game.getId(), false) && game.getIntro() != null) {
        prefs.edit().putBoolean("PREF_KEY_INCOMPLETE_SEEN_INTRO_FOR_" + game.getId(), true).apply();
        final ImageView introHolder = findViewById(R.id.slot_machine_intro);
        String introUrl = getImageUrl(init.getGameForGameId(getIntent().getStringExtra(EXTRA_GAME_ID)).getIntro());
        if (null != introHolder) {
          ImageLoader.create(getApplicationContext()).getItemByUrl(introUrl).getImage(introHolder, new ImageLoaderCallback() {
            @Override
            public void callback(boolean success) {
              if (success) {
                ImageView banner = introHolder;
                if (null == banner) {
                  banner = findViewById(R.id.slot_machine_intro);
                }
                if (null != banner) {
                  View parentView = findViewById(R.id.slot_machine_intro_holder);
                  if (null != parentView) {
                    banner.setLayoutParams(parentView.getLayoutParams());
                    banner.invalidate();
                    banner.setVisibility(View.VISIBLE);
                  }
                }
              }
            }
          });
        }
      }

      // Posted so the background has been measured before it is fitted and the bet and lines
      // labels are drawn.
      mLobbyMoneyBackground.post(new Runnable() {
        @Override
        public void run() {
          topBarMetersLayoutScale = LayoutUtils.fitImageViewToContainer(mLobbyMoneyBackground);
          updateDisplay(false);
        }
      });

      // Free spins take the server's bet and lines. Otherwise the saved bet or the user's initial
      // bet is used. An instant-win game then overrides either choice with its minimum bet and
      // lines: a saved bet of 5 in a classic game with minimum 10 becomes 10.
      if (provideUser().getFreeSpinsCount() > 0) {
        changeBetAmountDirect(provideUser().getFreeSpinBet());
        changeLinesAmountDirect(provideUser().getFreeSpinLines());
        setBetIncrementIndexFromCurrentBet();
      } else {
        // handle iw section... this whole switch handles bet values based upon iw/free spin requirements...
        changeBetAmountDirect(savedInstanceState == null ? provideUser().getInitialBet() : savedInstanceState.getInt(CURRENT_BET_PARAM));
        setBetIncrementIndexFromCurrentBet();
        Log.d(TAG, "? initial bet was " + provideUser().getInitialBet());
      }
      if (Initialize.isIwPremiumGame(init, game)) {
        changeBetAmountDirect(Initialize.get().getData().getInstantWinMinBet());
        changeLinesAmountDirect(init.getData().getInstantWinMinLines());
        setBetIncrementIndexFromCurrentBet();
      } else if (Initialize.isIwClassicGame(init, game)) {
        changeBetAmountDirect(init.getData().getInstantWinClassicMinBet());
        changeLinesAmountDirect(init.getData().getInstantWinClassicMinLines());
        setBetIncrementIndexFromCurrentBet();
      }

    } else {
      // Without a matching game the screen leaves through onBackPressed, which asks the presenter
      // to return to the lobby.
      onBackPressed();
    }

    // The presenter gets this bridge. adsSwitcherConsumer later stores a new bridge in the field
    // but does not hand it to the presenter.
    interstitialAdBridge = new ApplovinInterstitialAdBridge(this, "YOUR_APPLOVIN_AD_UNIT_ID");
    presenter.setInterstitialAdBridge(interstitialAdBridge);
  }

  /**
   * The sheen view's background must be an AnimationDrawable, or the cast throws.
   */
  private void animateSheen() {
    AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.newslots_spin_button_sheen)).getBackground();
    animationDrawable.start();
  }

  private void animateTokensBackground() {
    AnimationDrawable animationDrawable = (AnimationDrawable) mLobbyMoneyBackground.getDrawable();
    animationDrawable.start();
  }

  @Override
  public void showMyPromo() {
    processOnResume();
  }

  @Override
  public void returnToLobby(View v) {
    super.returnToLobby(v);
  }

  /**
   * super is not called. Leaving goes through the presenter, after closing any news popup.
   */
  @Override
  public void onBackPressed() {
    if (popupIsDisplaying) {
      dismissNewsPopup(null);
    }
    userLeftLobbyActivity(true);
    presenter.returnToLobby();
  }

  @Override
  public void showTokenPurchase(View v) {
    showGetCoinsPopUp(Source.SLOTS);
  }

  @Override
  public void reloadActivity() {
    switchActivity(SlotMachineActivity.class,
        EXTRA_GAME_ID, game.getId());
  }

  /**
   * Counts the steps strictly below currentBet, which makes the index point at the first step
   * equal to or above it. With steps [1, 2, 5, 10], a bet of 5 gives 2, a bet of 7 gives 3, and a
   * bet above every step gives the list size.
   */
  private void setBetIncrementIndexFromCurrentBet() {
    betIncrementIndex = 0;
    for (int betIncrement : betIncrements) {
      if (betIncrement < currentBet) {
        betIncrementIndex++;
      } else {
        break;
      }
    }
  }

  /**
   * TRACK_REELS becomes true when the screen finishes after exactly one spin and false after two
   * or more. With zero spins, or one spin while not finishing, the preference is left unchanged.
   */
  @Override
  protected void onStop() {
    if (isFinishing() && spinsCompleted == 1) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(TRACK_REELS_TAG, true);
      editor.apply();
    } else if (spinsCompleted > 1) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(TRACK_REELS_TAG, false);
      editor.apply();
    }

    if (isFinishing() && null != interstitialAdBridge) {
      interstitialAdBridge.destroy();
    }

    trackerUtil.track("smaStp");

    if (null != mScrollAnimator) {
      mScrollAnimator.cancel();
    }
    super.onStop();
  }

  /**
   * Loads the game's sound samples and restarts the scroll animation.
   */
  @Override
  protected void onStart() {
    // Requires sweepsViewModel from handleIntent. The sound folder is derived from the intent's
    // game id, not from lastGameId.
    super.onStart();
    sweepsViewModel.requestGameDataFromNetwork();
    trackerUtil.track("smaStrt");
    String game_id = getIntent().getStringExtra(EXTRA_GAME_ID);
    mGameDir = new File(getFilesDir(), "unpackedgame/" + game_id);
    File soundsDir = new File(mGameDir, "sounds");

    File zeroSound = new File(soundsDir, "zero.aac");
    File oneSound = new File(soundsDir, "one.aac");
    Sounds sounds = Sounds.getInstance(this);
    sounds.loadSoundFromFile(RAW_ID_SOUND_ZERO, zeroSound);
    sounds.loadSoundFromFile(RAW_ID_SOUND_ONE, oneSound);

    if (null != mScrollAnimator) {
      mScrollAnimator.start();
    }
  }

  /**
   * Uses the downloaded image when the file exists, otherwise the bundled drawable.
   */
  private void fillImageFromFileIntoImageView(File file, ImageView imageView, int defaultResource) {
    if (file.exists()) {
      Glide.with(getApplicationContext()).fromFile().load(file).into(imageView);
    } else {
      imageView.setImageResource(defaultResource);
    }
  }

  /**
   * Re-run on every new intent. It sets secondTutorial from the extra, remembers or reuses the
   * game id, loads buttons and icons, and finds the Game. Only when the game is found does it
   * assign game and initialise the view models.
   */
  private void handleIntent(final Intent intent) {

    String gameId = intent.getStringExtra(EXTRA_GAME_ID);
    boolean shouldShowTutorial = intent.getBooleanExtra(EXTRA_SHOW_TUTORIAL, false);
    secondTutorial = shouldShowTutorial;
    Log.d(TAG, "CheckTutorial handleIntent 2nd tutorial " + secondTutorial);


    if (gameId != null) {
      lastGameId = gameId;
    } else {
      if (lastGameId != null) {
        gameId = lastGameId;
      }
    }

    mGameDir = new File(getFilesDir(), "unpackedgame/" + gameId);

    File buttonsDir = new File(mGameDir, "buttons");

    // Custom button images are used only for games in the new slot format whose package has a
    // buttons folder.
    if (buttonsDir.exists() && Initialize.get().getData().isUseNewSlotFormat()) {
      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(buttonsDir, "/home.png"),
          ((ImageView) findViewById(R.id.return_to_lobby)), R.drawable.newslot_home);
      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(buttonsDir, "/buycoins.png"),
          ((ImageView) findViewById(R.id.buycoins)), R.drawable.newslot_buycoins);
      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(buttonsDir, "/info.png"),
          ((ImageView) findViewById(R.id.open_info)), R.drawable.newslot_info);

      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(buttonsDir, "/plus.png"),
          mIncLinesView, R.drawable.newslot_plus);
      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(buttonsDir, "/minus.png"),
          mDecLinesView, R.drawable.newslot_minus);

      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(buttonsDir, "/plus.png"),
          mIncBetView, R.drawable.newslot_plus);
      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(buttonsDir, "/minus.png"),
          mDecBetView, R.drawable.newslot_minus);

      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(buttonsDir, "/max.png"),
          ((ImageView) findViewById(R.id.max_bet_button_background)), R.drawable.newslot_max);
    }

    // Each icon is keyed by the file name up to its first dot, so "cherry.png" becomes "cherry"
    // and "a.b.png" becomes "a". A name with no dot makes substring throw.
    File imageDir = new File(mGameDir, "icons");
    String[] icons = imageDir.list();
    if (icons != null) {
      for (String i : icons) {
        String key = i.substring(0, i.indexOf("."));
        SlotMachineActivity.this.icons.put(key, "file:" + imageDir.getPath() + "/" + i);
      }

      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(mGameDir, "/background.png"),
          mBackgroundImage, R.drawable.newslot_background);
      fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(mGameDir, "/slot_bkg.png"),
          ((ImageView) findViewById(R.id.slot_machine_background)), R.drawable.newslot_bkg);

      mSlotMachineView.setIcons(SlotMachineActivity.this.icons);

      Initialize init = Initialize.get();
      Game found = null;
      for (Game g : init.getData().getGames()) {
        if (gameId.equals(g.getId())) {
          found = g;
          break;
        }
      }
      // An unknown id leaves game and the view models as they were.
      if (found == null) {
        return;
      }
      game = found;

      // Must follow the assignment of game, because the factories and layOutSlots read
      // game.getId().
      viewModelsInit(init);

      sweepsOvalView.setVisibility(View.VISIBLE);
      sweepsAnimatedTextBackgroundView.setVisibility(View.VISIBLE);
      // Heading artwork for the sweeps banner, loaded without a fade and cached from its source.
      Glide.with(this)
          .load(getImageUrl("games2016/" + game.getId() + "/" + game.getId() + "_heading_ad"))
          .dontAnimate()
          .diskCacheStrategy(DiskCacheStrategy.SOURCE)
          .into(sweepsAnimatedTextBackgroundView);

    } else {
      // When the game has no icons folder, the screen logs the error and goes back to the lobby.
      IOUtils.log(TAG, new Exception("Game icons were null"));
      trackerUtil.track("smAgMiCsWereNull");
      switchActivity(LobbyActivity.class);
    }
  }

  /**
   * Starts the slot layout, then creates the sweeps, bonus button and action bar view models
   * through ViewModelProviders, so they survive configuration changes. Finally it seeds coins and
   * level from the current user.
   */
  private void viewModelsInit(Initialize init) {
    layOutSlots(init);

    sweepsViewModel = ViewModelProviders.of(this,
        new SweepsViewModelFactory(game.getId(),
            Initialize.getDeviceId(this),
            Schedulers.io(),
            AndroidSchedulers.mainThread())
    ).get(SweepsViewModel.class);
    sweepsViewModel.getViewState().observe(this, this::renderViewState);

    sweepsSlotMachineViewModel = ViewModelProviders
        .of(this, new SweepsSlotMachineViewModelFactory(MegaBonusModule.provideApiService(),
            Schedulers.io(),
            AndroidSchedulers.mainThread()))
        .get(SweepsSlotMachineViewModel.class);

    // On error, a 404 connection code is logged. Otherwise the bar gets the bonus decoration and a
    // timer, which is 0 when the state has no millis, and the entries count is refreshed.
    sweepsSlotMachineViewModel.getViewState().observe(this, sweepsSlotMachineViewState -> {
      if (sweepsSlotMachineViewState.getThrowable() != null) {
        InstrumentedUtil.logConnectionCode(RespCode.LOG, 404);
      } else {
        sweepsActionBar.bindDecorProvider(sweepsSlotMachineViewState.getBonusProvider());
        sweepsSlotMachineViewState.getMillis().ifPresentOrElse(
            millies -> sweepsActionBar.bindTimer(millies),
            () -> sweepsActionBar.bindTimer(0)
        );
        updateEntriesValue();
      }
    });
    sweepsSlotMachineViewModel.bindGame(game);

    actionBarViewModel = ViewModelProviders
        .of(this, new SweepsActionBarViewModelFactory(provideUser(),
            Schedulers.io(), AndroidSchedulers.mainThread()))
        .get(SweepsActionBarViewModel.class);

    // Each pair holds the values the coins and level animations run between.
    actionBarViewModel.getCoinsLiveData().observe(this, pair -> {
      sweepsActionBar.animateCoinsValue(pair.first, pair.second);
    });
    actionBarViewModel.getLevelLiveData().observe(this, pair -> {
      sweepsActionBar.animateLevelValue(pair.first, pair.second);
    });

    Optional<User> userOptional = Optional.ofNullable(provideUser());

    userOptional.map(User::getTokens).ifPresent(tokens -> {
      actionBarViewModel.updateCoins(tokens);
    });

    userOptional.map(User::getLevel).ifPresent(level -> {
      actionBarViewModel.updateLevel(level);
    });
  }

  /**
   * For request 11, a cancelled result also finishes this screen, and a pending fifth tutorial
   * step shows its slide. Both cases return before the init check below.
   */
  @Override
  protected void onActivityResult(final int requestCode,
                                  final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 11 is the sweep center request code
    if (requestCode == 11) {
      if (resultCode == RESULT_CANCELED) {
        finish();
        return;
      }
      Log.d(TAG, "CheckTutorial Flow 5 " + secondTutorial);
      if (fifthTutorial) {
        fifthTutorial = false;
        showFifthSlide();
        return;
      }
    }

    Initialize init = Initialize.get();

    if (trackReels) {
      Map<String, String> map = AnalyticsProvider.mapOf("time",
          String.valueOf(LocalDateTime.now()),
          "startGame",
          String.valueOf(init == null));
      firebaseWrapper.track("sltMchOnActRes", map);
    }

    if (init == null) {
      trackerUtil.track("actResIntEmptSma");
      switchActivity(LaunchActivity.class);
    }
  }

  /**
   * Releases the async task, the slot machine view and pending timers.
   */
  @Override
  protected void onDestroy() {
    // Teardown order: the destroy signal fires, the game-data task is cancelled, the view is
    // detached and destroyed, drawables are unbound and handler callbacks are dropped. The view
    // model is released last.
    trackerUtil.track("smaDst");
    onDestorySignal.onNext(new Object());
    if (null != layOutSlotsGameDataTask) {
      if (!layOutSlotsGameDataTask.isCancelled()) {
        layOutSlotsGameDataTask.cancel(true);
      }
      layOutSlotsGameDataTask = null;
    }
    if (mSlotMachineView != null) {
      mSlotMachineView.setListener(null, null, false);
      mSlotMachineView.destructor();
    }

    View view = findViewById(R.id.RootView);
    unbindDrawables(view);

    cancelTimers();
    viewModel.onDestroy();
    /// DO NOT USE THIS VIEWMODEL AFTER THE ABOVE LINE OF CODE...
    viewModel = null;
    super.onDestroy();
  }

  /**
   * Removes every Runnable and message on onlyHandler, including a pending autospin, counter ticks
   * and popup timers.
   */
  void cancelTimers() {
    onlyHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Both screens receive the icon path map. The intro variant is used when the game has an intro.
   */
  public void openInfo(View view) {
    if (game.getIntro() == null) {
      switchActivity(
          PayoutActivity.class,
          "bitmaps", icons,
          EXTRA_GAME_ID, game.getId());
    } else {
      switchActivity(PayoutIntroActivity.class,
          "bitmaps", icons,
          EXTRA_GAME_ID, game.getId());
    }
  }

  /**
   * Restores the bet. onCreate already reads the same key from the bundle.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    currentBet = savedInstanceState.getInt(CURRENT_BET_PARAM);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
    super.onRestoreInstanceState(savedInstanceState, persistentState);
  }

  /**
   * This overload only runs for activities that persist across reboots. The plain
   * onSaveInstanceState stores the same key.
   */
  @Override
  public void onSaveInstanceState(Bundle onSavedInstanceState, PersistableBundle onPersistableBundle) {
    onSavedInstanceState.putInt(CURRENT_BET_PARAM, currentBet);
    super.onSaveInstanceState(onSavedInstanceState, onPersistableBundle);
  }

  /**
   * Starts the intro music, restores bet and lines and registers the spin listener.
   */
  private void afterResume() {
    spinning = false;
    String game_id = getIntent().getStringExtra(EXTRA_GAME_ID);
    mGameDir = new File(getFilesDir(), "unpackedgame/" + game_id);
    File soundsDir = new File(mGameDir, "sounds");

    File introSound = new File(soundsDir, "intro.aac");

    // The intro plays only when sound effects are on. When intro.aac is missing or unreadable, the
    // exception is logged and the player stays allocated but not started.
    boolean sound_effects = ZalvoTixApplication.APP.getAppPreferences().getBoolean("_sound_effects_", true);
    if (sound_effects) {
      introMusicPlayer = new MediaPlayer();
      introMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      try {
        introMusicPlayer.setDataSource(introSound.getPath());
        introMusicPlayer.prepare();
        boolean supressIntroSong = getIntent().getBooleanExtra(EXTRA_SUPRESS_INTRO_SONG, false);
        if (!supressIntroSong) {
          introMusicPlayer.start();
        }
      } catch (Exception e) {
        Log.e(TAG, "play sound: ", e);
      }
    }

    final Initialize init = Initialize.get();

    final User user = provideUser();
    // With no user, the bet setup and the spin listener below are skipped.
    if (user == null) {
      return;
    }

    // handles iw and freespin flows for bet/lines values
    if (user.getFreeSpinsCount() > 0) {
      currentLines = user.getFreeSpinLines();
      currentBet = user.getFreeSpinBet();
    } else if (Initialize.isIwPremiumGame(init, game) || Initialize.isIwClassicGame(init, game)) {

    } else {
      currentLines = user.getMaxLines();
    }

    updateDisplay(false);
    mTokensView.setText(NumberFormat.getIntegerInstance().format(user.getTokens()));
    actionBarViewModel.updateCoins(provideUser().getTokens());

    // Clearing first keeps exactly one listener, since this runs on every resume.
    mSlotMachineView.removeAllEventListeners();
    mSlotMachineView.addEventListener(new SlotMachineView.SlotEventListener() {
      // The level when the listener was added, raised by level-up results and reset to the user's
      // level after other results.
      int currentLevel = user.getLevel();

      @Override
      public void spinFinished(final SpinData data) {
        if (data != null) {
          lastResult = data.getData().result;
          lastData = data.getData();
          // An instant prize (kept on the user in the holder) goes to the claim screens.
          if (lastResult.instantWinner != null && !lastResult.instantWinner.viewed) {
            showClaimPrizeDialog();
          }

          boolean bonusGame = false;

          if (data.getData().popup != null) {
            // display popup (win)
            onlyHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (trackReels) {
                  Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                  firebaseWrapper.track("spnFnshDspPpp", map);
                }
                displayPopUp(data.getData().popup);
              }
            }, 1000);
          } else if (data.getLevelUp() != null) {
            // display popup (level up)
            if (currentLevel < data.getLevelUp().getLevel()) {
              currentLevel = data.getLevelUp().getLevel();
            }
            bonusGameFinished();
            displayLevelUp(data.getLevelUp());
            // fb analytic level
            if (appEventsLogger != null) {
              Bundle bu = new Bundle();
              bu.putString("fb_level", String.valueOf(data.getLevelUp().getLevel()));
              appEventsLogger.logEvent("fb_mobile_level_achieved", data.getLevelUp().getLevel(), bu);
            }
          } else if (Helpers.notEmpty(lastResult.bonusValues)) {
            bonusGame = true;
            displayBonusGameAnimation();
          } else {
            bonusGameFinished();
          }


          // Each spin popup is queued and counted. When the count reaches the ads threshold and
          // the user has left the lobby, an interstitial is requested 3 s later unless the screen
          // is paused or this spin started a bonus game. With a threshold of 3, the third popup
          // triggers it and resets the count.
          if (data.getData().spinPopup != null) {
            if (entriesPopups == null) {
              entriesPopups = new ArrayList<LobbyPopup>();
            }
            entriesPopups.add(data.getData().spinPopup);
            tryShowQueueEntriesDialog();
            entriesShown++;
            STWInAds stwAds = ZalvoTixApplication.APP.getStwAds();

            if (entriesShown >= stwAds.showAfterXEntries && isUserLeftLobbyActivity()) {
              Log.d("MYTAG", "isUserLeftLobbyActivity => true");

              final boolean isBonusGame = bonusGame;
              onlyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                  if (!paused && !isBonusGame) {
                    presenter.playInterstitialAfterEntries();
                  }
                }
              }, 3000);
              entriesShown = 0;
            }
          }

          if (data.getLevelUp() == null) {
            currentLevel = user.getLevel();
          }

          // A result carrying sweeps data makes the sweeps view model reload game data.
          if (null != data.getData().sweeps) {
            sweepsViewModel.requestGameDataFromNetwork();
          }

        } else {
          lastResult = null;
          lastData = null;
          bonusGameFinished();
          currentLevel = user.getLevel();
        }
      }

      @Override
      public void update() {
        updateDisplay(false, true);
      }
    });
  }

  /**
   * The mask covers the screen while shown, and bringToFront keeps it above later-added views.
   */
  @Override
  public void enableMask(boolean enable) {
    View view = findViewById(R.id.block_mask);
    if (view != null) {
      view.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
      if (enable) {
        view.bringToFront();
      }
    }
  }

  @Override
  public void openLobby() {
    returnToLobby(null);
  }

  /**
   * Slides the image up by the holder's height. setFillAfter keeps it off-screen, and the hotspots
   * are removed at once.
   */
  private void dismissSpinPopup() {
    if (spinPopupUp) {
      spinPopupUp = false;
      try {
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -findViewById(R.id.spin_popup_holder).getHeight());
        slide.setFillAfter(true);
        slide.setDuration(300);
        ImageView popupImage = findViewById(R.id.spin_popup_image);
        popupImage.startAnimation(slide);
      } catch (Exception e) {
        Log.d(TAG, e.toString());
      }

      RelativeLayout hotspotsHolder = findViewById(R.id.spin_popup_hotspots_holder);
      if (null != hotspotsHolder) {
        hotspotsHolder.removeAllViews();
      }
    }
  }

  @Override
  protected void updateBonusCoins() {
    Log.d(TAG, "*** updateBonusCoins SlotMachineActivity");
    FrameLayout fl = findViewById(R.id.frame_layout_slotmachine_activity);
    animateExplosion(DailyBonusActivity.ExplosionType.TOKENS, fl);
    updateCounterTo(provideUser().getTokens(), R.id.slot_token_counter);
  }

  /**
   * The user holder's current user or its default.
   */
  private User provideUser() {
    return ZalvoTixApplication.APP.provideUserHolder().getOrDefault();
  }

  /**
   * The explosion's views are added to fl, and all of fl's children are removed when it ends.
   */
  @Override
  protected void animateExplosion(DailyBonusActivity.ExplosionType explosionType, FrameLayout fl) {
    StWAnimationsUtils.animateExplosion(explosionType, fl, new Animator.AnimatorListener() {
      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        fl.removeAllViews();
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationStart(Animator animation) {
      }
    }, WindowsUtils.getPixelsInDPs(this, 750.0f));
  }

  /**
   * The image is sized 700 by 700 px. After it loads, it and its hotspots slide down together,
   * stay for the popup's auto-dismiss seconds, slide up, and a further 1 s later the popup flag
   * clears. Nothing happens when the image fails to load.
   */
  private void displaySpinPopUp(final LobbyPopup popup) {
    isShowPopup = true;
    final ImageView popupImage = findViewById(R.id.spin_popup_image);
    if (popupImage == null) {
      return;
    }

    ViewGroup.LayoutParams prms = popupImage.getLayoutParams();
    prms.width = 700;
    prms.height = 700;

    ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(popup.getImageName())).getImage(popupImage, new ImageLoaderCallback() {
      @Override
      public void callback(boolean success) {
        if (success) {
          spinPopupUp = true;
          popupImage.post(new Runnable() {
            @Override
            public void run() {
              final RelativeLayout hotspotsHolder = findViewById(R.id.spin_popup_hotspots_holder);
              View holder = findViewById(R.id.spin_popup_holder);

              if (holder == null || hotspotsHolder == null) {
                return;
              }

              hotspotsHolder.removeAllViews();
              assignHotspots(popup, hotspotsHolder, null, 0, 1.0f);
              TranslateAnimation slide = new TranslateAnimation(0, 0, -holder.getHeight(), 0);
              slide.setFillAfter(true);
              slide.setDuration(300);
              findViewById(R.id.spin_popup_image).startAnimation(slide);

              for (int ii = 0; ii < hotspotsHolder.getChildCount(); ii++) {
                slide = new TranslateAnimation(0, 0, -holder.getHeight(), 0);
                slide.setFillAfter(true);
                slide.setDuration(300);
                hotspotsHolder.getChildAt(ii).startAnimation(slide);
              }
              holder.setVisibility(View.VISIBLE);

              onlyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  dismissSpinPopup();

                  onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      isShowPopup = false;
                      tryShowQueueEntriesDialog();
                    }
                  }, 1000);
                }
              }, popup.getAutoDismissSeconds() * 1000L);
            }
          });
        }
      }
    });
  }

  /**
   * Stores the flag that allows ads and counts each departure from this screen in the app
   * preferences.
   */
  private void userLeftLobbyActivity(final boolean isFirstTime) {
    SharedPreferences preferences = getSharedPreferences("slot_machine_prefs", Context.MODE_PRIVATE);
    preferences.edit().putBoolean(FIRST_TIME, isFirstTime).apply();

    SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
    int launched = prefs.getInt("lobby_launched_340", 0);

    ZalvoTixApplication.APP.getAppPreferences().edit().putInt("lobby_launched_340", launched + 1).apply();
  }

  boolean isUserLeftLobbyActivity() {
    SharedPreferences preferences = getSharedPreferences("slot_machine_prefs", Context.MODE_PRIVATE);
    return preferences.getBoolean(FIRST_TIME, false);
  }

  /**
   * Rebinds the slot view each time, because onPause removes its listeners. Ads are subscribed
   * only when available and after the user has left the lobby; otherwise the progress indicator is
   * hidden.
   */
  @Override
  protected void onResume() {
    super.onResume();

    mSlotMachineView.bindActivity(this);
    mSlotMachineView.setListener(this, api, trackReels);
    mSlotMachineView.setHolder(this);
    mSlotMachineView.setConnectionIssueIVHolder((RelativeLayout) findViewById(R.id.slot_machine_connection_issue_holder));

    sweepsViewModel.onResume();
    sweepsViewModel.requestGameDataFromNetwork();
    processOnResume();
    getMessages();
    sweepsSlotMachineViewModel.refreshTimers();

    if (AdsSwitcherUseCase.adsAvailable() && isUserLeftLobbyActivity()) {
      Log.d(TAG, "isUserLeftLobbyActivity => true");

      d = adsSwitcherUseCase
          .subject()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(ignore -> adsSwitcherConsumer(), RxLogger.throwable());

    } else {
      setProgressIndicator(false);
    }

    viewModel.onResume();
    Intent intent = getIntent();
    if (null != intent) {
      GeneralState state = intent.getParcelableExtra("state");
      // onPause parks the presenter's state in the intent. A spinning state is removed so it is
      // replayed only once, and the spin is restored as an autospin.
      if (null != state && state instanceof SpinningState) {
        intent.removeExtra("state");
        presenter.restoreSpin();
        autoSpinActive(true);
      }
    }

    HashMap<String, String> params = new HashMap<>();
    Game game = this.game;
    if (null != game) {
      params.put("game_id", game.getId());

    }
  }

  /**
   * Refreshes tokens after any purchase consumed during resume.
   */
  @Override
  protected void onPostResume() {
    super.onPostResume();
    processConsumeResponse();
    mTokensView.setText(NumberFormat.getIntegerInstance().format(provideUser().getTokens()));
    actionBarViewModel.updateCoins(provideUser().getTokens());
  }

  /**
   * Resetting every updatingCounter flag lets counters animate again, because cancelTimers can
   * drop a tick before it clears its own flag. afterResume is skipped when init data is missing or
   * the fragment state is already saved.
   */
  private void processOnResume() {
    trackerUtil.track("smaOnRes");

    for (Integer counterState : counterStates.keySet()) {
      if (counterStates.get(counterState) != null) {
        counterStates.get(counterState).updatingCounter = false;
      }
    }

    paused = false;

    Initialize initialize = Initialize.get();

    if (initialize == null) {
      trackerUtil.track("prcOnResIntEmptSma");
      switchActivity(LaunchActivity.class);
      return;
    }

    final FragmentManager fm = getSupportFragmentManager();
    if (fm.isStateSaved()) {
      return;
    }

    Util.resolvePowerSaverMode(this, fm);

    afterResume();
  }

  /**
   * Also stops the unlock timer and continues the spin flow through bonusGameFinished.
   */
  @Override
  public void dismissWallPopup(View v) {
    findViewById(R.id.lobby_game_wall_popup_holder).setVisibility(View.GONE);
    onlyHandler.removeCallbacks(unlockWallTimerAction);
    bonusGameFinished();
  }

  @Override
  public void dismissNewsPopup(View v) {
    super.dismissNewsPopup(v);
  }

  /**
   * Highlights one payline at a time and, when the set ends, moves to the next one, looping until
   * cancelled or destroyed. Any failure, such as a null result or an empty payouts array, is
   * caught and logged.
   */
  public void animateWin() {
    try {
      int payline = lastResult.payouts[payLineHighlightIndex].payline;
      int highlighted = payline + 1;

      mWinAnimationSet = new AnimatorSet();

      List<Animator> animators = new ArrayList<>();
      animators.add(linesView.getAnimator(highlighted - 1));

      final List<ImageView> rotatingIcons = new ArrayList<>();
      int[] rows = lastResult.payouts[payLineHighlightIndex].rows;

      // Five reels are read. A row of -1 means this payline has no tile on that reel.
      for (int ii = 0; ii < 5; ii++) {
        int row = rows[ii];
        if (row != -1) {
          ImageView tile = mSlotMachineView.getTile(ii, row);
          String symbol = (String) tile.getTag(R.id.view_key_reel_icon_symbol);
          Log.d(TAG, "win symbol is " + symbol);

          // check if there are animations
          ArrayList<String> frameNames = new ArrayList<>();

          // Frame files are named symbol-1.png, symbol-2.png and so on, and the search stops at
          // the first missing number.
          int frameNo = 1;
          String frameImage = mGameDir.getPath() + "/animations/" + symbol + "-" + frameNo + ".png";
          File frameFile = new File(frameImage);
          while (frameFile.exists()) {
            frameNames.add("file:" + frameImage);
            frameNo++;
            frameImage = mGameDir.getPath() + "/animations/" + symbol + "-" + frameNo + ".png";
            frameFile = new File(frameImage);
          }

          // Without frames, the tile wobbles through 0, −7, 0, 7, 0 degrees in 150 ms, repeated 4
          // more times, so 750 ms in all.
          if (frameNames.size() <= 0) {
            final ObjectAnimator rotationAnimation =
                ObjectAnimator.ofFloat(mSlotMachineView.getTile(ii,
                    row), View.ROTATION, 0f, -7f, 0f, 7f, 0f);

            rotationAnimation.setDuration(150);
            rotationAnimation.setRepeatCount(4);
            rotatingIcons.add(mSlotMachineView.getTile(ii, row));
            animators.add(rotationAnimation);
          } else {
            // animation code
            final SparseArray<Drawable> frames = new SparseArray<>();
            // Failures are counted in a one-element array, because the anonymous target can only
            // change it through a final reference.
            final int[] failedFrames = {0};
            final int lastFrame = frameNames.size() - 1;
            Log.d(TAG, "animateWin: size " + lastFrame);

            final ImageView icon = mSlotMachineView.getTile(ii, row);

            // load each frame file; the animation starts once all are in
            int currentIndex = 0;
            for (String fileName : frameNames) {
              final int finalCurrentIndex = currentIndex;
              final int size = lastFrame;
              ImageLoaderTarget o = new ImageLoaderTarget() {
                @Override
                public void onDrawableLoaded(Drawable drw) {
                  frames.put(finalCurrentIndex, drw);
                  if (finalCurrentIndex == size) {
                    acceptFrame();
                  }
                }

                @Override
                public void onBitmapFailed() {
                  // still count it anyway
                  failedFrames[0]++;
                  acceptFrame();
                }

                private void acceptFrame() {
                  // The animation starts only once every frame is in the array or has failed. A
                  // failed frame adds nothing to the array.
                  if (frames.size() > 0 && frames.size() + failedFrames[0] >= frameNames.size()) {
                    // The frames.size() > 0 guard also prevents a division by zero. With 4 frames
                    // where 1 failed, 3 + 1 ≥ 4 starts the animation, and each frame lasts 1000 /
                    // 3 + 1 = 334 ms.
                    Log.d(TAG, "animateWin: acceptFrame start anim");

                    AnimationDrawableWithFinish frameList = new AnimationDrawableWithFinish();
                    int duration = ((1000 / frames.size()) + 1);

                    for (int xx = 0; xx < frames.size(); xx++) {
                      frameList.addFrame(frames.valueAt(xx), duration);
                    }

                    frames.clear();

                    Drawable original = null;


                    // The animation replaces the background when the tile has one, otherwise its
                    // image. The finish listener restores whichever was replaced.
                    if (null != icon && null != icon.getBackground()) {
                      original = icon.getBackground();
                      icon.setBackground(frameList);
                    } else {
                      original = icon.getDrawable();
                      icon.setImageDrawable(frameList);
                    }

                    // Loops until the set's end listener switches it to one-shot; the finish
                    // listener then puts the original drawable back.
                    if (null != original) {
                      frameList.setOneShot(false);
                      frameList.start();

                      final Drawable finalOriginal = original;

                      frameList.setAnimationFinishListener(new AnimationDrawableWithFinish.IAnimationFinishListener() {
                        @Override
                        public void onAnimationFinished() {
                          Log.d(TAG, "icon animation completed properly");

                          if (null != icon.getBackground()) {
                            icon.setBackground(finalOriginal);
                          } else {
                            icon.setImageDrawable(finalOriginal);
                          }

                        }
                      });

                      currentIconAnimations.add(frameList);
                    }
                  }
                }

                @Override
                public boolean cached() {
                  return true;
                }
              };

              ImageLoader.create(getApplicationContext()).getItemByUrl(fileName).getTarget(o);
              currentIndex++;
            }
          }
        }
      }

      mWinAnimationSet.playTogether(animators);
      mWinAnimationSet.addListener(new Animator.AnimatorListener() {
        boolean canceled = false;

        @Override
        public void onAnimationCancel(Animator AnimatorInflater) {
          canceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // Advances only when the lines view has been emptied. With 3 payouts the index runs 0,
          // 1, 2, 0, and so on.
          if (linesView.isEmpty()) {
            // stop old animations
            for (AnimationDrawableWithFinish anim : currentIconAnimations) {
              if (anim != null) {
                anim.setOneShot(true);
              }
            }

            for (ImageView iv : rotatingIcons) {
              iv.setRotation(0);
            }

            payLineHighlightIndex++;

            if (payLineHighlightIndex >= lastResult.payouts.length) {
              payLineHighlightIndex = 0;
            }

            if (!canceled && !destroyed) {
              animateWin();
            }
          }
        }

        @Override
        public void onAnimationRepeat(Animator AnimatorInflater) {
        }

        @Override
        public void onAnimationStart(Animator AnimatorInflater) {
        }
      });

      mWinAnimationSet.start();

    } catch (Exception e) {
      Log.e(TAG, "Animate Win failed...", e);
    }
  }

  /**
   * Resets the spin state and decides what happens next. A paid single spin that ends idle sets
   * the button to SPIN. Otherwise it schedules the next spin: during free spins the first pass
   * shows the lollipop and returns early, skipping the rest, including the tutorial check.
   */
  public void endSpinCleanup() {
    Initialize init = Initialize.get();
    if (init == null) {
      return;
    }

    User user = provideUser();
    if (user == null) {
      return;
    }

    int freeSpinsCount = user.getFreeSpinsCount();

    presenter.finishSpin();
    updateTokensValue();

    if (autospinCount == 0 && (freeSpinsCount <= 0 || paused || lastResult == null)) {
      setSpinButtonState(SPIN);
    } else {
      if (freeSpinsCount > 0) {
        setSpinButtonState(PAUSE_FREE_SPIN);

        if (!lollipopDisplayed) {
          displayLollipop();
          return;
        }

        AutoResizeTextView amount = findViewById(R.id.freespin_counter);
        if (amount != null) {
          amount.setText(String.valueOf(freeSpinsCount));
        }
      } else {
        setSpinButtonState(CANCEL_AUTO_SPIN);
      }

      autoSpinTask = new Runnable() {
        @Override
        public void run() {
          if (!freeSpinPause) {
            presenter.restoreSpin();
          }
        }
      };

      // The next automatic spin waits 3000 ms during free spins. During autospin it waits 1000 ms,
      // or 100 ms after a spin that paid nothing. The task does nothing while free spins are
      // paused.
      int delayAmount = 3000;

      if (autospinCount != 0) {
        delayAmount = 1000;
        if (lastResult != null && lastResult.totalPayout <= 0) {
          delayAmount = 100;
        }
      }

      // add an auto spin task
      onlyHandler.postDelayed(autoSpinTask, delayAmount);
    }

    Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

    if (trackReels) {
      firebaseWrapper.track("endSpnClnpEnd", map);
    }

    spinning = false;
    if (null != starSpin && autospinCount == 0) {
      starSpin.cancel();
    }
    checkTutorialFlow();
  }

  /**
   * Shows the third slide. Its button moves the flow to step four and taps spin.
   */
  private void checkTutorialFlow() {
    Log.d(TAG, "CheckTutorial Flow 3 " + thirdTutorial);

    if (thirdTutorial) {
      //  open 3rd slide
      hideBar();
      DialogTutorial dialogTutorial = DialogTutorial.newInstance();
      dialogTutorial.showThirdTutorial(getSupportFragmentManager(), "tutorial_fragment", () -> {
        fourthTutorial = true;
        thirdTutorial = false;
        mSpinButton.performClick();
        dialogTutorial.dismissDialog();
      }, trackerUtil);
    }
  }

  /**
   * Its button moves the flow to step five and opens the sweepstakes schedule, marking the
   * tutorial flow as active in the extras.
   */
  private void showFourthSlide() {
    hideBar();
    DialogTutorial dialogTutorial = DialogTutorial.newInstance();
    dialogTutorial.showFourthTutorial(getSupportFragmentManager(), "tutorial_fragment", () -> {
      dialogTutorial.dismissDialog();
      fourthTutorial = false;
      fifthTutorial = true;
      Bundle bundle = new Bundle();
      bundle.putBoolean("tutorial_flow_active", true);
      BlackNavigator.navigateToTargetForResult(this,
          getSupportFragmentManager(),
          BlackSweepstakesScheduleActivity.class, bundle);
    }, trackerUtil);
  }

  private void hideBar() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }
  }

  /**
   * Closes the tutorial by logging completion to analytics and an Adjust event.
   */
  private void showFifthSlide() {
    //open 5
    hideBar();
    fifthTutorial = false;
    DialogTutorial dialogTutorial = DialogTutorial.newInstance();
    dialogTutorial.showFifthTutorial(getSupportFragmentManager(), "tutorial_fragment", () -> {
      dialogTutorial.dismissDialog();
      InstrumentedUtil.trackAnalytics("Tutorial Complete");
      Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TUTORIAL_COMPLETE"));
    }, trackerUtil);
  }

  /**
   * Turns the free-spin lollipop back from −180 to 0 degrees over one second and clears
   * lollipopDisplayed at once.
   */
  void hideLillipop() {
    final LinearLayout util = findViewById(R.id.freespin_lollipop);
    if (util != null) {
      util.setVisibility(View.VISIBLE);
      util.setRotation(0);
      final ObjectAnimator anim = ObjectAnimator.ofFloat(util, View.ROTATION, -180, 0f);
      anim.setDuration(1000);

      lollipopDisplayed = false;

      anim.setInterpolator(new LinearInterpolator());
      anim.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator annimator) {
        }

        @Override
        public void onAnimationEnd(Animator annimator) {
          util.setRotation(0);
        }

        @Override
        public void onAnimationRepeat(Animator annimator) {
        }

        @Override
        public void onAnimationStart(Animator annimator) {
        }
      });

      anim.start();
    } else {
      lollipopDisplayed = false;
    }
  }

  /**
   * Shows the free-spin count and turns the lollipop to −180 degrees. When the turn ends, the spin
   * is restored. Without the view, it marks the lollipop as shown and restores the spin straight
   * away.
   */
  void displayLollipop() {

    AutoResizeTextView amount = findViewById(R.id.freespin_counter);
    if (amount != null) {
      amount.setText(String.valueOf(provideUser().getFreeSpinsCount()));
    }

    final LinearLayout util = findViewById(R.id.freespin_lollipop);
    if (util != null) {
      util.setVisibility(View.VISIBLE);
      util.setRotation(0);

      lollipopDisplayed = true;
      final ObjectAnimator anim = ObjectAnimator.ofFloat(util, View.ROTATION, 0f, -180);
      anim.setDuration(1000);
      anim.setInterpolator(new LinearInterpolator());
      anim.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator annimator) {
        }

        @Override
        public void onAnimationEnd(Animator annimator) {
          Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
          if (trackReels) {
            firebaseWrapper.track("dspLlppAnimEnd", map);
          }
          spinning = false;
          util.setRotation(-180);
          presenter.restoreSpin();
        }

        @Override
        public void onAnimationRepeat(Animator annimator) {
        }


        @Override
        public void onAnimationStart(Animator annimator) {
        }
      });

      anim.start();
    } else {
      Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
      if (trackReels) {
        firebaseWrapper.track("dspLlppNull", map);
      }
      spinning = false;
      lollipopDisplayed = true;
      presenter.restoreSpin();
    }
  }

  /**
   * Zooms the free-spins banner for 500 ms and waits 1.5 s. It then starts the payline loop when
   * there are payouts, hides the banner, and runs endSpinCleanup, which schedules the first free
   * spin.
   */
  void displayFreeSpins() {

    Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
    if (trackReels) {
      firebaseWrapper.track("dspFreeSpns", map);
    }

    Animator zoomInAndOutAnimation = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
    mSlotMachineWinMessageHolder.setVisibility(View.VISIBLE);
    mWinMessage.setVisibility(View.VISIBLE);
    mWinBox.setVisibility(View.INVISIBLE);
    ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.win_text_freespins).getImage(mWinMessage);
    zoomInAndOutAnimation.setTarget(mWinMessage);
    zoomInAndOutAnimation.setDuration(500);
    zoomInAndOutAnimation.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {

        onlyHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (Helpers.notEmpty(lastResult.payouts)) {
              if (!destroyed) {
                payLineHighlightIndex = 0;
                animateWin();
              }
            }

            mSlotMachineWinMessageHolder.setVisibility(View.INVISIBLE);
            mWinMessage.setVisibility(View.GONE);
            mWinBox.setVisibility(View.VISIBLE);
            endSpinCleanup();
            updateDisplay(false);
          }
        }, 1500);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }
    });
    zoomInAndOutAnimation.start();

    Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.freespins);
  }

  /**
   * Marks int parameters that take the four button constants. It is discarded at compile time.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface SpinButtonState {
  }

  /**
   * currentDisplayed is the last value shown. updatingCounter is volatile because posted ticks and
   * lifecycle callbacks both read it.
   */
  public static class CounterState {
    long currentDisplayed = 0;
    volatile boolean updatingCounter = false;

  }

  /**
   * A win counts as big only while the fourth tutorial step is pending.
   */
  private boolean isBigWin() {
    return fourthTutorial;
  }

  /**
   * Called once a spin's result is settled. A win shows the amount and a message, flies coins to
   * the token counter, then after 1 s moves on to free spins or payline animation plus cleanup. A
   * non-win goes straight to free spins or cleanup. Missing init data sends the user to the launch
   * screen instead.
   */
  public void bonusGameFinished() {

    Initialize init = Initialize.get();

    boolean startGame = init == null;
    Map<String, String> map = AnalyticsProvider.mapOf(
        "time", String.valueOf(LocalDateTime.now()),
        "startGame", String.valueOf(startGame)
    );

    if (startGame) {
      trackerUtil.track("bnsIntEmptGmFnshdSma", map);
      switchActivity(LaunchActivity.class);
      return;
    }

    InitializationData.WinMessage[] winMessages = init.getData().getWinMessages();


    if (lastResult != null) {
      TextView totalWin = findViewById(R.id.total_win);

      if (null != totalWin) {
        totalWin.setText(getResources().getString(R.string.standard_dollar, String.valueOf(lastResult.totalPayout)));
        // Set again on the next frame so the text is redrawn after layout.
        totalWin.post(new Runnable() {
          @Override
          public void run() {
            totalWin.setText(getResources().getString(R.string.standard_dollar, String.valueOf(lastResult.totalPayout)));
            totalWin.postInvalidate();
            totalWin.forceLayout();
          }
        });
      }
    }

    String messageUrl = null;
    if (lastResult != null && lastResult.totalPayout > 0) {
      //dont play the normal winner green line sound if is big win...

      if (isBigWin()) {
        showBigWinAnimation();
        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.claimbonus);
      }

      mSlotMachineWinMessageHolder.setVisibility(View.VISIBLE);
      mWinMessage.setVisibility(View.GONE);
      mWinBox.setVisibility(View.VISIBLE);

      // Find the percentage and set which win message to use
      float winPercentage = (float) lastResult.totalPayout / (float) (currentLines * currentBet);

      // The win ratio is payout / (lines × bet). With a stake of 5 lines × 2 = 10 and a payout of
      // 35, the ratio is 3.5; with message thresholds 1, 2 and 5, the loop picks 2. Since 2 is
      // below the largest threshold 5, the normal win sound plays. A payout of 60 picks 5 and
      // plays the jackpot sound.
      float winFloat = 0;
      float maxFloat = 0;

      for (InitializationData.WinMessage winMessage : winMessages) {
        if (winPercentage >= winMessage.getPercentage() && winFloat < winMessage.getPercentage()) {
          winFloat = winMessage.getPercentage();
          messageUrl = winMessage.getMessageImageURL();
        }
      }

      for (InitializationData.WinMessage winMessage : winMessages) {
        if (winMessage.getPercentage() > maxFloat) {
          maxFloat = winMessage.getPercentage();
        }
      }

      if (!isBigWin()) {
        if (winFloat >= maxFloat) {
          Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.jackpot);
        } else {
          Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.win);
        }
      }

      TextView amount = findViewById(R.id.slot_machine_win_message_amount);
      if (null != amount) {
        amount.setText(getResources().getString(R.string.standard_dollar, NumberUtils.commaSeparatedNumber(lastResult.totalPayout)));
        amount.requestLayout();
      }

      Animator zoomInAndOutAnimation = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
      zoomInAndOutAnimation.setDuration(500);
      zoomInAndOutAnimation.setTarget(mWinBox);

      // Window coordinates of the token text and the win box mark where the coins start and land.
      final int[] tokenTextViewWindowPosition = new int[2];
      sweepsActionBar.getTokensTextView().getLocationInWindow(tokenTextViewWindowPosition);

      AnimatorSet set = new AnimatorSet();
      final FrameLayout fl = findViewById(R.id.slot_machine_frame_layout);
      final int[] win_amount_location = new int[2];
      mWinBox.getLocationInWindow(win_amount_location);

      if (messageUrl != null) {
        mWinMessage.setVisibility(View.VISIBLE);
        ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(messageUrl)).getImage(mWinMessage);

        Animator zoomInAndOutAnimation2 = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
        mWinMessage.bringToFront();
        zoomInAndOutAnimation2.setTarget(mWinMessage);
        zoomInAndOutAnimation2.setDuration(500);
        set.playTogether(zoomInAndOutAnimation, zoomInAndOutAnimation2);
      } else {
        set.playTogether(zoomInAndOutAnimation);
      }

      set.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          Glide.with(getApplicationContext())
              .fromResource()
              .load(R.drawable.hud_icon_fly_coins)
              .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                  if (null != fl) {
                    // The coin count is max(5, ln payout), truncated. A payout of 1000 gives 6
                    // coins, and a payout of 50 gives 5.
                    animateObjects(fl, (int) Math.max(5, Math.log(lastResult.totalPayout)),
                        win_amount_location[0] + (int) ((mWinBox.getWidth() / 2.0f) - (resource.getIntrinsicWidth() / 2.0f)),
                        win_amount_location[1] + (int) ((mWinBox.getHeight() / 2.0f) - (resource.getIntrinsicHeight() / 1.5f)),
                        tokenTextViewWindowPosition[0],
                        tokenTextViewWindowPosition[1],
                        R.drawable.hud_icon_fly_coins, 0.8f, 0.1f);
                  }
                }
              });

          onlyHandler.postDelayed(() -> {
            mSlotMachineWinMessageHolder.setVisibility(View.INVISIBLE);
            mWinMessage.setVisibility(View.GONE);
            mWinBox.setVisibility(View.INVISIBLE);
            updateDisplay(false);

            // check if freespins & show display, then payout. else just payout
            if (lastResult != null && !destroyed) {
              // Free spins take priority. Otherwise the payline loop starts when there are
              // payouts.
              if (lastResult.freeSpins > 0) {
                displayFreeSpins();
              } else if (Helpers.notEmpty(lastResult.payouts)) {
                payLineHighlightIndex = 0;
                animateWin();
                endSpinCleanup();
                updateDisplay(false);
              }
            }
          }, 1000);

          // The coins animation catches up one second after the win box closes.
          onlyHandler.postDelayed(() -> {
            Optional.ofNullable(provideUser())
                .map(User::getTokens)
                .ifPresent(tokens -> {
                  actionBarViewModel.updateCoins(tokens);
                });
          }, 1000);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
      });
      set.start();
    } else {
      mSlotMachineWinMessageHolder.setVisibility(View.INVISIBLE);
      mWinMessage.setVisibility(View.GONE);
      mWinBox.setVisibility(View.INVISIBLE);

      if (lastResult != null && lastResult.freeSpins > 0) {
        displayFreeSpins();
      } else {
        endSpinCleanup();
        updateDisplay(false);
      }
    }
  }

  /**
   * Timeline: at 1.2 s the image scales in over 0.5 s. At 1.7 s it becomes visible, at 2.7 s it
   * scales out, and at 3.2 s it is gone and the fourth slide may open. Fresh Handlers are used, so
   * cancelTimers does not remove these steps.
   */
  private void showBigWinAnimation() {
    new Handler().postDelayed(() -> {
      Animation scale = new ScaleAnimation(
          0f, 1f, // Start and end values for the X axis scaling
          0f, 1f, // Start and end values for the Y axis scaling
          Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
          Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling

      scale.setDuration(500);

      mBigWin.startAnimation(scale);

      new Handler().postDelayed(() -> {
        mBigWin.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> {
          Animation disScale = new ScaleAnimation(
              1f, 0f, // Start and end values for the X axis scaling
              1f, 0f, // Start and end values for the Y axis scaling
              Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
              Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling

          disScale.setDuration(500);
          mBigWin.startAnimation(disScale);

          new Handler().postDelayed(() -> {

            mBigWin.setVisibility(View.GONE);
            Log.d(TAG, "CheckTutorial Flow 4 " + fourthTutorial);

            if (fourthTutorial) {
              showFourthSlide();
            }

          }, 500);
        }, 1000);
      }, 500);
    }, 1200);
  }

  /**
   * Analytics events fire at levels 10, 25 and 50, and Adjust events at 5, 20, 50 and 100. The
   * dialog is not shown while finishing, and a saved fragment state returns before the instant-win
   * tracking below.
   */
  protected void displayLevelUp(LevelUp levelUp) {
    // Analytics added for achievement
    Map<String, String> analyticsDataMap = new HashMap<>();
    if (levelUp.getLevel() == 10 || levelUp.getLevel() == 25 || levelUp.getLevel() == 50) {
      analyticsDataMap.put("level", String.valueOf(levelUp.getLevel()));
      inAnalytics.logEvent("Level Complete", analyticsDataMap);
    }
    switch (levelUp.getLevel()) {
      case 5:
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_LEVEL_5"));
        break;
      case 20:
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_LEVEL_20"));
        break;
      case 50:
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_LEVEL_50"));
        break;
      case 100:
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_LEVEL_100"));
    }

    LevelUpFragment levelUpFragment = LevelUpFragment.newInstance();
    Bundle bl = new Bundle();
    bl.putSerializable("BUNDLE_KEY_LEVEL_UP", levelUp);
    levelUpFragment.setArguments(bl);
    if (!isFinishing()) {
      final FragmentManager fm = getSupportFragmentManager();
      if (fm.isStateSaved()) {
        return;
      }

      levelUpFragment.show(fm, "Level Up");

      Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.levelup);
    }

    Initialize init = Initialize.get();

    if (Initialize.isIwPremiumGame(init, game) || Initialize.isIwClassicGame(init, game)) {
      if (Initialize.trackAndroid()) {
        FirebaseWrapper.get(this).track("dspLevUp", AnalyticsProvider.mapOf("time",
            String.valueOf(LocalDateTime.now())));
      }
    }
  }

  /**
   * Replays the intro music, then throws 20 game icons of 116 px from the centre in random
   * directions 500 dp away, each after a random delay of up to 2 s. The first set to end removes
   * every child of the frame, including icons still flying. The banner zoom then opens the bonus
   * game dialog 1.5 s later.
   */
  protected void displayBonusGameAnimation() {
    Log.d(TAG, "Bonus game initiated");

    boolean sound_effects = ZalvoTixApplication.APP.getAppPreferences().getBoolean("_sound_effects_", true);
    if (sound_effects) {
      introMusicPlayer.seekTo(0);
      introMusicPlayer.start();
    }

    final FrameLayout fl = findViewById(R.id.slot_machine_frame_layout);
    mSlotMachineWinMessageHolder.setVisibility(View.VISIBLE);
    mWinBox.setVisibility(View.INVISIBLE);
    ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.win_text_bonusgame).getImage(mWinMessage);
    mWinMessage.setVisibility(View.VISIBLE);
    final Animator zoomInAndOutAnimation = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);

    String game_id = getIntent().getStringExtra(EXTRA_GAME_ID);
    final File mGameDir = new File(getFilesDir(), "unpackedgame/" + game_id);

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPurgeable = true;

    for (int ii = 0; ii < 20; ii++) {
      ImageView soloIcon = new ImageView(SlotMachineActivity.this);
      ImageLoader.create(getApplicationContext()).getItemByUrl("file:" + mGameDir.getPath() + ENTRY_ANIMATED_ICON).getImage(soloIcon);
      soloIcon.setAlpha(0f);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(116, 116);
      layoutParams.setMargins(fl.getWidth() / 2, fl.getHeight() / 2, 0, 0);
      soloIcon.setLayoutParams(layoutParams);

      fl.addView(soloIcon);

      final AnimatorSet set = new AnimatorSet();
      ObjectAnimator scaleX = ObjectAnimator.ofFloat(soloIcon, "scaleX", 0.1f, 2f);
      scaleX.setDuration(1000);
      ObjectAnimator scaleY = ObjectAnimator.ofFloat(soloIcon, "scaleY", 0.1f, 2f);
      scaleY.setDuration(1000);

      double angle = Math.random() * Math.PI * 2;
      float xEnd = (float) Math.sin(angle) * getPixelsInDPs(500.0f, this);
      float yEnd = (float) Math.cos(angle) * getPixelsInDPs(500.0f, this);

      ObjectAnimator moveX = ObjectAnimator.ofFloat(soloIcon, "translationX", xEnd);
      moveX.setDuration(1000);
      ObjectAnimator fade = ObjectAnimator.ofFloat(soloIcon, "alpha", 0.0f, 1.0f);
      fade.setDuration(1);
      ObjectAnimator moveY = ObjectAnimator.ofFloat(soloIcon, "translationY", yEnd);
      moveY.setDuration(1000);

      set.setStartDelay((long) (Math.random() * 2000));
      set.playTogether(scaleX, scaleY, moveX, moveY, fade);
      set.start();
      set.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          fl.removeAllViews();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          fl.removeAllViews();
        }
      });
    }

    Log.d(TAG, "cherry set created");

    zoomInAndOutAnimation.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        Log.d(TAG, "cherry set ended");
        try {
          onlyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              Log.d(TAG, "handler posted for bonus popup to start");

              mSlotMachineWinMessageHolder.setVisibility(View.INVISIBLE);
              mWinMessage.setVisibility(View.GONE);
              final BonusGameFragment bonusDialog = BonusGameFragment.newInstance(
                  lastResult.bonusValues,
                  lastResult.bonusGameMultiplier,
                  game.getGameZipUrl(),
                  lastResult.scratchValues,
                  lastResult.scratchCards,
                  game.getBonusGameTextColor(),
                  game.getId(), currentBet);
              // The dialog is built before these checks, but is shown only when the screen is
              // still alive and its state is not saved.
              if (isFinishing() || destroyed) {
                return;
              }

              Log.d(TAG, "bonus popup told to start");
              final FragmentManager fm = getSupportFragmentManager();
              if (fm.isStateSaved()) {
                return;
              }

              try {
                if (bonusDialog != null && fm != null) {
                  bonusDialog.show(fm, "Bonus Game");
                }
              } catch (Exception e) {
                Log.e(TAG, e.toString());
              }
            }
          }, 1500);
        } catch (Exception e) {
          Log.d(TAG, "Error animation: " + e.toString());
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }
    });
    zoomInAndOutAnimation.setTarget(mWinMessage);
    zoomInAndOutAnimation.start();
    Log.d(TAG, "Cherry set started");
  }

  /**
   * The bar width is the parent's width times the fraction: 400 px × 0.25 gives 100 px. Before
   * layout the parent width is 0, so the bar gets 0 width.
   */
  private void updateTierMeter() {
    Game game = this.game;
    if (null == game) {
      return;
    }
    double percentage = provideUser().getPercentageMeter();

    Log.e(TAG, "Meter Percentage Is " + percentage);
    ImageView entryMeter = findViewById(R.id.slot_machine_entry_tier_meter_bar);

    if (entryMeter != null) {

      View bgHolder = (View) entryMeter.getParent();
      int oldWidth = bgHolder.getWidth();
      int newWidth = (int) (oldWidth * percentage);

      entryMeter.getLayoutParams().width = newWidth;
      Log.e(TAG, "Meter Percentage Is ... " + entryMeter.getLayoutParams().width + " " + newWidth);
      entryMeter.requestLayout();

      Log.e(TAG, "Meter Percentage Is ... " + entryMeter.getWidth());
    }
  }

  public void updateDisplay(boolean onSpin) {
    updateDisplay(onSpin, false);
  }

  /**
   * Rewrites the bet, lines, total, entries, level and next-level texts from the user. When onSpin
   * is set and no free spins remain, the stake is taken off the shown tokens in advance: 500
   * tokens with a bet of 5 × 10 lines shows 450, and negative results show 0.
   */
  protected void updateDisplay(boolean onSpin, boolean show) {
    if (null == game) {
      return;
    }

    User user = provideUser();

    String initLog = user == null ? "empt" : "notEmpt";

    Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()),
        "user", initLog);

    if (trackReels) {
      firebaseWrapper.track("updDsp", map);
    }

    if (user == null) {
      return;
    }
    AutoResizeTextView bet = findViewById(R.id.bet_amount);
    if (bet != null) {
      bet.setText(getResources().getString(R.string.standard_dollar, String.valueOf(currentBet)));
    }

    AutoResizeTextView lines = findViewById(R.id.lines_amount);
    if (lines != null) {
      lines.setText(String.valueOf(currentLines));
    }

    AutoResizeTextView totalBet = findViewById(R.id.total_bet);
    if (totalBet != null) {
      totalBet.setText(getResources().getString(R.string.standard_dollar, String.valueOf(currentBet * currentLines)));
    }

    Optional.ofNullable(user).map(User::getFreeSpinsCount).map(value -> {
      Map<String, String> maping = new HashMap<>();
      maping.put("freespins", value == null ? "0" : value.toString());
      return maping;
    }).executeIfPresent(this::temp);


    if (onSpin && user.getFreeSpinsCount() <= 0) {
      Map<String, String> mapTime = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
      if (trackReels) {
        firebaseWrapper.track("updDspSpnNoFrSpns", mapTime);
      }
      long counterValue = user.getTokens() - (currentBet * currentLines);

      if (counterValue < 0) {
        counterValue = 0;
      }

      long visual = counterValue;
      String tokenStringOnChange = NumberUtils.commaSeparatedNumber(visual);
      mTokensView.setText(tokenStringOnChange);

      SlotMachineActivity.counterStates.get(R.id.slot_token_counter).currentDisplayed = visual;
      actionBarViewModel.updateCoins(counterValue);
    }

    long nextDrawingEntries = user.getNextDrawingEntries();
    // When show is set, the entries counter starts 2.5 s later, plus the 400 ms that
    // updateEntriesCounterTo adds.
    if (nextDrawingEntries != lastSeenEntriesCount && show) {

      onlyHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          updateEntriesCounterTo(user.getNextDrawingEntries());
        }
      }, 2500);
    } else if (nextDrawingEntries != lastSeenEntriesCount) {
      updateEntriesCounterTo(user.getNextDrawingEntries());
    }

    // we must update this value because of async
    lastSeenEntriesCount = nextDrawingEntries;

    updateTierMeter();

    actionBarViewModel.updateLevel(user.getLevel());

    AutoResizeTextView level = findViewById(R.id.current_level);
    if (level != null) {
      level.setText(String.valueOf(user.getLevel()));
    }

    AutoResizeTextView progress = findViewById(R.id.slot_machine_level_progress);
    if (progress != null) {
      if (Initialize.get() != null) {
        progress.setText(getResources().getString(R.string.standard_percentage, Integer.toString((int) (user.getPercentLevelComplete() * 100))));
      }
    }

    // The next level's game id is swapped for its display name. An unknown id is shown as it is,
    // and a null next level leaves an empty name because the exception is caught.
    String gameName = "";

    try {
      gameName = user.getNextLevel().getNewGame();
    } catch (Exception e) {
      Log.e(TAG, e.toString());
    }

    if (gameName != null) {
      Initialize init = Initialize.get();
      if (init == null) {
        return;
      }

      for (Game g : init.getData().getGames()) {
        if (g.getId().equals(gameName)) {
          gameName = g.getName();
          break;
        }
      }
    }

    String bonusText = gameName == null ? "" : getResources().getString(R.string.lobby_level_progress_description_game, gameName) + "\n";

    NextLevel nl = user.getNextLevel();
    if (nl == null) {
      return;
    }

    String bonusAmount = "";
    String bonusUnitDescription = "";

    // TOKENS and SPINS both show the bonus tokens value with their own label. ENTRIES or a null
    // unit uses the entries label, and any other unit leaves both strings empty.
    if (nl.getBonusUnit() != null && nl.getBonusUnit().equalsIgnoreCase("TOKENS")) {
      bonusUnitDescription = getResources().getString(R.string.bonus_tokens);
      bonusAmount = NumberUtils.commaSeparatedNumber(user.getNextLevel().getBonusTokens());
    } else if (nl.getBonusUnit() != null && !nl.getBonusUnit().equalsIgnoreCase("ENTRIES")) {
      if (nl.getBonusUnit() != null && nl.getBonusUnit().equalsIgnoreCase("SPINS")) {
        bonusUnitDescription = getResources().getString(R.string.bonus_spins);
        bonusAmount = NumberUtils.commaSeparatedNumber(user.getNextLevel().getBonusTokens());
      }
    } else {
      bonusUnitDescription = getResources().getString(R.string.bonus_entries);
      bonusAmount = NumberUtils.commaSeparatedNumber(user.getNextLevel().getBonusTokens());
    }

    if (bonusAmount != null) {
      AutoResizeTextView levelProg = findViewById(R.id.slot_machine_level_progress_description);

      if (levelProg != null) {
        levelProg.setText(getResources().getString(R.string.slot_machine_level_progress_description_bonus, bonusText, bonusUnitDescription, bonusAmount));
      }
    } else {
      AutoResizeTextView levelProg = findViewById(R.id.slot_machine_level_progress_description);
      if (levelProg != null) {
        levelProg.setText(bonusText);
      }
    }

    mSlotMachineView.postLayout();
  }

  /**
   * Waits 400 ms, then animates the entries counter and updates the action bar.
   */
  private void updateEntriesCounterTo(final long newEntriesCount) {
    onlyHandler.postDelayed(() -> {
      updateCounterTo(newEntriesCount, R.id.slot_entries_counter);
      actionBarViewModel.updateEntries(provideUser().getNextDrawingEntries());
    }, 400);
  }

  /**
   * true until the first spin of this install.
   */
  private boolean isFirstSpin() {
    return prefs.getBoolean(KEY_FIRST_SPIN, true);
  }

  private void firstSpinComplete() {
    prefs.edit().putBoolean(KEY_FIRST_SPIN, false).apply();
  }

  /**
   * Lines are fixed in instant-win games and during free spins. Values outside 1 to the user's
   * maximum lines leave the current lines unchanged, so with a maximum of 20, a request for 21
   * keeps 20; either way the lines are shown and the labels refreshed.
   */
  public void changeLinesAmount(int newLines) {
    Initialize init = Initialize.get();

    if (init == null) {
      return;
    }

    User user = provideUser();
    if (user == null) {
      return;
    }

    boolean iw = false;
    if ((init.getInstantWinnerGame() != null && init.getInstantWinnerGame().equals(game.getId())) ||
        (init.getInstantWinnerClassicGame() != null && init.getInstantWinnerClassicGame().equals(game.getId()))) {
      iw = true;
    }

    // check if disabled
    if (iw || user.getFreeSpinsCount() > 0) {
      return;
    }

    if (newLines <= user.getMaxLines() && newLines > 0) {
      currentLines = newLines;
    }

    if (mWinAnimationSet != null) {
      mWinAnimationSet.cancel();
    }

    linesView.setVisibility(View.VISIBLE);
    try {
      linesView.show(currentLines - 1);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      updateDisplay(false);
    }
  }

  /**
   * Returns true only when the reels actually start. When view is false, this call can instead
   * resume paused free spins (and then carry on to spin), pause running free spins, or cancel
   * autospin; in those cases no spin starts. Before any of that, win animations and icon
   * animations are stopped.
   */
  @Override
  public boolean startSpin(boolean view) {
    animatedTextContainer.removeAllViews();
    animatedTextContainer.setVisibility(View.GONE);
    Map<String, String> map = new HashMap<>();
    map.put("str", String.valueOf(LocalDateTime.now()));
    map.put("view", String.valueOf(view));

    if (trackReels) {
      firebaseWrapper.track("srtSpn", map);
    }

    if (isFirstSpin()) {
      firstSpinComplete();
      Log.d(TAG, "CheckTutorial - Tutorial Complete");
      inAnalytics.logEvent("Tutorial Complete");

    }

    if (mWinAnimationSet != null && mWinAnimationSet.isRunning()) {
      mWinAnimationSet.cancel();
    }

    linesView.setEmpty();

    Initialize init = Initialize.get();

    map.put("intChck", String.valueOf(LocalDateTime.now()) + (init == null ? "empt" : "notEmpt"));

    if (init == null) {
      if (trackReels) {
        firebaseWrapper.track("srtSpnIntNull", map);
      }
      return false;
    }

    User user = provideUser();
    map.put("usChck", String.valueOf(LocalDateTime.now()) + (user == null ? "empt" : "notEmpt"));

    if (user == null) {
      if (trackReels) {
        firebaseWrapper.track("srtSpnUserNull", map);
      }
      return false;
    }
    int freeSpinsCount = user.getFreeSpinsCount();
    boolean hasEnoughCurrency = (currentLines * currentBet) <= user.getTokens();

    if (currentAnimation != null) {
      map.put("cnclCrntAnm", String.valueOf(LocalDateTime.now()));
      currentAnimation.cancel();
    }

    for (AnimationDrawable anim : currentIconAnimations) {
      if (anim != null) {
        anim.stop();
      }
    }

    currentIconAnimations.clear();

    // Clears the pause and does not return, so the spin below starts.
    if (freeSpinPause && !view) {
      setSpinButtonState(PAUSE_FREE_SPIN);
      if (null != starSpin) {
        starSpin.cancel();
      }
      freeSpinPause = false;
      map.put("frSpnPause", String.valueOf(LocalDateTime.now()));
    } else if (freeSpinsCount > 0 && !view && !freeSpinPause) {
      // Drops the queued restore so the pause holds until the next call.
      onlyHandler.removeCallbacks(autoSpinTask);

      freeSpinPause = true;
      // make sure it doesnt restore spin
      autoSpinTask = null;
      setSpinButtonState(RESUME_FREE_SPIN);


      if (null != starSpin) {
        map.put("strSpnAnmCncl", String.valueOf(LocalDateTime.now()));
        starSpin.cancel();
      }
      updateDisplay(true);

      if (trackReels) {
        firebaseWrapper.track("srtSpnFrSpns", map);
      }
      return false;
    }

    // During autospin, a call with view false stops the run instead of spinning.
    if (autospinCount != 0 && !view) {
      Map<String, String> mapping = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
      if (trackReels) {
        firebaseWrapper.track("srtSpnAtoSpnsCnt", mapping);
      }
      autospinCount = 0;
      onlyHandler.removeCallbacks(autoSpinTask);
      autoSpinTask = null;

      if (null != starSpin) {
        mapping = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
        if (trackReels) {
          firebaseWrapper.track("srtSpnFrSpnsCntCncl", mapping);
        }
        starSpin.cancel();
      }

      setSpinButtonState(SPIN);
      updateDisplay(true);

      if (trackReels) {
        firebaseWrapper.track("srtSpnAutSpns", mapping);
      }
      return false;
    }

    // Spin only when not spinning already and the slot machine view retrieved its data
    if (!spinning && mSlotMachineView.spinRetrievedDataProperly) {
      // During free spins the counter shows one fewer before the server confirms it, and the
      // lollipop folds away on the last free spin.
      AutoResizeTextView amount = findViewById(R.id.freespin_counter);

      // reduce number of freespins
      if (freeSpinsCount > 0 && !view) {
        amount.setText("" + (freeSpinsCount - 1));
      }

      if (lollipopDisplayed && freeSpinsCount <= 1) {
        map.put("hdLlpop", String.valueOf(LocalDateTime.now()));
        hideLillipop();
      }

      // When a paid spin cannot be afforded, the previous result's payout is zeroed, autospin
      // stops, an audit event records the stake against the shown balance, the presenter returns
      // to idle (so a resume does not replay the spin), and the coin purchase popup opens.
      if (!hasEnoughCurrency && freeSpinsCount <= 0) {
        map.put("srtSpnNotHsEnTknsStrt", String.valueOf(LocalDateTime.now()));
        if (lastResult != null) {
          lastResult.totalPayout = 0;
        }
        autospinCount = 0;
        setSpinButtonState(SPIN);

        updateDisplay(false);

        ZalvoTixApplication.sendActionToService(new SendAuditEventApiAction(getApplicationContext(), "OVERBET", String.valueOf(counterStates.get(R.id.slot_token_counter).currentDisplayed), String.valueOf((currentBet * currentLines))));
        presenter.finishSpin();
        showGetCoinsPopUp(Source.SLOTS);


        if (trackReels) {
          firebaseWrapper.track("srtSpnNoTknsFrSpns", map);
        }
        return false;
      } else {
        map.put("srtSpnHsEnTknsEntr", String.valueOf(LocalDateTime.now()));

        // The star animator is built once and reused for later spins.
        if (starSpin == null) {
          map.put("srtSpnHsEnTknsStrt", String.valueOf(LocalDateTime.now()));
          starSpin = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.spin_star_rotation);
          starSpin.setRepeatCount(Animation.INFINITE);
          starSpin.setTarget(mSpinStar);
        }

        starSpin.start();
        spinning = true;

        // Only paid spins use up an autospin count, and -1 never counts down.
        if (autospinCount > 0 && freeSpinsCount <= 0) {
          autospinCount--;
        }

        if (autospinCount == 0) {
          setSpinButtonState(SPIN);
        }

        if (provideUser().getFreeSpinsCount() > 0) {
          setSpinButtonState(PAUSE_FREE_SPIN);
        }


        // Instant-win games re-check the bet floor and the button alpha before every spin.
        if ((Initialize.isIwClassicGame(init, game) || Initialize.isIwPremiumGame(init, game))) {
          layoutBets();
        }

        if (trackReels) {
          firebaseWrapper.track("srtSpnStrtSpn", map);
        }

        // Posted so the reels start on a later frame with the bet and lines of that moment.
        mSlotMachineView.post(new Runnable() {
          @Override
          public void run() {
            mSlotMachineView.startSpin(currentBet,
                currentLines);
          }
        });

        spinSoundStreamID = Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.slotspin);

        updateDisplay(true);

        return true;
      }
    } else {
      if (trackReels) {
        firebaseWrapper.track("srtSpnSpningNotRtredDataProp", map);
      }
    }


    return false;
  }

  /**
   * No range check and no display refresh; callers follow up with updateDisplay.
   */
  public void changeLinesAmountDirect(int newLines) {
    currentLines = newLines;
  }

  public void incrementBet(View v) {
    goToNextBetAmount(true);
  }

  public void decrementBet(View v) {
    goToNextBetAmount(false);
  }

  public void incrementLines(View v) {
    changeLinesAmount(currentLines + 1);
  }

  public void decrementLines(View v) {
    changeLinesAmount(currentLines - 1);
  }

  /**
   * Moves through betIncrements. With steps [1, 2, 5, 10, 25] at bet 5 and a maximum of 10, one up
   * gives 10 and a second up is blocked by the maximum. Going down in an instant-win game with
   * minimum 5 from index 2: step 2 is below 5, so the bet becomes 5 and the index 1, and the next
   * up lands on the first step at or above the minimum. Nothing changes during free spins.
   */
  private void goToNextBetAmount(boolean next) {
    Initialize init = Initialize.get();

    if (init == null) {
      return;
    }

    if (provideUser().getFreeSpinsCount() <= 0) {
      boolean iw = Initialize.isIwPremiumGame(init, game) ||
          Initialize.isIwClassicGame(init, game);
      boolean classic = Initialize.isIwClassicGame(init, game);

      boolean updatedValue = false;
      int maxBet = provideUser().getMaxBet();
      int minimumBet = init.getData().getInstantWinMinBet();
      if (classic) {
        minimumBet = init.getData().getInstantWinClassicMinBet();
      }
      if (next) {
        if (betIncrements.size() > betIncrementIndex + 1 && betIncrements.get(betIncrementIndex + 1) <= maxBet) {
          currentBet = betIncrements.get(++betIncrementIndex);
          updatedValue = true;
        }
      } else {
        // iw games never go below their minimum bet
        if (betIncrementIndex > 0 && (!iw || betIncrements.get(betIncrementIndex - 1) >= minimumBet)) {
          currentBet = betIncrements.get(--betIncrementIndex);
          updatedValue = true;
        } else if (iw) {
          currentBet = minimumBet;
          setBetIncrementIndexFromCurrentBet();
          betIncrementIndex--;
          updatedValue = true;
        }
      }
      if (updatedValue) {
        updateDisplay(false);
      }
    }
  }

  /**
   * Sets the bet without range checks. In instant-win games, a bet equal to the minimum sets the
   * index to one below that bet's position. In every other case the index is left as it was.
   */
  public void changeBetAmountDirect(int newBet) {
    currentBet = newBet;
    Initialize init = Initialize.get();
    if (Initialize.isIwPremiumGame(init, game) || Initialize.isIwClassicGame(init, game)) {

      boolean classic = Initialize.isIwClassicGame(init, game);
      int minimumBet = classic ? init.getData().getInstantWinClassicMinBet() : init.getData().getInstantWinMinBet();

      if (currentBet == minimumBet) {
        setBetIncrementIndexFromCurrentBet();
        betIncrementIndex--;
      }
    }
  }

  /**
   * Affordability is checked against max lines × max bet: 20 × 10 = 200 needs 200 tokens, so 150
   * opens the coin offer. Otherwise, when no free spins remain, it sets the highest bet and all
   * lines and spins if idle. An instant-win game's minimum wins over a lower maximum bet.
   */
  public void maxBet(View v) {
    Initialize init = Initialize.get();

    if (init == null) {
      return;
    }

    User user = provideUser();
    if (user == null) {
      return;
    }

    if (user.getMaxLines() * user.getMaxBet() > user.getTokens()) {
      displayOutOfTokens();
    } else if (user.getFreeSpinsCount() <= 0) {

      boolean iw = (init.getInstantWinnerGame() != null && init.getInstantWinnerGame().equals(game.getId())) ||
          (init.getInstantWinnerClassicGame() != null && init.getInstantWinnerClassicGame().equals(game.getId()));

      if (iw) {
        boolean classic = init.getInstantWinnerClassicGame() != null && init.getInstantWinnerClassicGame().equals(game.getId());
        if (user.getMaxBet() < (classic ? init.getData().getInstantWinClassicMinBet() : init.getData().getInstantWinMinBet())) {
          changeBetAmountDirect(classic ? init.getData().getInstantWinClassicMinBet() : init.getData().getInstantWinMinBet());
        } else {
          changeBetAmountDirect(user.getMaxBet());
          setBetIncrementIndexFromCurrentBet();
        }
      } else {
        changeBetAmountDirect(user.getMaxBet());
        setBetIncrementIndexFromCurrentBet();
      }

      currentLines = user.getMaxLines();
      updateDisplay(false);
      if (!spinning) {
        presenter.spin();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putInt(SPINS_COMPLETED_TAG, spinsCompleted);
    outState.putInt(CURRENT_BET_PARAM, currentBet);
    super.onSaveInstanceState(outState);
  }

  /**
   * Parks the presenter's Parcelable state in the intent for onResume, releases the intro player,
   * removes the slot listeners and disposes subscriptions. It also sends the tutorial-finished
   * request while the tutorial is enabled.
   */
  @Override
  protected void onPause() {
    autoSpinActive(false);
    Intent intent = getIntent();
    if (null != intent) {
      GeneralState state = presenter.getViewState();
      if (state instanceof Parcelable) {
        intent.putExtra("state", (Parcelable) state);
      }
    }
    trackerUtil.track("smaPse");

    paused = true;

    if (introMusicPlayer != null) {
      introMusicPlayer.release();
      introMusicPlayer = null;
    }

    mSlotMachineView.removeAllEventListeners();

    sweepsViewModel.onPause();
    disposable.clear();
    d.dispose();

    if (!TutorialModule.providePrefs(this).isDisabled()) {
      TutorialModule
          .provideTutorialService()
          .tutorialFinishedRequest()
          .observeOn(Schedulers.io())
          .ignoreElement()
          .subscribe(() -> {
          }, RxLogger.throwable());
    }

    viewModel.onPause();
    Map<String, String> params = new HashMap<>();
    Game game = this.game;
    if (null != game) {
      params.put("game_id", game.getId());
    }
    super.onPause();
  }

  /**
   * Counts a view up or down to goalCount in ticks of about a tenth of the gap, 10 ms apart. From
   * 1,000 to 1,500 the step is 50, so 10 ticks. Gaps under 10 make the step 0, which jumps
   * straight to the goal. A second call while one runs is refused with a log.
   */
  public void updateCounterTo(final long goalCount, final int counterWidgetId) {

    if (counterWidgetId == R.id.slot_entries_counter) {
      actionBarViewModel.updateEntries(provideUser().getNextDrawingEntries());
    } else if (counterWidgetId == R.id.slot_token_counter) {
      actionBarViewModel.updateCoins(provideUser().getTokens());
    }

    if (!counterStates.containsKey(counterWidgetId)) {
      counterStates.put(counterWidgetId, new CounterState());
    }

    if (!counterStates.get(counterWidgetId).updatingCounter) {
      counterStates.get(counterWidgetId).updatingCounter = true;
      final AutoResizeTextView counterView = findViewById(counterWidgetId);
      if (counterView == null) {
        return;
      }

      try {
        // The shown text is parsed after commas and spaces are stripped. A parse failure sets the
        // goal text directly.
        counterStates.get(counterWidgetId).currentDisplayed = Long.parseLong(Extensions.toDigits(counterView.getText().toString().replaceAll(",*", "").replaceAll(" *", "")));

        final int increment = ((int) (((int) (goalCount) - counterStates.get(counterWidgetId).currentDisplayed) / 10));

        Runnable counterTick = new Runnable() {
          @Override
          public void run() {
            try {
              long climb = 0;
              // The current text is parsed on every tick, so the remaining gap is always measured
              // from what is shown.
              long currentVisibileEntriesCount = Long.parseLong(Extensions.toDigits(counterView.getText().toString().replaceAll(",*", "").replaceAll(" *", "")));
              if (increment > 0) {
                climb = ((goalCount - currentVisibileEntriesCount) / increment);
                Log.d("TICK-TOCK-TOKEN", "currentVisibileEntriesCount:" + currentVisibileEntriesCount + ", newEntriesCount:" + goalCount + ", inc:" + increment + ", climb:" + climb);
              } else {
                Log.d("TICK-TOCK-TOKEN", "currentVisibileEntriesCount:" + currentVisibileEntriesCount + ", newEntriesCount:" + goalCount + ", inc:" + increment + ", climb:n/a");
              }

              // For a counter moving only by its own steps, climb stays near 10. It exceeds 100
              // only when the text has been changed elsewhere, leaving a gap far larger than the
              // step; the tick then jumps to the goal and one more tick clears the flag.
              if (currentVisibileEntriesCount != goalCount && !destroyed) {

                // large climbs jump straight to the goal
                if (climb > 100) {
                  long instantTokensDisplayed = goalCount;
                  counterView.setText(NumberUtils.commaSeparatedNumber(instantTokensDisplayed));

                  onlyHandler.postDelayed(this, MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES);
                  IOUtils.log("SlotMachineActivity", "goalCount:" + goalCount + "|instantTokensDisplayed:" + instantTokensDisplayed + "|inc:" + increment + "|climb:" + climb, new Throwable("Climb was > 100"));
                } else {
                  System.out.println("called bc " + currentVisibileEntriesCount + " " + goalCount);
                  long instantTokensDisplayed = currentVisibileEntriesCount;
                  instantTokensDisplayed += increment;
                  // Clamps an overshoot in either direction, so a step of −30 from 1,010 toward
                  // 1,000 stops at 1,000.
                  if ((instantTokensDisplayed > goalCount && increment > 0) || (instantTokensDisplayed < goalCount && increment < 0) || increment == 0) {
                    instantTokensDisplayed = goalCount;
                  }

                  counterView.setText(NumberUtils.commaSeparatedNumber(instantTokensDisplayed));
                  onlyHandler.postDelayed(this, MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES);
                }
              } else {
                counterStates.get(counterWidgetId).updatingCounter = false;
                onlyHandler.removeCallbacks(this);
              }
            } catch (NumberFormatException e) {
              Log.e(TAG, "COULD NOT FORMAT TO LONG: " + counterView.getText().toString(), e);
              counterView.setText(NumberUtils.commaSeparatedNumber(goalCount));
            }
          }
        };

        // Removing a Runnable that was just built changes nothing. The first tick runs 50 ms
        // later.
        onlyHandler.removeCallbacks(counterTick);
        onlyHandler.postDelayed(counterTick, 5 * MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES);
      } catch (Exception e) {
        Log.e(TAG, null, e);
        counterView.setText(NumberUtils.commaSeparatedNumber(goalCount));
      }
    } else {
      Log.e(TAG, "Can't update counter, currently in update process!");
    }
  }

  /**
   * Sets the entries text directly, without animation.
   */
  @Override
  public void updateEntriesValue() {
    ((TextView) findViewById(R.id.slot_entries_counter)).setText(NumberUtils.commaSeparatedNumber(provideUser().getNextDrawingEntries()));
    actionBarViewModel.updateEntries(provideUser().getNextDrawingEntries());
  }

  @Override
  public void updateTokensValue() {
    mTokensView.setText(NumberFormat.getIntegerInstance().format(provideUser().getTokens()));
    actionBarViewModel.updateCoins(provideUser().getTokens());
  }

  /**
   * After the error alert is acknowledged, the screen returns to the lobby.
   */
  @Override
  public void onError(String error) {
    Alerts.showErrorMessage(this, error, getString(R.string.ok), (di, which) -> {
      trackerUtil.track("smAonEr");
      switchActivity(LobbyActivity.class);
    });
  }

  /**
   * Counted for the TRACK_REELS decision in onStop and saved across recreation.
   */
  @Override
  public void trackSpin() {
    spinsCompleted++;
  }

  private void processConnectionErrorProcessing() {
    trackerUtil.track("smAonErrorOkClick");
    switchActivity(LobbyActivity.class);
  }

  /**
   * OK button click
   */
  @Override
  public void onClick() {
    // The OK button of the connection dialog both leaves for the lobby and closes the dialog.
    processConnectionErrorProcessing();
    hideConnectionError();
  }

  @Override
  public void onDismiss() {
    processConnectionErrorProcessing();
  }

  @Override
  public void showGetCoinsDialog(boolean showing) {
  }

  @Override
  public void onSlotMachineTutorialInterruped(boolean isDismissed) {
  }

  @Override
  public void showClaimPrizeDialog() {
    openActivity(ClaimPrizeActivity.class);
  }

  @Override
  public void stealClick(View v) {
  }

  void tryShowQueueEntriesDialog() {
  }

  @Override
  protected void updateBonusEntries() {
  }

  private void displayOutOfTokens() {
    showGetCoinsPopUp(Source.SLOTS);
  }

  /**
   * Looked up by tag, so only one connection dialog exists. showNow adds it immediately, so a
   * repeated call finds it.
   */
  @Override
  public void showConnectionError() {
    FragmentManager fm = getSupportFragmentManager();
    if (fm.isStateSaved()) {
      return;
    }

    AlertDialogFragment errorDialog = (AlertDialogFragment) fm
        .findFragmentByTag(ERROR_MESSAGE_TAG);
    if (null == errorDialog) {
      errorDialog = AlertDialogFragment.newInstance(
          R.string.need_internet_connection,
          R.string.you_will_need_to_be_connected,
          R.string.got_it);
      errorDialog.showNow(fm, ERROR_MESSAGE_TAG);
    }
  }

  private void hideConnectionError() {
    FragmentManager fm = getSupportFragmentManager();
    if (fm.isStateSaved()) {
      return;
    }

    AlertDialogFragment errorDialog = (AlertDialogFragment) fm
        .findFragmentByTag(ERROR_MESSAGE_TAG);

    if (null != errorDialog) {
      errorDialog.dismiss();
    }
  }

  /**
   * The game is set on the slot view once it is attached. Game data then loads in the background
   * and is handed to the view on the main thread; finally the bet limits are applied. A null
   * result shows the presenter's error.
   */
  private void layOutSlots(final Initialize init) {
    trackerUtil.track("smaLayout");
    mSlotMachineView.post(new Runnable() {
      @Override
      public void run() {
        mSlotMachineView.setGame(init, game);
        layOutSlotsGameDataTask = new AsyncTask<Object, String, GameData>() {
          @Override
          protected GameData doInBackground(Object... params) {
            trackerUtil.track("smaGmDtLoad");
            GameData gameData = new GameData().getStandardWithParams(ZalvoTixApplication.APP, true, false, (String) params[0]);

            if (gameData == null || init == null || init.getData() == null) {
              return null;
            }

            if (Initialize.get() == null) {
              return null;
            }

            // Instant-win games keep their user in the user holder. Other games clear the holder
            // and store the user on Initialize.
            if (Initialize.isIWGameById(Initialize.get(), (String) params[0])) {
              ZalvoTixApplication.APP.provideUserHolder().set(gameData.getUser());
            } else {
              ZalvoTixApplication.APP.provideUserHolder().set(null);

              Initialize.get().setUser(gameData.getUser());
            }

            Game slot = null;

            // The bonus, wild and free-spin flags are reset before the reels are scanned, so they
            // reflect only this load.
            for (Game i : init.getData().getGames()) {
              if (i.getId().equals(game.getId())) {
                slot = i;
                slot.setHasBonus(false);
                slot.setHasFreeSpins(false);
                slot.setHasWilds(false);
                break;
              }
            }

            GameData.Data data = gameData.getData();
            if (data == null || slot == null) {
              return null;
            }

            if (data.reels == null) {
              return null;
            } else {
              // update
              for (String reels : data.reels) {

                // Reel strings mark bonus with "$", wilds with "*" and free spins with "+".
                // "AB$C*" sets bonus and wilds.
                if (reels.contains("$")) {
                  slot.setHasBonus(true);
                }

                if (reels.contains("*")) {
                  slot.setHasWilds(true);
                }

                if (reels.contains("+")) {
                  slot.setHasFreeSpins(true);
                }
              }
            }

            return gameData;

          }

          @Override
          protected void onPostExecute(final GameData data) {
            super.onPostExecute(data);
            // A task cancelled in onDestroy applies nothing.
            if (isCancelled()) {
              return;
            }

            if (mSlotMachineView == null) {
              return;
            }

            TrackerUtil.init(SlotMachineActivity.this);

            if (data == null) {
              if (presenter != null) {
                presenter.showError();
              }

              IOUtils.log(TAG, new Exception("GameData was null in layOutSlots()"));
              TrackerUtil.trackStatically("smAGmWasNullInLay");
            } else {
              TrackerUtil.trackStatically("smaGmDtLdedSucc");
              mSlotMachineView.setGameData(data, SlotMachineActivity.this);
              String game_id = getIntent().getStringExtra(EXTRA_GAME_ID);
              mGameDir = new File(getFilesDir(), "unpackedgame/" + game_id);
              mSlotMachineView.setFrame("file:" + mGameDir.getPath() + ENTRY_SLOT_FRAME);

              ImageLoader.create(getApplicationContext())
                  .getItemByUrl("file:" + mGameDir.getPath() + ENTRY_SLOT_TITLE)
                  .getImage(((ImageView) findViewById(R.id.slot_machine_title)));

              layoutBets();
            }
          }
        };

        layOutSlotsGameDataTask.execute(game.getId());
      }
    });

    View buttonsBelow = findViewById(R.id.slot_machine_frame_layout_below_button);
    // Posted so the frame below the buttons and the connection image are resized after layout.
    buttonsBelow.post(new Runnable() {
      @Override
      public void run() {
        View toResize = findViewById(R.id.slot_machine_frame_layout_below_button);
        if (toResize != null) {
          LayoutUtils.fitFixedRatioViewToScreen(toResize, SlotMachineActivity.this);
        }

        View view = findViewById(R.id.slot_machine_connection_issue);
        if (view != null) {
          LayoutUtils.fitImageViewToContainerNew((ImageView) view);
        }
      }
    });
  }

  /**
   * Instant-win games dim the lines buttons to 0.4 alpha and dim the bet buttons too when no step
   * above the minimum fits the user's maximum bet. With minimum 5, maximum 5 and steps [1, 5, 10],
   * only 5 is valid, so they are dimmed; with maximum 10 they stay bright. It does nothing once
   * the state is saved.
   */
  private void layoutBets() {
    if (isStateSaved()) {
      return;
    }

    if (null == mIncLinesView) {
      return;
    }
    final Initialize init = Initialize.get();
    if (Initialize.isIwPremiumGame(init, game)) {
      mIncLinesView.setAlpha(0.4f);
      mDecLinesView.setAlpha(0.4f);
      int maxBet = provideUser().getMaxBet();
      int minimumBet = init.getData().getInstantWinMinBet();
      boolean foundValidBet = false;
      int numValidBets = 0;

      for (int i : betIncrements) {
        if (i >= minimumBet && i <= maxBet) {
          numValidBets++;

          if (i != minimumBet) {
            foundValidBet = true;
          }
        }
      }

      if (numValidBets < 2 && !foundValidBet) {
        mIncBetView.setAlpha(0.4f);
        mDecBetView.setAlpha(0.4f);
      } else {
        mIncBetView.setAlpha(1f);
        mDecBetView.setAlpha(1f);
      }
      if (currentBet < minimumBet) {
        changeBetAmountDirect(minimumBet);
      }
    } else if (Initialize.isIwClassicGame(init, game)) {
      mIncLinesView.setAlpha(0.4f);
      mDecLinesView.setAlpha(0.4f);
      int maxBet = provideUser().getMaxBet();
      int minimumBet = init.getData().getInstantWinClassicMinBet();
      boolean foundValidBet = false;
      int numValidBets = 0;

      for (int i : betIncrements) {
        if (i >= minimumBet && i <= maxBet) {
          numValidBets++;

          if (i != minimumBet) {
            foundValidBet = true;
          }
        }
      }

      if (numValidBets < 2 && !foundValidBet) {
        mIncBetView.setAlpha(0.4f);
        mDecBetView.setAlpha(0.4f);
      } else {
        mIncBetView.setAlpha(1f);
        mDecBetView.setAlpha(1f);
      }

      // Classic games raise the bet to the minimum only when no free spins remain, while premium
      // games always do.
      if (provideUser().getFreeSpinsCount() <= 0 && currentBet < minimumBet) {
        changeBetAmountDirect(minimumBet);
      }
    }
  }

  /**
   * Fades the machine in over 2 s. When the fade ends, the progress bar hides and the second
   * tutorial slide may open. The lollipop pivot is set after layout: a 140 × 200 px lollipop
   * pivots at (40, 50). Pending free spins are then resumed.
   */
  public void fadeInOnceReady() {

    linesView.setVisibility(View.VISIBLE);
    mHubLayout.setVisibility(View.VISIBLE);
    mBottomBarLayout.setVisibility(View.VISIBLE);
    slotMachineViewContainer.setVisibility(View.VISIBLE);
    mSlotMachineView.setVisibility(View.VISIBLE);
    sweepsAnimatedTextBackgroundView.setVisibility(View.VISIBLE);
    ValueAnimator fadeIn = ValueAnimator.ofFloat(0.0f, 1.0f);
    fadeIn.setDuration(2000);

    fadeIn.addUpdateListener(valueAnimator -> {
      float fadeIn1 = (float) valueAnimator.getAnimatedValue();
      linesView.setAlpha(fadeIn1);
      mHubLayout.setAlpha(fadeIn1);
      mBottomBarLayout.setAlpha(fadeIn1);
      slotMachineViewContainer.setAlpha(fadeIn1);
      mSlotMachineView.setAlpha(fadeIn1);
    });

    fadeIn.addListener(new SimpleAnimatorListener() {
      @Override
      public void end() {
      }

      @Override
      public void onAnimationEnd(Animator AnimatorInflater) {
        View viewById = findViewById(R.id.progressBar);
        if (null != viewById) {
          viewById.setVisibility(View.GONE);
        }
        Log.d(TAG, "CheckTutorial Flow 2 " + secondTutorial);
        if (secondTutorial) {
          hideBar();
          DialogTutorial dialogTutorial = DialogTutorial.newInstance();
          dialogTutorial.showSecondTutorial(getSupportFragmentManager(), "tutorial_fragment", () -> {
            secondTutorial = false;
            thirdTutorial = true;
            mSpinButton.performClick();
            dialogTutorial.dismissDialog();
          }, trackerUtil);
        }
      }
    });

    fadeIn.start();

    final View lolli = findViewById(R.id.freespin_lollipop);
    if (lolli != null) {
      onlyHandler.post(new Runnable() {
        @Override
        public void run() {
          float sticker = lolli.getWidth();
          float stickerHeight = lolli.getHeight();

          lolli.setPivotX(sticker / 3.5f);
          lolli.setPivotY(stickerHeight / 4.0f);

          if (provideUser().getFreeSpinsCount() > 0) {
            displayLollipop();
          }

        }
      });
    } else {
      if (provideUser().getFreeSpinsCount() > 0) {
        Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
        if (trackReels) {
          firebaseWrapper.track("fadeInOnceReadyLlppNull", map);
        }
        lollipopDisplayed = true;
        spinning = false;
        presenter.restoreSpin();
      }
    }
  }

  /**
   * Non-instant-win games clear the user holder and show the sweeps oval. Instant-win games hide
   * the typer text, timer and premium badge instead.
   */
  @Override
  public void renderViewState(SweepsViewState viewState) {

    if (!singleAction) {
      updateEntriesValue();
      singleAction = true;
    }

    if (!Initialize.isIWGame(game)) {
      ZalvoTixApplication.APP.provideUserHolder().set(null);
      sweepsOvalView.setVisibility(View.VISIBLE);
      return;
    } else {
      sweepsTyperTextView.setVisibility(View.GONE);
      sweepsTimerView.setVisibility(View.GONE);
      premiumBageView.setVisibility(View.GONE);
    }
  }

  /**
   * Ads are skipped while the tutorial is enabled. Otherwise a new bridge plays an interstitial
   * unless the second tutorial step is pending, and the progress indicator hides when no ad is
   * available or the ad completes.
   */
  private void adsSwitcherConsumer() {
    if (!TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext()).isDisabled()) {

      setProgressIndicator(false);
      return;
    }
    setProgressIndicator(!secondTutorial);

    interstitialAdBridge = new ApplovinInterstitialAdBridge(this, "YOUR_APPLOVIN_AD_UNIT_ID");

    interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
      @Override
      public void onAdNotAvailable() {
        setProgressIndicator(false);
      }

      @Override
      public void onStart() {

      }

      @Override
      public void onCompleted() {
        setProgressIndicator(false);
      }
    });
    if (!secondTutorial) {
      Log.d("MYTAG", "*** AD adsSwitcherConsumer");
      interstitialAdBridge.play();
    }
  }

  /**
   * Request code 11 is the one onActivityResult treats as the sweep center.
   */
  @Override
  public void onEnterSweepCenterClicked() {
    Intent intent = new Intent(this, BlackSweepstakesScheduleActivity.class);
    startSweepsActivityForResult(this, intent, 11);
  }

  /**
   * Delegates to the view model, whose sweeps state then drives the entered-sweeps text animation.
   */
  @Override
  public void onEnterAllSweepsClicked() {
    viewModel.enterAllSweeps();
  }

  /**
   * A null intent is ignored.
   */
  public static void startSweepsActivityForResult(SlotMachineActivity activity, Intent intent, int requestCode) {
    if (null == intent) {
      return;
    }
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * The season ranking is refreshed before any popup opens.
   */
  @Override
  protected void onBeforeOpenPopup() {
    super.onBeforeOpenPopup();
    seasonViewModel.refreshUi();
  }

  private void temp(Map<String, String> maping) {
  }

  private final AdsSwitcherUseCase adsSwitcherUseCase = new AdsSwitcherUseCase();

  /**
   * Replaced in onResume when the ads subject is subscribed and disposed in onPause. It starts
   * empty, so disposing before the first subscription is harmless.
   */
  private Disposable d = Disposables.empty();

  /**
   * Cleared in onPause.
   */
  private CompositeDisposable disposable = new CompositeDisposable();
}

/*
 * Shows a full-screen, five-page tutorial overlay as a DialogFragment and tells the host how it
 * ended. Callers pick the start page through tryShowDialog, showTutorialFirstPage or the
 * showSecond to showFifth methods. Each of these leads into showSlotmachineTutorialFlow, which
 * records completion in preferences and shows the fragment if it is not added yet. onCreateView
 * then builds the view, picks the image and hand position for counter, and wires the skip button
 * and tap area. On dismissal, onDismiss passes isTutorialSlotmachineFlow to the host activity,
 * which must implement DismissCallback.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.tutorial.domain.TutorialPrefs;
import net.zalvotix.androidresub.tutorial.domain.TutorialService;

public class DialogTutorial extends DialogFragment {

    /**
     * Preference flag. When it reads true, tryShowDialog and showTutorialFirstPage show the flow
     * at once and reset it to false, so it acts for a single call.
     */
    private static final String APP_330_FIRST_RUN =  "app_330_first_run";
    /**
     * Cleared to false by showTutorialFirstPage; this class never reads it.
     */
    public static final String APP_FIRST_RUN = "app_first_run";

    public static DialogTutorial newInstance() {
        return new DialogTutorial();
    }

    private View clickPlaceholder;
    private SharedPreferences prefs;
    private ImageView mainView;
    private ImageView handImg;
    private View currentView;
    /**
     * Page index into tutorialImages, 0 to 4. The show methods set it, and setImage reads it when
     * the view is built.
     */
    private int counter;
    /**
     * Preference key set to true by showSlotmachineTutorialFlow each time a flow is started;
     * tutorialShown reads it with a default of false.
     */
    private final String KEY_IS_SHOW = "KEY_IS_SHOW";
    private DismissCallback dismissCallback;
    private List<Drawable> tutorialImages ;
    /**
     * Assigned only in onCreateView, so nextTutorial, dismissDialog and onSkipTutorialClicked rely
     * on the view having been created; the public show methods take their own tracker parameter
     * instead.
     */
    private TrackerUtil trackerUtil;
    /**
     * Set true in onCreateView and cleared on skip or by nextTutorial at counter 5 or more. It is
     * restored from saved state, and onDismiss reports it.
     */
    private boolean isTutorialSlotmachineFlow;
    /**
     * Host action run on skip or by a page tap in nextTutorial; cleared in onDetach.
     */
    private Runnable callback;
    /**
     * Holds the skip-button request so onDestroyView can dispose of it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * Fetches the app-wide preferences once; both public entry points call it before anything
     * touches prefs.
     */
    private void initPrefs() {
        if(prefs == null)
            prefs = ZalvoTixApplication.APP.getAppPreferences();
    }

    private boolean tutorialShown(){
       return prefs.getBoolean(KEY_IS_SHOW, false);
    }
    private void tutorialComplete() {
        prefs.edit().putBoolean(KEY_IS_SHOW, true).apply();
    }

    /**
     * Returns without showing anything or running the callback when the FragmentManager has saved
     * state, because a commit then throws. If the one-shot APP_330_FIRST_RUN flag is set, the flow
     * is shown regardless. Otherwise a disabled TutorialPrefs skips the tutorial and runs
     * successfullShowCallback at once. An enabled one is disabled before showing, so the next such
     * call skips.
     */
    public void tryShowDialog(final FragmentManager fm, final String tag, Runnable successfullShowCallback, String curActivityEnv, TrackerUtil trackerUtil){
        if(fm.isStateSaved() )
            return;
        this.callback = successfullShowCallback;

        initPrefs();
        if(ZalvoTixApplication.APP.getAppPreferences().getBoolean(APP_330_FIRST_RUN, false)){
            if(fm.isStateSaved() )
                return;
            showSlotmachineTutorialFlow(fm, tag, trackerUtil);
            ZalvoTixApplication.APP.getAppPreferences().edit().putBoolean(APP_330_FIRST_RUN, false).apply();
            return;
        }


        TutorialPrefs tutorialPrefs = TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext());
       if(tutorialPrefs.isDisabled()){
            trackerUtil.track("dialTut",
                    "curActIsEmpt", String.valueOf(false),
                    "isShwTut", String.valueOf(true));
            if(successfullShowCallback != null){
                successfullShowCallback.run();
            }
       }
       else {
           if(fm.isStateSaved() )
               return;
           tutorialPrefs.disable();
           showSlotmachineTutorialFlow(fm, tag, trackerUtil);
       }
    }

    /**
     * Resets counter to 0 and clears APP_FIRST_RUN. It then reaches showSlotmachineTutorialFlow on
     * every path unless the FragmentManager has saved state; the disabled check only decides
     * whether an extra tracking event is sent first.
     */
    public void showTutorialFirstPage(final FragmentManager fm, final String tag, Runnable successfullShowCallback,
                                      TrackerUtil trackerUtil) {
        counter = 0;
        if(fm.isStateSaved() )
            return;
        
        this.callback = successfullShowCallback;

        initPrefs();
        ZalvoTixApplication.APP.getAppPreferences().edit().putBoolean(APP_FIRST_RUN, false).apply();

        if(ZalvoTixApplication.APP.getAppPreferences().getBoolean(APP_330_FIRST_RUN, false)){
            if(fm.isStateSaved() )
                return;
            showSlotmachineTutorialFlow(fm, tag, trackerUtil);
            ZalvoTixApplication.APP.getAppPreferences().edit().putBoolean(APP_330_FIRST_RUN, false).apply();
            return;
        }



        TutorialPrefs tutorialPrefs = TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext());
       if(tutorialPrefs.isDisabled()){
            trackerUtil.track("dialTut",
                    "curActIsEmpt", String.valueOf(false),
                    "isShwTut", String.valueOf(true));
            showSlotmachineTutorialFlow(fm, tag, trackerUtil);
       }
       else {
           if(fm.isStateSaved() )
               return;
           showSlotmachineTutorialFlow(fm, tag, trackerUtil);
       }
    }
    /**
     * Tracks the event, logs Completed Tutorial and sets KEY_IS_SHOW before the isAdded check, so
     * completion is recorded even when show is skipped. Calling show on a DialogFragment that is
     * already added would throw. show commits asynchronously, so onCreateView runs later.
     */
    private void showSlotmachineTutorialFlow(FragmentManager fm, String tag, TrackerUtil trackerUtil) {
        boolean isAdded = super.isAdded();
        trackerUtil.track("dialTut",
                "curActIsEmpt", String.valueOf(false),
                "isGldRsh", String.valueOf(true),
                "isShwTut", String.valueOf(false),
                "isAdded", String.valueOf(isAdded)
        );

        AnalyticsProvider.get(ZalvoTixApplication.APP).track("Completed Tutorial");
        tutorialComplete();
        if(!isAdded) {
            super.show(fm, tag);
        }
    }

    /**
     * Leaves counter unchanged. Below 5 it runs the host callback; at 5 or more it only clears the
     * flow flag, so onDismiss then reports false.
     */
    private void nextTutorial(){
        trackerUtil.track("dialTutNextTur", "cntr", String.valueOf(counter));
        if(counter >= 5) {
            isTutorialSlotmachineFlow = false;
            return;
        }
        
        if(callback != null)
            callback.run();
    }

    /**
     * Called once per view, from onCreateView. counter must be 0 to 4, the indices of
     * tutorialImages; any other value throws IndexOutOfBoundsException. Page 0 keeps the hand
     * where the layout places it. Pages 1 and 2 move it to the bottom, and page 3 moves it to the
     * top with a tap area beside it. Page 4 hides it and stretches the tap area to the parent, so
     * a tap anywhere calls nextTutorial.
     */
    private void setImage(){
        Drawable d = tutorialImages.get(counter);
        mainView.setImageDrawable(d);
        handImg.setImageResource(R.drawable.ic_hand_right);
        if(counter == 4){
            handImg.setVisibility(View.INVISIBLE);
            clickPlaceholder.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            clickPlaceholder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            handImg.setVisibility(View.VISIBLE);
            if (counter == 1 || counter == 2) {
                moveHandImageToSpinButtonPlace();
            } else if (counter == 3) {
                changeHandImageAndMoveToTheTopLeftCorner();
            }
            startAnimateTheHand();
        }
    }


    /**
     * In ConstraintLayout params, 0 is the parent id and -1 unsets a constraint. This pins the
     * hand to the parent top with a 20 dp margin (40 px at density 2) and removes its bottom
     * constraint. The tap area is sized 170 by 50 dp, with its top tied to the parent and its end
     * to the hand's start, so it sits before the hand.
     */
    private void changeHandImageAndMoveToTheTopLeftCorner() {
        handImg.setImageResource(R.drawable.ic_hand_left);
        ConstraintLayout.LayoutParams  layoutParams = (ConstraintLayout.LayoutParams )handImg.getLayoutParams();
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, handImg.getResources().getDisplayMetrics());
        layoutParams.topToTop = 0;
        layoutParams.bottomToBottom = -1;
        handImg.setLayoutParams(layoutParams);

        Guideline guideline = currentView.findViewById(R.id.guideline);
        guideline.setGuidelinePercent(0.5f);

        ConstraintLayout.LayoutParams  layoutParams2 = (ConstraintLayout.LayoutParams )clickPlaceholder.getLayoutParams();
        layoutParams2.startToEnd = -1;
        layoutParams2.bottomToBottom = -1;
        layoutParams2.endToStart = R.id.ic_hand;
        layoutParams2.height =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, handImg.getResources().getDisplayMetrics());
        layoutParams2.width =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, handImg.getResources().getDisplayMetrics());
        layoutParams2.topToTop = 0;
        clickPlaceholder.setLayoutParams(layoutParams2);
    }

    /**
     * Ties the hand to the parent bottom and drops its top constraint and margin, the opposite of
     * the top-left move, then sets the guideline to 0.77.
     */
    private void moveHandImageToSpinButtonPlace() {
        ConstraintLayout.LayoutParams  layoutParams = (ConstraintLayout.LayoutParams )handImg.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.topToTop = -1;
        layoutParams.bottomToBottom = 0;
        handImg.setLayoutParams(layoutParams);
        Guideline guideline = currentView.findViewById(R.id.guideline);
        guideline.setGuidelinePercent(0.77f);
    }


    /**
     * Pulses the hand from 1.0 to 1.2 over 300 ms, to 1.1 and back to 1.2 over 100 ms each, then
     * to 1.0 over 300 ms, so one round takes 800 ms. The last end action calls this method again,
     * so the loop has no end of its own.
     */
    private void startAnimateTheHand() {
        handImg.animate()
                .scaleY(1.2f)
                .scaleX(1.2f)
                .setDuration(300)
                .withEndAction(() -> handImg.animate()
                        .scaleY(1.1f)
                        .scaleX(1.1f)
                        .setDuration(100)
                        .withEndAction(() -> handImg.animate()
                                .scaleY(1.2f)
                                .scaleX(1.2f)
                                .setDuration(100)
                                .withEndAction(() -> handImg.animate()
                                        .scaleY(1f)
                                        .scaleX(1f)
                                        .setDuration(300)
                                        .withEndAction(this::startAnimateTheHand))));
}


    /**
     * Runs the shared show path, then sets counter to 1. Because show commits asynchronously,
     * onCreateView and setImage run after this assignment and display page 1. If the fragment was
     * already added, no new view is built and the image stays as it was.
     */
    public void showSecondTutorial(FragmentManager fm, String dialogTutorial, Runnable dismissCallback, TrackerUtil trackerUtil) {
        showTutorialFirstPage(fm, dialogTutorial, dismissCallback, trackerUtil);
        counter = 1;
    }

    /**
     * Same pattern as showSecondTutorial, selecting page 2.
     */
    public void showThirdTutorial(FragmentManager fm, String dialogTutorial, Runnable dismissCallback, TrackerUtil trackerUtil) {
        showTutorialFirstPage(fm, dialogTutorial, dismissCallback, trackerUtil);
        counter = 2;
    }
    /**
     * Same pattern as showSecondTutorial, selecting page 3.
     */
    public void showFourthTutorial(FragmentManager fm, String dialogTutorial, Runnable dismissCallback, TrackerUtil trackerUtil) {
        showTutorialFirstPage(fm, dialogTutorial, dismissCallback, trackerUtil);
        counter = 3;
    }

    /**
     * Selects page 4 and also disables TutorialPrefs, so later tryShowDialog calls go straight to
     * the callback unless APP_330_FIRST_RUN is set.
     */
    public void showFifthTutorial(FragmentManager fm, String dialogTutorial, Runnable dismissCallback, TrackerUtil trackerUtil) {
        showTutorialFirstPage(fm, dialogTutorial, dismissCallback, trackerUtil);
        counter = 4;
        TutorialModule.providePrefs(ZalvoTixApplication.APP.getApplicationContext()).disable();
    }


    /**
     * Does nothing once the fragment's state is saved, because dismissing then would throw.
     * Otherwise it dismisses only if the fragment is added.
     */
    public void dismissDialog(){
        if(isStateSaved())
            return;
        if(getActivity() == null){
            trackerUtil.track("dialTutDsm", "curActIsEmpt", String.valueOf(true));
        }
        else{
            boolean isAdded = super.isAdded();
            trackerUtil.track("dialTutDsm",
                    "curActIsEmpt", String.valueOf(false),
                    "isAdded", String.valueOf(isAdded)
            );
            if(isAdded)
                super.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement DismissCallback; any other context makes this cast throw
        // ClassCastException.
        dismissCallback = (DismissCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With both cleared, a dismissal or tap after detaching reaches no host.
        dismissCallback = null;
        callback = null;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme with no title; onCreateView then makes the window background
        // transparent.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    private final String SLOT_MACHINE_TUTORIAL_FLOW = "SLOT_MACHINE_TUTORIAL_FLOW";
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated dialog keeps whether the flow was still running.
        outState.putBoolean(SLOT_MACHINE_TUTORIAL_FLOW, isTutorialSlotmachineFlow);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so a restored value replaces the true that onCreateView sets;
        // without saved state that true stands.
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            isTutorialSlotmachineFlow = savedInstanceState.getBoolean(SLOT_MACHINE_TUTORIAL_FLOW);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isTutorialSlotmachineFlow = true;
        trackerUtil = TrackerUtil.getInstance(getContext());
        trackerUtil.track("dialTutOnCreateView");
        final Dialog dialog = getDialog();
        if (null != dialog) {
            final Window window = dialog.getWindow();
            if (null != window) {
                // Window features must be requested before the dialog gets content, which
                // DialogFragment adds from the view this method returns.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Sticky immersive flags hide the status and navigation bars; a swipe shows them
                // only briefly.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        currentView = inflater.inflate(R.layout.fragment_tutorials, container, false);
        mainView = currentView.findViewById(R.id.view_tutorial_id);
        handImg = currentView.findViewById(R.id.ic_hand);
        clickPlaceholder = currentView.findViewById(R.id.click_placeholder);

        // Order matters: the list index equals counter, so these five images are pages 0 to 4.
        tutorialImages = new ArrayList<>();
        tutorialImages.add(getResources().getDrawable(R.drawable.ic_first_tutorial));
        tutorialImages.add(getResources().getDrawable(R.drawable.ic_second_tutorial));
        tutorialImages.add(getResources().getDrawable(R.drawable.ic_third_tutorial));
        tutorialImages.add(getResources().getDrawable(R.drawable.ic_fourth_tutorial));
        tutorialImages.add(getResources().getDrawable(R.drawable.ic_fifth_tutorial));

        // Needs mainView, handImg, clickPlaceholder, currentView and the image list, all set just
        // above.
        setImage();
        // Success and error both call onSkipTutorialClicked, so skip closes the tutorial even when
        // the finish request fails. The result is observed on the main thread because it touches
        // views.
        currentView.findViewById(R.id.buttonSkipTutorial_id).setOnClickListener(v -> {
            TutorialService service = TutorialModule.provideTutorialService();
            compositeDisposable.add(service.tutorialFinishedRequest()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tutorialCompleteRo -> onSkipTutorialClicked(),
                            throwable -> onSkipTutorialClicked()));
        });
        clickPlaceholder.setOnClickListener(v -> {
            nextTutorial();
        });
        return currentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes of a pending skip request, so its result cannot reach a destroyed view.
        compositeDisposable.clear();
        // Cancelling skips the end action, so the pulse loop stops; setImage starts it on a new view.
        if(handImg != null)
            handImg.animate().cancel();
    }

    /**
     * Clears the flow flag before dismissing, so onDismiss reports false, then runs the host
     * callback.
     */
    private void onSkipTutorialClicked() {
        trackerUtil.track("dialTutDismiss");
        isTutorialSlotmachineFlow = false;
        if(callback != null)
            callback.run();
        dismissDialog();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissCallback != null)
            dismissCallback.onSlotMachineTutorialInterruped(isTutorialSlotmachineFlow);
    }
    public interface DismissCallback{
        void onSlotMachineTutorialInterruped(boolean isTutorialSlotmachineFlow);
    }
}

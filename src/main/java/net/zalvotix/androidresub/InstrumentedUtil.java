/*
 * Static helpers around a cached application Context. init stores the application context once,
 * and later lookups reach the ZalvoTixApplication for its Api and DataSource, falling back to null
 * or a newly built object when the application is not of that type. Request outcomes and slow
 * requests are passed to a background service as action objects, and logTimeout reports a request
 * only when its elapsed seconds exceed the threshold from InitializeUtil. Analytics work runs on
 * the RxJava computation scheduler through async, which prints errors instead of rethrowing them.
 */
package net.zalvotix.androidresub;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.ApiImpl;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.service.actions.LogActionOneShots;
import net.zalvotix.androidresub.service.actions.LogConnectionCode;
import net.zalvotix.androidresub.ui.SlotsActivity;

public class InstrumentedUtil {

    /**
     * Holds the application context, not an activity, so caching it statically keeps no screen
     * alive.
     */
    private static Context context;
    /**
     * Weak, so the activity can still be garbage collected; get() may return null.
     */
    private static WeakReference<Activity> actRef = new WeakReference<>(null);
    private static AlertDialog alertDialog;
    /**
     * Both names are looked up by reflection on AppOpsManager in isNotificationEnabled.
     */
    private final static String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private final static String CHECK_OP_NO_THROW = "checkOpNoThrow";

    /**
     * Shows a connection-lost alert only if the referenced activity still exists, is not
     * finishing, and, when it is a SlotsActivity, has not yet saved its state. The message is
     * formatted with the response code and the HTTP status.
     */
    private static void showErrorDialog(final RespCode code, final int httpCode) {
        Activity mainActivity = actRef.get();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            if (!(mainActivity instanceof SlotsActivity)
                    || !((SlotsActivity) mainActivity).isStateSaved()) {
                String message = mainActivity.getString(R.string.we_couldnt_get_a_connection_to_the_network, code.getCode(), httpCode);
                alertDialog = new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_Dialog_Alert)
                        .setTitle(R.string.connection_lost)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, (di, i) -> {
                            di.dismiss();
                        })
                        .show();
            }
        }
    }

    public static void attachActivity(Activity activity) {
    }

    public static void detachActivity(Activity activity) {
    }

    /**
     * Only the first call has an effect, and later contexts are ignored; storing
     * getApplicationContext() keeps no activity alive.
     */
    public static void init(Context context) {
        if (InstrumentedUtil.context == null) {
            InstrumentedUtil.context = context.getApplicationContext();
        }
    }

    /**
     * Initialises from the argument only if needed, then returns the cached context, which may be
     * a different object from the argument.
     */
    public static Context get(Context context) {
        if (InstrumentedUtil.context == null) {
            init(context);
        }
        return InstrumentedUtil.context;
    }

    /**
     * Null until init has run.
     */
    public static Context get() {
        return context;
    }

    /**
     * Returns null when the application object is not a ZalvoTixApplication.
     */
    private static ZalvoTixApplication getStwApp(Context context) {
        context = context.getApplicationContext();
        if (context instanceof ZalvoTixApplication) {
            return (ZalvoTixApplication) context;
        }
        return null;
    }

    private static ZalvoTixApplication getStwApp() {
        if (context != null) {
            Context context = InstrumentedUtil.context.getApplicationContext();
            if (context instanceof ZalvoTixApplication) {
                return (ZalvoTixApplication) context;
            }
        }
        return null;
    }

    public static InAnalytics getInAnalytics() {
        if (context == null) {
            return null;
        }
        return InAnalytics.getInstance(context);
    }

    /**
     * When the app object is not ZalvoTixApplication, builds a new ApiImpl over private
     * (mode 0) preferences on every call.
     */
    public static Api getApi(Context context) {
        ZalvoTixApplication stwApp = getStwApp(context);
        return stwApp == null ? new ApiImpl(context.getApplicationContext(),
                new LocalDataSource(context.getSharedPreferences("ZalvoTixApplication", 0))) : stwApp.getApi();
    }

    /**
     * Ignores its argument and returns the DataStoreHolder instance, unlike the no-argument
     * getDataSource, which asks the application.
     */
    public static DataSource getDataSource(Context context) {
        return DataStoreHolder.get();
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow and reads the OP_POST_NOTIFICATION constant through
     * reflection. It reports enabled only when the check returns 0, the allowed mode. Below
     * KITKAT, or on any reflection failure, the result stays false.
     */
    private static boolean isNotificationEnabled(Context context) {
        boolean returnValue = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass;
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE,
                        Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                returnValue = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException e) {
                // Ignore
            }
        }
        return returnValue;
    }

    /**
     * Null until init receives a ZalvoTixApplication context.
     */
    public static DataSource getDataSource() {
        ZalvoTixApplication context = getStwApp();
        return context == null ? null : context.getDataSource();
    }

    /**
     * Logs the code to the service first, then hands it to showErrorCode; the one-argument
     * overloads below default the HTTP status to 200.
     */
    public static void logConnectionCode(final RespCode code, final int httpCode) {
        logConnectionWithoutMessage(code, httpCode);
        showErrorCode(code, httpCode);
    }

    public static void logConnectionWithoutMessage(RespCode code) {
        logConnectionWithoutMessage(code, 200);
    }

    public static void logConnectionWithoutMessage(RespCode code, int httpCode) {
        ZalvoTixApplication.sendActionToService(new LogConnectionCode(code, httpCode));
    }

    public static void logConnectionCode(final RespCode code) {
        logConnectionCode(code, 200);
    }

    /**
     * Elapsed time is truncated to whole seconds and compared strictly with the threshold from
     * InitializeUtil, which is DEFAULT when settings are absent. Only slower requests are sent,
     * under a fixed action name per RespCode, with 'empty' for codes not listed. For example, with
     * a threshold of 5, a start 7.8 s ago gives delta 7 and a log entry, while 5.9 s ago gives 5
     * and nothing.
     */
    public static void logTimeout(long start, RespCode respCode) {
        long delta = (System.currentTimeMillis() - start) / 1000;
        get(InstrumentedUtil.context);
        long defaultThreshold = InitializeUtil.getResponseThresholdLog();
        String action;
        switch (respCode) {
            case INITIALIZE:
                action = "initialize";
                break;
            case CHANGE_SETTINGS:
                action = "changesettings";
                break;
            case CLAIM_HOURLY_BONUS:
                action = "claimhourlybonus";
                break;
            case SET_FACEBOOK_ID:
                action = "setfacebookid";
                break;
            case FEEDBACK_BUTTON_PRESSED:
                action = "buttonPressed";
                break;
            case FEEDBACK:
                action = "feedback";
                break;
            case GIFT_ALL:
                action = "giftAll";
                break;
            case GIFT_FRIEND:
                action = "giftfriend";
                break;
            case REDEEM_GIFTS:
                action = "redeemgifts";
                break;
            case GAME_DATA:
                action = "gamedata";
                break;
            case SPIN_DATA:
                action = "spindata";
                break;
            case TRANSACTIONS:
                action = "transactions";
                break;
            case LEADER_BOARD:
                action = "leaderboard";
                break;
            case FULFILL:
                action = "fulfill";
                break;
            case UPDATED_VALUES:
                action = "updatedvalues";
                break;
            case SOCIAL:
                action = "social";
                break;
            case POPUP_CLICKED:
                action = "popupclicked";
                break;
            default:
                action = "empty";
                break;
        }
        if (delta > defaultThreshold) {
            ZalvoTixApplication.sendActionToService(new LogActionOneShots(action, delta));
        }
    }

    /**
     * Returns an empty string before init; otherwise the id from Initialize.getDeviceId.
     */
    public static String getDeviceId() {
        return context == null ? "" : Initialize.getDeviceId(context);
    }

    private static void showErrorCode(final RespCode respCode, final int httpCode) {
    }

    /**
     * Logs the event with an empty parameter bundle on a computation thread, using the cached
     * context.
     */
    public static void trackAnalytics(final String message){
        async(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                FirebaseAnalytics.getInstance(InstrumentedUtil.get(context)).logEvent(message, bundle);
            }
        });
    }
    public static void trackAnalytics(final String message, final Map<String, ?> params){
        async(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void trackAnalytics(final String message, final String ... params){
        async(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Wraps the runnable in a Completable subscribed on the computation scheduler and returns
     * immediately. Completion is ignored, and any thrown exception is printed instead of reaching
     * the caller. No Disposable is kept, so the work cannot be cancelled.
     */
    public static void async(final Runnable runnable){
        Completable.fromAction(() -> runnable.run())
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(Functions.EMPTY_ACTION, Throwable::printStackTrace);
    }
}

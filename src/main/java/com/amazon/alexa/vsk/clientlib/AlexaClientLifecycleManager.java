/*
 * Tracks whether the host app is visible to the user and reports each change to the event manager.
 * Lifecycle callbacks pass create, start and resume to the auth manager and re-check visibility on
 * every activity transition. A self-rescheduling poller also re-checks, backing off while nothing
 * changes. A broadcast receiver watches screen saver and screen on/off, and visibility is treated
 * as false while either mode is set. All of this state is static and shared by the callbacks, the
 * poller and the receiver.
 */
package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * This is the class to manage the lifecycle of a Android app and monitor the
 * activity switching between foreground/background.
 * This is package level class.
 * It is registered when library initialization is done successfully.
 */

final class AlexaClientLifecycleManager implements
        Application.ActivityLifecycleCallbacks {
    private static final String TAG = AlexaClientLifecycleManager.class
            .getSimpleName();
    // Activity visibility status.
    private static boolean sCurAppVisible = false;
    /**
     * Last value reported to the event manager; a new event is sent only when the freshly computed
     * sCurAppVisible differs from it.
     */
    private static boolean sPrevAppVisible = false;

    // Polling time status to trigger next activity check.
    private static final long DEFAULT_CHECK_DELAY_TIME = 1000;
    private static final long DELAY_INCREASED_TIME = 500;
    private static final long MAX_CHECK_DELAY_TIME = 10000;
    private static final long SCREEN_SAVE_OFF_DELAYED_TIME = 3000;

    /**
     * Current poll interval. It resets to 1000 after a reported change and otherwise grows by 500
     * per unchanged check, capped at 10000: 1000, 1500, 2000 and so on, reaching the cap after 18
     * unchanged checks.
     */
    private static long sCheckDelayedTime = DEFAULT_CHECK_DELAY_TIME;

    // Activity visibility checker, running at polling time.
    private static final ActivityChecker sActivityChecker = new ActivityChecker();


    // The name of the main activity.
    private static String sMainActivityName = null;

    // The main activity for this app.
    private static Activity sMainActivity = null;

    // Instance of broadcast receiver.
    private static final LifecycleBroadcastReceiver sBroadcastReceiver
            = new LifecycleBroadcastReceiver();

    // Screen Saver and SleepMode state.
    private static boolean isScreenSaveMode = false;
    private static boolean isSleepMode = false;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "Activity created:" + activity.getClass().getSimpleName());

        // Only create, start and resume are forwarded to the auth manager; the other callbacks
        // just re-evaluate visibility, with the activity used as the context.
        AlexaClientManager.getSharedInstance().getAuthManager().onCreate(activity);
        checkVisibilityChange(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Log.i(TAG, "Activity started:" + activity.getClass().getSimpleName());
        AlexaClientManager.getSharedInstance().getAuthManager().onStart(activity);
        checkVisibilityChange(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Log.i(TAG, "Activity stopped:" + activity.getClass().getSimpleName());
        checkVisibilityChange(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Log.i(TAG, "Activity resumed:" + activity.getClass().getSimpleName());
        // Every resumed activity becomes the main activity, so getMainActivity returns the most
        // recently resumed one.
        setMainActivity(activity);
        AlexaClientManager.getSharedInstance().getAuthManager().onResume(activity);
        checkVisibilityChange(activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Log.i(TAG, "Activity destroyed:" + activity.getClass().getSimpleName());
        // The match is on the simple class name, so destroying any instance of that class clears
        // the stored main activity.
        if (!TextUtils.isEmpty(sMainActivityName)) {
            if (activity.getClass().getSimpleName().equals(sMainActivityName)) {
                Log.i(TAG, "Main activity is about to destroyed:" + sMainActivityName);
                sMainActivity = null;
                sMainActivityName = null;
            }
        }
        checkVisibilityChange(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Log.i(TAG, "Activity paused:" + activity.getClass().getSimpleName());
        checkVisibilityChange(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.i(TAG, "Activity saveInstanceState:" + activity.getClass().getSimpleName());
        checkVisibilityChange(activity);
    }

    static void startBackgroundChecking() {
        // Posts the first poll, after which ActivityChecker reposts itself. Each call starts
        // another polling chain and registers the receiver again. The application context must
        // already be set, since both the receiver registration and the poller read it.
        AlexaClientEventManager.postDelayedJob(sActivityChecker, DEFAULT_CHECK_DELAY_TIME);
        // get context from AlexaClientManager.
        Context applicationContext = AlexaClientManager.getSharedInstance().getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DREAMING_STARTED);
        filter.addAction(Intent.ACTION_DREAMING_STOPPED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // Registers BroadcastReceiver to track screen saver and screen on/off changes.
        applicationContext.registerReceiver(sBroadcastReceiver, filter);
    }

    /**
     * Null before any activity has resumed, and again after the main activity's class is
     * destroyed.
     */
    static Activity getMainActivity() {
        return sMainActivity;
    }

    // Internal methods.

    /**
     * Routine to track and update the Main Activity and set sMainActivityName.
     * @param activity current active activity.
     */
    private void setMainActivity(final Activity activity) {
        sMainActivityName =  activity.getClass().getSimpleName();
        sMainActivity = activity;
        Log.i(TAG, "###Main activity is detected:" + activity.getClass().getSimpleName());
    }

    /**
     * Periodically checks the app visibility and schedules the next check.
     */
    static class ActivityChecker implements Runnable {

        /**
         * Only the shared sActivityChecker instance is ever posted, so there is a single polling
         * chain per startBackgroundChecking call.
         */
        private ActivityChecker() {}

        @Override
        public void run() {
            // While the screen saver or sleep is active, the check is skipped. The delay then
            // stays unchanged, because generateVisibilityChangedEvent is not called, but polling
            // continues.
            if (!isScreenSaveMode && !isSleepMode) {
                checkVisibilityChange(AlexaClientManager.getSharedInstance().getApplicationContext());
            }
            // Trigger next polling
            AlexaClientEventManager.postDelayedJob(sActivityChecker, sCheckDelayedTime);
        }
    }

    /**
     * Runs after the screen saver stops. It acts only if a screen-off arrived in the meantime;
     * otherwise the next poll restores visibility.
     */
    static class ScreenSaverOffRunner implements Runnable {
        @Override
        public void run() {
            if (isSleepMode) {
                Log.i(TAG, ": SLEEP MODE ... ignores SCREEN SAVER OFF event");
                checkVisibilityChange(AlexaClientManager.getSharedInstance().getApplicationContext());
            }
        }
    }

    /**
     * Synchronized on the class so that lifecycle callbacks, the poller and the receiver do not
     * interleave the compute-then-compare step.
     */
    private synchronized static void checkVisibilityChange(final Context context) {
        if (isScreenSaveMode || isSleepMode) {
            sCurAppVisible = false;
        } else {
            sCurAppVisible = isAppInForeground(context);
        }

        generateVisibilityChangedEvent();
    }

    private static void generateVisibilityChangedEvent() {
        // Example: if the previous value was false and the current is true,
        // onVisibilityChanged(true) fires, the previous value becomes true and the delay resets to
        // 1000. A following check that is also true sends nothing and raises the delay to 1500.
        if (sCurAppVisible != sPrevAppVisible) {
            AlexaClientManager.getSharedInstance().getEventManager()
                    .onVisibilityChanged(sCurAppVisible);
            sPrevAppVisible = sCurAppVisible;
            // reset to default
            sCheckDelayedTime = DEFAULT_CHECK_DELAY_TIME;
        } else {
            sCheckDelayedTime = Math.min(MAX_CHECK_DELAY_TIME,
                    (sCheckDelayedTime + DELAY_INCREASED_TIME));
        }
    }

    /**
     * Method that check current application is running in foreground.
     * @param context Android context.
     * @return true if App is running in foreground and can see by user, otherwise false.
     */
    private static boolean isAppInForeground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        boolean isInForeground = false;
        // On API 21 and above, the app counts as foreground if any process with
        // IMPORTANCE_FOREGROUND lists this package. The break leaves only the inner loop, and the
        // flag stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android >= 5.0
            List<ActivityManager.RunningAppProcessInfo> appProcessInfoList
                    = am.getRunningAppProcesses();
            // A null process list leaves the result false.
            if (appProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcessInfoList) {
                    if (runningAppProcessInfo.importance
                          == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String processName : runningAppProcessInfo.pkgList) {
                            if (processName.equals(context.getPackageName())) {
                                isInForeground = true;
                                break;
                            }
                        }
                    }
                }
            }

        } else {
            // On older APIs, only the top activity of the most recent task is compared with this
            // package. An empty or null list gives false.
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
            if (runningTaskInfoList != null && !runningTaskInfoList.isEmpty()) {
                isInForeground = runningTaskInfoList.get(0).topActivity.getPackageName().equals(context.getPackageName());
            }
        }
        return isInForeground;
    }

    /**
     * BroadcastReceiver for screen saver and screen on/off changes.
     */
    static class LifecycleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // A broadcast with no action is ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // The two modes are kept mutually exclusive. If the app was visible, the hidden state
            // is reported at once rather than on the next poll.
            if (action.equalsIgnoreCase(Intent.ACTION_DREAMING_STARTED)) {
                Log.i(TAG, "SCREEN SAVER STARTED");
                isScreenSaveMode = true;
                isSleepMode = false;
                if (sCurAppVisible) {
                    sCurAppVisible = false;
                    generateVisibilityChangedEvent();
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_DREAMING_STOPPED)) {
                Log.i(TAG, "SCREEN SAVER STOPPED");
                // Visibility is not re-checked here. The delayed runner covers a screen-off that
                // arrives around the same time as the screen saver events.
                isScreenSaveMode = false;
                isSleepMode = false;
                // The screen off event might be generated at the same time as
                // start screen saver.
                // The important to delay the auto screen off mode check.
                AlexaClientEventManager.postDelayedJob(new ScreenSaverOffRunner(),
                        SCREEN_SAVE_OFF_DELAYED_TIME);
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                Log.i(TAG, "SLEEP MODE ON");
                // Same handling as the screen saver start, but with sleep mode set instead.
                isSleepMode = true;
                isScreenSaveMode = false;
                if (sCurAppVisible) {
                    sCurAppVisible = false;
                    generateVisibilityChangedEvent();
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                Log.i(TAG, "SLEEP MODE OFF");
                // Both modes are cleared and visibility is recomputed immediately, using the
                // receiver's context.
                isSleepMode = false;
                isScreenSaveMode = false;
                checkVisibilityChange(context);
            }
        }
    }
}

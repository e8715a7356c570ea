/*
 * Restarts the app by clearing the application's services, then starting the package's launcher
 * activity as the root of a new task and finishing every activity of this task's affinity.
 */
package com.veltavo.discoverygo.droid_shared.util.app;

import android.app.Activity;
import android.content.Intent;

import com.veltavo.discoverygo.droid_shared.BaseApplication;

/**
 * Starts the app anew from its launcher screen, with its services cleared.
 */
public final class AppRestarter {
    private AppRestarter() {}

    public static void restart(Activity activity) {
        BaseApplication.getInstance().clearServices();
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // makeRestartActivityTask sets the new-task and clear-task flags, so the launcher screen
        // starts with an empty back stack.
        activity.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        activity.finishAffinity();
    }
}

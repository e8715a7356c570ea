package com.veltavo.discoverygo.droid_shared.utils.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.PreferenceStore;
import com.veltavo.discoverygo.droid_shared.BaseApplication;
import com.veltavo.shared.session.SessionInfo;

/**
 * Facts about the installed app and its first launch.
 */
public final class AppInfo {
    private static final String FIRST_LAUNCH_DONE = "firstLaunchDone";

    private AppInfo() {}

    /** True only the first time it is asked after install; the answer is kept on the device. */
    public static boolean isFirstLaunch() {
        PreferenceStore prefs = ServiceLocator.get(PreferenceStore.class);
        if (Boolean.TRUE.equals(prefs.get(FIRST_LAUNCH_DONE, Boolean.class))) {
            return false;
        }
        prefs.put(FIRST_LAUNCH_DONE, Boolean.TRUE);
        return true;
    }

    /** @return the device's own user agent, or null when it has none. */
    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }

    /** Sets the session's user agent, the one the app sends. */
    public static void setUserAgent(String userAgent) {
        ServiceLocator.get(SessionInfo.class).setUserAgent(userAgent);
    }

    public static String getAppVersion() {
        Context context = BaseApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAppName() {
        Context context = BaseApplication.getInstance();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

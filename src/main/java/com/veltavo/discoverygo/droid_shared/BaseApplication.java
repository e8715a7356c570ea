package com.veltavo.discoverygo.droid_shared;

import android.app.Activity;
import android.app.Application;

import com.veltavo.Account;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.Navigator;

import java.util.concurrent.Callable;

/**
 * Base of each flavor's application: it sets up the flavor's services on create.
 */
public abstract class BaseApplication extends Application {
    private static BaseApplication sInstance;
    protected ServiceLocator _app;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        initialize(Account::new);
    }

    /** Sets up the flavor's services. */
    public abstract void initialize(Callable<Account> accountFactory);

    /** Drops what the services keep, as on a restart. */
    public abstract void clearServices();

    public abstract String getFlavorName();

    /** Closes every screen of the app. */
    public void exit() {
        Activity current = ServiceLocator.get(Navigator.class).getCurrentActivity();
        if (current != null) {
            current.finishAffinity();
        }
    }
}

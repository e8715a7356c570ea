/*
 * Acts as a process-wide locator. The constructor publishes itself as the static instance and lets
 * the service provider fill its registry. Static accessors then resolve services by type through
 * that registry, and setModules lets each module configure what is registered. The remaining
 * setters store process-wide flags or pass the trace switch to Logger.
 */
package com.veltavo.discoverygo.core;

import com.veltavo.Account;
import com.veltavo.discoverygo.core.data.analytics.AnalyticsService;
import com.veltavo.discoverygo.core.di.modules.Module;
import com.veltavo.discoverygo.core.providers.ServiceProvider;
import com.veltavo.discoverygo.core.services.api.LoggerFactory;
import com.veltavo.logging.core.Logger;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Where the app's screens and services find each other. The application creates it with the
 * flavor's service provider, then adds its modules to the registry.
 */
public class ServiceLocator {
    /**
     * Every static accessor dereferences this field, so calling one before any ServiceLocator is
     * constructed throws NullPointerException. A later construction replaces the instance.
     */
    private static ServiceLocator sInstance;
    private static Boolean sDebug = Boolean.FALSE;
    private static String sProductType;
    private static boolean sLiveSsdaiEnabled;
    private static boolean sUseLiveSsdaiCaid;

    private final ServiceRegistry _registry = new ServiceRegistry();
    private final Callable<Account> _accountFactory;

    public ServiceLocator(ServiceProvider services, Callable<Account> accountFactory) {
        // Published before the provider runs, so registerServices can already use the static
        // accessors. _registry exists by then because field initializers run first.
        sInstance = this;
        _accountFactory = accountFactory;
        _registry.addModule(services);
    }

    public static ServiceRegistry getRegistry() {
        return sInstance._registry;
    }

    public static <T> T get(Class<T> type) {
        return sInstance._registry.get(type);
    }

    public static void setModules(List<Module> modules) {
        // Modules are applied in list order after the provider's services, so each one can
        // configure what the provider and earlier modules registered.
        for (Module module : modules) {
            getRegistry().addModule(module);
        }
    }

    public static AnalyticsService getAnalytics() {
        return get(AnalyticsService.class);
    }

    /** The bus the app posts its events on; the analytics log them. */
    public static AnalyticsService getEventBus() {
        // Performs the same lookup as getAnalytics, so both return the one registered
        // AnalyticsService.
        return get(AnalyticsService.class);
    }

    public static Logger getAppLogger() {
        // Looks up the LoggerFactory on each call, and throws IllegalStateException if none is
        // registered.
        return get(LoggerFactory.class).getLogger(ServiceLocator.class);
    }

    public static void setDebug(Boolean debug) {
        sDebug = debug;
    }

    public static void setLogLevel(boolean trace) {
        Logger.setTrace(trace);
    }

    public static void setProductType(String productType) {
        sProductType = productType;
    }

    public static void setLiveSsdaiEnabled(boolean enabled) {
        sLiveSsdaiEnabled = enabled;
    }

    public static void setUseLiveSsdaiCaid(boolean useCaid) {
        sUseLiveSsdaiCaid = useCaid;
    }
}

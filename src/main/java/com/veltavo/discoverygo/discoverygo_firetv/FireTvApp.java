/*
 * Fire TV application class that sets up the service locator and registers this flavor's modules
 * with it. initialize creates the FireTvServiceModule and ServiceLocator and sets global locator
 * flags from BuildConfig. onCreate then adds each module to the registry and hands listener
 * modules to the service module, so initialize must already have run when the loop meets a
 * ServiceListener.
 */
package com.veltavo.discoverygo.discoverygo_firetv;

import android.content.Context;

import com.veltavo.Account;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.app.services.ServiceCache;
import com.veltavo.discoverygo.core.di.modules.Module;
import com.veltavo.discoverygo.core.providers.ServiceProvider;
import com.veltavo.discoverygo.core.providers.interfaces.ServiceListener;
import com.veltavo.discoverygo.droid_shared.BaseApplication;

import java.util.concurrent.Callable;

public class FireTvApp extends BaseApplication {
	// ////////////////////////////////////////////////////////////////////////
	// ///////// Lifecycle
	// ////////////////////////////////////////////////////////////////////////
	private FireTvServiceModule _fireTvServiceModule;

	@Override
	public void onCreate() {
		super.onCreate();

		ServiceLocator.setModules(FireTvModules.getModules());

		for (Module module : FireTvModules.getModules(this)) {
			// The cast selects the addModule overload that takes a ServiceProvider; other modules
			// go to the plain overload.
			if (module instanceof ServiceProvider) {
				ServiceLocator.getRegistry().addModule((ServiceProvider) module);
			} else {
				ServiceLocator.getRegistry().addModule(module);
			}
			// This check is independent of the branch above, so one module can be added as a
			// provider and also registered as a listener.
			if (module instanceof ServiceListener) {
				_fireTvServiceModule.register((ServiceListener) module);
			}
		}
	}

	@Override
	public final void initialize(Callable<Account> accountFactory) {
		Context context = getApplicationContext();

		_fireTvServiceModule = new FireTvServiceModule(context);
		// Stored in the inherited _app field, with the account factory passed straight through to
		// the locator.
		_app = new ServiceLocator(_fireTvServiceModule, accountFactory);

		// Debug is always off for this flavor; the other settings come from BuildConfig constants.
		ServiceLocator.setDebug(Boolean.FALSE);
		ServiceLocator.setLogLevel(BuildConfig.TRACE);
		ServiceLocator.setProductType(BuildConfig.PRODUCT_TYPE);
		ServiceLocator.setLiveSsdaiEnabled(BuildConfig.LIVE_SSDAI_ENABLED);
		ServiceLocator.setUseLiveSsdaiCaid(BuildConfig.USE_LIVE_SSDAI_CAID);
	}

	@Override
	public final void clearServices() {
		// Drops everything held in the locator's shared ServiceCache.
		ServiceLocator.get(ServiceCache.class).clear();
	}

	@Override
	public final String getFlavorName() {
		return "firetv";
	}
}

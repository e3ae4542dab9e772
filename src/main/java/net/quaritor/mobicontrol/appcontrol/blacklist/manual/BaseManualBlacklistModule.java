/*
 * Shared Guice setup for manual blacklisting. Subclasses must supply the broadcast receiver
 * binding, and everything else here is bound as a singleton.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public abstract class BaseManualBlacklistModule extends AbstractModule {

	@Override
	protected void configure() {
		bindManualBlacklistManager();
		bindBroadcastReceiverAdapter();
		bind(ManualBlacklistStorage.class).to(DefaultManualBlacklistStorage.class).in(Singleton.class);
		bind(ManualBlacklistChecker.class).in(Singleton.class);
	}

	private void bindManualBlacklistManager() {
		bind(ManualBlacklistManager.class).to(TimerPollingManualBlacklistManager.class).in(Singleton.class);
	}

	/**
	 * Called from configure, so each concrete module must bind its receiver adapter here.
	 */
	public abstract void bindBroadcastReceiverAdapter();
}

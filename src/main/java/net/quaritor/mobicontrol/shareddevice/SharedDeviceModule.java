/*
 * Guice bindings for the shared device feature: the event handler and screen as singletons, the
 * lockdown whitelist as the URL whitelist manager, the shared_device_url script command and
 * SharedDevice apply command handlers, and the default password policy processor.
 */
package net.quaritor.mobicontrol.shareddevice;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.DefaultSharedDevicePasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.SharedDevicePasswordPolicyProcessor;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.shareddevice.SharedDeviceCommandHandler;
import app.shareddevice.SharedDeviceUrlWhitelistCommand;
import app.shareddevice.UrlWhitelistManager;
import app.shareddevice.LockdownWhitelist;

/**
 * Guice module registering shared device services and the password policy
 * processor.
 */
@ManagedModes
@ModuleId("shared-device")
public class SharedDeviceModule extends BaseBindingsModule {
	/**
	 * Called last from configure; binds the processor interface to its default implementation as
	 * one shared instance.
	 */
	protected void bindPasswordPolicyProcessor() {
		bind(SharedDevicePasswordPolicyProcessor.class)
			.to(DefaultSharedDevicePasswordPolicyProcessor.class)
			.in(Singleton.class);
	}

	@Override
	protected void configure() {
		bind(SharedDeviceEventHandler.class)
				.in(Singleton.class);
		bind(SharedDeviceScreen.class)
				.in(Singleton.class);

		bind(UrlWhitelistManager.class)
				.to(LockdownWhitelist.class)
				.in(Singleton.class);

		// Register the shared_device_url command handler
		getScriptCommandBinder()
				.addBinding("shared_device_url")
				.to(SharedDeviceUrlWhitelistCommand.class)
				.in(Singleton.class);


		// Apply commands named SharedDevice are routed to this handler.
		getApplyCommandBinder()
				.addBinding("SharedDevice")
				.to(SharedDeviceCommandHandler.class)
				.in(Singleton.class);

		bindPasswordPolicyProcessor();
	}
}

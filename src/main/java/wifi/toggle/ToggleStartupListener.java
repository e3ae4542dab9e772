/*
 * Subscribes to two message bus topics. On the lifecycle startup message it makes ToggleSettings
 * the toggle source through applyInitialToggles; on the setup-set message it exits the process if
 * the toggle set changed.
 */
package wifi.toggle;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class ToggleStartupListener {
	private final ToggleManager toggleManager;
	private final ToggleSettings toggleSettings;

	@Inject
	public ToggleStartupListener(ToggleSettings toggleSettings, ToggleManager toggleManager) {
		this.toggleManager = toggleManager;
		this.toggleSettings = toggleSettings;
	}
	
	@Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.startup"))
	public void onStartup() {
		toggleManager.applyInitialToggles(toggleSettings);
	}

	@Subscriptions(@Subscription("net.quaritor.mobicontrol.agent.mcsetup.set"))
	public void onSetupComplete() {
		toggleManager.onSettingsUpdated();
	}
}

/*
 * Blocks uninstalling of managed apps while "PreventUninstallApps" is on, and extends the block to
 * newly installed packages by listening for PACKAGE_INSTALLED bus messages. The on/off state lives
 * only in the in-memory enabled field. setFeatureState writes it and currentFeatureState reads it
 * under the object lock, so it is false until setFeatureState runs. Installs from the "mdm" source
 * are blocked at once; others are blocked after a 2.5 s timer delay, and the state is checked
 * again when the timer fires.
 */
package app.restrictions2;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsStorage;
import app.util2.TimerProvider;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.appcontrol.ApplicationUninstallBlockService;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class PreventUninstallFeature extends SettingsBooleanFeature {

    private static final Logger LOG = LoggerFactory.getLogger(PreventUninstallFeature.class);

    /**
     * Wait before blocking a package that came from a non-mdm source.
     */
    private static final int RETRY_DELAY_MS = 2500; // 2.5 sec
    private static final String MDM_SOURCE = "mdm";

    private final ApplicationUninstallBlockService uninstallBlockService;
    private final TimerProvider timerProvider;

    /**
     * Guarded by this object's monitor; it is also read from the timer thread through
     * currentFeatureState.
     */
    private boolean enabled;

    @Inject
    public PreventUninstallFeature(SettingsStorage settingsStorage,
                                   ApplicationUninstallBlockService uninstallBlockService,
                                   TimerProvider timerProvider) {

        super(settingsStorage, DeviceFeature.createKey("PreventUninstallApps"));
        this.uninstallBlockService = uninstallBlockService;
        this.timerProvider = timerProvider;
    }

    /**
     * Static entry point used by the anonymous TimerTask to reach the private synchronized method
     * through the outer instance.
     */
    static void disableForPackage(PreventUninstallFeature pui, String packageName) {
        pui.disableAppUninstall(packageName);
    }

    private synchronized void disableAppUninstall(String packageName) {
        uninstallBlockService.disableManagedAppUninstall(packageName);
    }

    @Subscriptions({ @Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED") })
    public void onPackageInstalled(final Message2 message) {
        if (currentFeatureState()) {
            final String packageName = message.getData().getString("package");
            if (MDM_SOURCE.equals(message.getSource()) && currentFeatureState()) {
                disableAppUninstall(packageName);

            } else {
                // Mark package uninstall blocked but with a delay (this timer runs in a different thread)
                Timer timer = timerProvider.get();
                // Because run() checks the state again, turning the feature off during the delay
                // leaves the new package unblocked.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (currentFeatureState()) {
                            disableForPackage(PreventUninstallFeature.this, packageName);
                        }
                    }
                }, RETRY_DELAY_MS);
            }
        }
    }

    /**
     * Stores the flag first, then blocks or unblocks all managed apps. It is synchronized, so
     * currentFeatureState waits until the whole switch has finished.
     */
    @Override
    protected synchronized void setFeatureState(boolean enabled) throws FeatureControlException {
        LogRegistry.register(new LogEntry("PreventUninstallApps", enabled));
        LOG.debug("- expected={}", enabled);
        this.enabled = enabled;
        if (enabled) {
            LOG.debug("Disabling Apps uninstallation ..");
            uninstallBlockService.disableManagedAppsUninstall();

        } else {
            LOG.debug("Enabling Apps uninstallation ..");
            uninstallBlockService.enableManagedAppsUninstall();
        }
    }

    @Override
    public synchronized Boolean currentFeatureState() {
        return enabled;
    }
}

/*
 * Turns the status bar on or off for the admin component through
 * DevicePolicyManager.setStatusBarDisabled. The enable and disable calls both go through
 * applyStatusBarState, where enable() passes true and so disables the status bar. A refused call
 * becomes a FeatureControlException. isEnabled() does not query the device; it reports the
 * injected StatusBarFeature configuration.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.util.Arrays;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.ProfileFeature;
import app.featurecontrol.StatusBarFeature;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StatusBarManager2 implements ProfileFeature {

    public static final Companion Companion = new Companion(null);
    private static final Logger LOG;

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    /**
     * Supplies the enabled state alone; it has no part in applying the state.
     */
    private final StatusBarFeature statusBarConfig;

    @Inject
    public StatusBarManager2(
            DevicePolicyManager devicePolicyManager,
            @Admin ComponentName adminComponent,
            final StatusBarFeature statusBarConfig
    ) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
        this.statusBarConfig = statusBarConfig;
    }

    /**
     * Gives the Companion's getLogger access to the private static logger.
     */
    public static final Logger accessLogger() {
        return LOG;
    }

    @Override
    public boolean isEnabled() {
        // Reports true when the configuration does not mark the status bar as disabled, whatever
        // the device currently shows.
        return !this.statusBarConfig.isDisabled();
    }

    @Override
    public void enable() throws FeatureControlException {
        this.applyStatusBarState(true);
    }

    @Override
    public void disable() throws FeatureControlException {
        this.applyStatusBarState(false);
    }

    private void applyStatusBarState(final boolean disabled) throws FeatureControlException {
        // A false return from setStatusBarDisabled means the change was not applied, so the
        // exception is thrown and the debug line below is skipped.
        if (!this.devicePolicyManager.setStatusBarDisabled(this.adminComponent, disabled)) {
            // Produces, for example, "Failed to disable status bar" when disabling and "Failed to
            // re-enable status bar" when re-enabling.
            String string = String.format("Failed to %s status bar", Arrays.copyOf(new Object[]{disabled ? "disable" : "re-enable"}, 1));
            throw new FeatureControlException(string);
        }

        LOG.debug("Call");
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Logger getLogger() {
            return StatusBarManager2.accessLogger();
        }
    }

    static {
        // The logger is named after StatusBarRestriction, so this class's log lines appear under
        // that name.
        Logger logger = LoggerFactory.getLogger(StatusBarRestriction.class);
        LOG = logger;
    }
}

/*
 * Stores the DisableStatusBar feature with a default of false and forwards state changes to an
 * injected ProfileFeature. While the SetupReadiness check reports ready, state changes are
 * skipped. Otherwise enabled maps to the ProfileFeature's enable() and disabled to its disable().
 * Whether the feature should be on comes from the StatusBarFeature configuration.
 */
package devicepolicy2;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.ProfileFeature;
import app.featurecontrol.StatusBarFeature;
import app.kickoff.SetupReadiness;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DefaultableBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StatusBarRestriction extends DefaultableBooleanFeature {

    private final static boolean verbose = false;

    public static final Companion Companion = new Companion(null);
    private static final Logger LOG;

    private final ProfileFeature disableStatusBarManager;
    private final StatusBarFeature afwStatusBarConfiguration;
    /**
     * Gates every setFeatureState call; see the early return there.
     */
    private final SetupReadiness statusBarRestrictions;

    @Inject
    public StatusBarRestriction(
            final SettingsStorage settingsStorage,
            final ProfileFeature disableStatusBarManager,
            final StatusBarFeature afwStatusBarConfiguration,
            final SetupReadiness statusBarRestrictions
    ) {
        // The third argument is the feature's default state, off here.
        super(settingsStorage, DeviceFeature.createKey("DisableStatusBar"), false);
        this.disableStatusBarManager = disableStatusBarManager;
        this.afwStatusBarConfiguration = afwStatusBarConfiguration;
        this.statusBarRestrictions = statusBarRestrictions;
    }

    @Override
    public void setFeatureState(final boolean enabled) throws FeatureControlException {
        // When isReady() is true, the method returns without touching the status bar, so the
        // requested state is not applied by this call.
        if (this.statusBarRestrictions.isReady()) {
            LOG.debug("DFC will be set after enrollment, status bar should be currently disabled");
            return;
        }

        // Enabling the restriction maps to enable() on the ProfileFeature, and disabling it maps
        // to disable().
        if (enabled) {
            this.disableStatusBarManager.enable();
            return;
        }
        this.disableStatusBarManager.disable();
    }

    @Override
    public boolean shouldFeatureBeEnabled() {
        // The feature should be on exactly when the configuration marks the status bar as
        // disabled.
        return this.afwStatusBarConfiguration.isDisabled();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Logger logger = LoggerFactory.getLogger(StatusBarRestriction.class);
        LOG = logger;
    }
}

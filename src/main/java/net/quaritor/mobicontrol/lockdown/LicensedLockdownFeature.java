/*
 * Lockdown feature that applies only while the MDM license is activated. It takes the same
 * collaborators as LockdownFeature plus the license state, which it keeps for the prerequisite
 * check. doApply calls checkPrerequisites before any other step, so an inactive license stops the
 * apply with a FeatureException before profiles, files or trackers are touched.
 */
package net.quaritor.mobicontrol.lockdown;

import app.feature.FeatureException;
import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;
import app.lockdown3.HomeLauncherManager;
import app.messagebus.MessageBus;
import app.netinfo.ConnectivityState;
import app.script.ScriptStorage;
import app.storage2.PathProvider;

import com.google.inject.Inject;

import execution.Pipeline;

import lockdown.LockdownBlacklistSource;
import lockdown.LockdownController;
import lockdown.LockdownMessageFilter;
import lockdown.LockdownTrackerManager;
import lockdown.ManualBlacklistManager;
import lockdown.SingleAppModeHandler;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.license.MdmLicenseState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feature for lockdown. Licensed version.
 */
public class LicensedLockdownFeature extends LockdownFeature {
    private static final Logger logger21 = LoggerFactory.getLogger(LicensedLockdownFeature.class);

    private final MdmLicenseState licenseState;

    /**
     * Package-private and created through Guice injection; every argument except licenseState is
     * passed on to LockdownFeature in the order its constructor expects.
     */
    @Inject
    /* package */ LicensedLockdownFeature(final LockdownSettingsStore settings,
        final LockdownTrackerManager trackingService,
        final AdminContext context,
        final Pipeline taskRunner,
        final MessageBus eventDispatcher,
        final LockdownHtmlProvider profileProvider,
        final LockdownBlacklistSource profileApplier,
        final LockdownController stateManager,
        final PathProvider storageInfo,
        final ScriptStorage scriptRunner,
        final MdmLicenseState licenseState,
        final PayloadExecutor reporter,
        final ConnectivityState networkMonitor,
        final HomeLauncherManager kioskManager,
        final SingleAppModeHandler lockTaskController,
        final ManualBlacklistManager modeChecker,
        final PayloadDispatcher payloadDispatcher,
        final LockdownMessageFilter simStateChecker) {
        super(settings, trackingService, context, taskRunner, eventDispatcher, profileProvider, profileApplier,
            stateManager, storageInfo, scriptRunner, reporter,
            networkMonitor, kioskManager, lockTaskController, modeChecker, payloadDispatcher, simStateChecker);
        this.licenseState = licenseState;
    }

    /**
     * Final, so further subclasses cannot drop the license check. The thrown FeatureException is
     * not a ProfileSwitchException, so doApply lets it reach its caller unwrapped.
     */
    @Override
    protected final void checkPrerequisites() throws FeatureException {
        if (!licenseState.isLicenseActivated()) {
            logger21.debug("failed - Mdm license required");
            throw new FeatureException("lockdown", "MDM license required");
        }
    }
}

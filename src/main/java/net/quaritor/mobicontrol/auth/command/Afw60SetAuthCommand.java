/*
 * Extends the shared set-auth flow with a lockscreen swipe setting. The processor's apply runs
 * first on both the apply and the wipe paths, and then the base class hands the report to the
 * payload manager. The swipe setting also counts toward policy availability, so a device that has
 * only that setting still takes the apply path rather than the wipe path.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import app.feature.FeatureException;
import app.feature.PayloadManager;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.auth.AfwDisableSwipePolicyProcessor;
import net.quaritor.mobicontrol.auth.Auth;
import net.quaritor.mobicontrol.auth.BasePasswordPolicyStorage;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the disable-swipe policy before the auth policies are applied or wiped.
 */
public class Afw60SetAuthCommand extends BaseSetAuthCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw60SetAuthCommand.class);
    /**
     * Used by all three overrides; injected once and never replaced.
     */
    private final AfwDisableSwipePolicyProcessor disableSwipePolicyProcessor;

    @Inject
    public Afw60SetAuthCommand(@Auth PayloadManager payloadManager,
                               EventLogger journal,
                               Context context,
                               AdminModeManager adminModeManager,
                               BasePasswordPolicyStorage basePasswordPolicyStorage,
                               AfwDisableSwipePolicyProcessor disableSwipePolicyProcessor) {
        super(payloadManager, journal, context, adminModeManager, basePasswordPolicyStorage);
        this.disableSwipePolicyProcessor = disableSwipePolicyProcessor;
    }

    @Override
    protected void applyWithReporting(KeyValueStore report) throws FeatureException {
        LOGGER.debug("begin");
        disableSwipePolicyProcessor.apply();
        super.applyWithReporting(report);
    }

    @Override
    protected boolean isPolicyAvailable() {
        // Short-circuits: the processor is asked about swipe only when the stored password policy
        // is unavailable, and either one being true makes execute choose apply over wipe.
        boolean isAvailable =
                getPasswordPolicyStorage().isPolicyAvailable() ||
                        disableSwipePolicyProcessor.isDisableLockscreenSwipe();
        LOGGER.debug("isPolicyAvailable: {}", isAvailable);
        return isAvailable;
    }

    @Override
    protected void wipeWithReporting(KeyValueStore report) throws FeatureException {
        LOGGER.debug("begin");
        // Runs the same apply as the apply path, so the swipe setting is still pushed when the
        // password policy is being wiped.
        disableSwipePolicyProcessor.apply();
        super.wipeWithReporting(report);
    }
}

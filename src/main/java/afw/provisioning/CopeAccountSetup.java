/*
 * Account provisioning for AfW that defers the parent's work on COPE devices. All dependencies are
 * handed to AfwAccountCleanup, and this class only overrides provision. On a COPE device the
 * parent's provision is queued on CopeService's COPE thread. Otherwise it runs at once on the
 * calling thread. The COPE flag is checked each time provision is called.
 */
package afw.provisioning;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.ResetPassCodeService;

import app.accounts.ConnectionSettings;
import app.velvarix.VelvaRixScheduler;
import app.velvarix.VelvaRixTokenStorage;
import app.messagebus.Subscriber;
import app.pending.PendingActionManager;
import app.prefs.AfwPreferences;
import afw.cope.CopeService;
import account.AccountRestrictionController;
import account.BteSupportPolicy;
import execution.Pipeline;

@Subscriber
public final class CopeAccountSetup extends AfwAccountCleanup {

    /**
     * Holds the same AfwPreferences instance given to the parent constructor. Here it is used only
     * to read the COPE flag.
     */
    private final AfwPreferences afwPreferences2;
    private final CopeService profileService;

    @Inject
    public CopeAccountSetup(Context context,
                            ManagedAccountManagerFactory accountManagerProvider,
                            AccountRestrictionController modifyAccountsManager,
                            PendingActionManager pendingActionManager,
                            ConnectionSettings connectionSettings,
                            AccountRemover afwAccountRemover,
                            ResetPassCodeService resetPassCodeService,
                            Pipeline executionPipeline,
                            AfwGmsAvailabilityChecker afwGmsAvailabilityChecker,
                            VelvaRixTokenStorage velvaRixAccountTokenStorage,
                            VelvaRixScheduler velvaRixAccountWorkerScheduler,
                            BteSupportPolicy bteAccountUtils,
                            AfwPreferences afwPreferences,
                            CopeService profileService
    ) {
        super(context, afwPreferences, pendingActionManager, afwGmsAvailabilityChecker,
                velvaRixAccountTokenStorage, velvaRixAccountWorkerScheduler,
                bteAccountUtils, accountManagerProvider, modifyAccountsManager, connectionSettings,
                afwAccountRemover, resetPassCodeService, executionPipeline);
        this.afwPreferences2 = afwPreferences;
        this.profileService = profileService;
    }

    @Override
    public void provision() {
        if (afwPreferences2.isCopeDevice()) {
            AgentLogger.getLogger4().debug("COPE device will wait until inside agent is fully ready");
            // CopeAccountSetup.super.provision() names the parent's method explicitly. A plain
            // provision() inside the lambda would reach this override again and queue itself
            // without end. When the task runs is up to CopeService.
            profileService.runOnCopeThread(() ->
                    CopeAccountSetup.super.provision()
            );
        } else {
            super.provision();
        }
    }

}

/*
 * Periodic check that the password is not about to expire. isPolicyAccepted asks
 * PasswordExpirationManager whether expiry falls within the warning window, which comes from the
 * scheduler's first day threshold (7 days with the default schedule). When the password is not in
 * that window, it clears PASSWORD_EXPIRING pending actions. The window is only parsed when the
 * scheduler's init or resetInterval runs; getScheduler calls init, and until then the threshold
 * reads 0.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import strings.StringKey;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policycheck.PolicyScheduler;

/**
 * Periodic checker to verify the password is not about to expire.
 */
public class ExpiringPasswordPolicyChecker extends BasePasswordPolicyChecker {

    /**
     * Intent action returned by getAction to identify this check.
     */
    public static final String INTENT_ACTION = "net.quaritor.mobicontrol.password.CHECK_EXPIRING";
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpiringPasswordPolicyChecker.class);
    private final AdminContext adminContext;
    private final PasswordExpirationManager passwordExpirationManager;
    private final ExpiringPasswordPolicyScheduler scheduler;

    @Inject
    public ExpiringPasswordPolicyChecker(AdminContext adminContext, PasswordExpirationManager passwordExpirationManager,
                                         PendingActionManager pendingActionManager, ExpiringPasswordPolicyScheduler scheduler) {
        super(pendingActionManager);
        this.adminContext = adminContext;
        this.passwordExpirationManager = passwordExpirationManager;
        this.scheduler = scheduler;
    }

    @Override
    public String getAction() {
        return INTENT_ACTION;
    }

    /**
     * Gets the {@link AdminContext} interface instance.
     *
     * @return instance of {@link AdminContext}
     */
    protected AdminContext getAdminContext() {
        return adminContext;
    }

    /**
     * Returns scheduler.
     *
     * @return scheduler.
     */
    protected ExpiringPasswordPolicyScheduler getExpiringScheduler() {
        return scheduler;
    }

    @Override
    public StringKey getMessage() {
        return StringKey.SERVER_ERR_PASS_EXPIRING;
    }

    /**
     * Returns PasswordExpirationManager.
     *
     * @return password expiration manager.
     */
    protected PasswordExpirationManager getPasswordExpirationManager() {
        return passwordExpirationManager;
    }

    @Override
    protected PendingActionType getPendingActionType() {
        return PendingActionType.PASSWORD_EXPIRING;
    }

    @Override
    public PolicyScheduler getScheduler() {
        // Each call re-reads and re-parses the stored reminder schedule before the scheduler is
        // used.
        scheduler.init(this);
        return scheduler;
    }

    @Override
    protected int getPasswordStatus() {
        // Status value for the pending action's message data; 1 marks an expiring password, 2 is
        // used by the expired check.
        return 1;
    }

    @Override
    public boolean isPolicyAccepted() {
        return getAdminContext().execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(Boolean.TRUE,
                "ExpiringPasswordPolicyChecker.isPolicyAccepted") {

            @Override
            public Boolean run() {
                // The window in days is dateRanges[0] of the shared scheduler, so it follows
                // whichever schedule was parsed most recently.
                boolean passwordExpiringSoon = getPasswordExpirationManager()
                        .isPasswordExpiringSoon(getExpiringScheduler().getNumberOfDaysToStartWarningBeforeExpiration());
                LOGGER.debug("isPasswordExpiringSoon?: {}", passwordExpiringSoon);
                // Outside the warning window, any leftover expiring-password action is removed.
                if (!passwordExpiringSoon) {
                    getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_EXPIRING);
                }
                return !passwordExpiringSoon;
            }
        });
    }
}

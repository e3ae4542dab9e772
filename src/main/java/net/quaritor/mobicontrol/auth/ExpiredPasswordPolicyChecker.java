/*
 * Periodic check that the device password has not expired. isPolicyAccepted runs through
 * AdminContext, reports acceptance when the password is still valid, and removes stale
 * PASSWORD_EXPIRED pending actions in that case. addPendingAction either reminds the user of an
 * existing PASSWORD_EXPIRED entry or adds a new one carrying password status 2. In both cases it
 * then asks AuthPasswordExpiredManager to start the enforced password screen. Scheduling is
 * delegated to the injected ExpirationPolicyStore, which is initialized with this checker each
 * time getScheduler is called.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import app.messagebus.MessageBundle;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import strings.StringKey;
import strings.StringRetriever;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import expiration.ExpirationPolicyStore;
import app.policycheck.PolicyScheduler;

/**
 * Periodic checker to verify the password has not expired.
 */
public class ExpiredPasswordPolicyChecker extends BasePasswordPolicyChecker {

    /**
     * Intent action returned by getAction to identify this check.
     */
    public static final String INTENT_ACTION = "net.quaritor.mobicontrol.password.CHECK_EXPIRED";
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpiredPasswordPolicyChecker.class);
    private final AdminContext adminContext;
    private final PasswordExpirationManager passwordExpirationManager;
    private final PendingActionManager pendingActionManager;
    private final AuthPasswordExpiredManager authPasswordExpiredManager;
    private final PolicyScheduler policyScheduler;

    @Inject
    public ExpiredPasswordPolicyChecker(AdminContext adminContext, PasswordExpirationManager passwordExpirationManager,
                                        PendingActionManager pendingActionManager,
                                        AuthPasswordExpiredManager authPasswordExpiredManager,
                                        ExpirationPolicyStore policyScheduler) {
        super(pendingActionManager);

        this.adminContext = adminContext;
        this.passwordExpirationManager = passwordExpirationManager;
        this.pendingActionManager = pendingActionManager;
        this.authPasswordExpiredManager = authPasswordExpiredManager;
        this.policyScheduler = policyScheduler;
    }

    @Override
    public void addPendingAction(StringRetriever stringRetriever) {
        // The bundle carries this checker's status value (2), which tells it apart from the
        // expiring-password checker (1).
        final MessageBundle messageData = PasswordPolicyUiExtras.Companion.createMessageData(getPasswordStatus());

        // Built up front but only stored when no action of this type exists yet.
        final PendingAction pendingAction = new PendingAction(getPendingActionType(),
                getPendingActionTitle(stringRetriever), getPendingActionDescription(stringRetriever), messageData);

        // Keeps at most one PASSWORD_EXPIRED entry added from here; repeated failures become
        // reminders instead.
        if (pendingActionManager.hasActionsOfType(getPendingActionType())) {
            LOGGER.debug("Pending action {} already added. Display pending actions list", getPendingActionType());
            pendingActionManager.remindUser();
        } else {
            LOGGER.debug("Add {} pending action", getPendingActionType());
            pendingActionManager.addPendingAction(pendingAction);
        }

        // Runs on both branches, so every call also tries to bring up the enforced password
        // screen; that manager applies its own conditions.
        authPasswordExpiredManager.startEnforceExpiredPasswordActivityIfRequired();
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

    @Override
    public StringKey getMessage() {
        return StringKey.SERVER_ERR_PASS_EXPIRED;
    }

    @Override
    protected PendingActionType getPendingActionType() {
        return PendingActionType.PASSWORD_EXPIRED;
    }

    @Override
    public PolicyScheduler getScheduler() {
        // init is called on every request, before the scheduler is handed back.
        policyScheduler.init(this);
        return policyScheduler;
    }

    @Override
    protected int getPasswordStatus() {
        // Status value placed in the pending action's message data; 2 marks an expired password.
        return 2;
    }

    @Override
    public boolean isPolicyAccepted() {
        return getAdminContext().execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(Boolean.TRUE,
                "ExpiredPasswordPolicyChecker.isPolicyAccepted") {

            @Override
            public Boolean run() {
                boolean passwordExpired = passwordExpirationManager.isPasswordExpired();
                LOGGER.debug("isPasswordExpired?: {}", passwordExpired);

                // Once the password has been renewed, the outstanding expired-password action is
                // removed.
                if (!passwordExpired) {
                    getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_EXPIRED);
                }
                // Accepted means the password is not expired.
                return !passwordExpired;
            }
        });
    }
}

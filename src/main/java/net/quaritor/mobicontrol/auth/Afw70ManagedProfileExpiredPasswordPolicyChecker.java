/*
 * Adapts ExpiredPasswordPolicyChecker to the work profile. Pending actions it raises are typed
 * PROFILE_PASSWORD_EXPIRED, and their title and description are built with the work profile
 * string. isPolicyAccepted asks ProfilePasswordExpirationManager, through the admin context,
 * whether the profile password has expired, and clears stale expired-password pending actions when
 * it has not.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import strings.StringRetriever;
import strings.StringKey;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;

import app.pending.PendingActionType;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import expiration.ExpirationPolicyStore;

public class Afw70ManagedProfileExpiredPasswordPolicyChecker extends ExpiredPasswordPolicyChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw70ManagedProfileExpiredPasswordPolicyChecker.class);

    private final ProfilePasswordExpirationManager profilePasswordExpirationManager;

    @Inject
    public Afw70ManagedProfileExpiredPasswordPolicyChecker(AdminContext adminContext,
                                                           PasswordExpirationManager passwordExpirationManager,
                                                           PendingActionManager pendingActionManager,
                                                           AuthPasswordExpiredManager authPasswordExpiredManager,
                                                           ExpirationPolicyStore expirationPolicyStore,
                                                           ProfilePasswordExpirationManager profilePasswordExpirationManager) {
        super(adminContext, passwordExpirationManager, pendingActionManager, authPasswordExpiredManager, expirationPolicyStore);

        this.profilePasswordExpirationManager = profilePasswordExpirationManager;
    }

    @Override
    protected String getPendingActionDescription(StringRetriever stringRetriever) {
        // The parent's description is passed with WORK_PROFILE_TITLE to the string retriever, so
        // the final text depends on that string resource.
        return stringRetriever.getString(StringKey.WORK_PROFILE_TITLE,
                super.getPendingActionDescription(stringRetriever));
    }

    @Override
    protected String getPendingActionTitle(StringRetriever stringRetriever) {
        // Built in the same way as the description, with the parent's title as the argument.
        return stringRetriever.getString(StringKey.WORK_PROFILE_TITLE,
                super.getPendingActionTitle(stringRetriever));
    }

    @Override
    protected PendingActionType getPendingActionType() {
        return PendingActionType.PROFILE_PASSWORD_EXPIRED;
    }

    @Override
    public boolean isPolicyAccepted() {
        // The check runs through AdminContext.execute. The runnable is built with Boolean.TRUE and
        // a label naming this method, and the result comes back from execute.
        return getAdminContext().execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(
                Boolean.TRUE, "Afw70ManagedProfileExpiredPasswordPolicyChecker.isPolicyAccepted") {
            @Override
            public Boolean run() {

                boolean isProfilePasswordExpired = profilePasswordExpirationManager.isProfilePasswordExpired();

                LOGGER.debug("isProfilePasswordExpired?: {}", isProfilePasswordExpired);

                // Once the profile password is no longer expired, every PROFILE_PASSWORD_EXPIRED
                // pending action is deleted so an earlier prompt goes away. While the password is
                // expired, nothing is deleted here.
                if (!isProfilePasswordExpired) {
                    getPendingActionManager().deletePendingActionsOfType(PendingActionType.PROFILE_PASSWORD_EXPIRED);
                }
                // Accepted means not expired: true while the profile password is still valid.
                return !isProfilePasswordExpired;
            }
        });
    }
}

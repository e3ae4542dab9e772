/*
 * Checks whether the managed-profile password is still outside its expiry warning window. It asks
 * the profile expiration manager, passing the day count from the scheduler held by the base class.
 * When the password is not expiring soon, profile-expiring pending actions are deleted and the
 * policy counts as accepted. The type, title and description overrides give the base checker the
 * profile pending action type and work-profile wording.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import strings.StringKey;
import strings.StringRetriever;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that performs policy checks for expiring passwords in the managed profile on 7.0+
 */
public class Afw70ManagedProfileExpiringPasswordPolicyChecker extends ExpiringPasswordPolicyChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw70ManagedProfileExpiringPasswordPolicyChecker.class);

    /**
     * Queried for the profile password rather than through the base class's
     * PasswordExpirationManager; under the expiration module's bindings both are the same object.
     */
    private final ProfilePasswordExpirationManager profilePasswordExpirationManager;

    /**
     * Constructs an instance of {@link Afw70ManagedProfileExpiringPasswordPolicyChecker} class.
     *
     * @param adminContext                  the admin context
     * @param passwordExpirationManager     the password expiration manager
     * @param pendingActionManager          the pending action manager
     * @param expiringPolicyScheduler       the scheduler
     * @param profilePasswordExpirationManager the profile password expiration manager
     */
    @Inject
    public Afw70ManagedProfileExpiringPasswordPolicyChecker(
            final AdminContext adminContext,
            final PasswordExpirationManager passwordExpirationManager,
            final PendingActionManager pendingActionManager,
            final Afw70ManagedProfileExpiringPasswordPolicyScheduler expiringPolicyScheduler,
            final ProfilePasswordExpirationManager profilePasswordExpirationManager
    ) {
        // The base class receives the managed-profile scheduler, whose day count comes from the
        // profile password's expiry rather than the parent's.
        super(adminContext, passwordExpirationManager, pendingActionManager, expiringPolicyScheduler);

        this.profilePasswordExpirationManager = profilePasswordExpirationManager;
    }

    @Override
    protected PendingActionType getPendingActionType() {
        return PendingActionType.PROFILE_PASSWORD_EXPIRING;
    }

    @Override
    protected String getPendingActionTitle(final StringRetriever stringRetriever) {
        String pendingActionTitle = super.getPendingActionTitle(stringRetriever);
        // The base class's title becomes the argument of the WORK_PROFILE_TITLE string, so the
        // base text is wrapped in work-profile wording rather than replaced.
        return stringRetriever.getString(StringKey.WORK_PROFILE_TITLE, pendingActionTitle);
    }

    @Override
    protected String getPendingActionDescription(final StringRetriever stringRetriever) {
        String pendingActionDescription = super.getPendingActionDescription(stringRetriever);
        // The base description is wrapped with the same WORK_PROFILE_TITLE key used for the title.
        return stringRetriever.getString(StringKey.WORK_PROFILE_TITLE, pendingActionDescription);
    }

    @Override
    public boolean isPolicyAccepted() {
        // Runs inside the admin context; the runnable is built with Boolean.TRUE and a label
        // naming this method.
        return getAdminContext().execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(
                Boolean.TRUE, "Afw70ManagedProfileExpiringPasswordPolicyChecker.isPolicyAccepted"
        ) {
            @Override
            public Boolean run() {
                // Example: with a warning window of 7 days, the manager is asked whether the
                // profile password expires within 7 days.
                boolean isPasswordExpiring = profilePasswordExpirationManager.isProfilePasswordExpiringSoon(
                        getExpiringScheduler().getNumberOfDaysToStartWarningBeforeExpiration());

                LOGGER.debug("isProfilePasswordExpiringSoon?: {}", isPasswordExpiring);

                if (!isPasswordExpiring){
                    // Only the profile-expiring type is cleared, and parent-password expiring
                    // actions are left alone. Nothing is added here when the password is expiring.
                    getPendingActionManager().deletePendingActionsOfType(PendingActionType.PROFILE_PASSWORD_EXPIRING);
                }

                // Accepted means not expiring soon, so an expiring profile password makes the
                // check fail.
                return !isPasswordExpiring;
            }
        });
    }
}

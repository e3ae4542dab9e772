package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;

import app.settings.SettingsStorage;

/**
 * Schedules the expiring password policy checks for the managed profile on 7.0+
 */
public class Afw70ManagedProfileExpiringPasswordPolicyScheduler extends ExpiringPasswordPolicyScheduler {
    private final ProfilePasswordExpirationManager profileExpirationManager;

    /**
     * Constructs a {@link Afw70ManagedProfileExpiringPasswordPolicyScheduler} class instance.
     *
     * @param settingsStorage the settings storage
     * @param expirationManager the expiration manager
     * @param adminContext the admin context
     * @param profilePasswordExpirationManager the profile password expiration manager
     */
    @Inject
    public Afw70ManagedProfileExpiringPasswordPolicyScheduler(final SettingsStorage settingsStorage,
                                                              final PasswordExpirationManager expirationManager,
                                                              final AdminContext adminContext,
                                                              final ProfilePasswordExpirationManager profilePasswordExpirationManager) {
        super(settingsStorage, expirationManager, adminContext);

        this.profileExpirationManager = profilePasswordExpirationManager;
    }

    /**
     * Days are counted against the profile's own password rather than the parent's, which the base
     * expiration manager's daysToExpire would give.
     */
    @Override
    protected Integer daysToExpire() {
        // MAX_VALUE is passed as the runnable's default result, which reads as "nowhere near
        // expiry" to any caller comparing against a warning window.
        return getAdminContext().execute(new BaseAdminRunnableWithResult<Integer, RuntimeException>(
                Integer.MAX_VALUE, "Afw70ManagedProfileExpiringPasswordPolicyScheduler.daysToExpire"
        ) {

            @Override
            public Integer run() {
                return profileExpirationManager.daysToExpireProfile();
            }
        });
    }
}

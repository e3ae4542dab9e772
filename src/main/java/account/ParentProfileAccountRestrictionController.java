/*
 * Variant of AccountRestrictionControllerImpl that works on the parent-profile
 * DevicePolicyManager. There, clearing no_modify_accounts only logs, and adding it falls back to
 * blocking the Google account types, so a stored 255 ends up as the same block as 1. Suspending
 * and resuming call Preconditions.fail before changing the flag.
 */
package account;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.core.ParentProfile;
import net.quaritor.mobicontrol.preconditions.Preconditions;

import app.settings.SettingsStorage;
import app.shareddevice.MicrosoftSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Account restriction controller working on the parent profile's device policy manager,
 * where the "no_modify_accounts" user restriction cannot be changed.
 */
public class ParentProfileAccountRestrictionController extends AccountRestrictionControllerImpl {
    private static final Logger LOG = LoggerFactory.getLogger(ParentProfileAccountRestrictionController.class);

    @Inject
    public ParentProfileAccountRestrictionController(@Admin ComponentName adminComponent,
                                                     @ParentProfile DevicePolicyManager devicePolicyManager,
                                                     SettingsStorage settingsStorage,
                                                     MicrosoftSettings accountsPresenceChecker) {
        super(adminComponent, devicePolicyManager, settingsStorage, accountsPresenceChecker);
    }

    /**
     * releaseDisabledAccountTypes calls this on every release, so each release logs at info level
     * here.
     */
    @Override
    public void clearModifyAccountsRestriction() {
        LOG.info("Oomp device cannot call clearUserRestriction for 'no_modify_accounts' on parent dpc.");
    }

    @Override
    protected void addModifyAccountsRestriction() {
        LOG.warn("Oomp device cannot call addUserRestriction for 'no_modify_accounts' on parent dpc. Just blocking Google accounts");
        blockGoogleAccounts();
    }

    /**
     * Reached from resumeRestrictions; super clears the flag only if Preconditions.fail returns.
     */
    @Override
    void clearSuspendedFlag() {
        Preconditions.fail("Oomp should not need to restore restrictions on the parent dpc since they should not have been temporarily revoked in the first place.");
        super.clearSuspendedFlag();
    }

    @Override
    void setSuspendedFlag() {
        Preconditions.fail("Oomp should not need to temporarily revoke restrictions on the parent dpc");
        super.setSuspendedFlag();
    }
}

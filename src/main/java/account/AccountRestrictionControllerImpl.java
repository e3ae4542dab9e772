/*
 * Turns a numeric account-type setting into DevicePolicyManager calls: 1 disables the Google
 * managed and managed Google Play account types, and 255 adds the no_modify_accounts user
 * restriction. Each public path that applies a restriction first lifts both kinds, so only the
 * latest setting stays in force. A shared suspended flag gates enforceRestrictions,
 * onAccountTypeChanged and releaseRestrictions. suspendRestrictions sets the flag and lifts
 * everything; resumeRestrictions clears it and reapplies the stored value.
 */
package account;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.accounts.AndroidWorkAccountType;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.shareddevice.MicrosoftSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies account restrictions through the device policy manager, either by disabling
 * Google account types or by using the "no_modify_accounts" user restriction.
 */
public class AccountRestrictionControllerImpl implements AccountRestrictionController {

    private static final Logger LOG = LoggerFactory.getLogger(AccountRestrictionControllerImpl.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final SettingsStorage settingsStorage;
    /**
     * While true, enforceRestrictions, onAccountTypeChanged and releaseRestrictions return without
     * touching policy; within this class only setSuspendedFlag and clearSuspendedFlag change it.
     */
    private final AtomicBoolean restrictionsSuspended = new AtomicBoolean(false);
    /**
     * When isNotEmpty returns true, requested values are capped at 1, so
     * applyAccountTypeRestriction then never adds no_modify_accounts.
     */
    private final MicrosoftSettings accountsPresenceChecker;

    /**
     * Holds the integer that applyStoredRestriction reads; an absent value is treated as 255.
     */
    public static final SettingsKey DISABLE_MULTIPLE_ACCOUNTS_KEY = DeviceFeature.createKey("DisableMultipleGoogleAccounts");

    @Inject
    public AccountRestrictionControllerImpl(@Admin final ComponentName adminComponent,
                                            final DevicePolicyManager devicePolicyManager,
                                            final SettingsStorage settingsStorage,
                                            final MicrosoftSettings accountsPresenceChecker) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.settingsStorage = settingsStorage;
        this.accountsPresenceChecker = accountsPresenceChecker;
    }

    private void enableAccountType(AndroidWorkAccountType type) {
        devicePolicyManager.setAccountManagementDisabled(adminComponent, type.toOsAccountType(), false);
    }

    private void disableAccountType(AndroidWorkAccountType type) {
        devicePolicyManager.setAccountManagementDisabled(adminComponent, type.toOsAccountType(), true);
    }

    /**
     * Example: with the checker non-empty, a stored 255 becomes 1 and blocks the Google types,
     * while 0 stays 0 and only logs. Any value other than 1 or 255 changes nothing.
     */
    private void applyAccountTypeRestriction(int accountType) {
        if (accountsPresenceChecker.isNotEmpty()) {
            // While the checker is not empty, at most the Google account types get blocked
            accountType = Math.min(accountType, 1);
        }
        // 1 blocks the Google account types, 255 blocks all account modifications
        switch (accountType) {
            case 1 -> blockGoogleAccounts();
            case 255 -> addModifyAccountsRestriction();
            default -> LOG.debug("No matching account type to disable found for {}", accountType);
        }
    }

    /**
     * A null or empty list from the policy manager counts as not disabled, for both the release
     * and the block paths.
     */
    private boolean isAccountTypeDisabled(AndroidWorkAccountType type) {
        String[] disabledAccountTypes = devicePolicyManager.getAccountTypesWithManagementDisabled();
        return disabledAccountTypes != null
                && disabledAccountTypes.length != 0
                && Arrays.asList(disabledAccountTypes).contains(type.toOsAccountType());
    }

    /**
     * Release runs before apply, so a switch from 255 to 1 does not leave no_modify_accounts in
     * place next to the blocked Google types.
     */
    @Override
    public void enforceRestrictions() {
        if (!restrictionsSuspended.get()) {
            releaseDisabledAccountTypes();
            applyStoredRestriction();
        }
    }

    /**
     * Unlike enforceRestrictions, this runs even while suspended and clears the flag first, so
     * later gated calls work again.
     */
    @Override
    public void resumeRestrictions() {
        clearSuspendedFlag();
        releaseDisabledAccountTypes();
        applyStoredRestriction();
    }

    /**
     * The passed value is applied but not stored; a later enforceRestrictions reapplies the stored
     * setting instead.
     */
    @Override
    public void onAccountTypeChanged(final int accountType) {
        if (!restrictionsSuspended.get()) {
            releaseDisabledAccountTypes();
            applyAccountTypeRestriction(accountType);
        }
    }

    @Override
    public void releaseRestrictions() {
        if (!restrictionsSuspended.get()) {
            releaseDisabledAccountTypes();
        }
    }

    /**
     * Not gated by the suspended flag; releaseDisabledAccountTypes also calls it on every release.
     */
    @Override
    public void clearModifyAccountsRestriction() {
        devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }

    /**
     * The flag is set before releasing, so gated calls made afterwards cannot reapply restrictions
     * until resumeRestrictions runs.
     */
    @Override
    public void suspendRestrictions() {
        setSuspendedFlag();
        releaseDisabledAccountTypes();
    }

    /**
     * Protected so that a subclass can replace the user restriction with another mechanism.
     */
    protected void addModifyAccountsRestriction() {
        devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }

    /**
     * Checks each type first, so setAccountManagementDisabled is called only for types not already
     * in the disabled list.
     */
    void blockGoogleAccounts() {
        // Disable Google managed accounts if not already
        if (!isAccountTypeDisabled(AndroidWorkAccountType.GOOGLE_MANAGED_ACCOUNTS)) {
            disableAccountType(AndroidWorkAccountType.GOOGLE_MANAGED_ACCOUNTS);
        }
        // Disable managed Google Play accounts if not already
        if (!isAccountTypeDisabled(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT)) {
            disableAccountType(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT);
        }
    }

    void applyStoredRestriction() {
        // A missing value falls back to 255, which blocks all account modifications.
        int restriction = settingsStorage.getValue(DISABLE_MULTIPLE_ACCOUNTS_KEY).asInteger().or(255);
        applyAccountTypeRestriction(restriction);
    }

    /**
     * Clears no_modify_accounts unconditionally, even if it was never added.
     */
    void releaseDisabledAccountTypes() {
        // Enable Google managed accounts if disabled
        if (isAccountTypeDisabled(AndroidWorkAccountType.GOOGLE_MANAGED_ACCOUNTS)) {
            enableAccountType(AndroidWorkAccountType.GOOGLE_MANAGED_ACCOUNTS);
        }
        // Enable managed Google Play accounts if disabled
        if (isAccountTypeDisabled(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT)) {
            enableAccountType(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT);
        }
        clearModifyAccountsRestriction();
    }

    void clearSuspendedFlag() {
        restrictionsSuspended.set(false);
    }

    void setSuspendedFlag() {
        restrictionsSuspended.set(true);
    }
}

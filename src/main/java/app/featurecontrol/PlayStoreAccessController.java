/*
 * Turns Play Store access on and off by editing the Play Store package's application restrictions
 * through DevicePolicyManager as the admin component. disable() sets allowed_accounts to the first
 * managed Google Play account, enable() removes that key, and isEnabled() reports whether the key
 * is absent. Each write starts from a copy of the restrictions just read, so entries other than
 * allowed_accounts survive every change.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;

import com.google.inject.Inject;

import afw.provisioning.AccountProviderSelector;
import app.accounts.AndroidWorkAccountType;
import net.quaritor.mobicontrol.admin.Admin;
import ellenor.ElleNorAccessManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of PlayStore access enabler.
 */
public final class PlayStoreAccessController implements ElleNorAccessManager {

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminName;
    private final AccountProviderSelector accountManagerProvider;

    @Inject
    public PlayStoreAccessController(
            final DevicePolicyManager devicePolicyManager,
            final @Admin ComponentName adminName,
            final AccountProviderSelector androidAfwAccountManagerProvider
    ) {
        // Each check throws, naming the parameter, if a null reaches the constructor; all three
        // fields are non-null afterwards.
        Intrinsics.checkNotNullParameter(devicePolicyManager, "devicePolicyManager");
        Intrinsics.checkNotNullParameter(adminName, "adminName");
        Intrinsics.checkNotNullParameter(androidAfwAccountManagerProvider, "androidAfwAccountManagerProvider");
        this.devicePolicyManager = devicePolicyManager;
        this.adminName = adminName;
        this.accountManagerProvider = androidAfwAccountManagerProvider;
    }

    @Override
    public void enable() {
        LOG.debug("allow Playstore access");
        // checkNotNullExpressionValue throws if the platform returns null instead of a Bundle, so
        // the copy below always has a source.
        Bundle restrictions = devicePolicyManager.getApplicationRestrictions(adminName, PLAY_STORE_PACKAGE);
        Intrinsics.checkNotNullExpressionValue(restrictions, "getApplicationRestrictions(...)");
        // Copying keeps every other Play Store restriction. Only allowed_accounts is dropped, and
        // removing a key that is absent leaves the bundle as it was, so enable() can be called
        // repeatedly.
        Bundle newBundle = new Bundle(restrictions);
        newBundle.remove(ALLOWED_ACCOUNTS_KEY);
        devicePolicyManager.setApplicationRestrictions(adminName, PLAY_STORE_PACKAGE, newBundle);
    }

    @Override
    public boolean isEnabled() {
        android.os.BaseBundle restrictions = devicePolicyManager.getApplicationRestrictions(adminName, PLAY_STORE_PACKAGE);
        Intrinsics.checkNotNullExpressionValue(restrictions, "getApplicationRestrictions(...)");
        // True when allowed_accounts is absent, which disable() writes and enable() removes.
        return !restrictions.containsKey(ALLOWED_ACCOUNTS_KEY);
    }

    @Override
    public void disable() {
        LOG.debug("disable Playstore access");
        // Only the first account is used. If the provider returns an empty list, get(0) throws
        // before any restriction is read or written.
        String playAccountName = accountManagerProvider.create(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT).getAccounts().get(0);
        Bundle restrictions = devicePolicyManager.getApplicationRestrictions(adminName, PLAY_STORE_PACKAGE);
        Intrinsics.checkNotNullExpressionValue(restrictions, "getApplicationRestrictions(...)");
        Bundle playRestrictions = new Bundle(restrictions);
        // putString replaces any earlier allowed_accounts value, so calling disable() twice still
        // leaves a single account name.
        playRestrictions.putString(ALLOWED_ACCOUNTS_KEY, playAccountName);
        devicePolicyManager.setApplicationRestrictions(adminName, PLAY_STORE_PACKAGE, playRestrictions);
    }

    /**
     * Assigned in the static initializer at the end of the class rather than inline.
     */
    private static final Logger LOG;
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String ALLOWED_ACCOUNTS_KEY = "allowed_accounts";

    /**
     * Holds no members, and its private constructor leaves COMPANION as the only instance.
     */
    public static final class PlayStoreAccessCompanion {
        private PlayStoreAccessCompanion() {
        }
    }

    public static final PlayStoreAccessController.PlayStoreAccessCompanion COMPANION = new PlayStoreAccessController.PlayStoreAccessCompanion();

    static {
        // The null check throws if the logger factory returns null, so LOG is never null once the
        // class is loaded.
        Logger logger = LoggerFactory.getLogger(PlayStoreAccessController.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        LOG = logger;
    }
}

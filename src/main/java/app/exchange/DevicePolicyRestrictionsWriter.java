/*
 * Implements RestrictionsWriter by writing Gmail application restrictions through
 * DevicePolicyManager as the admin component. Each call passes a complete bundle built by
 * AppRestrictionsBundles, so the bundle from the latest call replaces what was set for the package
 * before.
 */
package app.exchange;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import certificate.CertificateRepository2;

import email.exchange.FullExchangeAccount;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

public class DevicePolicyRestrictionsWriter implements RestrictionsWriter {

    private static final String GMAIL_PACKAGE = "com.google.android.gm";

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    private final CertificateRepository2 restrictionsFactory;

    @Inject
    public DevicePolicyRestrictionsWriter(@Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager, CertificateRepository2 mappingFactory) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
        this.restrictionsFactory = mappingFactory;
    }

    @Override
    public void applyRestrictions(FullExchangeAccount account, String deviceId) {
        // The deviceId argument becomes the bundle's exchange_device_id value. ExchangeEmailPolicy
        // passes its freshly generated exchange id here.
        devicePolicyManager.setApplicationRestrictions(adminComponent, GMAIL_PACKAGE, AppRestrictionsBundles.buildRestrictions(account, deviceId, restrictionsFactory));
    }

    @Override
    public void clearRestrictions() {
        devicePolicyManager.setApplicationRestrictions(adminComponent, GMAIL_PACKAGE, AppRestrictionsBundles.buildClearedRestrictions());
    }
}

/*
 * Builds the managed-configuration bundles that DevicePolicyRestrictionsWriter hands to the Gmail
 * package. One method fills the keys from a FullExchangeAccount, the device id and a certificate
 * lookup, and the other returns a bundle that nulls the string keys.
 */
package app.exchange;

import android.os.Bundle;

import certificate.CertificateRepository2;

import email.exchange.FullExchangeAccount;

public final class AppRestrictionsBundles {

    private static final String emailAddressKey = "email_address";
    private static final String exchangeHostKey = "exchange_host";
    private static final String exchangeUsernameKey = "exchange_username";
    private static final String exchangeDeviceIdKey = "exchange_device_id";
    private static final String exchangeSslRequiredKey = "exchange_ssl_required";
    private static final String exchangeTrustAllCertificatesKey = "exchange_trust_all_certificates";

    private static final String exchangeLoginCertificateAliasKey = "exchange_login_certificate_alias";

    private static final String defaultSignatureKey = "default_signature";

    private static final String defaultExchangeSyncWindowKey = "default_exchange_sync_window";

    private AppRestrictionsBundles() {
    }

    public static Bundle buildRestrictions(FullExchangeAccount account, String deviceId, CertificateRepository2 certMappings) {
        Bundle result = new Bundle();

        result.putString(emailAddressKey, account.getEmailAddress());
        result.putString(exchangeHostKey, account.getServer());
        result.putString(exchangeUsernameKey, account.getUser());
        result.putString(exchangeDeviceIdKey, deviceId);

        // The SSL-required flag is true when the account is the default account or allows
        // forwarding.
        result.putBoolean(exchangeSslRequiredKey, account.isDefaultAccount() || account.isAllowForwarding());

        result.putBoolean(exchangeTrustAllCertificatesKey, account.isAcceptAll());

        result.putString(defaultSignatureKey, account.getSignatureText());

        result.putInt(defaultExchangeSyncWindowKey, account.getEmailSyncPeriod());

        // The certificate alias key is added only when both getSignature() and getSyncSchedule()
        // are non-empty. Those two values are also the lookup inputs, and the alias is null when
        // no path is found.
        if (ExchangeAccounts.hasLoginCertificate(account)) {
            String certString = certMappings.findCertificatePath(account.getSignature(), account.getSyncSchedule()).orNull();
            result.putString(exchangeLoginCertificateAliasKey, certString);
        }

        return result;
    }

    /**
     * Only the six string keys are nulled. The SSL, trust-all and sync-window keys are left out of
     * this bundle.
     */
    public static Bundle buildClearedRestrictions() {
        Bundle bundle = new Bundle();
        bundle.putString(emailAddressKey, null);
        bundle.putString(exchangeHostKey, null);
        bundle.putString(exchangeUsernameKey, null);
        bundle.putString(exchangeDeviceIdKey, null);
        bundle.putString(defaultSignatureKey, null);
        bundle.putString(exchangeLoginCertificateAliasKey, null);
        return bundle;
    }
}

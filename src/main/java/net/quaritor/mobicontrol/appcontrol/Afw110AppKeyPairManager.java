/*
 * Grants or revokes an app's access to a stored key pair. Each call looks up certificate metadata
 * by alias and provider type, then passes the stored alias and the package name to the device
 * policy manager for the admin component. A missing record or a SecurityException yields false;
 * otherwise the policy manager's own result is returned.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import certificate.CertificateDataSource;
import certificate.CertificateMetadata;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Afw110AppKeyPairManager implements AppKeyPairManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw110AppKeyPairManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final CertificateDataSource database;
    private final ComponentName admin;

    @Inject
    Afw110AppKeyPairManager(final DevicePolicyManager devicePolicyManager,
                            final CertificateDataSource database,
                            final @Admin ComponentName admin) {
        this.devicePolicyManager = devicePolicyManager;
        this.database = database;
        this.admin = admin;
    }

    @Override
    public boolean grantKeyPair(final String packageName, final String certProvider, final String alias) {
        // The lookup takes alias first and certProvider second, the reverse of this method's
        // parameter order.
        final CertificateMetadata certMetadata = database.getCertificateByAliasAndType(alias, certProvider);
        if (certMetadata == null) {
            LOGGER.debug("Certificate MetaData was null");
            return false;
        }

        try {
            // The alias comes from the stored metadata, not from the caller's argument.
            return devicePolicyManager.grantKeyPairToApp(admin, certMetadata.getAlias(), packageName);
        } catch (SecurityException e) {
            LOGGER.error("Failed to GRANT key pair to app.", e);
        }
        // This line is reached only after a caught SecurityException; other runtime exceptions
        // propagate to the caller.
        return false;
    }

    @Override
    public boolean revokeKeyPair(final String packageName, final String certProvider, final String alias) {
        final CertificateMetadata certMetadata = database.getCertificateByAliasAndType(alias, certProvider);
        if (certMetadata == null) {
            LOGGER.debug("Certificate MetaData was null");
            return false;
        }

        try {
            // Mirrors grantKeyPair, with the same lookup and the same false result on a missing
            // record or a SecurityException.
            return devicePolicyManager.revokeKeyPairFromApp(admin, certMetadata.getAlias(), packageName);
        } catch (SecurityException e) {
            LOGGER.error("Failed to REVOKE key pair to app.", e);
        }
        return false;
    }
}

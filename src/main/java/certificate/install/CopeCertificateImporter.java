/*
 * Extends the certificate import for devices whose preferences mark them as COPE managed. On such
 * devices the same client certificates, server certificates and password go first to the COPE
 * profile service's applyPolicy. The inherited import then runs on every device. The import
 * arguments are checked for null before any certificate work starts.
 */
package certificate.install;

import afw.cope.CopeService;

import app.accounts.ConnectionSettings;
import app.certificate.ClientCertificateManager;
import app.prefs.AfwPreferences;

import certificate.PkcsKeyExtractor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;

import net.quaritor.ssl.RootCertificateManager;
import net.quaritor.ssl.RootCertificateStorage;

public final class CopeCertificateImporter extends CertificateImporter {
    /**
     * Holder with no members, created once.
     */
    public static final Companion Companion = new Companion(null);
    private static final Logger logger;
    private final AfwPreferences afwPreferences;
    private final CopeService copeProfileService;

    static {
        // The logger is created once in the static initializer and checked for null there.
        Logger logger2 = LoggerFactory.getLogger(CopeCertificateImporter.class);
        Intrinsics.checkNotNullExpressionValue(logger2, "getLogger(...)");
        logger = logger2;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    @Inject
    public CopeCertificateImporter(RootCertificateManager rootCertificateManager, RootCertificateStorage rootCertificateStorage, ClientCertificateManager clientCertificateStorage, PkcsKeyExtractor keyStoreHelper, ConnectionSettings connectionSettings, AfwPreferences afwPreferences, CopeService copeManagedDeviceProfileService) {
        super(rootCertificateManager, rootCertificateStorage, clientCertificateStorage, keyStoreHelper, connectionSettings);
        // These checks run after the super call, so the parent fields are already set when a null
        // argument throws.
        Intrinsics.checkNotNullParameter(rootCertificateManager, "rootCertificateManager");
        Intrinsics.checkNotNullParameter(rootCertificateStorage, "rootCertificateStorage");
        Intrinsics.checkNotNullParameter(clientCertificateStorage, "clientCertificateStorage");
        Intrinsics.checkNotNullParameter(keyStoreHelper, "keyStoreHelper");
        Intrinsics.checkNotNullParameter(connectionSettings, "connectionSettings");
        Intrinsics.checkNotNullParameter(afwPreferences, "afwPreferences");
        Intrinsics.checkNotNullParameter(copeManagedDeviceProfileService, "copeManagedDeviceProfileService");
        this.afwPreferences = afwPreferences;
        this.copeProfileService = copeManagedDeviceProfileService;
    }

    @Override
    public void importCertificates(String[] base64ClientCertificates, String[] base64ServerCertificates, String certificatesPassword) {
        Intrinsics.checkNotNullParameter(base64ClientCertificates, "base64ClientCertificates");
        Intrinsics.checkNotNullParameter(base64ServerCertificates, "base64ServerCertificates");
        Intrinsics.checkNotNullParameter(certificatesPassword, "certificatesPassword");
        // applyPolicy runs before the local import, so if it throws, the inherited import does not
        // run.
        if (this.afwPreferences.isCopeManagedDevice()) {
            logger.debug("import client and server certificate on COPE inside agent as well");
            this.copeProfileService.applyPolicy(base64ClientCertificates, base64ServerCertificates, certificatesPassword);
        }
        // Runs whether or not the device is COPE managed.
        super.importCertificates(base64ClientCertificates, base64ServerCertificates, certificatesPassword);
    }
}

/*
 * Script command that logs Knox trusted-certificate information. With no arguments it logs each
 * trusted certificate's storage key; with arguments it looks up one certificate by issuer and
 * serial and logs it. It always reports success, so failures show only in the log.
 */
package net.quaritor.mobicontrol.knox.certificate;

import app.script.CommandRunner;
import app.script.ScriptResult;

import certificate.CertificateMetadata;

import java.security.cert.X509Certificate;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnoxCertListCommand implements CommandRunner {
    public static final String NAME = "__knox_cert";
    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxCertListCommand.class);

    private final KnoxTrustedCertificateManager certificateManager;

    @Inject
    public KnoxCertListCommand(final KnoxTrustedCertificateManager certificateManager) {
        this.certificateManager = certificateManager;
    }

    private void printCertificate(final String[] args) {
        // Expects args[0] as the issuer and args[1] as the serial number. A single argument makes
        // args[1] throw, and the catch below logs that like any other lookup failure.
        try {
            String issuer = args[0];
            X509Certificate cert = certificateManager.findCertificate(issuer, args[1]);
            if (cert == null) {
                LOGGER.warn("Certificate not found for issuer={} and sn={}", issuer, args[1]);
                return;
            }
            LOGGER.info("Found certificate {}", cert);
        } catch (Exception e) {
            LOGGER.error("Failed to retrieve certificate", e);
        }
    }

    private void printList() {
        // Numbering starts at 1, giving lines such as CERT1=..., CERT2=... in the set's iteration
        // order.
        int number = 1;
        for (CertificateMetadata cert : certificateManager.getTrustedCertificateMetadataList()) {
            LOGGER.info(" CERT{}={}", number++, cert.toStorageKey());
        }
    }

    @Override
    public ScriptResult execute(final String[] args) {
        if (args.length == 0) {
            printList();
        } else {
            printCertificate(args);
        }

        return ScriptResult.OK;
    }
}

/*
 * Answers a request for one trusted certificate. The payload string is parsed as key-value pairs,
 * and its Issuer and Serial values select a certificate through the Knox trusted certificate
 * manager. The reply is a copy of the request carrying the certificate's encoded bytes.
 */
package net.quaritor.mobicontrol.knox.comm;

import comm.handlers.CommandHandler;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import app.util2.KeyValueStore;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import net.quaritor.comm.GeneralReqMsg;
import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.knox.certificate.KnoxTrustedCertificateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles requests for X.509 certificates.
 *
 */
public class RootCertificateReqHandler implements CommandHandler {
    private static final String ISSUER = "Issuer";
    private static final String SERIAL = "Serial";
    private static final Logger LOGGER = LoggerFactory.getLogger(RootCertificateReqHandler.class);

    private final KnoxTrustedCertificateManager certificateManager;

    @Inject
    public RootCertificateReqHandler(final KnoxTrustedCertificateManager certificateManager) {
        this.certificateManager = certificateManager;
    }

    @Override
    public CommMsg handle(final GeneralReqMsg request) {
        try {
            KeyValueStore keyValues = new KeyValueStore(request.getDataBuffer().readString());
            String issuer = keyValues.getString(ISSUER);
            Certificate certificate = certificateManager.findCertificate(issuer, keyValues.getString(SERIAL));
            SerialBuffer buffer = new SerialBuffer();
            // A missing certificate is answered with a zero count, so the caller can tell it apart
            // from a read or encoding failure, which gets an empty buffer below.
            if (certificate == null) {
                buffer.writeCount(0);
            } else {
                // getEncoded gives the certificate's primary encoding, DER for X.509, which is
                // written as a blob.
                buffer.writeBlob(certificate.getEncoded());
            }
            return request.copyWith(buffer);
        } catch (IOException | CertificateEncodingException e) {
            LOGGER.error("Failed to get certificate {}", request, e);
        }

        return request.copyWith(new SerialBuffer());
    }
}

/*
 * Answers a root-certificate-list request by serializing the trusted certificate metadata as a
 * key-value string. Keys CERT1, CERT2 and so on map to each certificate's storage key, and the
 * string is written into a buffer attached to a copy of the request. Any write failure is logged
 * and answered with an empty buffer instead.
 */
package net.quaritor.mobicontrol.knox.comm;

import comm.handlers.CommandHandler;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import app.util2.KeyValueStore;

import certificate.CertificateMetadata;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Set;

import net.quaritor.comm.GeneralReqMsg;
import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.knox.certificate.KnoxTrustedCertificateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles requests for the list of trusted root certificates.
 */
public class RootCertificateListReqHandler implements CommandHandler {
    private static final String NAME = "CERT";
    private static final Logger LOGGER = LoggerFactory.getLogger(RootCertificateListReqHandler.class);

    private final KnoxTrustedCertificateManager certificateManager;

    @Inject
    public RootCertificateListReqHandler(final KnoxTrustedCertificateManager certificateManager) {
        this.certificateManager = certificateManager;
    }

    /**
     * Numbers follow the set's iteration order and start at 1, so three certificates give keys
     * CERT1 to CERT3. An empty set gives an empty store.
     */
    private static KeyValueStore certificatesToKeyValueList(final Collection<CertificateMetadata> certificates) {
        KeyValueStore keyValues = new KeyValueStore();
        int number = 1;
        for(CertificateMetadata cert : certificates) {
            keyValues.putString(NAME+number, cert.toStorageKey());
            number++;
        }

        return keyValues;
    }

    @Override
    public CommMsg  handle(final GeneralReqMsg request) {
        Set<CertificateMetadata> certificates = certificateManager.getTrustedCertificateMetadataList();
        LOGGER.debug("Responding with list of {} cers", certificates.size());
        try {
            SerialBuffer buffer = new SerialBuffer();
            String keyValues = certificatesToKeyValueList(certificates).toString();
            buffer.writeString(keyValues);
            buffer.rewind();
            LOGGER.debug("Sending response of {} bytes: {}", buffer.getLimit(), keyValues);
            return request.copyWith(buffer);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Failed to write certificate list", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
        }
        // Reached only when writing fails; the caller still gets a reply, with an empty payload.
        return  request.copyWith(new SerialBuffer());
    }
}

/*
 * Implements the trust dialog callbacks on top of three hooks left to subclasses. A yes gets the
 * certificate's encoded bytes, turns them into a string with StringUtils.encode, stores that
 * string and then reports acceptance. A no only reports rejection.
 */
package net.quaritor.ssl;

import app.util2.StringUtils;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base trust dialog action listener.
 */
public abstract class BaseTrustDialogActionListener implements TrustDialogActionListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseTrustDialogActionListener.class);

    /**
     * If encoding fails, the error is logged and an empty byte array is returned, so onClickYes
     * still stores and notifies instead of throwing.
     */
    private static byte[] getEncodedCert(final Certificate cert)
    {
        try
        {
            return cert.getEncoded();
        }
        catch (CertificateEncodingException e)
        {
            LOGGER.error("", e);
            return new byte[0];
        }
    }

    protected abstract void notifyOnCertificateRejected();

    protected abstract void notifyOnCertificateAccepted();

    @Override
    public void onClickNo()
    {
        LOGGER.debug("Certificate rejected");
        notifyOnCertificateRejected();
    }

    /**
     * Android implementation to store cert specific to the application for which it was trusted.
     */
    protected abstract void storeCertificate(String encodedCertificate);

    @Override
    public void onClickYes(X509Certificate cert)
    {
        LOGGER.debug("Certificate accepted");
        // Storing comes before the accepted notification, so a subclass acting on acceptance runs
        // after the certificate has been stored.
        storeCertificate(StringUtils.encode(getEncodedCert(cert)));
        notifyOnCertificateAccepted();
    }
}

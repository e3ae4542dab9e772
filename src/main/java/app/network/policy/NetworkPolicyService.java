package app.network.policy;

import app.exceptions2.CertificateFailureException;

/**
 * Background-data and data-limit operations. Every method reports failure as
 * CertificateFailureException.
 */
public interface NetworkPolicyService {

    /**
     * @param restrict true to restrict background data, false to allow it
     */
    void setBackgroundRestricted(boolean restrict) throws CertificateFailureException;

    boolean isBackgroundRestricted() throws CertificateFailureException;

    boolean hasDataLimit(String subscriberId) throws CertificateFailureException;
}

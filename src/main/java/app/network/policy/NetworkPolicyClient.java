package app.network.policy;

import android.content.Context;
import android.os.RemoteException;

import app.exceptions2.CertificateFailureException;
import syvetro.SyveTroService;

/**
 * Forwards each call to the service obtained from SyveTroService. A RemoteException is wrapped
 * in CertificateFailureException, so callers handle the same exception type as on the service
 * side.
 */
public class NetworkPolicyClient {

    private final SyveTroService policyServices;

    public NetworkPolicyClient(Context context) {
        policyServices = SyveTroService.getInstance(context);
    }

    public boolean isBackgroundRestricted() throws CertificateFailureException {
        try {
            // getService() is called again on every call, not held.
            return policyServices.getService().isBackgroundRestricted();
        } catch (RemoteException e) {
            throw new CertificateFailureException(e);
        }
    }

    public boolean hasDataLimit(String subscriberId) throws CertificateFailureException {
        try {
            return policyServices.getService().hasDataLimit(subscriberId);
        } catch (RemoteException e) {
            throw new CertificateFailureException(e);
        }
    }

    public void setBackgroundRestricted(boolean restricted) throws CertificateFailureException {
        try {
            policyServices.getService().setBackgroundRestricted(restricted);
        } catch (RemoteException e) {
            throw new CertificateFailureException(e);
        }
    }
}

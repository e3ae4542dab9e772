/*
 * Binds to an external client app's control service and forwards query strings to it. queryService
 * calls bindService2, which first runs isInstalled: the package must be present and its signatures
 * must match a string resource. Binding then goes through the inherited getService with an
 * explicit intent, and getFromBinder turns the returned binder into the AIDL proxy. Every failure
 * reaches callers of queryService as VpnException.Profile.
 */
package app.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;

import app.control.ServiceConnector;
import app.f5.R;
import app.f5.aidl.MdmControlService;
import app.util2.TimeOutFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class F5ServiceClient extends ServiceConnector<MdmControlService> {

    private static final String REMOTE_FAILED_MESSAGE = "remote service call failed";
    private static final String F5_PACKAGE = "com.f5.edge.client_ics";
    private static final String MDM_CONTROL_ACTION = "com.f5.edge.client.MDM_CONTROL";
    private static final Logger LOG = LoggerFactory.getLogger(F5ServiceClient.class);

    private final Context context;

    @Inject
    F5ServiceClient(Context context, TimeOutFactory timeOutFactory) {
        super(context, timeOutFactory);
        this.context = context;
    }

    /**
     * Synchronized on this client, so only one thread runs the install check and bind at a time;
     * RemoteException from getService is rewrapped as VpnException.
     */
    private synchronized MdmControlService bindService2() throws VpnException {
        if (!isInstalled()) {
            throw new VpnException("F5 Access App not installed on device.");
        }

        Intent service = new Intent(MDM_CONTROL_ACTION);
        // Setting the package makes the intent explicit, so only that one package can answer the
        // action.
        service.setPackage(F5_PACKAGE);
        try {
            return getService(service);
        } catch (RemoteException e) {
            throw new VpnException(e);
        }
    }

    /**
     * Returns true only when the array is non-empty and every entry equals the signature string
     * resource; one mismatch logs an error and returns false, and an empty array also returns
     * false.
     */
    private boolean verifySignatures(PackageInfo packageInfo) {
        Signature[] sigs = packageInfo.signatures;
        for (Signature sig : sigs) {
            if (!context.getString(R.string.f5_signature).equals(sig.toCharsString())) {
                LOG.error("package signature does not match!");
                return false;
            }
        }
        return sigs.length > 0;
    }

    /**
     * Both bind failures and remote call failures reach the caller as VpnException.Profile.
     */
    String queryService(String queryString) throws VpnException.Profile {
        try {
            MdmControlService proxy = bindService2();
            return proxy.query(queryString);
        } catch (RemoteException e) {
            throw new VpnException.Profile(REMOTE_FAILED_MESSAGE, e);
        } catch (VpnException e) {
            throw new VpnException.Profile(e.getMessage(), e);
        }
    }

    @Override
    protected MdmControlService getFromBinder(IBinder binder) {
        return MdmControlService.Stub.asInterface(binder);
    }

    boolean isInstalled() {
        try {
            // GET_SIGNATURES asks the package manager to fill packageInfo.signatures, which
            // verifySignatures reads; a missing package is logged and yields false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(F5_PACKAGE, PackageManager.GET_SIGNATURES);
            return verifySignatures(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.info("package is not installed");
        }
        return false;
    }
}

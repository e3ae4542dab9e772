/*
 * Installs, removes and lists VPN certificates through a bound remote ICertificateService, which
 * the ServiceConnector base obtains from a binder through getFromBinder. For an install, the file
 * is opened to everyone so the service can read it. The service then installs from the path, the
 * file is deleted on success, and its permissions are set back to owner read-write on every path.
 * Remote failures become false for install and remove, and a CertificateInstallException for
 * listing.
 */
package certificate;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.honeywell.hsps.certificateservice.CertificateHolder;
import com.honeywell.hsps.certificateservice.CertificateMetaData;
import com.honeywell.hsps.certificateservice.ICertificateService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.control.ServiceConnector;
import app.storage2.FilePermissionsApi;
import app.util2.FilePermission;
import app.util2.TimeOutFactory;

public class VpnCertificateInstaller extends ServiceConnector<ICertificateService> {
    private static final Logger log = LoggerFactory.getLogger(VpnCertificateInstaller.class);

    private final FilePermissionsApi filePermissions;
    
    @Inject
    public VpnCertificateInstaller(Context context, TimeOutFactory timeOutFactory, FilePermissionsApi filePermissions) {
        super(context, timeOutFactory);
        this.filePermissions = filePermissions;
    }

    /**
     * Synchronized so that concurrent callers fetch the service one at a time through the base
     * connector.
     */
    private synchronized ICertificateService getCertificateService() throws RemoteException {
        return getService(ICertificateService.class);
    }

    /**
     * Returns the service's own install result, not whether the file was deleted: a successful
     * install whose file cannot be deleted still returns true.
     */
    public boolean installVpnCertificate(String filePath, String filename, String password) {
        File file = new File(filePath);
        boolean shouldDeleteResult = false;
        try {
            // Read, write and execute for user, group and others, so the remote service process
            // can open the file by path.
            filePermissions.applyPermission(file, FilePermission.RWXU_RWXG_RWXO);
            shouldDeleteResult = getCertificateService().addVPNCertificate(filePath, filename, password);
            // The file is removed only after the service reports success; a failed install leaves
            // it in place.
            if (shouldDeleteResult && !new File(filePath).delete()) {
                log.error("could not delete certificate {} after successful installation.", filePath);
                filePermissions.applyPermission(file, FilePermission.RWU);
                return shouldDeleteResult;
            }
            filePermissions.applyPermission(file, FilePermission.RWU);
            return shouldDeleteResult;
        } catch (RemoteException e) {
            log.error("failed to install certificate", e);
            filePermissions.applyPermission(file, FilePermission.RWU);
            return shouldDeleteResult;
        }
    }

    public boolean removeVpnCertificate(String filename) {
        try {
            return getCertificateService().deleteVPNCertificate(filename);
        } catch (RemoteException e) {
            log.error("failed to remove certificate", e);
            return false;
        }
    }

    /**
     * Called by ServiceConnector once a binder is available; wraps it in the AIDL proxy.
     */
    @Override
    protected ICertificateService getFromBinder(IBinder serviceBinder) {
        return ICertificateService.Stub.asInterface(serviceBinder);
    }

    /**
     * A null holder or a null list inside it yields an empty list. A RemoteException is wrapped in
     * CertificateInstallException, which callers must handle.
     */
    public List<CertificateMetaData> listCertificates() throws CertificateInstallException {
        try {
            CertificateHolder certificateHolder = getCertificateService().listVPNCertificates();
            if (certificateHolder != null && certificateHolder.certificateMetaData != null) {
                return certificateHolder.certificateMetaData;
            }
            return new ArrayList<>();
        } catch (RemoteException e) {
            throw new CertificateInstallException("Failed to bind to service", e);
        }
    }

}

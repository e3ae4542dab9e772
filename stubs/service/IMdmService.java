// Stand-in for the MDM service interface of Honeywell devices, under the name the agent imports; only Honeywell devices carry the service.
package service;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.honeywell.android.mdm.service.CertInfo;

public interface IMdmService extends IInterface {
    String[] getPackageListWithInstallUnknownAppsPermission() throws RemoteException;

    CertInfo[] getSystemCertificateInfo() throws RemoteException;

    void installPkg(Uri packageUri) throws RemoteException;

    boolean isMdmFuncEnable(int value) throws RemoteException;

    boolean isMdmRestriction(int value) throws RemoteException;

    int isSupportRestrictionOrFunction(int value) throws RemoteException;

    void preInstallPkgByAutoInstall(String packageName) throws RemoteException;

    boolean setAllowInstallInPackage(String packageName, boolean enabled) throws RemoteException;

    boolean setAppBlockList(String packageName) throws RemoteException;

    boolean setAppInstallBlacklist(String[] packageNames) throws RemoteException;

    boolean setAppInstallWhiteBlacklistMode(int value) throws RemoteException;

    boolean setAppInstallWhitelist(String[] packageNames) throws RemoteException;

    boolean setAutofillService(String packageName) throws RemoteException;

    boolean setBatteryOptimizationsModesWhitelist(String packageName, boolean enabled) throws RemoteException;

    void setBluetoothWhitelistEnable(boolean enabled) throws RemoteException;

    boolean setEmailBlacklist(String[] packageNames) throws RemoteException;

    boolean setEmailWhiteBlacklistMode(int value) throws RemoteException;

    boolean setEmailWhitelist(String[] packageNames) throws RemoteException;

    void setForbidUninstallPkgs(String[] packageNames) throws RemoteException;

    boolean setMdmBlacklist(boolean enabled, String[] packageNames) throws RemoteException;

    boolean setMdmFunc(int value, boolean enabled) throws RemoteException;

    boolean setMdmFuncRestriction(int value, boolean enabled, boolean restricted) throws RemoteException;

    boolean setMdmRestriction(int value, boolean enabled) throws RemoteException;

    boolean setMdmWhiteBlacklistFuncDisable() throws RemoteException;

    boolean setMdmWhitelist(boolean enabled, String[] packageNames) throws RemoteException;

    boolean setPackageInstallUnknownApps(String packageName, boolean enabled) throws RemoteException;

    boolean setShowNotificationOnLockScreen(boolean enabled) throws RemoteException;

    void addBluetoothWhitelist(String packageName) throws RemoteException;

    boolean setUsbHostWhiteList(int value) throws RemoteException;

    boolean addPersistentPreferredActivity(String packageName, String[] packageNames, String className, String action) throws RemoteException;

    void clearAppInstallWhiteBlacklist() throws RemoteException;

    void clearBluetoothWhitelist() throws RemoteException;

    void clearEmailWhiteBlacklist() throws RemoteException;

    boolean clearPackagePersistentPreferredActivities(String packageName) throws RemoteException;

    void deletePkg(String packageName) throws RemoteException;

    boolean disableCertificateByName(String packageName) throws RemoteException;

    boolean doClearAppData(String[] packageNames) throws RemoteException;

    boolean forceDisableSystemcertificate(String[] packageNames) throws RemoteException;

    boolean forceDisableTurkTrustCerificate() throws RemoteException;

    String[] getAppInstallBlacklist() throws RemoteException;

    String[] getAppInstallWhitelist() throws RemoteException;

    boolean getBluetoothWhitelistEnable() throws RemoteException;

    int getCurrentAppInstallMode() throws RemoteException;

    int getCurrentEmailMode() throws RemoteException;

    int getCurrentWorkMode() throws RemoteException;

    String[] getEmailBlacklist() throws RemoteException;

    String[] getEmailWhitelist() throws RemoteException;

    String[] getForbidUninstallPkgs() throws RemoteException;

    String[] getMdmBlacklist() throws RemoteException;

    String[] getMdmWhitelist() throws RemoteException;

    abstract class IMdmServiceStub extends Binder implements IMdmService {
        private static final String DESCRIPTOR = "service.IMdmService";

        public IMdmServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static IMdmService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMdmService ? (IMdmService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

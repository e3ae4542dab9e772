// Stand-in for the service interface of the Android Plus plug-in (an outside app that only devices with the plug-in carry), under the name the agent imports.
package syvetro;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.net.wifi.WifiConfiguration;
import android.os.Binder;
import android.os.Debug;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import net.quaritor.mobicontrol.syvetro.apn.ApnSettingsInfo;
import net.quaritor.mobicontrol.syvetro.appcontrol.CpuUsageInfo;
import net.quaritor.mobicontrol.syvetro.batterystats.BatteryStatsInfo;
import net.quaritor.mobicontrol.syvetro.wificonfiguration.WifiProxySettingsInfo;

public interface SyveTroRemote extends IInterface {

    // App ops (permission.appops.AppOpsClient): the packages an op is set for, a package's and the
    // global mode of an op, and setting them.
    List<String> getPackagesForOp(String opName) throws RemoteException;

    int getMode2(String opName, String packageName) throws RemoteException;

    int getGlobalMode(String opName) throws RemoteException;

    void setMode(String opName, int mode, String packageName) throws RemoteException;

    void setModeForAll(String opName, int mode) throws RemoteException;

    // Notification listener access (notificationaccess.NotificationListenerAccessClient).
    boolean isListenerAccessGranted(ComponentName listener) throws RemoteException;

    boolean grantListenerAccess(ComponentName listener) throws RemoteException;

    boolean revokeListenerAccess(ComponentName listener) throws RemoteException;

    // Battery statistics (batterystats.BatteryStatsProvider).
    BatteryStatsInfo getBatteryStatsInfo() throws RemoteException;

    // Wi-Fi proxy (wifi.proxy.WifiServiceProxy): a network's configuration with the proxy set, and
    // the device's global proxy.
    WifiConfiguration applyProxySettings(WifiConfiguration config, WifiProxySettingsInfo proxySettings) throws RemoteException;

    void setGlobalProxy(WifiProxySettingsInfo proxySettings) throws RemoteException;

    // App control (app.control2.AppControlClient): whether a package runs, process memory and CPU use,
    // wiping a package's data and stopping it.
    boolean isApplicationRunning(String packageName) throws RemoteException;

    Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws RemoteException;

    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() throws RemoteException;

    CpuUsageInfo getCpuUsageInfo() throws RemoteException;

    boolean wipeApplicationData(String packageName) throws RemoteException;

    void forceStopPackage(String packageName) throws RemoteException;

    // Global, secure and system settings (mdm.settings.SettingsAccessor).
    int readGlobalSettingInt(String key, int defaultValue) throws RemoteException;

    String readGlobalSettingString(String key) throws RemoteException;

    String readSecureSetting(String key) throws RemoteException;

    String readSystemSetting(String key) throws RemoteException;

    boolean writeGlobalSetting(String key, String value) throws RemoteException;

    boolean writeSecureSetting(String key, String value) throws RemoteException;

    boolean writeSystemSetting(String key, String value) throws RemoteException;

    // The clock and time zone (app.time.SystemTimeManager).
    void setSystemTime(long time) throws RemoteException;

    void setSystemTimeZone(String timeZoneId) throws RemoteException;

    // Mobile data (mobiledata.MobileDataManager).
    boolean isDataEnabled() throws RemoteException;

    void setMobileDataEnabled(boolean enabled) throws RemoteException;

    // Network policy (app.network.policy.NetworkPolicyClient): background data restriction and a
    // subscriber's data limit.
    boolean isBackgroundRestricted() throws RemoteException;

    boolean hasDataLimit(String subscriberId) throws RemoteException;

    void setBackgroundRestricted(boolean restricted) throws RemoteException;

    // APN records (apn3.ApnServiceClient): added, read, made the default and deleted by id.
    long addApnRecord(ApnSettingsInfo apnRecord) throws RemoteException;

    boolean deleteApnRecord(long id) throws RemoteException;

    ApnSettingsInfo getApnRecord(long id) throws RemoteException;

    List<ApnSettingsInfo> getApnRecords() throws RemoteException;

    ApnSettingsInfo getDefaultApnRecord() throws RemoteException;

    boolean isApnAlreadyAdded(long hash) throws RemoteException;

    boolean setDefaultApnRecord(long id) throws RemoteException;

    boolean updateApnRecord(ApnSettingsInfo apnRecord) throws RemoteException;

    // Bluetooth (bluetooth.BluetoothFacade): a device's bond and pairing prompt, its headset link.
    boolean cancelBond(BluetoothDevice device) throws RemoteException;

    boolean cancelPairingUserInput(BluetoothDevice device) throws RemoteException;

    boolean disconnectHeadset(BluetoothDevice device) throws RemoteException;

    boolean removeBond(BluetoothDevice device) throws RemoteException;

    abstract class Stub extends Binder implements SyveTroRemote {
        private static final String DESCRIPTOR = "syvetro.SyveTroRemote";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static SyveTroRemote asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof SyveTroRemote ? (SyveTroRemote) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Wraps a remote device-management service behind static calls. bindMdmServiceWithConnection
 * starts and binds the service, MdmServiceConnection stores the proxy from onServiceConnected in
 * the shared sService field, and the other public methods forward their arguments to that proxy.
 * Binding is asynchronous, so calls work only after the connection callback has run, not merely
 * after bind returns; until then sService is null. Each forwarding method turns a RemoteException
 * or a missing proxy into a debug log line and a default result (null, false, 0 or nothing), so a
 * RemoteException never reaches callers. unbindMdmService undoes one bind using the ServiceToken
 * that bind returned.
 */
package mdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.honeywell.android.mdm.service.CertInfo;

import java.util.HashMap;

import service.IMdmService;

public class MdmUtils
{
  private static final String TAG = "HoneywellMdmUtils";
  /**
   * Gate for log: when false, every message is dropped. Nothing in this class assigns it after
   * initialization.
   */
  private static boolean enabled = true;

  /**
   * Maps each bound ContextWrapper to the connection object used to bind it. unbindMdmService
   * needs that same ServiceConnection instance for unbindService, and an empty map is the signal
   * to drop sService.
   */
  private static HashMap<Context, MdmServiceConnection> connections = new HashMap<>();
  /**
   * Proxy shared by all callers and all bindings. MdmServiceConnection sets it on connect and
   * clears it on disconnect, and unbindMdmService clears it when the last binding goes. Being
   * public and non-final, it can also be replaced from outside this class.
   */
  public static IMdmService sService;

  /**
   * Returns null both when no proxy is bound and when the remote call throws, so a null result
   * does not tell the caller which of the two happened.
   */
  public static String[] getPackageListWithInstallUnknownAppsPermission()
  {
    // sService is read once into a local so that a disconnect callback nulling the field between
    // the check and the call cannot cause a NullPointerException. Every forwarding method below
    // follows the same pattern.
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getPackageListWithInstallUnknownAppsPermission();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getPackageListWithInstallUnknownAppsPermission:" + localRemoteException.toString());
        return null;
      }
    }
    log("sService is null cause getPackageListWithInstallUnknownAppsPermission failed!!!");
    return null;
  }

  /**
   * Uses the same null-on-failure convention as the package list query above.
   */
  public static CertInfo[] getSystemCertificateInfo() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getSystemCertificateInfo();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getSystemCertificateInfo:" + localRemoteException.toString());
        return null;
      }
    }
    log("sService is null cause getSystemCertificateInfo failed!!!");
    return null;
  }

  /**
   * Void forwarders give no result. The only trace of a failure is the debug log line, so a caller
   * cannot detect that the install request never reached the service.
   */
  public static void installPkg(Uri paramUri) {
    IMdmService service = sService;
    if (service != null)
      try {
        service.installPkg(paramUri);
        return;
      } catch (RemoteException localRemoteException) {
        log("The service don't response when installPkg:" + localRemoteException.toString());
        return;
      }
    log("sService is null cause installPkg failed!!!");
  }

  /**
   * false covers three cases: the service answered false, the call threw, or no proxy was bound.
   */
  public static boolean isMdmFuncEnable(int paramInt) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.isMdmFuncEnable(paramInt);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when isMdmFuncEnable:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause isMdmFuncEnable failed!!!");
    return false;
  }

  public static boolean isMdmRestriction(int paramInt) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.isMdmRestriction(paramInt);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when isMdmRestriction:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause isMdmRestriction failed!!!");
    return false;
  }

  /**
   * Returns 0 when unbound or when the call fails, which a caller cannot tell apart from a 0
   * answered by the service itself.
   */
  public static int isSupportRestrictionOrFunction(int paramInt) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.isSupportRestrictionOrFunction(paramInt);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when isSupportRestrictionOrFunction:" + localRemoteException.toString());
        return 0;
      }
    }
    log("sService is null cause isSupportRestrictionOrFunction failed!!!");
    return 0;
  }

  /**
   * Like installPkg, a failure here is silent apart from the log.
   */
  public static void preInstallPkgByAutoInstall(String paramString) {
    IMdmService service = sService;
    if (service != null)
      try {
        service.preInstallPkgByAutoInstall(paramString);
        return;
      } catch (RemoteException localRemoteException) {
        log("The service don't response when preInstallPkgByAutoInstall:" + localRemoteException.toString());
        return;
      }
    log("sService is null cause preInstallPkgByAutoInstall failed!!!");
  }

  /**
   * The package name and flag are forwarded unchanged; false may mean refusal or failure.
   */
  public static boolean setAllowInstallInPackage(String paramString, boolean paramBoolean) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setAllowInstallInPackage(paramString, paramBoolean);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setAllowInstallInPackage:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setAllowInstallInPackage failed!!!");
    return false;
  }

  public static boolean setAppBlockList(String paramString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setAppBlockList(paramString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setAppBlockList:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setAppBlockList failed!!!");
    return false;
  }

  /**
   * The array goes to the service as given, with no null or empty check here.
   */
  public static boolean setAppInstallBlacklist(String[] paramArrayOfString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setAppInstallBlacklist(paramArrayOfString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setAppInstallBlacklist:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setAppInstallBlacklist failed!!!");
    return false;
  }

  /**
   * The mode number is passed through without any range check here.
   */
  public static boolean setAppInstallWhiteBlacklistMode(int paramInt) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setAppInstallWhiteBlacklistMode(paramInt);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setAppInstallWhiteBlacklistMode:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setAppInstallWhiteBlacklistMode failed!!!");
    return false;
  }

  public static boolean setAppInstallWhitelist(String[] paramArrayOfString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setAppInstallWhitelist(paramArrayOfString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setAppInstallWhitelist:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setAppInstallWhitelist failed!!!");
    return false;
  }

  public static boolean setAutofillService(String paramString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setAutofillService(paramString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setAutofillService:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setAutofillService failed!!!");
    return false;
  }

  public static boolean setBatteryOptimizationsModesWhitelist(String paramString, boolean paramBoolean) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setBatteryOptimizationsModesWhitelist(paramString, paramBoolean);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setBatteryOptimizationsModesWhitelist:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setBatteryOptimizationsModesWhitelist failed!!!");
    return false;
  }

  /**
   * Void: the caller cannot confirm the switch took effect except by reading it back through
   * getBluetoothWhitelistEnable.
   */
  public static void setBluetoothWhitelistEnable(boolean paramBoolean) {
    IMdmService service = sService;
    if (service != null)
      try {
        service.setBluetoothWhitelistEnable(paramBoolean);
        return;
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setBluetoothWhitelistEnable:" + localRemoteException.toString());
        return;
      }
    log("sService is null cause setBluetoothWhitelistEnable failed!!!");
  }

  public static boolean setEmailBlacklist(String[] paramArrayOfString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setEmailBlacklist(paramArrayOfString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setEmailBlacklist:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setEmailBlacklist failed!!!");
    return false;
  }

  public static boolean setEmailWhiteBlacklistMode(int paramInt) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setEmailWhiteBlacklistMode(paramInt);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setEmailWhiteBlacklistMode:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setEmailWhiteBlacklistMode failed!!!");
    return false;
  }

  public static boolean setEmailWhitelist(String[] paramArrayOfString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setEmailWhitelist(paramArrayOfString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setEmailWhitelist:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setEmailWhitelist failed!!!");
    return false;
  }

  /**
   * Void: a failed call leaves the service's previous list in place with only a log line to show
   * it.
   */
  public static void setForbidUninstallPkgs(String[] paramArrayOfString) {
    IMdmService service = sService;
    if (service != null)
      try {
        service.setForbidUninstallPkgs(paramArrayOfString);
        return;
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setForbidUninstallPkgs:" + localRemoteException.toString());
        return;
      }
    log("sService is null cause setForbidUninstallPkgs failed!!!");
  }

  public static boolean setMdmBlacklist(boolean paramBoolean, String[] paramArrayOfString, Context paramContext) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setMdmBlacklist(paramBoolean, paramArrayOfString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setMdmBlacklist:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setMdmBlacklist failed!!!");
    return false;
  }

  public static boolean setMdmFunc(int paramInt, boolean paramBoolean, Context paramContext) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setMdmFunc(paramInt, paramBoolean);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setMdmFunc:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setMdmFunc failed!!!");
    return false;
  }

  /**
   * Both booleans are forwarded in the order received, so swapping them at a call site changes the
   * meaning without any error.
   */
  public static boolean setMdmFuncRestriction(int paramInt, boolean paramBoolean1, boolean paramBoolean2) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setMdmFuncRestriction(paramInt, paramBoolean1, paramBoolean2);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setMdmFuncRestriction:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setMdmFuncRestriction failed!!!");
    return false;
  }

  public static boolean setMdmRestriction(int paramInt, boolean paramBoolean, Context paramContext) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setMdmRestriction(paramInt, paramBoolean);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setMdmRestriction:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setMdmRestriction failed!!!");
    return false;
  }

  public static boolean setMdmWhiteBlacklistFuncDisable() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setMdmWhiteBlacklistFuncDisable();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setMdmWhiteBlacklistFuncDisable:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setMdmWhiteBlacklistFuncDisable failed!!!");
    return false;
  }

  public static boolean setMdmWhitelist(boolean paramBoolean, String[] paramArrayOfString, Context paramContext) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setMdmWhitelist(paramBoolean, paramArrayOfString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setMdmWhitelist:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setMdmWhitelist failed!!!");
    return false;
  }

  public static boolean setPackageInstallUnknownApps(String paramString, boolean paramBoolean) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setPackageInstallUnknownApps(paramString, paramBoolean);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setPackageInstallUnknownApps:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setPackageInstallUnknownApps failed!!!");
    return false;
  }

  public static boolean setShowNotificationOnLockScreen(boolean paramBoolean) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setShowNotificationOnLockScreen(paramBoolean);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setShowNotificationOnLockScreen:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setShowNotificationOnLockScreen failed!!!");
    return false;
  }

  /**
   * Void, adds one entry per call; clearBluetoothWhitelist is the counterpart.
   */
  public static void addBluetoothWhitelist(String paramString) {
    IMdmService service = sService;
    if (service != null)
      try {
        service.addBluetoothWhitelist(paramString);
        return;
      } catch (RemoteException localRemoteException) {
        log("The service don't response when addBluetoothWhitelist:" + localRemoteException.toString());
        return;
      }
    log("sService is null cause addBluetoothWhitelist failed!!!");
  }

  public static boolean setUsbHostWhiteList(int paramInt) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.setUsbHostWhiteList(paramInt);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when setUsbHostWhiteList:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause setUsbHostWhiteList failed!!!");
    return false;
  }

  /**
   * The four arguments are forwarded in the same order they arrive; false may mean refusal or
   * failure.
   */
  public static boolean addPersistentPreferredActivity(String paramString1, String[] paramArrayOfString, String paramString2, String paramString3) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.addPersistentPreferredActivity(paramString1, paramArrayOfString, paramString2, paramString3);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when addPersistentPreferredActivity:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause addPersistentPreferredActivity failed!!!");
    return false;
  }

  /**
   * Undoes one bind. Removing the map entry before unbinding means a second unbind with the same
   * token finds nothing and only logs, instead of calling unbindService twice on one connection.
   */
  public static void unbindMdmService(ServiceToken paramServiceToken)
  {
    if (paramServiceToken == null) {
      log("Trying to unbind with null token");
      return;
    }

    // The token carries the exact wrapper instance that bind stored as the map key.
    ContextWrapper localContextWrapper = paramServiceToken.context;

    MdmServiceConnection localMdmServiceConnection = connections.remove(localContextWrapper);
    if (localMdmServiceConnection == null) {
      log("Trying to unbind for unknown Context");
      return;
    }
    // unbindService does not deliver onServiceDisconnected to the connection, so the shared proxy
    // has to be cleared here rather than in the callback.
    localContextWrapper.unbindService(localMdmServiceConnection);
    // Only the last unbind clears the proxy. Example: bind from contexts A and B, unbind A leaves
    // one entry and sService untouched, unbind B empties the map and sets sService to null.
    if (connections.isEmpty()) {
      sService = null;
    }
  }

  /**
   * Same as binding with no caller callback; the caller then has to poll until sService is set
   * before calls succeed.
   */
  public static ServiceToken bindMdmService(Context paramContext)
  {
    return bindMdmServiceWithConnection(paramContext, null);
  }

  /**
   * Returns null when binding fails; that null is accepted by unbindMdmService, which just logs. A
   * non-null token means only that binding started, not that sService is set yet.
   */
  public static ServiceToken bindMdmServiceWithConnection(Context paramContext, ServiceConnection paramServiceConnection) {
    // A fresh wrapper for each call; this instance becomes both the map key and the token's
    // content.
    ContextWrapper localContextWrapper = new ContextWrapper(paramContext);
    Intent localIntent = new Intent();
    localIntent.setAction("android.honeywell.mdm.HoneywellMdmService");
    // Naming the target package keeps the intent from being fully implicit, which startService and
    // bindService reject on current Android versions.
    localIntent.setPackage("com.honeywell.android.mdm");

    MdmServiceConnection localMdmServiceConnection = new MdmServiceConnection(paramServiceConnection);
    // Started before binding because the bind flags below are 0, without BIND_AUTO_CREATE, so
    // binding alone does not create the service.
    localContextWrapper.startService(localIntent);
    if (localContextWrapper.bindService(localIntent, localMdmServiceConnection, 0)) {
      // The connection is recorded only on success, so a failed bind leaves nothing for unbind to
      // find.
      connections.put(localContextWrapper, localMdmServiceConnection);
      return new ServiceToken(localContextWrapper);
    }
    log("client Failed to bind to service");
    return null;
  }

  /**
   * Void: the caller gets no confirmation that the lists were cleared.
   */
  public static void clearAppInstallWhiteBlacklist() {
    IMdmService service = sService;
    if (service != null)
      try {
        service.clearAppInstallWhiteBlacklist();
        return;
      } catch (RemoteException localRemoteException) {
        log("The service don't response when clearAppInstallWhiteBlacklist:" + localRemoteException.toString());
        return;
      }
    log("sService is null cause clearAppInstallWhiteBlacklist failed!!!");
  }

  public static void clearBluetoothWhitelist() {
    IMdmService service = sService;
    if (service != null)
      try {
        service.clearBluetoothWhitelist();
        return;
      } catch (RemoteException localRemoteException) {
        log("The service don't response when clearBluetoothWhitelist:" + localRemoteException.toString());
        return;
      }
    log("sService is null cause clearBluetoothWhitelist failed!!!");
  }

  public static void clearEmailWhiteBlacklist() {
    IMdmService service = sService;
    if (service != null)
      try {
        service.clearEmailWhiteBlacklist();
        return;
      } catch (RemoteException localRemoteException) {
        log("The service don't response when clearEmailWhiteBlacklist:" + localRemoteException.toString());
        return;
      }
    log("sService is null cause clearEmailWhiteBlacklist failed!!!");
  }

  /**
   * Returns false on failure or when unbound, as well as when the service answers false.
   */
  public static boolean clearPackagePersistentPreferredActivities(String paramString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.clearPackagePersistentPreferredActivities(paramString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when clearPackagePersistentPreferredActivities:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause clearPackagePersistentPreferredActivities failed!!!");
    return false;
  }

  /**
   * Every failure path in this class ends here, writing at debug level, so failures are visible
   * only in the debug log.
   */
  private static void log(String paramString) {
    if (enabled)
      Log.d("HoneywellMdmUtils", paramString);
  }

  /**
   * Void: a failed delete is reported only through log.
   */
  public static void deletePkg(String paramString) {
    IMdmService service = sService;
    if (service != null)
      try {
        service.deletePkg(paramString);
        return;
      } catch (RemoteException localRemoteException) {
        log("The service don't response when deletePkg:" + localRemoteException.toString());
        return;
      }
    log("sService is null cause deletePkg failed!!!");
  }

  /**
   * The name is forwarded unchanged; false covers refusal, a failed call and a missing proxy.
   */
  public static boolean disableCertificateByName(String paramString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.disableCertificateByName(paramString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when disableCertificateByName:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause disableCertificateByName failed!!!");
    return false;
  }

  public static boolean doClearAppData(String[] paramArrayOfString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.doClearAppData(paramArrayOfString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when doClearAppData:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause doClearAppData failed!!!");
    return false;
  }

  /**
   * Takes the names as an array and forwards it without checks; same false-on-failure rule.
   */
  public static boolean forceDisableSystemcertificate(String[] paramArrayOfString) {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.forceDisableSystemcertificate(paramArrayOfString);
      } catch (RemoteException localRemoteException) {
        log("The service don't response when forceDisableSystemcertificate:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause forceDisableSystemcertificate failed!!!");
    return false;
  }

  /**
   * Takes no arguments; false may mean refusal or failure.
   */
  public static boolean forceDisableTurkTrustCerificate() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.forceDisableTurkTrustCerificate();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when forceDisableTurkTrustCerificate:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause forceDisableTurkTrustCerificate failed!!!");
    return false;
  }

  /**
   * Returns null when unbound or on failure; getAppInstallWhitelist behaves the same.
   */
  public static String[] getAppInstallBlacklist()
  {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getAppInstallBlacklist();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getAppInstallBlacklist:" + localRemoteException.toString());
        return null;
      }
    }
    log("sService is null cause getAppInstallBlacklist failed!!!");
    return null;
  }

  public static String[] getAppInstallWhitelist()
  {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getAppInstallWhitelist();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getAppInstallWhitelist:" + localRemoteException.toString());
        return null;
      }
    }
    log("sService is null cause getAppInstallWhitelist failed!!!");
    return null;
  }

  /**
   * A false here cannot be told apart from an enabled flag that the service could not be asked
   * about.
   */
  public static boolean getBluetoothWhitelistEnable() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getBluetoothWhitelistEnable();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getBluetoothWhitelistEnable:" + localRemoteException.toString());
        return false;
      }
    }
    log("sService is null cause getBluetoothWhitelistEnable failed!!!");
    return false;
  }

  /**
   * 0 is both the failure default and a possible real answer, so check sService first when the
   * difference matters.
   */
  public static int getCurrentAppInstallMode() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getCurrentAppInstallMode();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getCurrentAppInstallMode:" + localRemoteException.toString());
        return 0;
      }
    }
    log("sService is null cause getCurrentAppInstallMode failed!!!");
    return 0;
  }

  public static int getCurrentEmailMode() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getCurrentEmailMode();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getCurrentEmailMode:" + localRemoteException.toString());
        return 0;
      }
    }
    log("sService is null cause getCurrentEmailMode failed!!!");
    return 0;
  }

  /**
   * Same 0 default as the other mode getters.
   */
  public static int getCurrentWorkMode() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getCurrentWorkMode();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getCurrentWorkMode:" + localRemoteException.toString());
        return 0;
      }
    }
    log("sService is null cause getCurrentWorkMode failed!!!");
    return 0;
  }

  public static String[] getEmailBlacklist() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getEmailBlacklist();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getEmailBlacklist:" + localRemoteException.toString());
        return null;
      }
    }
    log("sService is null cause getEmailBlacklist failed!!!");
    return null;
  }

  public static String[] getEmailWhitelist() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getEmailWhitelist();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getEmailWhitelist:" + localRemoteException.toString());
        return null;
      }
    }
    log("sService is null cause getEmailWhitelist failed!!!");
    return null;
  }

  /**
   * Returns null when unbound or on failure.
   */
  public static String[] getForbidUninstallPkgs() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getForbidUninstallPkgs();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getForbidUninstallPkgs:" + localRemoteException.toString());
        return null;
      }
    }
    log("sService is null cause getForbidUninstallPkgs failed!!!");
    return null;
  }

  public static String[] getMdmBlacklist() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getMdmBlacklist();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getMdmBlacklist:" + localRemoteException.toString());
        return null;
      }
    }
    log("sService is null cause getMdmBlacklist failed!!!");
    return null;
  }

  /**
   * Returns null when unbound or on failure, like getMdmBlacklist.
   */
  public static String[] getMdmWhitelist() {
    IMdmService service = sService;
    if (service != null) {
      try {
        return service.getMdmWhitelist();
      } catch (RemoteException localRemoteException) {
        log("The service don't response when getMdmWhitelist:" + localRemoteException.toString());
        return null;
      }
    }
    log("sService is null cause getMdmWhitelist failed!!!");
    return null;
  }

  /**
   * Wraps an optional caller ServiceConnection so that the shared proxy is set before the caller
   * hears of a connection and cleared only after the caller hears of a disconnect.
   */
  private static class MdmServiceConnection
    implements ServiceConnection
  {
    /**
     * Null when bound through bindMdmService, hence the null checks before each forward.
     */
    ServiceConnection delegate;

    MdmServiceConnection(ServiceConnection paramServiceConnection)
    {
      delegate = paramServiceConnection;
    }

    public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      // Set before the delegate runs, so the caller's onServiceConnected can already use the
      // static methods. A later reconnect also lands here and refreshes the field.
      MdmUtils.sService = IMdmService.IMdmServiceStub.asInterface(paramIBinder);

      ServiceConnection localDelegate = delegate;
      if (localDelegate != null) {
        localDelegate.onServiceConnected(paramComponentName, paramIBinder);
      }
      MdmUtils.log("bind mdm service success");
    }

    /**
     * Android calls this when the service process goes away while the binding remains, not on
     * unbindService. The delegate runs first, so it still sees the old proxy in sService.
     */
    public void onServiceDisconnected(ComponentName paramComponentName)
    {
      ServiceConnection localDelegate = delegate;
      if (localDelegate != null) {
        localDelegate.onServiceDisconnected(paramComponentName);
      }
      // Cleared even though the map entry stays; every call then returns its default until
      // onServiceConnected runs again.
      MdmUtils.sService = null;
      MdmUtils.log("unbind mdm service success");
    }
  }

  /**
   * Handle returned by bind and required by unbind. Its field and constructor are package-private,
   * so code outside this package can hold a token but cannot make one or read its context.
   */
  public static class ServiceToken
  {
    ContextWrapper context;

    ServiceToken(ContextWrapper paramContextWrapper)
    {
      context = paramContextWrapper;
    }
  }
}

package app.prefs;

import android.app.admin.SystemUpdatePolicy;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The device owner's policy service as the work profile of a company-owned device reaches it over
 * a binder: what the profile may not set itself (user restrictions, global and secure settings,
 * keyguard features, support messages, the system update policy, account management) is set by
 * the device owner on its behalf. Each call may fail as a remote call does.
 */
public interface DevicePolicyService extends IInterface {
    void addUserRestriction(String restriction) throws RemoteException;

    void clearUserRestriction(String restriction) throws RemoteException;

    boolean hasUserRestriction(String restriction) throws RemoteException;

    int getKeyguardDisabledFeatures() throws RemoteException;

    void setKeyguardDisabledFeatures(int which) throws RemoteException;

    SystemUpdatePolicy getSystemUpdatePolicy() throws RemoteException;

    void setSystemUpdatePolicy(SystemUpdatePolicy policy) throws RemoteException;

    void setApplicationRestrictions(String packageName, Bundle settings) throws RemoteException;

    void setGlobalSetting(String name, String value) throws RemoteException;

    void setSecureSetting(String name, String value) throws RemoteException;

    void setLongSupportMessage(String message) throws RemoteException;

    void setShortSupportMessage(String message) throws RemoteException;

    void setModifyAccountsDisabled(int isDisabled) throws RemoteException;
}

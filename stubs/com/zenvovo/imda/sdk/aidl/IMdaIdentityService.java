// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the identity service interface.
package com.zenvovo.imda.sdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zenvovo.imda.sdk.utils.secure.SecureString;
import java.util.List;
import java.util.Map;

public interface IMdaIdentityService extends IInterface {
    long getServerApiVersion() throws RemoteException;

    long getMdaState() throws RemoteException;

    Map getUserIdentity() throws RemoteException;

    long getUserCredentials(List<String> fields, Map<String, SecureString> result) throws RemoteException;

    long getUserCredentialsBundle(List<String> fields, Bundle result) throws RemoteException;

    long setUserCredentials(Map<String, SecureString> credentials) throws RemoteException;

    long checkCanSetUserCredentials() throws RemoteException;

    long logoutUser() throws RemoteException;

    long handleExternalEvent(long eventId) throws RemoteException;

    void log(long severity, String message) throws RemoteException;

    long openCriticalAlarmSession(Bundle result) throws RemoteException;

    long activateCriticalAlarmSession(String sessionId) throws RemoteException;

    long closeCriticalAlarmSession(String sessionId) throws RemoteException;

    void subscribeForMdaEvents(IMdaEventCallback callback) throws RemoteException;

    void unsubscribeFromMdaEvents(IMdaEventCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IMdaIdentityService {
        private static final String DESCRIPTOR = "com.zenvovo.imda.sdk.aidl.IMdaIdentityService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static IMdaIdentityService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMdaIdentityService ? (IMdaIdentityService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

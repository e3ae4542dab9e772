// Stand-in for a Zebra (Motorola Solutions) EMDK service interface, which only Zebra devices carry.
package com.motorolasolutions.emdk.proxyframework;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISettingsService extends IInterface {
    void clearShortcut(char shortcut) throws RemoteException;

    boolean eraseSDCard() throws RemoteException;

    String getCurrentLocale() throws RemoteException;

    boolean mountSDCard() throws RemoteException;

    void setBackgroundDataSetting(boolean enabled) throws RemoteException;

    void setBacklightBrightness(int level) throws RemoteException;

    boolean setCurrentLocale(String locale) throws RemoteException;

    void setLocationProviderEnabled(String provider, boolean enabled) throws RemoteException;

    void setTime(long time) throws RemoteException;

    void setTimeZone(String timeZone) throws RemoteException;

    boolean unMountSDCard() throws RemoteException;

    void updateShortcut(char shortcut, Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements ISettingsService {
        private static final String DESCRIPTOR = "com.motorolasolutions.emdk.proxyframework.ISettingsService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static ISettingsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISettingsService ? (ISettingsService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

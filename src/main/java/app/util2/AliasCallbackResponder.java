package app.util2;

import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.security.IKeyChainAliasCallback;

/**
 * Answers the platform's private key alias request that a device admin receives: the request's
 * intent carries the key chain's alias callback (written: the device admin receiver of Android
 * Enterprise from API 23 answers through it).
 */
public class AliasCallbackResponder {
    private final IBinder response;

    public AliasCallbackResponder(Intent intent) {
        response = intent.getExtras() == null ? null
                : intent.getExtras().getBinder(DeviceAdminReceiver.EXTRA_CHOOSE_PRIVATE_KEY_RESPONSE);
    }

    public boolean isCallbackAvailable() {
        return response != null;
    }

    public void respond(String alias) throws RemoteException {
        IKeyChainAliasCallback.Stub.asInterface(response).alias(alias);
    }
}

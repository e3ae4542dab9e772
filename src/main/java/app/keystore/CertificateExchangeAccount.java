/*
 * Unlocks the device key store through the CertInstaller bridge service. It first tries the device
 * serial as the password and only then hands over to the inherited unlock flow. The base class
 * drives that flow and calls back into the reset and password hooks here. Each hook fetches a
 * fresh bridge instance and raises RemoteException when the service is not ready.
 */
package app.keystore;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.symbol.proxyapi.bridge.CertInstaller;

import net.quaritor.mobicontrol.ui.UiNavigator;

import app.messagebus.MessageBus;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateExchangeAccount extends KeyStoreUnlocker {
    private static final Logger LOG = LoggerFactory
            .getLogger(CertificateExchangeAccount.class);
    private final MessageBus notifier;
    /**
     * Kept so every bridge lookup uses the same context that was passed to the base class.
     */
    private final Context context;

    @Inject
    public CertificateExchangeAccount(final Context context,
                                      final PendingActionManager pendingActionManager,
                                      final KeyStoreStatusProvider statusProvider,
                                      final MessageBus notifier,
                                      final PreventUnlockPolicy preventUnlockPolicy, UiNavigator uiNavigator) {
        super(context, pendingActionManager, statusProvider, preventUnlockPolicy, uiNavigator);
        this.notifier = notifier;
        this.context = context;
    }

    private CertInstaller getCertInstaller() throws RemoteException {
        // Waits for the bridge, bounded by the 1000L argument, and then checks the returned
        // instance for readiness before handing it out.
        final CertInstaller instance = CertInstaller.getInstanceBlocking(this.context, 1000L);
        if (!instance.isServiceReady()) {
            LOG.error("Failed to get instance");
            throw new RemoteException();
        }
        return instance;
    }

    @Override
    public boolean unlock(final boolean b) {
        // A true result broadcasts the credential-password-set message and skips the inherited
        // flow; a false one falls through to super.unlock with the same flag.
        if (unlockWithPassword(getDeviceSerial())) {
            notifier.sendMessage("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
            return true;
        }
        return super.unlock(b);
    }

    @Override
    protected boolean doResetCredentials() throws RemoteException {
        // The key store is reset before the trusted store; if the first lookup or reset throws,
        // the trusted store is left untouched and the exception propagates.
        getCertInstaller().resetFactoryDefault("KeyStore");
        getCertInstaller().resetFactoryDefault("TrustedStore");
        return true;
    }

    @Override
    protected boolean doUnlockWithPassword(final String s) throws RemoteException {
        // In the state that needs a storage password the value unlocks the existing store; in any
        // other state it is set as the new store password.
        if (getState() == KeyStoreState.REQUIRE_STORAGE_PASSWORD) {
            return getCertInstaller().unlockAndroidKeyStore(s);
        }
        return getCertInstaller().setAndroidKeyStorePassword(s);
    }
}

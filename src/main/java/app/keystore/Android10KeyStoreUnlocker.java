/*
 * KnoxKeyStoreUnlocker whose getState always returns USABLE without asking the status provider.
 * Because KeyStoreUnlocker.isUsable reads getState, unlock always clears pending unlock actions
 * and returns true, and unlockWithPassword returns true without calling the provisioning API.
 * resetCredentials still goes through KnoxKeyStoreUnlocker whenever PreventUnlockPolicy allows it.
 */
package app.keystore;

import android.content.Context;

import com.samsung.android.knox.keystore.CertificateProvisioning;

import javax.inject.Inject;

import net.quaritor.mobicontrol.ui.UiNavigator;

import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Always usable {@link KnoxKeyStoreUnlocker} which doesn't require screen lock.
 *
 */
public class Android10KeyStoreUnlocker extends KnoxKeyStoreUnlocker {
    private static final Logger LOG = LoggerFactory.getLogger(Android10KeyStoreUnlocker.class);

    @Inject
    public Android10KeyStoreUnlocker(final Context context, final CertificateProvisioning provisioning, final PendingActionManager notifications,
                                     final KeyStoreStatusProvider statusProvider, final PreventUnlockPolicy preventUnlockPolicy, UiNavigator uiNavigator) {
        super(context, provisioning, notifications, statusProvider, preventUnlockPolicy,uiNavigator);
    }

    @Override
    public KeyStoreState getState() {
        LOG.debug("Device lock not required for Android 10 and above devices");
        return KeyStoreState.USABLE;
    }
}

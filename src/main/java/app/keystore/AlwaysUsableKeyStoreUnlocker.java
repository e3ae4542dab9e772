/*
 * Variant of CertificateExchangeAccount whose getState always reports USABLE, whatever the
 * platform keystore says. The six constructor dependencies go straight to the
 * CertificateExchangeAccount constructor.
 */
package app.keystore;

import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.ui.UiNavigator;

import app.messagebus.MessageBus;
import app.pending.PendingActionManager;

/**
 * Always usable {@link CertificateExchangeAccount} which doesn't require screen lock.
 *
 */
public class AlwaysUsableKeyStoreUnlocker extends CertificateExchangeAccount {

	@Inject
	public AlwaysUsableKeyStoreUnlocker(final Context context, final PendingActionManager notifications, final KeyStoreStatusProvider statusProvider, 
										final MessageBus eventBus, final PreventUnlockPolicy preventUnlockPolicy, final UiNavigator uiNavigator) {
		super(context, notifications, statusProvider, eventBus, preventUnlockPolicy,uiNavigator);
	}

	/**
	 * Never consults the status provider it was given.
	 */
	@Override
	public KeyStoreState getState() {
		return KeyStoreState.USABLE;
	}
}

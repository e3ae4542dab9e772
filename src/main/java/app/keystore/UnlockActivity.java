/*
 * Pending-action fragment whose action opens the keystore unlock screen through the injected
 * CredentialStorage.
 */
package app.keystore;

import android.os.Bundle;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;

/**
 * Pending action that launches the keystore unlock screen.
 */
public class UnlockActivity extends PendingActionFragment {

	@Inject
	private CredentialStorage credentialStorage;

	@Override
	protected void executePendingAction() {
		credentialStorage.launchUnlockScreen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields are injected only here, after super.onCreate, so executePendingAction relies on
		// onCreate having run first.
		net.quaritor.mobicontrol.InjectorAccess.getInjector().injectMembers(this);
	}
}

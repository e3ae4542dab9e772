package app.keystore;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;

/**
 * Pending action, that launches Unlock KeyStore action.
 */
public class UnlockPendingAction extends PendingActionFragment {

	@Inject
	private CredentialStorage storage;

	@Override
	protected void executePendingAction() {
		// True opens the unlock screen directly instead of queuing another prompt.
		storage.unlock(true);
	}
}

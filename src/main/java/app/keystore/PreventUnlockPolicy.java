/*
 * Reads the KeyStore/PreventUnlock setting on every call without caching, and defaults to false
 * when no boolean value is stored. KeyStoreUnlocker consults it before any password unlock or
 * credential reset.
 */
package app.keystore;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prevent unlock policy.
 */
public class PreventUnlockPolicy {

	private static final SettingsKey PREVENT_UNLOCK_KEY = SettingsKey.of("KeyStore", "PreventUnlock");
	private static final String GROUP_NAME = "KeyStore";
	private static final Logger LOG = LoggerFactory.getLogger(PreventUnlockPolicy.class);
	private final SettingsStorage policyStore;

	@Inject
	public PreventUnlockPolicy(SettingsStorage policyStore) {
		this.policyStore = policyStore;
	}

	/**
	 * Checks policy whether to prevent unlock
	 *
	 * @return whether prevent unlock is true or false
	 */
	public boolean isPreventUnlock() {
		boolean isPrevent = policyStore.get(PREVENT_UNLOCK_KEY).asBoolean().or(Boolean.FALSE);

		// Logs only when the policy blocks unlocking.
		if (isPrevent) {
			LOG.debug("user is preventing keystore from being manually unlocked with a password");
		}
		return isPrevent;
	}

}

/*
 * Reports the device's AFW account list as one string, both as a snapshot key-value entry and as
 * an optional named value. The account type from ConnectionSettings picks the source. When
 * accounts are skipped, the source is the email in BteAccountInfoStorage. Otherwise it is the
 * managed account manager's accounts, once provisioning has completed. Both add and getValue call
 * readAccounts afresh, so each read reflects the current state.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import account.BteAccountInfoStorage;
import afw.provisioning.ManagedAccountManagerFactory;
import app.accounts.AndroidWorkAccountType;
import app.accounts.ConnectionSettings;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.text.Joiner2;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class AfwGoogleAccountsSnapshotItem extends SnapshotItem implements NamedValueProvider<String> {
	static final String NAME = "AfwGoogleAccounts";
	private final ManagedAccountManagerFactory accountsProvider;
	private final BteAccountInfoStorage bteAccountStorage;
	private final ConnectionSettings accountModeProvider;
	private final AfwPreferences provisioningState;

	@Inject
	public AfwGoogleAccountsSnapshotItem(ManagedAccountManagerFactory accountsProvider,
			BteAccountInfoStorage bteAccountStorage, AfwPreferences provisioningState,
			ConnectionSettings accountModeProvider) {
		this.accountsProvider = accountsProvider;
		this.bteAccountStorage = bteAccountStorage;
		this.provisioningState = provisioningState;
		this.accountModeProvider = accountModeProvider;
	}

	/**
	 * Returns an empty string, never null, when provisioning is not complete or no email is
	 * stored. For example, accounts a and b are joined to "a,b".
	 */
	private String readAccounts() {
		AndroidWorkAccountType mode = accountModeProvider.getAccountType();
		if (mode == AndroidWorkAccountType.SKIP_GOOGLE_ACCOUNT) {
			return Optional.fromNullable(bteAccountStorage.getEmail()).or("");
		} else if (provisioningState.getProvisionStage() == ProvisionStage.COMPLETED_PROVISION.getStage()) {
			return Joiner2.on(",").join(accountsProvider.create(mode).getAccounts());
		} else {
			return "";
		}
	}

	@Override
	public void add(KeyValueStore items) throws SnapshotException {
		items.putString(NAME, readAccounts());
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Optional<String> getValue() {
		String accounts = readAccounts();
		// An empty string becomes absent, so callers of getValue never receive an empty value.
		if (StringUtils.isEmpty(accounts)) {
			return Optional.absent();
		} else {
			return Optional.of(accounts);
		}
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}

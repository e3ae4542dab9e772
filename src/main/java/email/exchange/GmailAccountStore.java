/*
 * Loads Gmail-type accounts from the same XEAS section as the Exchange store, adding only the
 * certificate, SSL and signature fields after the base load.
 */
package email.exchange;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import email.EmailType;

public class GmailAccountStore extends AbstractAccountStore {

	static final SettingsKey acceptAllCertificatesKey = SettingsKey.of(PROTOCOL_NAME, "acceptAllCertificates");

	static final SettingsKey useSslKey = SettingsKey.of(PROTOCOL_NAME, "useSSL");

	static final SettingsKey signatureKey = SettingsKey.of(PROTOCOL_NAME, "signature");

	@Inject
	public GmailAccountStore(SettingsStorage storage, AccountFactory accountFactory) {
		super(storage, accountFactory, EmailType.GMAIL);
	}

	@Override
	public ExchangeAccount2 loadAccount(int index) {
		// The cast holds because the base loader builds accounts through the factory's create,
		// which is typed FullExchangeAccount, although this override declares ExchangeAccount2 as
		// its return type.
		FullExchangeAccount result = (FullExchangeAccount) super.loadAccount(index);

		result.setAcceptAllCertificates(getBoolean(acceptAllCertificatesKey, index));
		result.setUseSsl(getBoolean(useSslKey, index));
		result.setSignature(getString(signatureKey, index));
		return result;
	}
}

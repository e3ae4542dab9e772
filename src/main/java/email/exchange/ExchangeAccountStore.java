/*
 * Loads Exchange-type accounts from the shared XEAS section by running the base loader and then
 * reading Exchange-only fields for the same index. These cover certificate and default flags, SSL
 * and TLS, vibration, sync interval, protocol version, sender, path prefix, signature and
 * forwarding. The inherited getAccounts keeps only accounts whose stored type is EXCHANGE.
 */
package email.exchange;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import email.EmailType;

public class ExchangeAccountStore extends AbstractAccountStore {

	static final SettingsKey acceptAllCertificatesKey = SettingsKey.of(PROTOCOL_NAME, "acceptAllCertificates");

	static final SettingsKey isDefaultKey = SettingsKey.of(PROTOCOL_NAME, "isDefault");

	static final SettingsKey useSslKey = SettingsKey.of(PROTOCOL_NAME, "useSSL");
	static final SettingsKey useTlsKey = SettingsKey.of(PROTOCOL_NAME, "useTLS");

	static final SettingsKey vibrateAlwaysKey = SettingsKey.of(PROTOCOL_NAME, "vibrateAlways");
	static final SettingsKey vibrateWhenSilentKey = SettingsKey.of(PROTOCOL_NAME, "vibrateWhenSilent");
	static final SettingsKey syncIntervalKey = SettingsKey.of(PROTOCOL_NAME, "syncInterval");
	static final SettingsKey protocolVersionKey = SettingsKey.of(PROTOCOL_NAME, "protocolVersion");
	static final SettingsKey senderNameKey = SettingsKey.of(PROTOCOL_NAME, "senderName");
	static final SettingsKey serverPathPrefixKey = SettingsKey.of(PROTOCOL_NAME, "serverPathPrefix");
	static final SettingsKey signatureKey = SettingsKey.of(PROTOCOL_NAME, "signature");
	/**
	 * Names the same stored field as the base passwordKey, so both read the same value.
	 */
	static final SettingsKey passwordKey2 = SettingsKey.of(PROTOCOL_NAME, "password");
	static final SettingsKey allowForwardingKey = SettingsKey.of(PROTOCOL_NAME, "allowForwarding");

	@Inject
	public ExchangeAccountStore(SettingsStorage storage, AccountFactory accountFactory) {
		super(storage, accountFactory, EmailType.EXCHANGE);
	}

	@Override
	public FullExchangeAccount loadAccount(int index) {
		// The cast holds because the base loader builds the account with the factory's no-argument
		// create, which returns FullExchangeAccount; base defaults such as the schedule fallback
		// are already applied.
		FullExchangeAccount result = (FullExchangeAccount) super.loadAccount(index);

		result.setAcceptAllCertificates(getBoolean(acceptAllCertificatesKey, index));
		result.setDefaultAccount(getBoolean(isDefaultKey, index));
		result.setUseSsl(getBoolean(useSslKey,index));
		result.setUseTls(getBoolean(useTlsKey, index));
		result.setVibrateAlways(getBoolean(vibrateAlwaysKey, index));
		result.setVibrateWhenSilent(getBoolean(vibrateWhenSilentKey, index));
		result.setSyncInterval(getInt(syncIntervalKey, index));
		result.setProtocolVersion(getString(protocolVersionKey, index));
		result.setSenderName(getString(senderNameKey, index));
		result.setServerPathPrefix(getString(serverPathPrefixKey, index));
		result.setSignature(getString(signatureKey, index));


		// Password is read a second time under the same key name, replacing the value the base
		// loader set with an identical read.
		result.setPassword(getString(passwordKey2, index));
		result.setAllowForwarding(getBoolean(allowForwardingKey, index));
		return result;
	}
}

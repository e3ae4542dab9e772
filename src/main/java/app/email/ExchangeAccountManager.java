/*
 * Wrapper over ExchangeAccountPolicy for Exchange accounts: creating an account in one call,
 * setting its base parameters, reading details and ids, deleting it, and broadcasting account
 * changes. Per-field changes go through ExchangeAccountBuilder, whose setters each forward one
 * value for a given account id to the same policy and return the builder for chaining, with no
 * buffering. The delete, detail and builder calls take the long id that addNewAccount2 and
 * getAccountId return.
 */
package app.email;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.knox.policy.Account;
import net.quaritor.mobicontrol.knox.policy.ExchangeAccountPolicy;

public class ExchangeAccountManager {

	private final ExchangeAccountPolicy policy;
	@Inject
	public ExchangeAccountManager(ExchangeAccountPolicy exchangeAccountPolicy) {
		this.policy = exchangeAccountPolicy;
	}
	
	public ExchangeAccountBuilder accountBuilder() {
		return new ExchangeAccountBuilder(policy);
	}

	/**
	 * Passes all eighteen arguments through in the same order and returns the policy's new account
	 * id unchanged; no argument is checked here.
	 */
	public long addNewAccount2(String accountName, String emailAddress,
	                           String userName, String password, int daysToSync,
	                           int syncSchedule, boolean peakSyncSchedule,
	                           String inServerAddress, String outServerAddress,
	                           String domain, boolean acceptAllCertificatesIn,
	                           boolean alwaysNotifyOnEmailReceived, String senderName,
	                           boolean silentVibrateConfig, boolean sslIn, boolean sslOut,
	                           String path_prefix_in, String path_prefix_out) {
		return policy.addNewAccount(accountName, emailAddress, userName,
				password, daysToSync, syncSchedule, peakSyncSchedule,
				inServerAddress, outServerAddress, domain,acceptAllCertificatesIn,
				alwaysNotifyOnEmailReceived, senderName, silentVibrateConfig,
				sslIn, sslOut, path_prefix_in, path_prefix_out);
	}
	/**
	 * A missing account counts as already deleted and returns true; only an existing one reaches
	 * the policy's delete, whose result is returned.
	 */
	public boolean deleteAccount(long accountId) {
		Account localacc = policy.getAccountDetails(accountId);
		if (localacc == null) {
			return true;
		}
		return policy.deleteAccount(accountId);
	}

	public Account getAccountDetails(long accountId) {
		return policy.getAccountDetails(accountId);
	}

	/**
	 * The order here is email address, domain, server address, unlike
	 * EmailAccountManager.getAccountId, which takes the domain first.
	 */
	public long getAccountId(String emailAddress, String domain, String serverAddress) {
		return policy.getAccountId(emailAddress, domain, serverAddress);
	}
	
	/**
	 * Lets ExtendedExchangeAccountManager reach policy calls that this class does not wrap.
	 */
	protected ExchangeAccountPolicy getPolicy() {
		return policy;
	}

	/**
	 * Sends the same broadcast as the builder's notifyAccountsChanged, for callers that do not
	 * hold a builder.
	 */
	public void notifyAccountsChanged() {
		policy.sendAccountsChangedBroadcast();
	}

	/**
	 * Forwards the four values and the id in the same order and returns the policy's long result
	 * unchanged.
	 */
	public long setBaseParameters(String accountName, String emailAddress,
			String domain, String userName, long accountId) {
		return policy.setAccountBaseParameters(accountName, emailAddress, domain, userName, accountId);
	}

	/**
	 * The constructor is package-private, so builders come from accountBuilder; every setter names
	 * its account id, so one builder can serve several accounts.
	 */
	public static class ExchangeAccountBuilder {


		private final ExchangeAccountPolicy policy;
		ExchangeAccountBuilder (ExchangeAccountPolicy exchangeAccountPolicy) {
			this.policy = exchangeAccountPolicy;
		}

		public void notifyAccountsChanged() {
			policy.sendAccountsChangedBroadcast();
		}

		public ExchangeAccountBuilder setAcceptAllCertificates(boolean v, long accountId) {
			policy.setAcceptAllCertificates(v, accountId);
			return this;
		}

		public ExchangeAccountBuilder setAccountName(String v, long accountId) {
			policy.setAccountName(v, accountId);
			return this;
		}

		public ExchangeAccountBuilder setAlwaysVibrateOnNotification(boolean v, long accountId) {
			policy.setAlwaysVibrateOnEmailNotification(v, accountId);
			return this;
		}

		/**
		 * Hands the certificate bytes and the string p to the policy together, for one account.
		 */
		public ExchangeAccountBuilder setClientAuthCert(byte[] v, String p, long accountId) {
			policy.setClientAuthCert(v, p ,accountId);
			return this;
		}

		public ExchangeAccountBuilder setPassword(String v, long accountId) {
			policy.setPassword(v, accountId);
			return this;
		}

		/**
		 * The day count goes to the policy as given, with no range check here.
		 */
		public ExchangeAccountBuilder setPastDaysToSync(int days, long accountId) {
			policy.setPastDaysToSync(days, accountId);
			return this;
		}

		public ExchangeAccountBuilder setSenderName(String v, long accountId) {
			policy.setSenderName(v, accountId);
			return this;
		}

		public ExchangeAccountBuilder setSignature(String v, long accountId) {
			policy.setSignature(v, accountId);
			return this;
		}

		public ExchangeAccountBuilder setSilentVibrateOnNotification(boolean v, long accountId) {
			policy.setSilentVibrateOnEmailNotification(v, accountId);
			return this;
		}

		public ExchangeAccountBuilder setSsl(boolean v, long accountId) {
			policy.setSSL(v, accountId);
			return this;
		}

		public ExchangeAccountBuilder setSyncInterval(int v, long accountId) {
			policy.setSyncInterval(v, accountId);
			return this;
		}
	}
	
}

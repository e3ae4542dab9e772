package email.exchange;

import app.util2.StringUtils;

import email.EmailType;

/**
 * Checks accounts for missing fields
 *
 */
public class AccountValidator {
	/**
	 * Whether the e-mail address is empty
	 *
	 * @param account tested account
	 * @return checking result
	 */
	public boolean hasEmailAddress(final FullExchangeAccount account) {
		// Returns true when the address is missing.
		return StringUtils.isEmpty(account.getEmailAddress());
	}


	/**
	 * Whether the password field is empty; always false for Gmail accounts
	 *
	 * @param account
	 *            tested account
	 * @return checking result
	 */
	public boolean hasPassword(final FullExchangeAccount account) {
		// Gmail accounts are never reported as missing a password.
		if(account.getType() == EmailType.GMAIL)
			return false;
		return StringUtils.isEmpty(account.getPassword());
	}

	/**
	 * Whether the user field is empty
	 *
	 * @param account
	 *            tested account
	 * @return checking result
	 */
	public boolean hasUser(final FullExchangeAccount account) {
		// Returns true when the user name is missing.
		return StringUtils.isEmpty(account.getUser());
	}

}

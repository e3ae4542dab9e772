package net.quaritor.mobicontrol.knox.policy;

/**
 * An e-mail or Exchange account that the vendor's MDM API holds, as the agent reads it.
 */
public interface Account {

    String getEmailAddress();

    /**
     * The Exchange domain of the account's login.
     */
    String getDomain();

    /**
     * The login name, without the domain.
     */
    String getUser();

    /**
     * The incoming (Exchange) server's address.
     */
    String getServer();
}

/*
 * Returns the AccountListener that handles a given Android Work account type.
 */
package afw.provisioning;

import app.accounts.AndroidWorkAccountType;

public interface ManagedAccountManagerFactory {

    AccountListener create(AndroidWorkAccountType accountType);

}

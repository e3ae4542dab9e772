/*
 * Contract for resetting the enterprise account from a URL and an account type, reporting success
 * as a boolean.
 */
package afw.provisioning;

import app.accounts.AndroidWorkAccountType;

public interface ResetEnterpriseAccountService {
    boolean resetAccount(final String url, final AndroidWorkAccountType accountType);

    void clearState();
}

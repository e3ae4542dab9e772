/*
 * Controls account creation: state reset, start, result callback and listing account names.
 */
package afw.provisioning;

import java.util.List;

public interface AccountListener {
    void resetState();

    void createAccount();

    void setCallback(AccountCallback callback);

    List<String> getAccounts();
}

package afw.provisioning;

import java.util.Collections;
import java.util.List;

/**
 * The account listener of an account type that no work account is created for (the selector's
 * answer for every type it does not manage): it creates nothing and knows no accounts.
 */
public class NullAccountListener implements AccountListener {

    @Override
    public void resetState() {
    }

    @Override
    public void createAccount() {
    }

    @Override
    public void setCallback(AccountCallback callback) {
    }

    @Override
    public List<String> getAccounts() {
        return Collections.emptyList();
    }
}

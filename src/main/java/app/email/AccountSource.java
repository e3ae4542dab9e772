/*
 * Read side for email accounts: returns them keyed by string and can clear them all.
 */
package app.email;

import java.util.Map;

public interface AccountSource {
    Map<String, EmailAccount2> getAccounts();

    void clearAll();
}

/*
 * The three FRP actions the reporter drives; each module picks either the restrictions-based or
 * the platform-policy implementation.
 */
package pelmerix;

import java.util.Set;

interface FrpPolicyOperations {

    void clearPolicy();

    void disablePolicy();

    void enablePolicy(Set<String> accountIds);
}

/*
 * Creates a fresh FactoryResetProtectionPolicy builder on each call, so settings never carry over
 * between policies.
 */
package pelmerix;

import android.app.admin.FactoryResetProtectionPolicy;

public final class PelmeRixPolicyFactory {

    public static FactoryResetProtectionPolicy.Builder createBuilder() {
        return new FactoryResetProtectionPolicy.Builder();
    }
}

/*
 * Static helper that adds three common policy steps to a caller's PolicyStep set binder.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.restrictions2.NotificationPanelFeature;
import devicepolicy3.BluetoothPolicyHandler;
import devicepolicy3.WifiPolicyHandler;

final class DefaultFeatureBindings {

    private DefaultFeatureBindings() {
        // Throws if invoked, even through reflection, so the class is used only through its static
        // method.
        throw new UnsupportedOperationException("");
    }

    static void bindDefaults(Multibinder<PolicyStep> binder) {
        // No scope is given for these three bindings.
        binder.addBinding().to(NotificationPanelFeature.class);
        binder.addBinding().to(BluetoothPolicyHandler.class);
        binder.addBinding().to(WifiPolicyHandler.class);
    }
}

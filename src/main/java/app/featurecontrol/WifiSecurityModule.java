/*
 * Adds MinimumWifiSecurityFeature to the policy-step binder that BaseBindingModule passes to
 * configureFeatures.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.MinimumWifiSecurityFeature;

@ModuleMarker
@ModuleId("wifi-security-feature")
public class WifiSecurityModule extends BaseBindingModule {
        @Override
        protected void configureFeatures(final Multibinder<PolicyStep> binder) {
            binder.addBinding().to(MinimumWifiSecurityFeature.class);
        }

}

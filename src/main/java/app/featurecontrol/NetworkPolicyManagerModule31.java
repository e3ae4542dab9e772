/*
 * From Android 12 on, binds NetworkPolicyService to NetworkPolicyController and
 * NetworkTemplateSource to CarrierTemplateSource, each as a singleton.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.network.policy.CarrierTemplateSource;
import app.network.policy.NetworkPolicyController;
import app.network.policy.NetworkPolicyService;
import app.network.policy.NetworkTemplateSource;

/**
 * NetworkPolicyService module using {@link CarrierTemplateSource} and {@link NetworkPolicyController}.
 * Enabled on Android 12+.
 * See {@link NetworkPolicyService} for details.
 */
@ManagedModes
@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.S)
@ModuleId("network-policy-manager")
public final class NetworkPolicyManagerModule31 extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(NetworkPolicyService.class).to(NetworkPolicyController.class).in(Singleton.class);
        // The template source is the only binding that differs from the API 23 and 34 modules,
        // which use the same network-policy-manager id.
        bind(NetworkTemplateSource.class).to(CarrierTemplateSource.class).in(Singleton.class);
    }
}

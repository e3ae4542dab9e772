/*
 * Binds NetworkPolicyService to NetworkPolicyController and NetworkTemplateSource to
 * MobileTemplateSource, both as singletons, from Android 6 on. The API 31 and 34 modules share the
 * network-policy-manager id. They differ only in their template source, carrier and subscriber
 * respectively.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.network.policy.MobileTemplateSource;
import app.network.policy.NetworkPolicyController;
import app.network.policy.NetworkPolicyService;
import app.network.policy.NetworkTemplateSource;

/**
 * NetworkPolicyService module using {@link MobileTemplateSource} and {@link NetworkPolicyController}.
 * Enabled on Android 6+.
 * See {@link NetworkPolicyService} for details.
 */
@ManagedModes
@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("network-policy-manager")
public class NetworkPolicyManagerModule23 extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Singleton scope gives every injection point the same controller instance.
        bind(NetworkPolicyService.class).to(NetworkPolicyController.class).in(Singleton.class);
        bind(NetworkTemplateSource.class).to(MobileTemplateSource.class).in(Singleton.class);
    }
}

/*
 * From Android 14 on, binds NetworkPolicyService to NetworkPolicyController and
 * NetworkTemplateSource to SubscriberTemplateSource, each as a singleton.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.network.policy.NetworkPolicyController;
import app.network.policy.NetworkPolicyService;
import app.network.policy.NetworkTemplateSource;
import app.network.policy.SubscriberTemplateSource;

/**
 * NetworkPolicyService module using {@link SubscriberTemplateSource} and {@link NetworkPolicyController}.
 * Enabled on Android 14+.
 * See {@link NetworkPolicyService} for details.
 */
@ManagedModes
@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@ModuleId("network-policy-manager")
public final class NetworkPolicyManagerModule34 extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(NetworkPolicyService.class).to(NetworkPolicyController.class).in(Singleton.class);
        // Only the template source differs from the API 23 and 31 modules with the same id; their
        // min-only version ranges also include Android 14.
        bind(NetworkTemplateSource.class).to(SubscriberTemplateSource.class).in(Singleton.class);
    }
}

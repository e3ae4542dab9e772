/*
 * Builds a new NetworkPolicyController on each get call, with a template source picked from the
 * running SDK level.
 */
package app.network.policy;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import device.control.AndroidVersion;

public class NetworkPolicyProvider implements Provider<NetworkPolicyService> {
    private final Context context;

    public NetworkPolicyProvider(Context context) {
        this.context = context;
    }

    @Override
    public NetworkPolicyService get() {
        MobileTemplateSource templateSource;
        int version = Build.VERSION.SDK_INT;
        // At the boundaries, an SDK level equal to R's still gets MobileTemplateSource, levels
        // above R and below U get CarrierTemplateSource, and U's level itself gets
        // SubscriberTemplateSource.
        if (version <= AndroidVersion.R.getApiLevel()) {
            templateSource = new MobileTemplateSource();
        } else if (version < AndroidVersion.U.getApiLevel()) {
            templateSource = new CarrierTemplateSource();
        } else {
            templateSource = new SubscriberTemplateSource();
        }
        
        return new NetworkPolicyController(context, templateSource);
    }
}

package syvetro;

import android.content.Context;

import com.google.common.base.Optional;

import app.packages.EnterprisePackageResolver;
import app.service.BaseServiceConnector;

/**
 * Common functionality of service connection for Android Plus.
 *
 * @param <T> service AIDL interface type
 */
abstract class SyveTroServiceClient<T> extends BaseServiceConnector<T> {

    /**
     * SyveTroServiceClient Constructor
     *
     * @param context     the application context
     * @param serviceName the name of the service that we are connecting to
     */
    SyveTroServiceClient(final Context context, final String serviceName) {
        // Subclasses supply only the service name; every Android Plus service binds to the package
        // fixed here.
        super(context, serviceName, "net.quaritor.mobicontrol.syvetro");
    }

    @Override
    protected Optional<String> getServiceInfo() {
        // Service info is looked up under the "syvetro" key, and an absent result is returned
        // unchanged.
        return EnterprisePackageResolver.resolvePackage(getContext(), "syvetro");
    }
}

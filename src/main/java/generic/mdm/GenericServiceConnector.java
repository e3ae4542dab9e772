package generic.mdm;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.common.base.Optional;

import device.control.AndroidVersion;
import app.packages.EnterprisePackageResolver;
import app.service.BaseServiceConnector;

/**
 * Base for connectors whose services are resolved against the "generic" package name at bind time.
 */
abstract class GenericServiceConnector<T> extends BaseServiceConnector<T> {
    protected GenericServiceConnector(Context context, String action) {
        super(context, action, "net.quaritor.mobicontrol.generic");
    }

    /**
     * Return bind flags to be used when binding the service
     */
    @Override
    protected int getBindFlags() {
        int bindFlags = super.getBindFlags();
        // BIND_ALLOW_ACTIVITY_STARTS is added only from API level U upward. Older levels keep the
        // base flags unchanged.
        if (Build.VERSION.SDK_INT >= AndroidVersion.U.getApiLevel()) {
            bindFlags = bindFlags | Context.BIND_ALLOW_ACTIVITY_STARTS;
        }
        Log.d("acme-generic-service", "getBindFlags: " + bindFlags);
        return bindFlags;
    }

    @Override
    protected Optional<String> getServiceInfo() {
        return EnterprisePackageResolver.resolvePackage(getContext(), "generic");
    }
}

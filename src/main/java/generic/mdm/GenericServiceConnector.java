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
        // The extra 0x200 flag is added only from API level U upward. Older levels keep the base
        // flags unchanged.
        if (Build.VERSION.SDK_INT >= AndroidVersion.U.getApiLevel()) {
            bindFlags = bindFlags | 0x200;
        }
        Log.d("acme-generic-service", "getBindFlags: " + bindFlags);
        return bindFlags;
    }

    @Override
    protected Optional<String> getServiceInfo() {
        return EnterprisePackageResolver.resolvePackage(getContext(), "generic");
    }
}

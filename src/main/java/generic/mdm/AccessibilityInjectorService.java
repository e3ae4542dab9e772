/*
 * Keeps one process-wide connector to the generic input-injection service and hands out its binder
 * interface. The base connector is given an action name and a package name made of a fixed prefix
 * plus the accessibility suffix. getServiceInfo resolves the target package for the "generic"
 * kind, and asInterface converts the bound IBinder into the injector interface.
 */
package generic.mdm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import accessibility.aidl.GenericInputInjector;

import com.google.common.base.Optional;

import app.packages.EnterprisePackageResolver;
import app.service.BaseServiceConnector;

/**
 * Generic Accessibility service connector
 */
public class AccessibilityInjectorService extends BaseServiceConnector<GenericInputInjector> {

    private static final String ACCESSIBILITY_SUFFIX = ".accessibility";
    /**
     * Single instance
     */
    @SuppressLint("StaticFieldLeak")
    private static AccessibilityInjectorService instance;

    /**
     * Private constructor
     */
    private AccessibilityInjectorService(Context context) {
        super(context, "SotiGenericInputInjectorService", "net.quaritor.mobicontrol.generic"
                + ACCESSIBILITY_SUFFIX);
    }

    /**
     * Returns single instance
     */
    public synchronized static AccessibilityInjectorService getInstance(Context context) {
        // Because the method is synchronized, the check and the creation happen together. The
        // context from the first call is kept, and contexts passed later are ignored.
        if (instance == null) {
            instance = new AccessibilityInjectorService(context);
        }

        return instance;
    }

    @Override
    protected Optional<String> getServiceInfo() {
        return EnterprisePackageResolver.resolvePackage(getContext(), "generic");
    }

    @Override
    protected GenericInputInjector asInterface(IBinder service) {
        // Conversion of the bound binder into the injector interface is left to the injector stub.
        return GenericInputInjector.InjectorStub.asInterface(service);
    }

    /**
     * Get service
     */
    public GenericInputInjector getService() throws RemoteException {
        return getServiceInterface(this);
    }
}

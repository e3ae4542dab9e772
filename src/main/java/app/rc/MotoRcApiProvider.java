/*
 * Motorola variant of the default RC provider that also requires signature consent before the RC
 * permissions count as granted. Consent is checked for the app's own package name, and any failure
 * counts as no consent.
 */
package app.rc;

import android.content.Context;
import android.content.pm.PackageManager;

import app.permission.PermissionActions;
import app.remotecontrol.ServerVersionStore;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotoRcApiProvider extends DefaultRcApiProvider {

    private static final Logger LOG = LoggerFactory.getLogger(MotoRcApiProvider.class);

    private final Context context;

    public MotoRcApiProvider(Context context, ServerVersionStore dsVersionStore, PermissionActions permissionCheck)
    {
        super(context, dsVersionStore, permissionCheck);
        this.context = context;
    }

    // Calls the hidden PackageManager#getSignatureConsent through reflection.
    private boolean isSignatureConsented() {
        try {
            Method method;
            PackageManager pm = context.getPackageManager();
            method = pm.getClass().getMethod("getSignatureConsent", String.class);
            method.setAccessible(true);
            // A null result would fail on unboxing and land in the catch, so it also gives false.
            return (Boolean) method.invoke(pm, context.getPackageName());
        } catch (Exception e) {
            LOG.error("Exception", e);
            return false;
        }
    }

    @Override
    protected boolean hasRequiredPermissions() {
        // The parent's permission grant is attempted before consent is checked. Because the parent
        // calls hasRequiredPermissions, this override also changes the outcome of isAfwRcEligible
        // and getCompatibleRcApis.
        return super.hasRequiredPermissions() && isSignatureConsented();
    }
}

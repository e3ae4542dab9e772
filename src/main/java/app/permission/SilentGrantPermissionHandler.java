/*
 * Request handler that grants permissions through PermissionGrantService before falling back to
 * the system dialog. Consent-requiring permissions are never granted silently and always go to the
 * dialog. Other permissions go there only when their silent grant fails.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableList;

public abstract class SilentGrantPermissionHandler extends PermissionRequestHandler2 {
    private static final Logger LOG = LoggerFactory.getLogger(SilentGrantPermissionHandler.class);

    private final PermissionGrantService permissionGranter;

    @Inject
    public SilentGrantPermissionHandler(Context context, PermissionGrantService permissionGranter, Set<String> nonEssentialPermissions, PermissionResultHelper permissionResultHelper) {
        super(context, nonEssentialPermissions, permissionResultHelper);
        this.permissionGranter = permissionGranter;
    }

    @Override
    public boolean requestPermissions(Activity activity, List<String> permissions, PermissionRequestCode requestCode) {
        List<String> regularPermissions = new ArrayList<>();
        List<String> steppedPermissions = new ArrayList<>();
        // Each non-consent permission is granted on its own, so one failure does not stop the
        // others. For example, [A, B] failing on A sends only A to the dialog.
        for (String permission : permissions) {
            if (resultHelper.requiresConsent(permission)) {
                steppedPermissions.add(permission);
            } else {
                List<String> list = ImmutableList.of(permission);
                if (!grantSilently(list)) {
                    regularPermissions.add(permission);
                }
            }
        }
        LOG.debug("remaining regular permissions [{}]", regularPermissions);
        boolean regularRequestResult = true;
        if (!regularPermissions.isEmpty()) {
            regularRequestResult = super.requestPermissions(activity, regularPermissions, requestCode);
            LOG.debug("UI grant for regular permissions [{}] result = {}", regularPermissions, regularRequestResult);
        }
        if (!steppedPermissions.isEmpty()) {
            // Runs after the regular request, whose pending flag makes this call return false when
            // both lists are non-empty; only the log shows that result.
            boolean steppedRequestResult = super.requestPermissions(activity, steppedPermissions, requestCode);
            LOG.debug("UI grant for runtime permissions [{}] result = {}", steppedPermissions, steppedRequestResult);
        }
        // True when no regular permission was left over, even if consent permissions were sent to
        // the dialog.
        return regularRequestResult;
    }

    @Override
    public boolean grantSilently(List<String> permissions) {
        try {
            for (String permission : permissions) {
                // Consent permissions are skipped yet still count as success. The first grantor
                // failure stops the loop and returns false, leaving earlier grants in place.
                if (!resultHelper.requiresConsent(permission)) {
                    permissionGranter.grantPermission(getContext().getPackageName(), permission);
                }
            }
            return true;
        } catch (PermissionException e) {
            LOG.debug("Failed granting permission silently, err={}", e.toString());
            return false;
        }
    }
}

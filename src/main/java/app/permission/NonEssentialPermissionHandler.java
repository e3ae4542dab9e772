/*
 * Silent-grant handler whose only addition is taking its excluded set from the binding named "non
 * essential permissions"; the inherited getPendingPermissions never reports those permissions.
 */
package app.permission;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Set;

public class NonEssentialPermissionHandler extends SilentGrantPermissionHandler {
    @Inject
    public NonEssentialPermissionHandler(
            Context context,
            PermissionGrantService permissionGranter,
            @Named("non essential permissions") Set<String> nonEssentialPermissions,
            PermissionResultHelper permissionResultHelper) {
        super(context, permissionGranter, nonEssentialPermissions, permissionResultHelper);
    }
}

/*
 * Reports missing non-essential permissions, checking only one. getMissingPermissions returns
 * READ_PHONE_STATE when the inherited isGranted says it is not granted, and an empty list
 * otherwise. The set named non essential permissions is handed to PermissionRequestHandler2.
 * PermissionControlBaseModule binds this class as a singleton behind both PermissionState and
 * PermissionRequestHandler.
 */
package app.permission;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NonEssentialPermissionsChecker extends PermissionRequestHandler2 {
    private static final String PHONE_STATE_PERMISSION = "android.permission.READ_PHONE_STATE";

    public static final Companion Companion = new Companion(null);

    @Inject
    public NonEssentialPermissionsChecker(
            Context context,
            @Named("non essential permissions") Set<String> nonEssentialPermissions,
            PermissionResultHelper permissionResultHelper) {
        super(context, nonEssentialPermissions, permissionResultHelper);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(nonEssentialPermissions, "nonEssentialPermissions");
        Intrinsics.checkNotNullParameter(permissionResultHelper, "permissionResultHelper");
    }

    @Override
    public List<String> getMissingPermissions() {
        // A new list is built on every call, so callers may modify it. The named set given to the
        // superclass plays no part in this result.
        List<String> permissionList = new ArrayList<>();
        if (!this.isGranted("android.permission.READ_PHONE_STATE")) {
            permissionList.add("android.permission.READ_PHONE_STATE");
        }

        return permissionList;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

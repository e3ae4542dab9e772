package app.permission;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.policy.Vendor2;

/**
 * Active from Android Q for the companion group. It keeps every binding of the base module but
 * replaces the grant service with a singleton AdminPermissionGranter, which checks for dangerous
 * protection first.
 */
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.COMPANION)
@ModuleId("permission-control")
public final class CompanionPermissionControlModule extends PermissionControlBaseModule {

    @Override
    public void bindAdminGranter() {
        bind(PermissionGrantService.class).to(AdminPermissionGranter.class).in(Singleton.class);
    }
}

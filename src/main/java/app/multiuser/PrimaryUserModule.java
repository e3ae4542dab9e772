/*
 * Guice module under the multiuser id, annotated with a minimum of JELLY_BEAN_MR1. It binds the
 * check to PrimaryUserCheck, which reports whether the current user is primary.
 */
package app.multiuser;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.JELLY_BEAN_MR1)
@ModuleId("multiuser")
public class PrimaryUserModule extends BaseMultiUserModule {
    @Override
    protected void configure() {
        bind(MultiUserCheck.class).to(PrimaryUserCheck.class).in(Singleton.class);
    }
}

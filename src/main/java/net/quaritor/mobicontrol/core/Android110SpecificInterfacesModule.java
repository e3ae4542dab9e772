/*
 * Variant of AndroidSpecificInterfacesModule with a minimum SDK of Android 11 (R) and the same
 * module id. It keeps every parent binding and overrides bindPackageInfoRetriever, which the
 * parent's configure calls last, so PackageInspector is bound to PackageInfoRetrieverImpl instead.
 */
package net.quaritor.mobicontrol.core;

import android.content.Context;
import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import app.util2.PackageInfoRetrieverImpl;
import app.util2.PackageInspector;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.R)
@ModuleId("android-specific-interfaces")
public final class Android110SpecificInterfacesModule extends AndroidSpecificInterfacesModule {

    public Android110SpecificInterfacesModule(Context context) {
        super(context);
    }

    @Override
    public void bindPackageInfoRetriever() {
        bind(PackageInspector.class).to(PackageInfoRetrieverImpl.class);
    }
}

/*
 * On Lollipop and later, binds ForegroundComponent to the usage-events implementation as a
 * singleton. It keeps the parent's final configure, replaces only the bind step, and shares the
 * parent's "foreground-activities" module id.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("foreground-activities")
public class Generic50ForegroundComponentModule extends Generic40ForegroundComponentModule {
    @Override
    protected final void bindTopRunningComponent() {
        bind(ForegroundComponent.class).to(Generic50ForegroundComponent.class).in(Singleton.class);
    }
}

/*
 * Variant of SignalStrengthModule, annotated for Android P and later, that binds
 * SignalStrengthInfo2 to the slot-based SignalStrengthInfo without a scope.
 */
package app.agent2;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.P)
@ModuleId("signal-strength")
public class LegacySignalStrengthModule extends SignalStrengthModule {
    @Override
    protected void bindSignalStrengthInfo() {
        bind(SignalStrengthInfo2.class).to(SignalStrengthInfo.class);
    }
}

/*
 * Signal strength module for Android N and later that overrides the base hook to bind
 * SignalStrengthInfo2 to MultiSimSignalStrengthInfo, with no scope.
 */
package app.agent2;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("signal-strength")
public class SignalStrengthModule extends SignalStrengthModule4 {

    @Override
    protected void bindSignalStrengthInfo() {
        bind(SignalStrengthInfo2.class).to(MultiSimSignalStrengthInfo.class);
    }
}

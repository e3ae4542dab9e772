/*
 * From API 31 (S), binds SignalStrengthInfo2 to Generic120SignalStrengthInfo; the rest of the
 * signal-strength setup is inherited from SignalStrengthModule2.
 */
package app.agent2;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.S)
@ModuleId("signal-strength")
public class SignalStrengthApi31Module extends SignalStrengthModule2 {
    @Override
    protected void bindSignalStrengthInfo() {
        bind(SignalStrengthInfo2.class).to(Generic120SignalStrengthInfo.class);
    }
}

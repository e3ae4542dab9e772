/*
 * For Android Q and later, registers four SignalLevelCalculator singletons in a Guice set binding,
 * which supplies the Set injected into the signal info classes. It also binds SignalStrengthInfo2
 * to CellularSignalStrengthInfo. The order of the two steps, calculators first and then the info
 * binding, is fixed by SignalStrengthBaseModule.configure.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.signal.CdmaCellSignalCalculator;
import app.signal.GsmCellSignalCalculator;
import app.signal.LteCellSignalCalculator;
import app.signal.SignalLevelCalculator;
import app.signal.TdScdmaSignalReceiver;

@ManagedModes
@ModuleId("signal-strength")
@VersionRange(min = Build.VERSION_CODES.Q)
public class SignalStrengthModule2 extends SignalStrengthBaseModule {
    @Override
    protected void bindSignalStrengthProviders() {
        // One 'SignalLevelCalculator' implementation per network type.
        Multibinder<SignalLevelCalculator> signalStrengthProviders = Multibinder.newSetBinder(binder(), SignalLevelCalculator.class);
        // Other modules can add to the same set. Adding the same class a second time would make
        // Guice fail when it builds the set, because duplicates are not permitted here.
        signalStrengthProviders.addBinding().to(LteCellSignalCalculator.class).in(Singleton.class);
        signalStrengthProviders.addBinding().to(GsmCellSignalCalculator.class).in(Singleton.class);
        signalStrengthProviders.addBinding().to(TdScdmaSignalReceiver.class).in(Singleton.class);
        signalStrengthProviders.addBinding().to(CdmaCellSignalCalculator.class).in(Singleton.class);
    }

    @Override
    protected void bindSignalStrengthInfo() {
        // Unscoped, so each injection creates a new CellularSignalStrengthInfo, while the
        // calculators in its set remain shared singletons.
        bind(SignalStrengthInfo2.class).to(CellularSignalStrengthInfo.class);
    }
}

/*
 * Guice module, gated from JELLY_BEAN_MR2 upward. It fills the SignalLevelCalculator set injected
 * into CellInfoSignalStrength and makes that class the SignalStrengthInfo2 implementation.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.signal.CdmaLegacySignalCalculator;
import app.signal.GsmSignalCalculator;
import app.signal.ReflectiveLteSignalCalculator;
import app.signal.SignalLevelCalculator;
import app.signal.TdScdmaSignalReceiver;

@VersionRange(min = Build.VERSION_CODES.JELLY_BEAN_MR2)
@ModuleId("signal-strength")
@ManagedModes
public class SignalStrengthModule4 extends SignalStrengthBaseModule {

    @Override
    protected void bindSignalStrengthProviders() {
        // Multibinder collects these four calculators into one Set<SignalLevelCalculator>. Each is
        // a singleton, so every injected set shares the same instances.
        final Multibinder<SignalLevelCalculator> calculators
                = Multibinder.newSetBinder(binder(), SignalLevelCalculator.class);

        calculators.addBinding().to(ReflectiveLteSignalCalculator.class).in(Singleton.class);
        calculators.addBinding().to(GsmSignalCalculator.class).in(Singleton.class);
        calculators.addBinding().to(TdScdmaSignalReceiver.class).in(Singleton.class);
        calculators.addBinding().to(CdmaLegacySignalCalculator.class).in(Singleton.class);
    }

    @Override
    protected void bindSignalStrengthInfo() {
        // Bound with no scope, and CellInfoSignalStrength has no scope annotation, so each
        // injection point gets its own instance.
        bind(SignalStrengthInfo2.class).to(CellInfoSignalStrength.class);
    }
}

/*
 * Signal-strength module that registers four signal level calculators and supplies
 * SignalStrengthInfo2 from DefaultSignalStrengthInfo.
 */
package app.agent2;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.ModuleId;

import app.signal.CdmaLegacySignalCalculator;
import app.signal.GsmSignalCalculator;
import app.signal.ReflectiveLteSignalCalculator;
import app.signal.SignalLevelCalculator;
import app.signal.TdScdmaSignalReceiver;

@ModuleId("signal-strength")
public class SignalStrengthModule3 extends SignalStrengthBaseModule {

    @Override
    protected void bindSignalStrengthProviders() {
        // Registers the signal level calculators as a set binding
        Multibinder<SignalLevelCalculator> calculators = Multibinder.newSetBinder(binder(),
                SignalLevelCalculator.class);
        // Each calculator is a singleton, so every injected Set<SignalLevelCalculator> shares the
        // same four instances. Guice keeps the set in the order of these addBinding calls.
        calculators.addBinding().to(ReflectiveLteSignalCalculator.class).in(Singleton.class);
        calculators.addBinding().to(GsmSignalCalculator.class).in(Singleton.class);
        calculators.addBinding().to(TdScdmaSignalReceiver.class).in(Singleton.class);
        calculators.addBinding().to(CdmaLegacySignalCalculator.class).in(Singleton.class);
    }

    @Override
    protected void bindSignalStrengthInfo() {
        // Unscoped, so each injection gets a new DefaultSignalStrengthInfo.
        bind(SignalStrengthInfo2.class).to(DefaultSignalStrengthInfo.class);
    }

}

/*
 * Guice module that adds Enterprise40DisableBtHeadsetProfileFeature to the PolicyStep set
 * qualified by FeatureSetBinding. configure is final, so subclasses cannot change this binding.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise40DisableBtHeadsetProfileFeature;

@ModuleMarker
@ModuleId("disable-bluetooth-outgoing-calls")
public class DisableBluetoothOutgoingCallsModule2 extends AbstractModule {

    @Override
    protected final void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class).addBinding().to(Enterprise40DisableBtHeadsetProfileFeature.class);
    }
}

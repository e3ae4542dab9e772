/*
 * Guice module for the CASIO detector group that adds UsbMassStorageFeature, unscoped, to the
 * FeatureSetBinding-qualified PolicyStep set. FeatureControlPolicy picks it up there alongside the
 * steps from other modules.
 */
package app.featurecontrol;

import app.featuredisable.UsbMassStorageFeature;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.Vendor2;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

@ModuleMarker
@DetectorGroup(Vendor2.CASIO)
@ModuleId("disable-usb-media-player")
public class DisableUsbMediaPlayerModule extends AbstractModule {

    @Override
    protected void configure() {
        final Multibinder<PolicyStep> multibinder = Multibinder.newSetBinder(binder(),
                PolicyStep.class, FeatureSetBinding.class);
        multibinder.addBinding().to(UsbMassStorageFeature.class);
    }
}

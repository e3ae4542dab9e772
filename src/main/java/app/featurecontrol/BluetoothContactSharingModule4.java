/*
 * Binds ContactSharingPolicy to UnsupportedFeatureHandler as a singleton under module id
 * bluetooth-contact-sharing, with an empty managed-modes list.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes()
@ModuleId("bluetooth-contact-sharing")
public final class BluetoothContactSharingModule4 extends AbstractModule {
    @Override
    protected void configure() {
        bind(ContactSharingPolicy.class).to(UnsupportedFeatureHandler.class).in(Singleton.class);
    }
}

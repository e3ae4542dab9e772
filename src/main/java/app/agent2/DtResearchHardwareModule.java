/*
 * Hardware module for the DTRESEARCH detector group that reuses HardwareModule2 and overrides only
 * the device id hook, binding PhoneIdentifiers to one shared DeviceIdProvider.
 */
package app.agent2;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.policy.Vendor2;

@ManagedModes
@DetectorGroup(Vendor2.DTRESEARCH)
@ModuleId("hardware")
public final class DtResearchHardwareModule extends HardwareModule2 {
    @Override
    protected void bindDeviceIdSource() {
        bind(PhoneIdentifiers.class).to(DeviceIdProvider.class).in(Singleton.class);
    }
}

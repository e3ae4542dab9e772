/*
 * Extends the base hardware bindings for one vendor detector group. It adds singleton bindings for
 * the Wi-Fi MAC address provider and storage, an external SD card detector for
 * SdCardMountProvider, and DeviceIdProvider2 as PhoneIdentifiers. Because configure is final,
 * subclasses cannot change this set.
 */
package app.agent2;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.hardware.WifiMacAddressProvider;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.MATSUNICHI)
@ModuleId("hardware")
public class MatsunichiHardwareModule extends BaseHardwareModule {
    @Override
    protected final void configure() {
        super.configure();
        bind(WifiMacAddressProvider.class).in(Singleton.class);
        bind(WifiMacAddressStorage.class).in(Singleton.class);
        bind(SdCardMountProvider.class).to(ExternalSdCardDetector.class).in(Singleton.class);
        bind(PhoneIdentifiers.class).to(DeviceIdProvider2.class).in(Singleton.class);
    }
}

/*
 * For the CASIO detector group, adds singleton bindings of SD card mount detection to
 * ExternalSdCardDetector and of phone identifiers to PhoneIdentifierProvider on top of the base
 * hardware bindings.
 */
package app.agent2;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.Vendor2;

@DetectorGroup(Vendor2.CASIO)
@ModuleId("hardware")
public class CasioHardwareModule extends BaseHardwareModule {

    @Override
    protected final void configure() {
        super.configure();
        bind(SdCardMountProvider.class).to(ExternalSdCardDetector.class).in(Singleton.class);
        bind(PhoneIdentifiers.class).to(PhoneIdentifierProvider.class).in(Singleton.class);
    }
}

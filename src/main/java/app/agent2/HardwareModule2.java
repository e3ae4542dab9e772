/*
 * Default hardware module: the base bindings plus singleton bindings for SD card mount detection
 * and phone identifiers.
 */
package app.agent2;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("hardware")
public class HardwareModule2 extends BaseHardwareModule {

    @Override
    protected final void configure() {
        super.configure();
        this.bindSdCardMountProvider();
        this.bindDeviceIdSource();
    }

    private void bindSdCardMountProvider() {
        this.bind(SdCardMountProvider.class).to(ExternalSdCardDetector.class).in(Singleton.class);
    }

    /**
     * Protected and non-final, so a subclass can change how PhoneIdentifiers is bound while
     * configure itself stays final.
     */
    protected void bindDeviceIdSource() {
        this.bind(PhoneIdentifiers.class).to(PhoneIdentifierProvider.class).in(Singleton.class);
    }
}

/*
 * Device module that adds, on top of the shared device bindings, a singleton reboot implementation
 * exposed as DeviceActions. Only when the manufacturer is in the vendor's name list does it also
 * bind the update intent strings and the install_system_update command.
 */
package device.control;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.policy.Vendor2;
import app.util2.DeviceInfo2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServiceMarker
@ModuleId("device")
public class PidionModule extends BaseDeviceModule {

	private static final Logger LOG = LoggerFactory.getLogger(PidionModule.class);

	private void applyVendorSettings() {
		if(isPidionDevice()) {
			registerVendorBindings();
		}
	}
	
	private boolean isPidionDevice() {
		// The manufacturer is checked for null before it is looked up in the vendor's manufacturer
		// name collection.
		return DeviceInfo2.getManufacturer() != null && Vendor2.PIDION.getManufacturerNames().contains(DeviceInfo2.getManufacturer());
	}
	
	private void registerVendorBindings() {
		LOG.debug("device vendor is {}", Vendor2.PIDION.getVendorName());

        // These two qualified strings feed the PackageUpdateCommand constructor; on other
        // manufacturers they stay unbound and that command is not registered either.
        bind(String.class)
                .annotatedWith(ShutdownQualifier.class)
                .toInstance("android.intent.action.OTA_UPDATE_START");
        bind(String.class)
                .annotatedWith(DeviceQualifier.class)
                .toInstance("ota_path");
		getScriptCommandBinder()
                .addBinding("install_system_update")
                .to(PackageUpdateCommand.class);
	}

	@Override
	protected void configure() {
        super.configure();
        // DeviceActions resolves through this singleton binding, so both keys share one reboot
        // instance.
        bind(SonyRebootDevice.class).in(Singleton.class);
        bind(DeviceActions.class)
                .to(SonyRebootDevice.class);
        applyVendorSettings();
	}
}

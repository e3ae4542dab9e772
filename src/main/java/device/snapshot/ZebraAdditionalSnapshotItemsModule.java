/*
 * Guice module that adds ZebraMxVersionSnapshotItem to the snapshot item multibinder as a
 * singleton. Its annotations tie it to Android KitKat or later, the AFW_COPE_MANAGED_DEVICE and
 * AFW_MANAGED_DEVICE modes, and the ZEBRA_MX321 and ZEBRA_EMDK recipe groups.
 */
package device.snapshot;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@VersionRange(min = Build.VERSION_CODES.KITKAT)
@ModuleId("zebra-additional-snapshot-items")
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.ZEBRA_MX321, DeviceModel2.ZEBRA_EMDK})
public class ZebraAdditionalSnapshotItemsModule extends BaseBindingsModule {
	@Override
	protected void configure() {
		getSnapshotItemBinder().addBinding().to(ZebraMxVersionSnapshotItem.class).in(Singleton.class);
	}
}

/*
 * Builds the agent configuration manager by gathering the MDM detectors from BaseDetectorProvider
 * and resolving the device's MDM from them, together with package, SDK, manufacturer and model
 * data. It then pairs that resolver with the remote control API providers. One default RC provider
 * is created in the constructor and reused, appearing both in the detector list and as the
 * separate fallback argument.
 */
package app.modules;

import android.content.Context;
import android.os.Build;

import app.afw.AfwPackageChecker;
import app.afw.PackageInfoProvider;
import app.galmerio.MdmDetector;
import app.permission.PermissionActions;
import app.permission.PermissionChecker;
import app.policy.AssetReader;
import app.policy.DeviceMdmResolver;
import app.policy.RcSettingsStore;
import app.policy.SamsungCompatibleProvider;
import app.rc.DefaultRcApiProvider;
import app.rc.MotoRcApiProvider;
import app.rc.RcApiProvider;
import app.remotecontrol.ServerVersionStore;
import app.util2.DeviceInfo2;
import app.util2.StreamOpener;
import app.util2.ValueLookup;
import wifi.toggle.ToggleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that creates the agent configuration manager and the remote control detectors.
 */
abstract public class BaseAgentModule extends BaseDetectorProvider {
    /**
     * Shared by the MDM resolver and by both RC providers built here.
     */
    private final ServerVersionStore serverVersionPreference;
    private final ValueLookup deviceStorageProvider;
    private final StreamOpener streamResourceAccessor;
    private final RcApiProvider defaultRcDetector;
    private final PermissionActions permissionsChecker;

    protected BaseAgentModule(Context context, ServerVersionStore serverVersionPreference, ValueLookup deviceStorageProvider,
                  ToggleManager toggleRouter, StreamOpener streamResourceAccessor, PermissionActions permissionsChecker) {
        super(context, toggleRouter);
        this.serverVersionPreference = serverVersionPreference;
        this.deviceStorageProvider = deviceStorageProvider;
        this.streamResourceAccessor = streamResourceAccessor;
        this.permissionsChecker = permissionsChecker;
        // Built once per module, so the list from getRcDetectors and the fallback passed to
        // SamsungCompatibleProvider hold the same object.
        defaultRcDetector = new DefaultRcApiProvider(context, serverVersionPreference, permissionsChecker);
    }

    @SuppressWarnings("WeakerAccess")
    protected SamsungCompatibleProvider createAgentConfigurationManager(RcSettingsStore rcSettingsStore) {
        // Each call builds a new detector list, package checker and resolver.
        final List<MdmDetector> mdmDetectors = getMdmDetectors();
        @SuppressWarnings("ConstantConditions") final PackageInfoProvider packageInfoProvider =
                new PackageInfoProvider(context.getPackageManager(), context.getPackageName());

        final AfwPackageChecker afwPackageChecker = new AfwPackageChecker(context.getPackageName(), packageInfoProvider, new PermissionChecker(context));
        // Its initialize call runs before the checker is passed on.
        afwPackageChecker.initialize();
        // The resolver also gets the running SDK level and the device manufacturer and model, read
        // at call time.
        final DeviceMdmResolver deviceMdmResolver = new DeviceMdmResolver(context, serverVersionPreference, deviceStorageProvider,
                new AssetReader(streamResourceAccessor), mdmDetectors, afwPackageChecker, rcSettingsStore,
                applicationMetaDataReader, Build.VERSION.SDK_INT, DeviceInfo2.getManufacturer(), DeviceInfo2.getModel());
        final List<RcApiProvider> rcDetectors = getRcDetectors();
        return new SamsungCompatibleProvider(deviceMdmResolver, rcDetectors, defaultRcDetector, rcSettingsStore);
    }

    /**
     * Overridable; the list built here holds the Motorola provider first and the shared default
     * provider last.
     */
    protected List<RcApiProvider> getRcDetectors() {
        List<RcApiProvider> rcDetectorList = new ArrayList<>();
        rcDetectorList.add(new MotoRcApiProvider(context, serverVersionPreference, permissionsChecker));
        rcDetectorList.add(defaultRcDetector);
        return rcDetectorList;
    }
}

/*
 * Implements DeviceState by turning MDM detectors into ApiConfiguration objects. Each state method
 * creates its own detectors on every call and asks them, in a fixed priority order, whether they
 * detect their MDM. The first hit becomes a configuration through buildConfiguration;
 * buildIncompatibleConfiguration is the fallback. Signature validity is asked of the package
 * checker at each use, not cached. MdmConfigurationLoader calls these methods and merges the
 * device and supported types into the configuration it picks.
 */
package app.policy;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.bootstrap.MetaDataReader;
import app.companion.CompanionStore;
import app.prefs.AfwPreferences;
import app.remotecontrol.ServerVersionStore;
import app.util2.DatabaseLocation;
import app.util2.ValueLookup;

import app.galmerio.AfwManagedDeviceDetector;
import app.galmerio.AfwManagedProfileDetector;
import app.galmerio.AfwOrganizationOwnedProfileDetector;
import app.galmerio.AfwProvisioningPendingDetector;
import app.galmerio.CompanionMdmDetector;
import app.galmerio.ElmDetectionChecker;
import app.galmerio.GoogleAfwDetector;
import app.galmerio.MdmDetector;
import app.galmerio.MdmDetectorRegistry;
import app.galmerio.RestrictionsMdmSupport;
import app.galmerio.SamsungCopeDetector;
import app.galmerio.SamsungProfileDetector;
import app.galmerio.SdkVersionMdmDetector;
import app.galmerio.SotiMdmDetector;
import app.galmerio.SotiMdmProvider;

import com.google.common.base.Optional;

import app.afw.AfwPackageChecker;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceMdmResolver implements DeviceState {
    /**
     * Exposes the vendor config file name to code outside this class.
     */
    public static final Companion Companion = new Companion(null);
    private static final Logger logger;
    private static final String VENDOR_CONF_FILE;
    private final Context context;
    private final ServerVersionStore serverVersionPreference;
    private final ValueLookup deviceStorageProvider;
    private final AssetReader assetManagerAdapter;
    /**
     * Candidates for getOverrideState; list order matters, because the first detector that matches
     * wins.
     */
    private final List<MdmDetector> vendorMdmDetectors;
    private final AfwPackageChecker signatureDetector;
    private final RcSettingsStore agentConfigurationStorage;
    private final MetaDataReader metaDataReader;
    private final int platformVersion;
    private final String manufacturer;
    private final String deviceModel;

    public static final class Companion {
        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static void getVendorConfName$annotations() {
        }

        /**
         * Returns the same constant the resolver reads from the assets, "vendor.conf".
         */
        public final String getVendorConfName() {
            return DeviceMdmResolver.access$getVENDOR_CONF_FILE$cp();
        }

        private Companion() {
        }
    }

    public static final /* synthetic */ String access$getVENDOR_CONF_FILE$cp() {
        return VENDOR_CONF_FILE;
    }

    public DeviceMdmResolver(Context context, ServerVersionStore serverVersionPreference, ValueLookup deviceStorageProvider, AssetReader assetManagerAdapter, List<? extends MdmDetector> vendorMdmDetectors, AfwPackageChecker applicationSignatureDetector, RcSettingsStore agentConfigurationStorage, MetaDataReader metaDataReader, int platformVersion, String manufacturer, String deviceModel) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(serverVersionPreference, "serverVersionPreference");
        Intrinsics.checkNotNullParameter(deviceStorageProvider, "deviceStorageProvider");
        Intrinsics.checkNotNullParameter(assetManagerAdapter, "assetManagerAdapter");
        Intrinsics.checkNotNullParameter(vendorMdmDetectors, "vendorMdmDetectors");
        Intrinsics.checkNotNullParameter(applicationSignatureDetector, "applicationSignatureDetector");
        Intrinsics.checkNotNullParameter(agentConfigurationStorage, "agentConfigurationStorage");
        Intrinsics.checkNotNullParameter(metaDataReader, "metaDataReader");
        Intrinsics.checkNotNullParameter(manufacturer, "manufacturer");
        Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
        this.context = context;
        this.serverVersionPreference = serverVersionPreference;
        this.deviceStorageProvider = deviceStorageProvider;
        this.assetManagerAdapter = assetManagerAdapter;
        // The detector list is narrowed by an unchecked cast and kept by reference, not copied.
        this.vendorMdmDetectors = (List<MdmDetector>) vendorMdmDetectors;
        this.signatureDetector = applicationSignatureDetector;
        this.agentConfigurationStorage = agentConfigurationStorage;
        this.metaDataReader = metaDataReader;
        this.platformVersion = platformVersion;
        this.manufacturer = manufacturer;
        this.deviceModel = deviceModel;
    }

    static {
        Logger created = LoggerFactory.getLogger(DeviceMdmResolver.class);
        Intrinsics.checkNotNullExpressionValue(created, "getLogger(...)");
        logger = created;
        VENDOR_CONF_FILE = "vendor.conf";
    }

    /**
     * Used in debuggable builds: any detector that reports detection qualifies, whatever its
     * vendor.
     */
    private static final boolean isDetectorCompatible$lambda$0(DeviceMdmResolver resolver, MdmDetector mdmDetector) {
        Intrinsics.checkNotNullParameter(mdmDetector, "mdmDetector");
        return mdmDetector.isDetected(resolver.isSignatureValid());
    }

    /**
     * Qualifies only when the detector's vendor belongs to the family read from the vendor file
     * and the detector also reports detection.
     */
    private static final boolean isListedVendorCompatible$lambda$1(VendorFamily vendorFamily, DeviceMdmResolver resolver, MdmDetector mdmDetector) {
        Intrinsics.checkNotNullParameter(mdmDetector, "mdmDetector");
        return vendorFamily.getVendors().contains(mdmDetector.getVendor()) && mdmDetector.isDetected(resolver.isSignatureValid());
    }

    private static final boolean hasVendorName$lambda$2(String vendorName, MdmDetector mdmDetector) {
        Intrinsics.checkNotNullParameter(mdmDetector, "mdmDetector");
        // Matches the vendor name against the file text, ignoring case, without asking about
        // detection; isSupportedDetector is the only later check.
        return kotlin.text.StringsKt.compareTo(mdmDetector.getVendor().getVendorName(), vendorName, true) == 0;
    }

    /**
     * Maps detector results onto the constructor: isEnabled goes into hasRcSignature, enterprise
     * class presence into samsungLegacy, and detected, supported and eligible sets into active,
     * compatible and dormant. The policy becomes the detection info.
     */
    private final ApiConfiguration buildConfiguration(MdmDetector mdmDetector) {
        // The signature flag is read once here, so every detector query below sees the same value.
        boolean isSignatureValid = isSignatureValid();
        Vendor2 vendor = mdmDetector.getVendor();
        Intrinsics.checkNotNullExpressionValue(vendor, "getVendor(...)");
        int platformVersion = this.platformVersion;
        boolean isEnabled = mdmDetector.isEnabled(isSignatureValid);
        boolean isEnterpriseClassPresent = EnterpriseClassProbe.isEnterpriseClassPresent();
        Optional<DeviceModel> model = DeviceModel.forName(this.deviceModel);
        Intrinsics.checkNotNullExpressionValue(model, "forName(...)");
        Set<DeviceModel2> detectedMdms = mdmDetector.getDetectedMdms(isSignatureValid);
        Intrinsics.checkNotNullExpressionValue(detectedMdms, "getActiveMdms(...)");
        Set<DeviceModel2> supportedMdms = mdmDetector.getSupportedMdms(isSignatureValid);
        Intrinsics.checkNotNullExpressionValue(supportedMdms, "getSupportedMdms(...)");
        Set<DeviceModel2> eligibleMdms = mdmDetector.getEligibleMdms(isSignatureValid);
        Intrinsics.checkNotNullExpressionValue(eligibleMdms, "getDormantMdms(...)");
        return new ApiConfiguration(vendor, platformVersion, isSignatureValid, isEnabled, isEnterpriseClassPresent, model, detectedMdms, supportedMdms, eligibleMdms, mdmDetector.getPolicy());
    }

    /**
     * Used when the detector is not supported. The vendor is forced to GENERIC and the MDM sets
     * are built from DeviceModel2.INCOMPATIBLE rather than the detector's sets. Enablement, model and
     * policy still come from the detector.
     */
    private final ApiConfiguration buildIncompatibleConfiguration(MdmDetector mdmDetector) {
        boolean isSignatureValid = isSignatureValid();
        Vendor2 vendor = Vendor2.GENERIC;
        int platformVersion = this.platformVersion;
        boolean isEnabled = mdmDetector.isEnabled(isSignatureValid);
        boolean isEnterpriseClassPresent = EnterpriseClassProbe.isEnterpriseClassPresent();
        Optional<DeviceModel> model = DeviceModel.forName(this.deviceModel);
        Intrinsics.checkNotNullExpressionValue(model, "forName(...)");
        return new ApiConfiguration(vendor, platformVersion, isSignatureValid, isEnabled, isEnterpriseClassPresent, model, kotlin.collections.SetsKt.mutableSetOf(DeviceModel2.INCOMPATIBLE), kotlin.collections.SetsKt.setOf(DeviceModel2.INCOMPATIBLE), kotlin.collections.SetsKt.emptySet(), mdmDetector.getPolicy());
    }

    /**
     * Debuggable builds skip the vendor file. Otherwise a recognised vendor family gives the
     * family rule, and any other text falls back to a plain name match.
     */
    private final kotlin.jvm.functions.Function1<MdmDetector, Boolean> createDetectorPredicate(boolean debuggable) {
        if (debuggable) {
            return mdmDetector -> isDetectorCompatible$lambda$0(this, mdmDetector);
        }
        String readVendorFromAsset = readVendorFromAsset();
        Optional<VendorFamily> compatibleVendors = VendorFamily.getCompatibleVendors(readVendorFromAsset);
        if (compatibleVendors.isPresent()) {
            Object compatibleVendor = compatibleVendors.get();
            Intrinsics.checkNotNullExpressionValue(compatibleVendor, "get(...)");
            VendorFamily vendorFamily = (VendorFamily) compatibleVendor;
            return mdmDetector -> isListedVendorCompatible$lambda$1(vendorFamily, this, mdmDetector);
        }
        return mdmDetector -> hasVendorName$lambda$2(readVendorFromAsset, mdmDetector);
    }

    private final boolean isSignatureValid() {
        return this.signatureDetector.isSigned();
    }

    private final boolean isSupportedDetector(MdmDetector mdmDetector) {
        // With a valid signature every detector passes. Otherwise it passes only if it reports
        // detection, e.g. an unsigned build whose detector misses falls to the incompatible path.
        return isSignatureValid() || mdmDetector.isDetected(isSignatureValid());
    }

    private final boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the application flags.
        return (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private final String readVendorFromAsset() {
        try {
            String vendorText = this.assetManagerAdapter.readAssetAsString(VENDOR_CONF_FILE);
            Intrinsics.checkNotNull(vendorText);
            return vendorText;
        } catch (IOException e) {
            logger.error("Failed to read vendor information. Falling back to no-vendor agent.", e);
            return "";
        }
    }

    @Override // app.policy.DeviceState
    public Set<DeviceModel2> getDeviceTypes() {
        boolean isSignatureValid = isSignatureValid();
        // Uses the application context.
        MdmDetector mdmDetector = new SotiMdmDetector(this.context.getApplicationContext());
        if (mdmDetector.isDetected(isSignatureValid)) {
            Set<DeviceModel2> detectedMdms = mdmDetector.getDetectedMdms(isSignatureValid);
            Intrinsics.checkNotNull(detectedMdms);
            return detectedMdms;
        }
        // An immutable empty set is returned when nothing is detected; the loader only adds its
        // elements, so an empty result adds nothing.
        return kotlin.collections.SetsKt.emptySet();
    }

    @Override // app.policy.DeviceState
    public ApiConfiguration getPolicyState() {
        // The detector is built from platform version and manufacturer; this method always returns
        // a configuration, falling back to the incompatible one.
        SdkVersionMdmDetector sdkVersionMdmDetector = new SdkVersionMdmDetector(this.platformVersion, this.manufacturer);
        return isSupportedDetector(sdkVersionMdmDetector) ? buildConfiguration(sdkVersionMdmDetector) : buildIncompatibleConfiguration(sdkVersionMdmDetector);
    }

    @Override // app.policy.DeviceState
    public Optional<ApiConfiguration> getCompatibilityState() {
        AfwPreferences afwPreferences = new AfwPreferences(this.deviceStorageProvider);
        ElmDetectionChecker elmDetectionChecker = new ElmDetectionChecker(new DatabaseLocation("settings", this.context), this.deviceStorageProvider, this.agentConfigurationStorage);
        // This call runs on every query, before any detector is asked, so its side effect happens
        // even when nothing is detected.
        elmDetectionChecker.enableIfMissing();
        MdmDetectorRegistry mdmDetectorRegistry = new MdmDetectorRegistry(this.context, elmDetectionChecker);
        MdmDetector samsungCopeDetector = new SamsungCopeDetector(this.context, mdmDetectorRegistry, this.serverVersionPreference, this.metaDataReader, afwPreferences);
        MdmDetector afwManagedDeviceDetector = new AfwManagedDeviceDetector(this.context, mdmDetectorRegistry, this.serverVersionPreference, this.metaDataReader);
        MdmDetector afwProvisioningPendingDetector = new AfwProvisioningPendingDetector(this.context, this.serverVersionPreference, this.metaDataReader);
        // Priority is provisioning pending, then Samsung COPE, then AFW managed device;
        // profile-level checks follow only if none of these hit.
        if (afwProvisioningPendingDetector.isDetected(isSignatureValid())) {
            Optional<ApiConfiguration> configuration = Optional.of(buildConfiguration(afwProvisioningPendingDetector));
            Intrinsics.checkNotNullExpressionValue(configuration, "of(...)");
            return configuration;
        } else if (samsungCopeDetector.isDetected(isSignatureValid())) {
            Optional<ApiConfiguration> configuration = Optional.of(buildConfiguration(samsungCopeDetector));
            Intrinsics.checkNotNullExpressionValue(configuration, "of(...)");
            return configuration;
        } else if (afwManagedDeviceDetector.isDetected(isSignatureValid())) {
            Optional<ApiConfiguration> configuration = Optional.of(buildConfiguration(afwManagedDeviceDetector));
            Intrinsics.checkNotNullExpressionValue(configuration, "of(...)");
            return configuration;
        } else {
            // The profile detectors are created only after the three device-level detectors have
            // all missed.
            MdmDetector samsungProfileDetector = new SamsungProfileDetector(this.context, this.serverVersionPreference, this.metaDataReader, afwPreferences);
            MdmDetector afwOrganizationOwnedProfileDetector = new AfwOrganizationOwnedProfileDetector(this.context, mdmDetectorRegistry, this.serverVersionPreference, this.metaDataReader);
            MdmDetector afwManagedProfileDetector = new AfwManagedProfileDetector(this.context, this.serverVersionPreference, this.metaDataReader);
            // Profile priority is organization-owned profile, then Samsung profile, then plain
            // managed profile.
            if (afwOrganizationOwnedProfileDetector.isDetected(isSignatureValid())) {
                Optional<ApiConfiguration> configuration = Optional.of(buildConfiguration(afwOrganizationOwnedProfileDetector));
                Intrinsics.checkNotNull(configuration);
                return configuration;
            } else if (samsungProfileDetector.isDetected(isSignatureValid())) {
                Optional<ApiConfiguration> configuration = Optional.of(buildConfiguration(samsungProfileDetector));
                Intrinsics.checkNotNull(configuration);
                return configuration;
            } else if (afwManagedProfileDetector.isDetected(isSignatureValid())) {
                Optional<ApiConfiguration> configuration = Optional.of(buildConfiguration(afwManagedProfileDetector));
                Intrinsics.checkNotNull(configuration);
                return configuration;
            } else if (GoogleAfwDetector.isAfwAgentFlagSet(this.metaDataReader)) {
                Optional<ApiConfiguration> configuration = Optional.of(buildIncompatibleConfiguration(afwManagedProfileDetector));
                Intrinsics.checkNotNull(configuration);
                return configuration;
            } else {
                Optional<ApiConfiguration> configuration = Optional.absent();
                Intrinsics.checkNotNull(configuration);
                return configuration;
            }
        }
    }

    @Override // app.policy.DeviceState
    public Optional<ApiConfiguration> getPendingState() {
        CompanionStore companionStore = new CompanionStore(this.deviceStorageProvider);
        MdmDetector restrictionsMdmSupport = new RestrictionsMdmSupport(this.context, this.metaDataReader, companionStore);
        MdmDetector companionMdmDetector = new CompanionMdmDetector(this.context, this.metaDataReader);
        // Restrictions support is checked before the companion detector. Either hit sets the
        // companion flag in storage before the configuration is built.
        if (restrictionsMdmSupport.isDetected(isSignatureValid())) {
            companionStore.setCompanion(true);
            Optional<ApiConfiguration> configuration = Optional.of(buildConfiguration(restrictionsMdmSupport));
            Intrinsics.checkNotNull(configuration);
            return configuration;
        } else if (companionMdmDetector.isDetected(isSignatureValid())) {
            companionStore.setCompanion(true);
            Optional<ApiConfiguration> configuration = Optional.of(buildConfiguration(companionMdmDetector));
            Intrinsics.checkNotNull(configuration);
            return configuration;
        } else {
            Optional<ApiConfiguration> configuration = Optional.absent();
            Intrinsics.checkNotNullExpressionValue(configuration, "absent(...)");
            return configuration;
        }
    }

    @Override // app.policy.DeviceState
    public Optional<ApiConfiguration> getOverrideState() {
        Object candidate;
        // The predicate is rebuilt on each call, so in a non-debuggable build the vendor file is
        // read again every time.
        kotlin.jvm.functions.Function1<MdmDetector, Boolean> predicate = createDetectorPredicate(isDebuggable());
        Iterator<MdmDetector> it = this.vendorMdmDetectors.iterator();
        while (true) {
            if (!it.hasNext()) {
                candidate = null;
                break;
            }
            candidate = it.next();
            // The search stops at the first detector the predicate accepts; later detectors are
            // never consulted, even if they would pass isSupportedDetector.
            if (predicate.invoke((MdmDetector) candidate).booleanValue()) {
                break;
            }
        }
        MdmDetector mdmDetector = (MdmDetector) candidate;
        // A name match must still pass isSupportedDetector; otherwise absent is returned without
        // trying further detectors.
        if (mdmDetector != null && isSupportedDetector(mdmDetector)) {
            Optional<ApiConfiguration> configuration = Optional.of(buildConfiguration(mdmDetector));
            Intrinsics.checkNotNullExpressionValue(configuration, "of(...)");
            return configuration;
        }
        Optional<ApiConfiguration> configuration = Optional.absent();
        Intrinsics.checkNotNullExpressionValue(configuration, "absent(...)");
        return configuration;
    }

    @Override // app.policy.DeviceState
    public Set<DeviceModel2> getSupportedTypes() {
        boolean isSignatureValid = isSignatureValid();
        // Same pattern as getDeviceTypes, but uses the provider detector; the loader adds both
        // results into the active set.
        MdmDetector mdmDetector = new SotiMdmProvider(this.context.getApplicationContext());
        if (mdmDetector.isDetected(isSignatureValid)) {
            Set<DeviceModel2> detectedMdms = mdmDetector.getDetectedMdms(isSignatureValid);
            Intrinsics.checkNotNull(detectedMdms);
            return detectedMdms;
        }
        return kotlin.collections.SetsKt.emptySet();
    }
}

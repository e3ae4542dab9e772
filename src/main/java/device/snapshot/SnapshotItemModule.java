/*
 * Guice module that registers the core snapshot item classes in the SnapshotItem multibinder from
 * BaseBindingsModule, forming a Set<SnapshotItem>, the type GenericSnapshot is built from.
 * Subclasses adjust the set through three hooks. bindPlatformItems is called partway through the
 * list, and bindTrailingItems then bindAdditionalItems are called at the end. Each default hook
 * binds a single class.
 */
package device.snapshot;

import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;
import device.snapshot.extra.KernelInfoItem;
import device.snapshot.extra.SystemInfoItem;
import device.snapshot.process.ProcessInfoItem;
import device.snapshot.process.ThreadInfoItem;
import geofence.GeofenceSnapshotProvider;

public abstract class SnapshotItemModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Binding happens in configure, so a subclass overriding configure without calling super
        // loses all core items.
        Multibinder<SnapshotItem> snapshotItemBinder = getSnapshotItemBinder();
        bindCoreItems(snapshotItemBinder);
    }


    /**
     * Guice Multibinder iterates the set in binding order, so the order below is the order in
     * which GenericSnapshot asks items to add their entries.
     */
    protected void bindCoreItems(Multibinder<SnapshotItem> multibinder) {
        multibinder.addBinding().to(DeviceNameAttribute.class);
        multibinder.addBinding().to(MacAddressItem.class);
        multibinder.addBinding().to(BluetoothMacItem.class);
        multibinder.addBinding().to(WifiMacItem.class);
        multibinder.addBinding().to(DeviceIdItem.class);
        multibinder.addBinding().to(TotalMemAttribute.class);
        multibinder.addBinding().to(FreeMemAttribute.class);
        multibinder.addBinding().to(InstalledProgramsItem.class);
        multibinder.addBinding().to(ProcessorTypeItem.class);
        multibinder.addBinding().to(ProcessorItem.class);
        multibinder.addBinding().to(PlatformItem.class);
        multibinder.addBinding().to(UpdItem.class);
        multibinder.addBinding().to(OsVersionSnapshotItem.class);
        multibinder.addBinding().to(ApiLevelItem.class);
        multibinder.addBinding().to(AsuLevelItem.class);
        multibinder.addBinding().to(IpAddressSnapshotItem.class);
        multibinder.addBinding().to(VpnAddressItem.class);
        multibinder.addBinding().to(MessageServiceIdItem.class);
        multibinder.addBinding().to(MsgServiceTypeSnapshotItem.class);
        multibinder.addBinding().to(OemItem.class);
        multibinder.addBinding().to(LogonTimeItem.class);
        multibinder.addBinding().to(TotalSpaceItem.class);
        multibinder.addBinding().to(FreeSpaceItem.class);
        multibinder.addBinding().to(FreeSpaceItem2.class);
        multibinder.addBinding().to(TotalSdItem.class);
        multibinder.addBinding().to(CellSignalItem.class);
        multibinder.addBinding().to(InRoamingAttribute.class);
        multibinder.addBinding().to(PhoneNumberItem.class);
        multibinder.addBinding().to(CarrierItem.class);
        multibinder.addBinding().to(SimCarrierNetworkItem.class);
        multibinder.addBinding().to(SimOneCarrierNameSnapshotItem.class);
        multibinder.addBinding().to(IccidItem.class);
        multibinder.addBinding().to(ImsiNumberSnapshotItem.class);
        multibinder.addBinding().to(TotalExternalStorageSnapshotItem.class);
        multibinder.addBinding().to(FreeExternalStorageSnapshotItem.class);
        multibinder.addBinding().to(DisplayLanguageAttribute.class);
        multibinder.addBinding().to(FailedPasswordAttemptsSnapshotItem.class);
        multibinder.addBinding().to(RepeatedRcDetectionFailureItem.class);
        multibinder.addBinding().to(AdminModeItem.class);
        multibinder.addBinding().to(DynamicAdminPasswordItem.class);
        multibinder.addBinding().to(SecureSettingsAndroidIdItem.class);
        multibinder.addBinding().to(DeviceNameItem.class);
        multibinder.addBinding().to(ModelItem.class);
        multibinder.addBinding().to(DeviceTimeAttribute.class);
        multibinder.addBinding().to(ScsItem.class);
        multibinder.addBinding().to(DeviceClassItem.class);
        multibinder.addBinding().to(DataCollectionItem.class);
        multibinder.addBinding().to(TemrvItem.class);
        multibinder.addBinding().to(RssiItem.class);
        multibinder.addBinding().to(BssidSnapshotItem.class);
        multibinder.addBinding().to(SsidItem.class);
        multibinder.addBinding().to(PowerItem.class);
        multibinder.addBinding().to(AuthDataItem.class);
        multibinder.addBinding().to(TypeAttribute.class);
        // Platform items go between TypeAttribute and UserNameItem; an override that binds nothing
        // simply drops them.
        bindPlatformItems(multibinder);
        multibinder.addBinding().to(UserNameItem.class);
        multibinder.addBinding().to(SystemInfoItem.class);
        multibinder.addBinding().to(KernelInfoItem.class);
        multibinder.addBinding().to(InactivityTimeItem.class);
        multibinder.addBinding().to(TcFlagItem.class);
        multibinder.addBinding().to(SupportInfoItem.class);
        multibinder.addBinding().to(GeofenceSnapshotProvider.class);
        multibinder.addBinding().to(ConnectionStatusSnapshotItem.class);
        multibinder.addBinding().to(WifiCertificateItem.class);
        multibinder.addBinding().to(WifiProxySnapshotItem.class);
        multibinder.addBinding().to(ProcessInfoItem.class);
        multibinder.addBinding().to(ThreadInfoItem.class);
        multibinder.addBinding().to(EnrollmentStatusItem.class);
        multibinder.addBinding().to(AgentInfoItem.class);
        multibinder.addBinding().to(OsTypeItem.class);
        multibinder.addBinding().to(PersonalizedDeviceNameItem.class);
        multibinder.addBinding().to(ImeiItem.class);
        multibinder.addBinding().to(EsnItem.class);
        multibinder.addBinding().to(SubscriptionInfoItem.class);
        multibinder.addBinding().to(ImeisItem.class);
        multibinder.addBinding().to(ChargingStatusItem.class);
        multibinder.addBinding().to(MdmPluginVersionItem.class);
        multibinder.addBinding().to(MdmPluginInstallReceivedSnapshotItem.class);
        // Trailing items are bound before additional items, both after every core item.
        bindTrailingItems(multibinder);
        bindAdditionalItems(multibinder);
    }

    protected void bindPlatformItems(Multibinder<SnapshotItem> snapshotItemBinder) {
        // Default platform item; an override that does not call super replaces it.
        snapshotItemBinder.addBinding().to(SupportedApisItem.class);
    }

    protected void bindTrailingItems(Multibinder<SnapshotItem> multibinder) {
        // Default trailing item, replaced by an override that does not call super.
        multibinder.addBinding().to(BuildSecurityPatchItem2.class);
    }

    protected void bindAdditionalItems(Multibinder<SnapshotItem> multibinder) {
        // Default additional item, replaced by an override that does not call super.
        multibinder.addBinding().to(UserAccountsCountItem.class);
    }
}

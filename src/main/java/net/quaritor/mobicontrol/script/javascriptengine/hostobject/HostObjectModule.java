/*
 * Registers the JavaScript host objects by name in a Guice map binding from String keys to
 * BaseInjectableHostObject implementations, so whatever injects that map gets one entry per key
 * listed in configure. Every entry binds a key to a class rather than to an instance, so Guice
 * builds each object through injection, and each class's own constructor dependencies and scope
 * annotations decide how and how often it is created. Each lowercase key, such as "wifi", goes to
 * a class named ...HostObject, while each capitalized key, such as "WifiConfiguration" or
 * "WifiError", goes to a class named ...PrototypeHostObject.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import com.google.inject.multibindings.MapBinder;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent.AgentHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.android.IntentErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.android.UriErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn.ApnClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn.ApnConfigurationPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn.ApnErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn.ApnHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol.AppAdminDeactivationErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol.AppClearDataErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol.AppErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol.AppPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol.ApplicationHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.audio.AudioHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.audio.SetVolumeErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.battery.BatteryHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular.CellularHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular.SubscriptionClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.cert.CertHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.cert.CertificateClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.featurecontrol.CameraFeatureHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.featurecontrol.FeatureControlHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization.InternationalizationHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization.LocalePrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization.SetLocaleErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.io.FilePrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.io.IoErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.io.IoHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.io.ZipFilePrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.json.JsonHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.location.GeofencePrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.location.LocationClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.location.LocationErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.location.LocationHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.lockdown.LockDownHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.log.LogHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.mdm.ConfigurationErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.memory.MemoryHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.ConfirmationDialogPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.MessageHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.TextPromptDialogPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.network.IpAddressPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.network.NetworkClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.network.NetworkHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.os.OsHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.os.SystemUpdateErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages.PackagesHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.screen.ScreenHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.sharedDevice.SharedDeviceHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.sharedDevice.SharedDeviceUserPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.storage.ExternalStorageHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.storage.InternalStorageHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.storage.StorageHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.time.TimeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi.AccessPointClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi.WifiConfigurationPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi.WifiErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi.WifiHostObject;

@ModuleId("JavaScriptHostObject")
@ManagedModes
public class HostObjectModule extends BaseBindingsModule {
    /**
     * All registrations happen in this one method with no conditions, so every key below is
     * present whenever this module is installed; adding a host object means adding one addBinding
     * line and, unless its class lives in this package, one import.
     */
    @Override
    public void configure() {
        // The binder comes from BaseBindingsModule, and each addBinding call contributes one key
        // to it; Guice merges all contributions made to the same map binding, including those from
        // other modules, into a single map. Unless that binder permits duplicates, binding the
        // same key twice, here or elsewhere, makes injector creation fail, so a new key must not
        // reuse any key listed here.
        MapBinder<String, BaseInjectableHostObject> javaScriptHostObjectBinder = getJavaScriptHostObjectBinder();

        // The string is the key the class is stored under in the injected map; the binder's
        // generic type makes the compiler reject any class that is not a BaseInjectableHostObject.
        javaScriptHostObjectBinder.addBinding("log").to(LogHostObject.class);
        javaScriptHostObjectBinder.addBinding("featureControl").to(FeatureControlHostObject.class);
        // The map is flat: "camera" sits beside "featureControl" as its own key, and nothing here
        // ties the two together.
        javaScriptHostObjectBinder.addBinding("camera").to(CameraFeatureHostObject.class);
        // Keys need not match class names: "app" maps to ApplicationHostObject, while "App"
        // further down maps to AppPrototypeHostObject.
        javaScriptHostObjectBinder.addBinding("app").to(ApplicationHostObject.class);
        // The capitalized prototype key and the lowercase "apn" key that follows are separate
        // entries with separate classes, even though both come from the apn package.
        javaScriptHostObjectBinder.addBinding("ApnConfiguration").to(ApnConfigurationPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("apn").to(ApnHostObject.class);
        javaScriptHostObjectBinder.addBinding("WifiConfiguration").to(WifiConfigurationPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("wifi").to(WifiHostObject.class);
        javaScriptHostObjectBinder.addBinding("agent").to(AgentHostObject.class);
        javaScriptHostObjectBinder.addBinding("lockdown").to(LockDownHostObject.class);
        javaScriptHostObjectBinder.addBinding("packages").to(PackagesHostObject.class);
        javaScriptHostObjectBinder.addBinding("battery").to(BatteryHostObject.class);
        javaScriptHostObjectBinder.addBinding("os").to(OsHostObject.class);
        javaScriptHostObjectBinder.addBinding("network").to(NetworkHostObject.class);
        javaScriptHostObjectBinder.addBinding("cellular").to(CellularHostObject.class);
        javaScriptHostObjectBinder.addBinding("cert").to(CertHostObject.class);
        javaScriptHostObjectBinder.addBinding("message").to(MessageHostObject.class);
        javaScriptHostObjectBinder.addBinding("memory").to(MemoryHostObject.class);
        javaScriptHostObjectBinder.addBinding("intl").to(InternationalizationHostObject.class);
        javaScriptHostObjectBinder.addBinding("Locale").to(LocalePrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("ConfirmationDialog").to(ConfirmationDialogPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("TextPromptDialog").to(TextPromptDialogPrototypeHostObject.class);
        // Keys compare case-sensitively, so "Network" and "network" are two distinct entries, as
        // are "apn"/"Apn", "app"/"App" and "location"/"Location"; changing either key to the
        // other's casing would create a duplicate key.
        javaScriptHostObjectBinder.addBinding("Network").to(NetworkClassPrototypeHostObject.class);
        // "Error" binds the base ErrorPrototypeHostObject; each ...Error key below binds its own
        // class, and this map records no relation between them and this one.
        javaScriptHostObjectBinder.addBinding("Error").to(ErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("IpAddress").to(IpAddressPrototypeHostObject.class);
        // "storage", "internal" and "external" are three top-level keys with three different
        // classes; the flat map gives no parent-child link between them.
        javaScriptHostObjectBinder.addBinding("storage").to(StorageHostObject.class);
        javaScriptHostObjectBinder.addBinding("internal").to(InternalStorageHostObject.class);
        javaScriptHostObjectBinder.addBinding("external").to(ExternalStorageHostObject.class);
        javaScriptHostObjectBinder.addBinding("SetLocaleError").to(SetLocaleErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("io").to(IoHostObject.class);
        javaScriptHostObjectBinder.addBinding("File").to(FilePrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("IoError").to(IoErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("App").to(AppPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("AppError").to(AppErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("audio").to(AudioHostObject.class);
        javaScriptHostObjectBinder.addBinding("SetVolumeError").to(SetVolumeErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("SystemUpdateError").to(SystemUpdateErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("AppClearDataError").to(AppClearDataErrorPrototypeHostObject.class);
        // This key drops the "App" prefix of its class name, so searching the keys for the class's
        // stem would miss it.
        javaScriptHostObjectBinder.addBinding("AdminDeactivationError").to(AppAdminDeactivationErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("Apn").to(ApnClassPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("json").to(JsonHostObject.class);
        javaScriptHostObjectBinder.addBinding("ApnError").to(ApnErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("AccessPoint").to(AccessPointClassPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("WifiError").to(WifiErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("Subscription").to(SubscriptionClassPrototypeHostObject.class);
        // This key adds an "Mdm" prefix that its class name lacks; the class itself comes from the
        // mdm package.
        javaScriptHostObjectBinder.addBinding("MdmConfigurationError").to(ConfigurationErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("Certificate").to(CertificateClassPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("IntentError").to(IntentErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("sharedDevice").to(SharedDeviceHostObject.class);
        // The short key "User" binds the shared-device user prototype; nothing in the key names
        // the sharedDevice package its class comes from.
        javaScriptHostObjectBinder.addBinding("User").to(SharedDeviceUserPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("UriError").to(UriErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("ZipFile").to(ZipFilePrototypeHostObject.class);
        // The location group binds the lowercase "location" object plus three capitalized
        // prototypes, "Location", "LocationError" and "Geofence", each to its own class.
        javaScriptHostObjectBinder.addBinding("location").to(LocationHostObject.class);
        javaScriptHostObjectBinder.addBinding("Location").to(LocationClassPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("LocationError").to(LocationErrorPrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("Geofence").to(GeofencePrototypeHostObject.class);
        javaScriptHostObjectBinder.addBinding("screen").to(ScreenHostObject.class);
        // AndroidErrorPrototypeHostObject has no import because the compiler resolves it in this
        // module's own package, unlike the other android error classes, which come from the
        // android subpackage.
        javaScriptHostObjectBinder.addBinding("AndroidError").to(AndroidErrorPrototypeHostObject.class);
        // Guice keeps a map binder's iteration order consistent with the order bindings are added,
        // so an entry appended after this one comes last among this module's contributions.
        javaScriptHostObjectBinder.addBinding("time").to(TimeHostObject.class);
    }
}

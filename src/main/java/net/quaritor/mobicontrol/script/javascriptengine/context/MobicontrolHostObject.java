/*
 * Root JavaScript object exposed to scripts under the name mobicontrol, grouping device host
 * objects as namespaces and two error types as classes. Its annotated public fields declare what
 * scripts can reach, and the constructor passes the name and the injected map of host-object
 * providers to BaseInjectableHostObject. A ToggleManager flag picks between the current and
 * upcoming API level and version, and the same flag key is attached to the time namespace.
 */
package net.quaritor.mobicontrol.script.javascriptengine.context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.util2.BuildConfigConstants;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.AndroidErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.AndroidStatusCode;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptNamespace;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent.AgentHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn.ApnHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol.ApplicationHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.audio.AudioHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.battery.BatteryHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular.CellularHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.cert.CertHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.featurecontrol.FeatureControlHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization.InternationalizationHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.io.IoHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.json.JsonHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.location.LocationHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.lockdown.LockDownHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.log.LogHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.memory.MemoryHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.MessageHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.network.NetworkHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.os.OsHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages.PackagesHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.screen.ScreenHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.sharedDevice.SharedDeviceHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.storage.StorageHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.time.TimeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi.WifiHostObject;

import wifi.toggle.ToggleManager;

public class MobicontrolHostObject extends BaseInjectableHostObject {

    /**
     * Supplies both the current and the upcoming JavaScript API level and version values.
     */
    private final BuildConfigConstants buildConfigConstants;
    /**
     * Read on every getter call, so a toggle change shows up without rebuilding this object.
     */
    private final ToggleManager toggleRouter;

    /**
     * Script-facing name, handed to the base constructor.
     */
    public static final String JAVASCRIPT_CLASS_NAME = "mobicontrol";

    /**
     * The only exposed member given a value in this class; it presents the AndroidStatusCode enum
     * to scripts as an object named AndroidStatusCode rather than as a namespace.
     */
    @SuppressWarnings("UnusedDeclaration")
    @JavaScriptProperty("AndroidStatusCode")
    public EnumClassHostObject<AndroidStatusCode> androidStatusCode = new EnumClassHostObject<AndroidStatusCode>(
            AndroidStatusCode.class);

    /**
     * Fields marked JavaScriptNamespace are not assigned by this class's own code; they are
     * exposed to scripts through the annotation, one per device area such as agent, audio, io and
     * os.
     */
    @JavaScriptNamespace
    public AgentHostObject agent;

    @JavaScriptNamespace
    public AudioHostObject audio;

    @JavaScriptNamespace
    public IoHostObject io;

    @JavaScriptNamespace
    public OsHostObject os;

    @JavaScriptNamespace
    public MessageHostObject message;

    @JavaScriptNamespace
    public MemoryHostObject memory;

    @JavaScriptNamespace
    public CertHostObject cert;

    @JavaScriptNamespace
    public ApnHostObject apn;

    @JavaScriptNamespace
    public ScreenHostObject screen;

    @JavaScriptNamespace
    public CellularHostObject cellular;

    @JavaScriptNamespace
    public StorageHostObject storage;

    @JavaScriptNamespace
    public NetworkHostObject network;

    @JavaScriptNamespace
    public WifiHostObject wifi;

    @JavaScriptNamespace
    public FeatureControlHostObject featureControl;

    @JavaScriptNamespace
    public JsonHostObject json;

    /**
     * Unlike the other namespaces, time carries toggleOn with the upcomingJsApiVersion key, the
     * same key that getApiLevel and getApiVersion test, tying it to the upcoming API.
     */
    @JavaScriptNamespace(toggleOn = "upcomingJsApiVersion")
    public TimeHostObject time;

    @JavaScriptNamespace
    public SharedDeviceHostObject sharedDevice;

    @JavaScriptNamespace
    public LocationHostObject location;

    @JavaScriptNamespace
    public PackagesHostObject packages;

    @JavaScriptNamespace
    public BatteryHostObject battery;

    @JavaScriptNamespace
    public LockDownHostObject lockdown;

    @JavaScriptNamespace
    public LogHostObject log;

    @JavaScriptNamespace
    public ApplicationHostObject app;

    @JavaScriptNamespace
    public InternationalizationHostObject internationalization;

    /**
     * Marked JavaScriptClass rather than JavaScriptNamespace, so the error prototype is offered to
     * scripts as a class.
     */
    @JavaScriptClass
    public ErrorPrototypeHostObject errorClass;

    /**
     * Exposes the Android-specific error prototype as a second class beside errorClass.
     */
    @SuppressWarnings("UnusedDeclaration")
    @JavaScriptClass
    public AndroidErrorPrototypeHostObject androidErrorPrototypeHostObject;

    /**
     * Guice fills the providers map from bindings qualified by HostObjects only, and the map goes
     * straight to the base class.
     */
    @Inject
    public MobicontrolHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjectProviders,
                                 final BuildConfigConstants buildConfigConstants, ToggleManager toggleRouter) {
        super(JAVASCRIPT_CLASS_NAME, hostObjectProviders);
        this.buildConfigConstants = buildConfigConstants;
        this.toggleRouter = toggleRouter;
    }

    @SuppressWarnings("unused")
    @JavaScriptGetter
    public int getApiLevel() {
        // With the toggle on, scripts read getUpcomingJsApiLevel; with it off, getJsApiLevel.
        if (toggleRouter.isEnabled("upcomingJsApiVersion"))
            return buildConfigConstants.getUpcomingJsApiLevel();
        return buildConfigConstants.getJsApiLevel();
    }

    @SuppressWarnings("unused")
    @JavaScriptGetter
    public String getApiVersion() {
        // Tests the same toggle key as getApiLevel, so level and version are read from the same
        // set, current or upcoming.
        if(toggleRouter.isEnabled("upcomingJsApiVersion"))
            return buildConfigConstants.getUpcomingJsApiVersion();
        return buildConfigConstants.getJsApiVersion();
    }
}

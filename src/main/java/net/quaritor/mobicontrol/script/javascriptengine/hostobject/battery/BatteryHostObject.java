/*
 * Exposes the device battery to scripts as the `battery` class, reading each value from the
 * injected `BatteryInfo` on every getter call. Each getter returns null whenever the battery
 * reports unhealthy or absent; otherwise it scales the raw value. The return types are boxed so
 * that the null can reach the script.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.battery;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

import app.agent2.BatteryInfo;

/**
 * Corresponds to <code>battery</code> class in the scripting {@code API}.
 */
public class BatteryHostObject extends BaseInjectableHostObject {

    /**
     * The raw level is divided by this, so a level of 85 reaches scripts as 0.85.
     */
    public static final double WHOLE_PERCENTAGE = 100.0;

    public static final String JAVASCRIPT_CLASS_NAME = "battery";

    /**
     * The raw temperature is divided by this, so a raw 253 becomes 25.3.
     */
    private static final double TEMPERATURE_SCALE = 10.0d;
    /**
     * The raw voltage is divided by this, so a raw 4200 becomes 4.2.
     */
    private static final double VOLTAGE_SCALE = 1000.0d;

    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjects, BatteryInfo batteryInfo) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
        this.batteryInfo = batteryInfo;
    }

    @JavaScriptGetter
    public Double getLevel() {
        return !batteryInfo.isHealthy() || !batteryInfo.isBatteryPresent() ? null : batteryInfo.getLevel() / WHOLE_PERCENTAGE;
    }

    @JavaScriptGetter
    public Double getTemperature() {
        return !batteryInfo.isHealthy() || !batteryInfo.isBatteryPresent() ? null : batteryInfo.getTemperature() / TEMPERATURE_SCALE;
    }

    @JavaScriptGetter
    public Double getVoltage() {
        return !batteryInfo.isHealthy() || !batteryInfo.isBatteryPresent() ? null : batteryInfo.getVoltage() / VOLTAGE_SCALE;
    }

    @JavaScriptGetter("isCharging")
    public Boolean isCharging() {
        // Returns a boxed `Boolean` rather than `boolean`, so the unhealthy or absent case can
        // yield null instead of false.
        return !batteryInfo.isHealthy() || !batteryInfo.isBatteryPresent() ? null : batteryInfo.isCharging();
    }
}

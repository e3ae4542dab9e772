package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import com.google.common.base.Objects;

import apn.ApnSettings;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;

/**
 * Class host object implementation for the JavaScript "Apn" class.
 */
public class ApnClassHostObject extends BaseApnHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "Apn";

    private final long apnId;

    /**
     * Creates host object for API type Apn.
     *
     * @param apnSettings  Apn settings
     * @param apnId        Apn Id.
     */
    public ApnClassHostObject(final ApnSettings apnSettings, final long apnId) {
        super(JAVASCRIPT_CLASS_NAME, apnSettings);
        this.apnId = apnId;
    }

    /**
     * Default constructor is hidden to prevent instantiation from the script.
     */
    @JavaScriptConstructor(hidden = true)
    public ApnClassHostObject() {
        super(JAVASCRIPT_CLASS_NAME);
        // The base one-argument constructor always throws, so this assignment is never reached.
        this.apnId = 0;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality uses only the device APN id, and only between objects of exactly this class.
        // Two Apn objects with the same id are equal even if their settings differ.
        return o != null && o.getClass() == getClass() && getApnId() == ((ApnClassHostObject) o).getApnId();
    }

    /**
     * Gets Id for the APN stored on the device.
     *
     * @return Id for APN
     */
    public long getApnId() {
        return apnId;
    }

    @Override
    protected String getClassNameForJson() {
        // Reports the ApnConfiguration class name, so JSON written from an Apn names the same
        // class as a configuration and carries no id.
        return ApnConfigurationHostObject.JAVASCRIPT_CLASS_NAME;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals.
        return Objects.hashCode(getApnId());
    }

    /**
     * Converts APN configuration into JSON.
     * <p>
     * The conversion is delegated to the prototype of the object.
     * </p>
     *
     * <h3> The syntax : </h3>
     *
     * <pre>
     * toJSON()
     * </pre>
     *
     * <h3> Parameters : </h3> <i>None</i>
     *
     * {@jsName Apn#toJSON}
     *
     * @return - JSON representing the Apn configuration.
     */
    @JavaScriptFunction
    public Object toJSON() {
        return ((BaseClassPrototypeHostObject) getPrototype()).toJson(this);
    }
}

package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import apn.ApnSettings;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumValueHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

/**
 * Base class for host object implementing JavaScript ApnConfiguration and Apn classes.
 */

public abstract class BaseApnHostObject extends BaseClassHostObject {

    private final ApnSettings apnSettings;

    /**
     * The apn getter method
     * <p>
     * The apn property specifies the name used for the access point.
     * </p>
     *
     * @return the apn value as string
     *
     */
    @JavaScriptGetter("apn")
    public String getApn() {
        return apnSettings.getApnName();
    }

    /**
     * Returns the live instance, not a copy. The with* setters change it in place, and an Apn
     * returned by install shares it.
     */
    ApnSettings getApnSettings() {
        return apnSettings;
    }

    /**
     * The apnType getter method
     * <p>
     * The apnType property describes the type of APNs as a comma separated string.
     * </p>
     *
     * @return apnType value as string
     */
    @JavaScriptGetter("apnType")
    public String getApnType() {
        return apnSettings.getApnType();
    }

    /**
     * The name getter method
     * <p>
     * The name property gets the friendly name identifying the APN configuration.
     * </p>
     *
     * @return name value as string
     */
    @JavaScriptGetter("name")
    public String getDisplayName() {
        return apnSettings.getDisplayName();
    }


    /**
     * The mcc getter method
     * <p>
     * The mcc property gets the Mobile Country Code for the operator
     * </p>
     *
     * @return mcc value as string
     */
    @JavaScriptGetter("mcc")
    public String getMcc() {
        return apnSettings.getMcc();
    }

    /**
     * The mnc getter method
     * <p>
     * The mnc property gets the Mobile Network Code for the operator
     * </p>
     *
     * @return mnc value as string
     */
    @JavaScriptGetter("mnc")
    public String getMnc() {
        return apnSettings.getMnc();
    }

    /**
     * The mvno getter method
     * <p>
     * The mvno property gets the MVNO type for the APN configuration
     * </p>
     *
     * @return mvno type as enum value
     */
    @JavaScriptGetter("mvnoType")
    public EnumValueHostObject<MvnoType> getMvnoType() {
        // A stored type matching no enum name or value reads back as NONE.
        final MvnoType mvnoType = MvnoType.fromString(apnSettings.getMvnoType());
        return new EnumValueHostObject<>(mvnoType);
    }

    /**
     * The mvnoValue getter method
     * <p>
     * The mvnoValue property gets the MVNO value to be matched with respect to the MVNO type.
     * </p>
     *
     * @return mvnoValue value as string
     */
    @JavaScriptGetter("mvnoValue")
    public String getMvnoValue() {
        return apnSettings.getMvnoValue();
    }


    /**
     * apnSettings is stored as given. Every getter reads from it, so it must not be null.
     */
    public BaseApnHostObject(final String javaScriptClassName, final ApnSettings apnSettings) {
        super(javaScriptClassName);
        this.apnSettings = apnSettings;
    }

    BaseApnHostObject(final String javaScriptClassName) {
        super(javaScriptClassName);
        // Always throws after super(). Any subclass constructor that calls this one never
        // completes.
        throw new IllegalStateException("This hidden constructor should never be called");
    }
}

package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import com.google.common.base.Objects;

import app.util2.StringUtils;

import apn.ApnSettings;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumValueHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjectInitializationException;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;

/**
 * Class host object implementation for the JavaScript "ApnConfiguration" class.
 */
public class ApnConfigurationHostObject extends BaseApnHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "ApnConfiguration";

    private static final int NUM_OF_DIGITS_TWO = 2;
    private static final int NUM_OF_DIGITS_THREE = 3;

    /**
     * Creates host object for API type ApnConfiguration.
     * 
     * @param apnSettings Apn Settings.
     */
    public ApnConfigurationHostObject(final ApnSettings apnSettings) {
        super(JAVASCRIPT_CLASS_NAME, apnSettings);
    }

    /**
     * Default constructor is hidden to prevent instantiation from the script.
     */
    @JavaScriptConstructor(hidden = true)
    public ApnConfigurationHostObject() {
        super(JAVASCRIPT_CLASS_NAME);
    }

    /**
     * String.matches must match the whole string. With 3..3, "310" passes and "31" or "3100" fail.
     * With 2..3, "01" and "011" pass and "1" fails. s must not be null.
     */
    private static boolean isNumericWithNumOfDigits(final String s, final int minNumOfDigits, final int maxNumOfDigits) {
        // When both bounds are equal, this builds a fixed-count pattern such as \d{3}$.
        if (minNumOfDigits == maxNumOfDigits) {
            return s.matches("\\d{" + minNumOfDigits + "}$");
        }
        return s.matches("\\d{" + minNumOfDigits + "," + maxNumOfDigits + "}$");
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // The exact class check above guarantees this cast succeeds.
        final BaseApnHostObject that = (BaseApnHostObject) obj;
        // Equality is by settings content, so two configurations built from the same values
        // compare equal.
        return Objects.equal(getApnSettings(), that.getApnSettings());
    }

    @Override
    public int hashCode() {
        // Hashes the same settings that equals compares.
        return Objects.hashCode(getApnSettings());
    }

    /**
     * Converts ApnConfiguration into JSON.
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
     * {@jsName ApnConfiguration#toJSON}
     *
     * @return - JSON representing the Apn configuration.
     */
    @JavaScriptFunction
    public Object toJSON() {
        return ((BaseClassPrototypeHostObject) getPrototype()).toJson(this);
    }

    /**
     * Checks run in order: APN name, then MCC, then MNC. The first failure throws
     * HostObjectInitializationException, and createApnConfiguration turns that into a script error
     * with the same message. Only the three creation arguments are checked; values set later
     * through the with* methods are not rechecked here.
     */
    void validate() {
        if (StringUtils.isBlank(getApnSettings().getApnName())) {
            throw new HostObjectInitializationException(
                    "Invalid parameter: Access point name (APN) should not be empty.");
        }
        // MCC must be exactly three digits, for example "310".
        if (!isNumericWithNumOfDigits(getApnSettings().getMcc(), NUM_OF_DIGITS_THREE, NUM_OF_DIGITS_THREE)) {
            throw new HostObjectInitializationException("Invalid parameter: Mobile country code (MCC) must consist"
                    + " of three digits.");
        }
        // MNC may be two or three digits, for example "01" or "011".
        if (!isNumericWithNumOfDigits(getApnSettings().getMnc(), NUM_OF_DIGITS_TWO, NUM_OF_DIGITS_THREE)) {
            throw new HostObjectInitializationException("Invalid parameter: Mobile network code (MNC) must consist"
                    + " of two or three digits.");
        }
    }

    /**
     * Sets APN type of APN configuration.
     * <p>
     * The withApnType() method describes the type of APNs as a comma separated string.
     * </p>
     *
     * @param apnType - The type of APN configurations, represented as a comma separated string.
     *
     * @example var ApnConfiguration = apn.createApnConfiguration("apn", "mcc", "mnc"); ApnConfiguration.withApnType("default");
     *
     * @return APN configration with the specified type
     */
    @JavaScriptFunction(minimumArguments = 1)
    public ApnConfigurationHostObject withApnType(final String apnType) {
        if (StringUtils.isEmpty(apnType)) {
            throwMobiControlError("Invalid parameter: APN type must not be empty.");
        }
        // Returns this, so calls can be chained as in the install example.
        getApnSettings().setApnType(apnType);
        return this;
    }

    /**
     * Sets MVNO type and MVNO value of APN configuration.
     * <p>
     * The withMvno() method sets mvno type and mvno value of APN.
     * </p>
     *
     * @param mvnoType the mvno type of the APN configuration.
     *            <ul>
     *            <li>NONE</li>
     *            <li>SPN</li>
     *            <li>IMSI</li>
     *            <li>GID</li>
     *            </ul>
     *
     * @param mvnoValue the mvno value of the APN configuration represented as a string.
     *
     * @example var ApnConfiguration = apn.createApnConfiguration("wap.apn.sol.cn", "310", "011"); ApnConfiguration.withMvno(net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn.MvnoType.IMSI,"00");
     *
     * @return APN configration with the specified mvno type and mvno value
     */
    @JavaScriptFunction(minimumArguments = 2)
    public ApnConfigurationHostObject withMvno(final EnumValueHostObject<MvnoType> mvnoType, final String mvnoValue) {
        // Casts the parent scope to ApnHostObject, so this object must sit under the apn global.
        // The argument must be a value of that global's MvnoType enum.
        checkEnumArgumentType(mvnoType, ((ApnHostObject) getParentScope()).apnMvnoType);
        final MvnoType apnMvnoType = mvnoType.unwrap();
        // NONE accepts any value, including empty or null. Every other type needs a non-empty
        // value.
        if (!apnMvnoType.isValidWithMvnoValue(mvnoValue)) {
            throwMobiControlError("Invalid parameter: MVNO value must not be empty.");
        }
        // Stores the lower-case value such as "imsi", not the enum name.
        getApnSettings().setMvnoType(apnMvnoType.getMvnoTypeValue());
        getApnSettings().setMvnoValue(mvnoValue);
        return this;
    }

    /**
     * Sets display name for apn configuration.
     * <p>
     * The withName() method sets display name for apn.
     * </p>
     *
     * @param name - The friendly name identifying the APN configuration.
     *
     * @example var ApnConfiguration = apn.createApnConfiguration("apn", "mcc", "mnc"); ApnConfiguration.withName("MyApn");
     *
     * @return APN configuration with the specified name
     */
    @JavaScriptFunction(minimumArguments = 1)
    public ApnConfigurationHostObject withName(final String name) {
        if (StringUtils.isEmpty(name)) {
            throwMobiControlError("Invalid parameter: APN name must not be empty.");
        }
        getApnSettings().setDisplayName(name);
        return this;
    }

}

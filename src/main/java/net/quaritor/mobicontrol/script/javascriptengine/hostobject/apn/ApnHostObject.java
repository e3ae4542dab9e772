package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import app.feature.FeatureException;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import apn.ApnException;
import apn.ApnFailureException;
import apn.ApnListNotSupportedException;
import apn.ApnManager;
import apn.ApnSettings;
import apn.ApnSettingsValidator;
import apn.ApnType;
import apn.ApnUnsupportedPropertyException;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.ClassReviver;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumValueHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjectInitializationException;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.MobiControlJavaScriptException;

import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Global instance host object implementation for the JavaScript "apn" class.
 */
public class ApnHostObject extends BaseInjectableHostObject implements ClassReviver {

    public static final String JAVASCRIPT_CLASS_NAME = "apn";
    private static final Logger LOGGER = LoggerFactory.getLogger(ApnHostObject.class);
    private static final String APN_LISTING_FAILED = "APN listing failed.";

    private static final String NOT_SUPPORTED = "APN functionality is not supported.";

    private final ApnHostObjectFactory apnHostObjectFactory;

    private final ApnManager apnSettingsManager;

    private final ApnSettingsValidator jsApnSettingValidator;

    @JavaScriptClass
    public ApnConfigurationPrototypeHostObject apnConfigurationPrototype;

    @JavaScriptClass
    public ApnClassPrototypeHostObject apnPrototype;

    @JavaScriptClass
    public ApnErrorPrototypeHostObject apnErrorClass;

    /**
     * ApnErrorStatusCode is an enumeration for the APN error status codes.
     * <p>
     * ApnErrorStatusCode is an enumeration representing the different error codes that indicates the reason of failure while executing APN API's.
     * </p>
     */
    @JavaScriptProperty("ApnStatusCode")
    public EnumClassHostObject<ApnErrorStatusCode> apnErrorStatusCode = new EnumClassHostObject<>(ApnErrorStatusCode.class);


    /**
     * MvnoType is an enumeration for the Apn mvno types.
     * <p>
     * MvnoType is an enumeration representing the different types of MVNO.
     * </p>
     */
    @JavaScriptProperty("MvnoType")
    public EnumClassHostObject<MvnoType> apnMvnoType = new EnumClassHostObject<>(MvnoType.class);

    @Inject
    public ApnHostObject(
            @HostObjects Map<String, Provider<BaseInjectableHostObject>> dependenciesResolver,
            ApnHostObjectFactory apnHostObjectFactory,
            ApnManager apnSettingsManager,
            ApnSettingsValidator jsApnSettingValidator) {
        super(JAVASCRIPT_CLASS_NAME, dependenciesResolver);
        this.apnHostObjectFactory = apnHostObjectFactory;
        this.apnSettingsManager = apnSettingsManager;
        this.jsApnSettingValidator = jsApnSettingValidator;
        // The factory receives this object as its parent scope before any create call can run.
        apnHostObjectFactory.setParentScope(this);
    }

    /**
     * Keeps the input order. Each id comes from getIndex(). An empty collection gives an empty
     * array.
     */
    private NativeArrayHostObject<ApnClassHostObject> getApnNativeArrayHostObject(final Collection<ApnSettings> apnSettingsList) {
        final List<ApnClassHostObject> apnHostWrapperList = new ArrayList<>(apnSettingsList.size());
        for (final ApnSettings apnSettings : apnSettingsList) {
            apnHostWrapperList.add(apnHostObjectFactory.createApnClassHostObject(apnSettings, apnSettings.getIndex()));
        }

        return createNativeArray(Iterables.toArray(apnHostWrapperList, ApnClassHostObject.class)
        );
    }

    private void throwApnError(final ApnErrorStatusCode statusCode, final String errorMessage) {
        // The status code is carried on an ApnErrorHostObject, so scripts can compare it with
        // ApnStatusCode values.
        throwMobiControlError(statusCode, errorMessage, this, ApnErrorHostObject::new);
    }

    /**
     * Creates An APN configuration
     * <p>
     * The create ApnConfiguration() method creates an APN configuration object with the specified APN, MCC, and MNC.
     * </p>
     *
     * <h3> The syntax : </h3>
     *
     * <pre>
     * createApnConfiguration(apn, mcc, mnc)
     * </pre>
     *
     * <h3> Parameters : </h3>
     *
     * @param apn - The name used for the access point.
     * @param mcc - The Mobile Country Code for the operator.
     * @param mnc - The Mobile Network Code for the operator.
     *
     * <h3> Return value : </h3>
     * <p>
     * Returns an APN configuration object of type ApnConfiguration
     * </p>
     *
     * <h3> Error : </h3> <i>Throws an error in following cases:</i>
     * <ul>
     * <li>if the apn is empty</li>
     * <li>if the mcc does not consist of three digits</li>
     * <li>if the mnc does not consist of two or three digits</li>
     * </ul>
     *
     * @example var ApnConfiguration = apn.createApnConfiguration("wap.apn.sol.cn", "310", "011");
     *
     *
     * {@jsName apn#createApnConfiguration}
     *
     * @return - apn configuration
     */
    @JavaScriptFunction(minimumArguments = 3)
    public ApnConfigurationHostObject createApnConfiguration(final String apn, final String mcc, final String mnc) {
        try {
            // The factory validates the arguments and throws on bad input.
            return apnHostObjectFactory.createApnConfiguration(apn, mcc, mnc);
        } catch (HostObjectInitializationException e) {
            // The script sees the validator's own message unchanged.
            throwMobiControlError(e.getMessage());
            // Reached only if throwMobiControlError returns.
            return null;
        }
    }

    /**
     * The getPreferred() method returns the preferred Access Point Name (APN) for the device.
     *
     * <h3> The syntax : </h3>
     *
     * <pre>
     * getPreferred()
     * </pre>
     *
     * <h3> Parameters : </h3>
     * <p>
     * This function will not accept any arguments
     * </p>
     *
     * <h3> Return value : </h3>
     * <p>
     * The method returns the preferred APN for the device of type APN class, or null if there is none
     * </p>
     *
     * <h3> Error : </h3> <i>Throws an error in the following cases:</i>
     * <ul>
     * <li>if the device doesn't support APN</li>
     * <li>if an unexpected error occurs during operation</li>
     * </ul>
     *
     * {@jsName apn#getPreferred}
     *
     * @return Preferred APN for the device of Apn class type
     */
    @JavaScriptFunction
    public ApnClassHostObject getPreferred() {
        try {
            final Optional<ApnSettings> preferredApn = apnSettingsManager.getPreferredApn();
            // No preferred APN gives null, not an error.
            if (preferredApn.isPresent()) {
                final ApnSettings apn = preferredApn.get();
                return apnHostObjectFactory.createApnClassHostObject(apn, apn.getIndex());
            }

        } catch (final ApnFailureException e) {
            throwApnError(ApnErrorStatusCode.NOT_SUPPORTED, NOT_SUPPORTED);

        } catch (final ApnException e) {
            throwApnError(ApnErrorStatusCode.UNKNOWN, "Failed to get preferred APN.");
        }

        return null;
    }

    /**
     * The install() method installs the APN configuration object on the device and returns the installed Apn object
     *
     * <h3> The syntax : </h3>
     *
     * <pre>
     * install(apnConfiguration)
     * </pre>
     *
     * <h3> Parameters : </h3>
     *
     * <pre>
     *  apnConfiguration - The APN configuration to install.
     * </pre>
     *
     * <h3> Return value : </h3>
     * <p>
     * This function returns the installed Apn object
     * </p>
     *
     * <h3> Error : </h3> <i>Throws an error in the following cases:</i>
     * <ul>
     * <li>if the device doesn't support APN</li>
     * <li>if a property of the APN configuration is not supported</li>
     * <li>if an unexpected error occurs during operation</li>
     * </ul>
     *
     * @example var ApnConfiguration = apn.createApnConfiguration("wap.apn.sol.cn", "310", "011");
     *          ApnConfiguration.withApnType("default").withMvno(net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn.MvnoType.GID, "00").withName("MyApn");
     *          var Apn = apn.install(ApnConfiguration);
     *
     *
     * {@jsName apn#install}
     *
     * @return - Installed Apn configuration as Apn.
     */
    @JavaScriptFunction(minimumArguments = 1)
    public ApnClassHostObject install(final ApnConfigurationHostObject apnConfiguration) {
        try {
            final ApnSettings apnSettings = apnConfiguration.getApnSettings();
            // Validation runs before the APN is added to the device.
            jsApnSettingValidator.validate(apnSettings);
            final long apnId = apnSettingsManager.addApn(apnSettings);
            // The returned Apn wraps the same ApnSettings instance as the configuration. Later
            // with* calls on the configuration therefore also show through this Apn's getters. The
            // id comes from addApn, not from getIndex().
            return apnHostObjectFactory.createApnClassHostObject(apnSettings, apnId);

        } catch (final ApnFailureException e) {
            throwApnError(ApnErrorStatusCode.NOT_SUPPORTED, NOT_SUPPORTED);
        } catch (final ApnUnsupportedPropertyException e) {
            final String unsupportedProperty = e.getUnsupportedProperty();
            throwApnError(ApnErrorStatusCode.PROPERTY_NOT_SUPPORTED,
                    "ApnError: " + unsupportedProperty + " APN property is not supported.");
        } catch (final ApnException | FeatureException e) {

            // FeatureException is treated like an unknown APN failure. It is logged with the APN
            // name before the error is raised.
            LOGGER.error("Failed to install APN: " + apnConfiguration.getApn(), e);
            throwApnError(ApnErrorStatusCode.UNKNOWN, "APN installation failed.");
        }

        return null;
    }

    /**
     * ListApns() fetches the list of APNs from the device.
     *
     * <h3> The syntax : </h3>
     *
     * <pre>
     * listApns()
     * </pre>
     *
     * <h3> Parameters : </h3>
     * <p>
     * This function will not accept any arguments
     * </p>
     *
     * <h3> Return value : </h3>
     * <p>
     * This function returns an array of objects of Apn type, which is empty if there is no APN available.
     * </p>
     *
     * <h3> Error : </h3> <i>Throws an error in the following cases:</i>
     * <ul>
     * <li>if APN listing is not supported</li>
     * <li>if the device doesn't support APN</li>
     * <li>if an unexpected error occurs during operation</li>
     * </ul>
     *
     * {@jsName apn#listApns}
     *
     * @return array that contains list of APN installed on the device.
     */
    @JavaScriptFunction
    public NativeArrayHostObject<ApnClassHostObject> listApns() {
        try {
            // Lists every APN on the device. listCurrentOperatorApns uses getApnList instead.
            return getApnNativeArrayHostObject(apnSettingsManager.loadApnList());
        } catch (final ApnListNotSupportedException e) {
            // ApnListNotSupportedException is caught ahead of the broader APN failures, so it
            // reports OPERATION_NOT_SUPPORTED.
            throwApnError(ApnErrorStatusCode.OPERATION_NOT_SUPPORTED, "APN listing is not supported.");
        } catch (final ApnFailureException e) {
            throwApnError(ApnErrorStatusCode.NOT_SUPPORTED, NOT_SUPPORTED);
        } catch (final ApnException e) {

            LOGGER.error("Failed to list APN from the device", e);
            throwApnError(ApnErrorStatusCode.UNKNOWN, APN_LISTING_FAILED);
        }
        return null;
    }

    /**
     * ListCurrentOperatorApns() fetches the list of APNs for the currently active operator from the device.
     *
     * <h3> The syntax : </h3>
     *
     * <pre>
     * listCurrentOperatorApns()
     * </pre>
     *
     * <h3> Parameters : </h3>
     * <p>
     * This function will not accept any arguments
     * </p>
     *
     * <h3> Return value : </h3>
     * <p>
     * This function returns an array of objects of Apn type, which is empty if there is no APN available.
     * </p>
     *
     * <h3> Error : </h3> <i>Throws an error in the following cases:</i>
     * <ul>
     * <li>if current operator APN listing is not supported</li>
     * <li>if the device doesn't support APN</li>
     * <li>if an unexpected error occurs during operation</li>
     * </ul>
     *
     * {@jsName apn#listCurrentOperatorApns}
     *
     * @return array that contains list of currently active operator APN installed on the device.
     */
    @JavaScriptFunction
    public NativeArrayHostObject<ApnClassHostObject> listCurrentOperatorApns() {
        try {
            return getApnNativeArrayHostObject(apnSettingsManager.getApnList());
        } catch (final ApnListNotSupportedException e) {
            throwApnError(ApnErrorStatusCode.OPERATION_NOT_SUPPORTED, "Current operator APNs listing is not supported.");
        } catch (final ApnFailureException e) {
            throwApnError(ApnErrorStatusCode.NOT_SUPPORTED, NOT_SUPPORTED);
        } catch (final ApnException e) {
            LOGGER.error("Failed to list current operator APNs from the device", e);
            throwApnError(ApnErrorStatusCode.UNKNOWN, APN_LISTING_FAILED);
        }
        return null;
    }

    @Override
    protected void onInitJavaScriptApiFinished() {
        super.onInitJavaScriptApiFinished();
        // ClassReviverMap must already be in the top scope; otherwise put fails on null.
        // Registration happens only after the base initialization has finished.
        Map<String, Object> classReviverMap = (Map) ScriptableObject.getTopScopeValue(this, "ClassReviverMap");
        classReviverMap.put("mobicontrol.apn.ApnConfiguration", this);
    }

    /**
     * Rebuilds an ApnConfiguration from parsed JSON. apn, mcc and mnc are required. name, apnType,
     * mvnoType and mvnoValue fall back to the same defaults the factory uses.
     */
    @Override
    public Object revive(final Map<String, Object> revivableObject,
            final Object undeserializedJsonObject) {

        final Object apnObj = revivableObject.get("apn");
        final Object mccObj = revivableObject.get("mcc");
        final Object mncObj = revivableObject.get("mnc");
        Object nameObj = revivableObject.get("name");
        Object apnTypeObj = revivableObject.get("apnType");
        Object mvnoTypeObj = revivableObject.get("mvnoType");
        Object mvnoValueObj = revivableObject.get("mvnoValue");

        // Optional Params

        if (nameObj == null) {
            nameObj = apnObj; // Name defaults to the apn
        }
        if (apnTypeObj == null) {
            apnTypeObj = ApnType.INTERNET.getApnType(); // Default APN type
        }
        if (mvnoTypeObj == null) {
            mvnoTypeObj = MvnoType.NONE.getMvnoTypeValue(); // Default MVNO type
        }
        if (mvnoValueObj == null) {
            mvnoValueObj = ""; // By default this is empty
        }

        // Any missing or non-string required field leaves the JSON object as it was parsed.
        if (apnObj instanceof String
                && mccObj instanceof String
                && mncObj instanceof String
                && nameObj instanceof String
                && apnTypeObj instanceof String
                && mvnoTypeObj instanceof String
                && mvnoValueObj instanceof String) {
            try {
                // This goes through the same validation as script creation. An empty name or
                // apnType is rejected by withName or withApnType. An unknown mvnoType string
                // becomes NONE, which accepts any mvnoValue.
                return apnHostObjectFactory
                        .createApnConfiguration((String) apnObj, (String) mccObj, (String) mncObj)
                        .withName((String) nameObj)
                        .withApnType((String) apnTypeObj)
                        .withMvno(new EnumValueHostObject<>(MvnoType.fromString((String) mvnoTypeObj)), (String) mvnoValueObj);
            } catch (HostObjectInitializationException | MobiControlJavaScriptException e) {
                // Revival failures are logged only at debug level and produce no script error. The
                // caller gets the unrevived object back.
                LOGGER.debug("Failed to revive ApnConfiguration", e);
            }
        }

        return undeserializedJsonObject;
    }

    /**
     * setPreferred() allows to set an APN as the default(preferred) APN.
     *
     * <h3> The syntax : </h3>
     *
     * <pre>
     * setPreferred(apnClassHostObject)
     * </pre>
     *
     * <h3> Parameters : </h3>
     *
     * <pre>
     * apn - The APN to be set as preferred, of type Apn
     * </pre>
     *
     * <h3> Error : </h3> <i>Throws an error if setting the preferred APN fails.</i>
     *
     * <h3>NOTE:</h3> This function does not return any value.
     *
     * {@jsName apn#setPreferred}
     *
     * @param apnClassHostObject Preferred APN for the device of Apn class type
     */
    @JavaScriptFunction(minimumArguments = 1)
    public void setPreferred(final ApnClassHostObject apnClassHostObject) {
        try {
            // Uses the id of the given Apn. That id came from getIndex() when listed or from
            // addApn when installed.
            apnSettingsManager.setPreferredApn(apnClassHostObject.getApnId());
        } catch (final ApnException e) {
            // Every ApnException here reports UNKNOWN.
            LOGGER.error("Error setting preferred APN: {}", apnClassHostObject.getApnId(), e);
            throwApnError(ApnErrorStatusCode.UNKNOWN, "Failed to set preferred APN.");
        }
    }

    /**
     * Uninstalls the APN from the device.
     *
     * <h3> The syntax : </h3>
     *
     * <pre>
     * uninstall(apnClassHostObject)
     * </pre>
     *
     * <h3> Parameters : </h3>
     *
     * <pre>
     * apn - The specific APN to be uninstalled, of type Apn.
     * </pre>
     *
     * <h3> Error : </h3> <i>Throws an error in the following cases:</i>
     * <ul>
     * <li>if the device doesn't support APN</li>
     * <li>if an unexpected error occurs during operation</li>
     * </ul>
     *
     * <h3>NOTE:</h3> This function does not return any value.
     */
    @JavaScriptFunction(minimumArguments = 1)
    public void uninstall(final ApnClassHostObject apnClassHostObject) {
        try {
            // A NOT_SUPPORTED failure is reported before the general UNKNOWN case.
            apnSettingsManager.deleteApn(apnClassHostObject.getApnId());
        } catch (final ApnFailureException e) {
            throwApnError(ApnErrorStatusCode.NOT_SUPPORTED, NOT_SUPPORTED);
        } catch (final ApnException e) {
            LOGGER.error("Failed to Uninstall APN: " + apnClassHostObject.getApnId(), e);
            throwApnError(ApnErrorStatusCode.UNKNOWN, "APN uninstallation failed.");
        }
    }
}

package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import apn.ApnSettings;
import apn.ApnType;
import apn.MvnoTypeValue;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;

/**
 * Helper class for instantiating class host object implementations for JavaScript "apn" global object.
 */
public class ApnHostObjectFactory extends DynamicHostObjectFactory {

    /**
     * Creates default apn settings object
     *
     * @return Default apnSettings.
     */
    private static ApnSettings prepareDefaultApnSettingsObject(final String apn, final String mcc, final String mnc) {
        // Sets every field, so a new configuration carries no unset values. Display name starts as
        // the APN name, the type is INTERNET, the MVNO type is NONE with an empty value, and the
        // APN is not the default.
        final ApnSettings apnSettings = new ApnSettings();
        //initialize with defaults
        apnSettings.setDisplayName(apn);//Display name is initialized to apn
        apnSettings.setApnName(apn);
        apnSettings.setMcc(mcc);
        apnSettings.setMnc(mnc);
        apnSettings.setApnType(ApnType.INTERNET.getApnType());
        apnSettings.setMvnoType(MvnoTypeValue.NONE.getMvnoType());
        apnSettings.setMvnoValue("");
        apnSettings.setDefault(false);
        apnSettings.setUser("");
        apnSettings.setPassword("");
        apnSettings.setServer("");
        apnSettings.setProxy("");
        apnSettings.setPort("");
        apnSettings.setMmsProxy("");
        apnSettings.setMmscServer("");
        apnSettings.setMmsPort("");
        apnSettings.setAuthType(0);
        apnSettings.setGuid("");
        apnSettings.setMdmId(-1L);
        return apnSettings;
    }

    /**
     * Creates {@code ApnClassHostObject} host object.
     *
     * @param apnSettings Apn Settings.
     * @param apnId Apn Id.
     * @return Apn host object.
     */
    public ApnClassHostObject createApnClassHostObject(final ApnSettings apnSettings,
            final long apnId) {
        final ApnClassHostObject apnClassHostObject = new ApnClassHostObject(apnSettings, apnId);
        // The object must have its JavaScript API initialized before a script receives it.
        initJavaScriptApi(apnClassHostObject);
        return apnClassHostObject;
    }

    /**
     * Creates {@code ApnConfigurationHostObject} host object.
     *
     * @param apn APN
     * @param mcc MCC
     * @param mnc MNC
     * @return ApnConfiguration host object.
     */
    public ApnConfigurationHostObject createApnConfiguration(final String apn, final String mcc, final String mnc) {
        final ApnSettings apnSettings = prepareDefaultApnSettingsObject(apn, mcc, mnc);
        final ApnConfigurationHostObject apnConfigurationHostObject = new ApnConfigurationHostObject(apnSettings);
        // Initialization runs before validation. When validate throws, the object is dropped and
        // the caller gets the exception.
        initJavaScriptApi(apnConfigurationHostObject);
        apnConfigurationHostObject.validate();
        return apnConfigurationHostObject;
    }

}

package policy.feature;

import com.google.inject.multibindings.MapBinder;

import app.modules.ModuleId;

import static policy.feature.FeatureType.*;

/**
 * Extends PolicyModule directly, so none of BasePolicyModule's 4xx codes or its "apply vpn" and
 * "apply eas" names apply. VPN, ENCRYPTION and FIREWALL get no code here.
 */
@ModuleId("ds-reporting")
public class LegacyPolicyModule extends PolicyModule {

    private static final int AUTHENTICATION_CODE = 200;
    private static final int WIFI_CODE = 201;
    private static final int EXCHANGE_CODE = 204;
    private static final int CERTIFICATE_CODE = 206;
    private static final int LOCKDOWN_CODE = 207;
    private static final int PHONE_CALL_POLICY_CODE = 208;
    private static final int OUT_OF_CONTACT_CODE = 209;
    private static final int ANTIVIRUS_CODE = 211;
    private static final int WEB_FILTER_CODE = 212;
    private static final int APP_RUN_CONTROL_CODE = 213;
    private static final int WEB_CLIP_CODE = 214;
    private static final int APP_SETTINGS_CODE = 218;
    private static final int SETTINGS_MANAGER_CODE = 219;

    @Override
    protected void bindPayloadStrings(final MapBinder<FeatureType, String> nameBinder) {
        super.bindPayloadStrings(nameBinder);
        // EXCHANGE gets its own name here instead of the "apply eas" used by BasePolicyModule.
        nameBinder.addBinding(EXCHANGE).toInstance("__configureexchange");
    }

    @Override
    protected void bindPayloadCodes(final MapBinder<FeatureType, Integer> codeBinder) {
        super.bindPayloadCodes(codeBinder);
        codeBinder.addBinding(AUTHENTICATION).toInstance(AUTHENTICATION_CODE);
        codeBinder.addBinding(WIFI).toInstance(WIFI_CODE);
        codeBinder.addBinding(EXCHANGE).toInstance(EXCHANGE_CODE);
        codeBinder.addBinding(CERTIFICATE).toInstance(CERTIFICATE_CODE);
        codeBinder.addBinding(LOCKDOWN).toInstance(LOCKDOWN_CODE);
        codeBinder.addBinding(PHONE_CALL_POLICY).toInstance(PHONE_CALL_POLICY_CODE);
        codeBinder.addBinding(OUT_OF_CONTACT).toInstance(OUT_OF_CONTACT_CODE);
        codeBinder.addBinding(ANTIVIRUS).toInstance(ANTIVIRUS_CODE);
        codeBinder.addBinding(WEB_FILTER).toInstance(WEB_FILTER_CODE);
        codeBinder.addBinding(APP_RUN_CONTROL).toInstance(APP_RUN_CONTROL_CODE);
        codeBinder.addBinding(WEB_CLIP).toInstance(WEB_CLIP_CODE);
        codeBinder.addBinding(APP_SETTINGS).toInstance(APP_SETTINGS_CODE);
        codeBinder.addBinding(SETTINGS_MANAGER).toInstance(SETTINGS_MANAGER_CODE);
        // Unlike the 2xx constants above, these two reuse the values 453 and 403 from the other
        // modules.
        codeBinder.addBinding(SECURE_BROWSER).toInstance(453);
        codeBinder.addBinding(DEVICE_FEATURE_CONTROL).toInstance(403);
    }
}

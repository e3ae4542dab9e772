/*
 * Shared payload bindings for the vendor-specific policy modules: the VPN and Exchange names and
 * the 402–453 feature codes. Subclasses extend both bind methods through super calls. They can
 * swap the LOCKDOWN and VPN codes through the two hook methods, which bindPayloadCodes calls while
 * it fills the map.
 */
package policy.feature;

import com.google.inject.multibindings.MapBinder;

import static policy.feature.FeatureType.*;

public abstract class BasePolicyModule extends PolicyModule {
    @Override
    protected void bindPayloadStrings(final MapBinder<FeatureType, String> nameBinder) {
        super.bindPayloadStrings(nameBinder);
        nameBinder.addBinding(VPN).toInstance("apply vpn");
        nameBinder.addBinding(EXCHANGE).toInstance("apply eas");
    }

    @Override
    protected void bindPayloadCodes(final MapBinder<FeatureType, Integer> codeBinder) {
        super.bindPayloadCodes(codeBinder);
        codeBinder.addBinding(AUTHENTICATION).toInstance(402);
        codeBinder.addBinding(APP_RUN_CONTROL).toInstance(404);
        codeBinder.addBinding(ENCRYPTION).toInstance(405);
        // A hook instead of a fixed binding lets a subclass supply its own LOCKDOWN code while the
        // key is still bound once; AfwPolicyModule supplies 446.
        bindLockdownCode(codeBinder);
        codeBinder.addBinding(CERTIFICATE).toInstance(407);
        codeBinder.addBinding(EXCHANGE).toInstance(408);
        bindVpnCode(codeBinder);
        codeBinder.addBinding(PHONE_CALL_POLICY).toInstance(413);
        codeBinder.addBinding(OUT_OF_CONTACT).toInstance(414);
        codeBinder.addBinding(WIFI).toInstance(416);
        codeBinder.addBinding(ANTIVIRUS).toInstance(418);
        codeBinder.addBinding(WEB_FILTER).toInstance(419);
        codeBinder.addBinding(WEB_CLIP).toInstance(421);
        codeBinder.addBinding(FIREWALL).toInstance(432);
        codeBinder.addBinding(APP_SETTINGS).toInstance(451);
        codeBinder.addBinding(SETTINGS_MANAGER).toInstance(452);
        codeBinder.addBinding(SECURE_BROWSER).toInstance(453);
    }

    /**
     * Package-private, so only subclasses in policy.feature can override this default.
     */
    void bindLockdownCode(final MapBinder<FeatureType, Integer> codeBinder) {
        codeBinder.addBinding(LOCKDOWN).toInstance(406);
    }

    protected void bindVpnCode(final MapBinder<FeatureType, Integer> codeBinder) {
        codeBinder.addBinding(VPN).toInstance(411);
    }
}

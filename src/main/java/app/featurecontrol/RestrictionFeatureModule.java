/*
 * Abstract base for feature-control modules that share one common list of policy steps.
 * addFeatureBindings first binds the keyguard key set, which each subclass supplies through
 * getKeyguardKeys, and binds KeyguardFeatureFlags as a singleton. It then adds the fixed singleton
 * steps and maps the __afw_user_restriction script command. Only after that does it call
 * addExtraBindings, which by default adds KeyguardFeature.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.util.Set;

import devicepolicy2.DisableDeveloperOptionsFeature;
import devicepolicy2.DisableManagedAppUninstallationFeature;
import devicepolicy2.DisableOutgoingNfcFeature;
import devicepolicy2.DisableBrivoVik;
import devicepolicy2.UserRestrictionCommand;
import keyguard.FeatureKeys;
import keyguard.KeyguardFeature;
import keyguard.KeyguardFeatureFlags;
import net.quaritor.mobicontrol.featurecontrol.FirstUseHintsFeature;
import net.quaritor.mobicontrol.featurecontrol.SafetyNetAttestationFeature;
import net.quaritor.mobicontrol.featurecontrol.SafetyNetOnCheckInFeature;

public abstract class RestrictionFeatureModule extends CommonFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> featuresBinder) {
        // creates feature flags for KeyguardFeature
        bind(new TypeLiteral<Set<String>>() {
        }).annotatedWith(FeatureKeys.class).toInstance(getKeyguardKeys());
        bind(KeyguardFeatureFlags.class).in(Singleton.class);

        // Guice iterates a multibound set in binding order, so these steps always come before
        // anything added by addExtraBindings.
        featuresBinder.addBinding().to(FirstUseHintsFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(ProvisioningAwareFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableDeveloperOptionsFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableManagedAppUninstallationFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableOutgoingNfcFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(DisableBrivoVik.class).in(Singleton.class);
        featuresBinder.addBinding().to(SafetyNetOnCheckInFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(PlayIntegrityAttestationTask.class).in(Singleton.class);
        featuresBinder.addBinding().to(SafetyNetAttestationFeature.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("__afw_user_restriction").to(UserRestrictionCommand.class);

        // Called last, after the script command mapping, so extra steps follow every fixed step in
        // set order.
        addExtraBindings(featuresBinder);
    }

    /**
     * Package-private, so only subclasses in this package can override it. An override without
     * super drops KeyguardFeature.
     */
    void addExtraBindings(Multibinder<PolicyStep> featuresBinder) {
        featuresBinder.addBinding().to(KeyguardFeature.class).in(Singleton.class);
    }

    /**
     * Called during addFeatureBindings. The returned set is bound as an instance, so each subclass
     * alone decides which keyguard keys apply.
     */
    protected abstract Set<String> getKeyguardKeys();
}

/*
 * Binds the quality manager as a singleton and supplies the set of supported qualities, annotated
 * with PasswordQualities, that the manager searches.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("password-quality")
public class PasswordQualityModule extends AbstractModule {
    /**
     * COMPLEX is added explicitly, then every DefaultPasswordQuality value. If COMPLEX is among
     * those values, the set keeps a single copy.
     */
    private Set<PasswordQuality> createPasswordQualities() {
        Set<PasswordQuality> qualities = new HashSet<>();
        qualities.add(DefaultPasswordQuality.COMPLEX);
        Collections.addAll(qualities, DefaultPasswordQuality.values());
        return qualities;
    }

    /**
     * The anonymous TypeLiteral subclass keeps the generic type, so the binding is for
     * Set<PasswordQuality> rather than a raw Set.
     */
    private static TypeLiteral<Set<PasswordQuality>> passwordQualities() {
        return new TypeLiteral<Set<PasswordQuality>>() {
        };
    }

    @Override
    protected void configure() {
        bind(PasswordQualityManager.class).to(PasswordQualityManagerImpl.class).in(Singleton.class);
        bind(passwordQualities()).annotatedWith(PasswordQualities.class).toInstance(createPasswordQualities());
    }
}

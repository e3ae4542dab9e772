/*
 * Guice module that binds KeyFactory2 to AesGcmKeyFactory twice, once unqualified and once under
 * @Named("AndroidKeyStore"). It also scopes AesGcmKeyFactory itself as a singleton, and the two
 * linked bindings resolve through that scope.
 */
package app.certificate;

import com.google.inject.Singleton;
import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import binding.BindingWrapper;
import binding.NamedBindingWrapper;

import dev.misfitlabs.kotlinguice4.KotlinModule;

import kotlin.jvm.internal.Intrinsics;

@ModuleId("key-parameter")
@ManagedModes
public final class CryptoModule extends KotlinModule {
    @Override
    protected void configure() {
        final AnnotatedBindingBuilder<KeyFactory2> bind = getKotlinBinder().bind(new KeyFactoryType());
        Intrinsics.checkNotNullExpressionValue(bind, "bind(typeLiteral<T>())");
        new BindingWrapper<>(bind).toBinding().to(new CipherFactoryType());

        AnnotatedBindingBuilder<KeyFactory2> bind2 = getKotlinBinder().bind(new NamedKeyFactoryType());
        Intrinsics.checkNotNullExpressionValue(bind2, "bind(typeLiteral<T>())");
        final NamedBindingWrapper<KeyFactory2> wrapper = new BindingWrapper<>(bind2);
        // Injection points must use exactly this name to get the second binding; unqualified
        // KeyFactory2 injections get the first.
        Named named = Names.named("AndroidKeyStore");
        Intrinsics.checkNotNullExpressionValue(named, "named(...)");
        wrapper.annotatedWith(named).toBinding().to(new NamedCipherFactoryType());

        AnnotatedBindingBuilder<AesGcmKeyFactory> bind3 = getKotlinBinder().bind(new SingletonCipherFactoryType());
        Intrinsics.checkNotNullExpressionValue(bind3, "bind(typeLiteral<T>())");
        // No target is given, so AesGcmKeyFactory comes from its @Inject constructor and a single
        // instance is reused.
        new BindingWrapper<>(bind3).toBinding().in(Singleton.class);
    }
}

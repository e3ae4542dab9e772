/*
 * Guice module that wires the SSL stack: the socket factory, the SSL context factory, the hostname
 * verifier, the key store config, the client certificate manager, and five qualified
 * CertificateStore bindings plus an unqualified one, each tied to a provider class. Every binding
 * except the key store config is a singleton. The trust manager provider binding sits in an
 * overridable hook, so version-specific subclasses can swap that one binding and keep the rest of
 * configure.
 */
package net.quaritor.ssl;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.download.SslSocketFactoryProvider;

import app.certificate.ClientCertificateManager;

import trust.TrustStoreProvider;
import trust.TlsTrustManagerProvider;

import net.quaritor.ssl.certificate.AppCatalogUserTrustedStoreProvider;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.ClientAuthPKI;
import net.quaritor.ssl.certificate.ClientCertificateStoreProvider;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedStoreProvider;
import net.quaritor.ssl.certificate.EnterpriseCertificateStoreProvider;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlCertificateStoreProvider;
import net.quaritor.ssl.certificate.MobiControlPKI;

import comm.messages.KeyStoreConfig;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("ssl-module")
public class SslModule extends AbstractModule {
    /**
     * By default binds TlsTrustManagerProvider to itself as a singleton; Ssl100Module overrides
     * this.
     */
    protected void bindTrustManagerProvider() {
        bind(TlsTrustManagerProvider.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(SslSocketFactoryProvider.class).in(Singleton.class);
        // Injecting SslContextFactory yields MobiControlSslContextFactory.
        bind(SslContextFactory.class).to(MobiControlSslContextFactory.class).in(Singleton.class);
        bind(DefaultHostnameVerifier.class).in(Singleton.class);
        // Bound without a scope here, unlike the other bindings.
        bind(KeyStoreConfig.class).to(TrustStoreProvider.class);
        // Called from configure, so a subclass override replaces only this binding.
        bindTrustManagerProvider();
        bind(ClientCertificateManager.class).in(Singleton.class);
        // Unqualified CertificateStore injections use the same provider class as the
        // MobiControlPKI binding, and each binding key is scoped on its own.
        bind(CertificateStore.class).toProvider(MobiControlCertificateStoreProvider.class)
                .in(Singleton.class);
        // These qualifiers match the constructor parameters of RootCertificateManager, which
        // receives all five qualified stores.
        bind(CertificateStore.class)
                .annotatedWith(MobiControlPKI.class)
                .toProvider(MobiControlCertificateStoreProvider.class)
                .in(Singleton.class);
        bind(CertificateStore.class)
                .annotatedWith(EnterprisePKI.class)
                .toProvider(EnterpriseCertificateStoreProvider.class)
                .in(Singleton.class);
        bind(CertificateStore.class)
                .annotatedWith(DeploymentServerUserTrustedPKI.class)
                .toProvider(DeploymentServerUserTrustedStoreProvider.class)
                .in(Singleton.class);
        bind(CertificateStore.class)
                .annotatedWith(AppCatalogUserTrustedPKI.class)
                .toProvider(AppCatalogUserTrustedStoreProvider.class)
                .in(Singleton.class);
        bind(CertificateStore.class)
                .annotatedWith(ClientAuthPKI.class)
                .toProvider(ClientCertificateStoreProvider.class)
                .in(Singleton.class);
    }
}

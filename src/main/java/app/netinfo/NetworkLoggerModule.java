/*
 * Guice module for Android Lollipop and later that routes NetworkStateReceiverBase to
 * AllNetworksLinkProperties and scopes AllNetworksLinkProperties as a singleton, so the abstract
 * type and direct injections of the concrete class share one instance.
 */
package app.netinfo;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("network-logger")
public class NetworkLoggerModule extends AbstractModule {
    @Override
    public void configure() {
        bind(NetworkStateReceiverBase.class)
                .to(AllNetworksLinkProperties.class);
        bind(AllNetworksLinkProperties.class).in(Singleton.class);
    }
}

/*
 * Guice module, tagged with module id "idp-sso" and a minimum of Build.VERSION_CODES.N, that wires
 * the SSO apply command, its feature and the server as singletons.
 */
package idpsso;

import android.os.Build;

import app.feature.PayloadManager;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import com.google.inject.Singleton;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId(value = "idp-sso")
public final class SsoModule extends BaseBindingsModule {

    public SsoModule() {
        super();
    }

    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding("SSO").to(SsoCommand.class).in(Singleton.class);
        // Singleton scope means every injection of the SsoBinding-qualified PayloadManager gets
        // one SsoFeature, and the IdpSsoServer binding below likewise gives one shared server.
        bind(PayloadManager.class).annotatedWith(SsoBinding.class).to(SsoFeature.class).in(Singleton.class);
        bind(IdpSsoServer.class).in(Singleton.class);
    }
}

/*
 * Guice module for managed modes that binds the authenticator package manager and the
 * authenticator lifecycle, which resolves to the Zenvovo SSO adapter. It also binds a qualified
 * map from integer keys to Zenvovo connections, holding one MDA connection built from the Android
 * context passed to the constructor.
 */
package app.shareddevice;

import android.content.Context;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import java.util.LinkedHashMap;
import java.util.Map;

import app.zenvovo.AdapterMapQualifier;
import app.zenvovo.AuthenticatorLifecycle;
import app.zenvovo.AuthenticatorPackageManager;
import app.zenvovo.ZenvovoConnection;
import app.zenvovo.ZenvovoSsoAdapter;
import app.zenvovo.MdaConnection;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("identity-provider")
public final class IdentityProviderModule extends BaseBindingsModule {

    private final Context context;

    public IdentityProviderModule(Context context) {
        this.context = context;
    }

    private final TypeLiteral<Map<Integer, ZenvovoConnection>> createMapType() {
        // The anonymous subclass keeps the full generic type at runtime, so Guice binds
        // Map<Integer, ZenvovoConnection> rather than a raw Map.
        return new TypeLiteral<Map<Integer, ZenvovoConnection>>() {
        };
    }

    private final Map<Integer, ZenvovoConnection> createProviderMap() {
        Map<Integer, ZenvovoConnection> map = new LinkedHashMap<>();
        map.put(2, new MdaConnection(context));
        return map;
    }

    @Override
    protected void configure() {
        bind(AuthenticatorPackageManager.class).in(Singleton.class);
        bind(AuthenticatorLifecycle.class).to(ZenvovoSsoAdapter.class).in(Singleton.class);
        // toInstance binds the single map built during configure, so every injection of the
        // qualified map shares that instance and its one connection.
        bind(createMapType()).annotatedWith(AdapterMapQualifier.class).toInstance(createProviderMap());
    }

    public final Context getContext() {
        return this.context;
    }
}

package wifi.proxy;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import com.google.common.base.Optional;

import app.packages.EnterprisePackageResolver;
import app.packages.PackageVerifier;

import net.quaritor.mobicontrol.syvetro.wificonfiguration.WifiProxySettingsInfo;

import app.exceptions2.AuthException;

/**
 * Chooses the path for HTTP proxy settings. If the resolved "syvetro" package passes
 * verifySystemService, settings go through WifiServiceProxy. Otherwise they go through the local
 * WifiAdapter.
 */
public final class WifiProxyConfigurer
{
    private WifiServiceProxy serviceProxy;
    private WifiAdapter adapter;

    public WifiProxyConfigurer(final Context context)
    {
        final Optional<String> syveTroPackage = EnterprisePackageResolver.resolvePackage(context, "syvetro");

        // If the package is missing or fails verification, serviceProxy stays null, and
        // setHttpProxy takes that as the signal to fall back.
        if (syveTroPackage.isPresent() && PackageVerifier.isPlatformSigned(context, syveTroPackage.get()))
        {
            serviceProxy = new WifiServiceProxy(context);
        }

        adapter = new WifiAdapterProvider(context).get();
    }

    public WifiConfiguration setHttpProxy(final WifiConfiguration config, final WifiProxySettingsInfo proxyInfo) throws AuthException
    {
        // Without the SyveTro service the proxy is applied through the local adapter
        if (serviceProxy == null)
        {
            try
            {
                adapter.applyProxySettings(config, proxyInfo);
                // The adapter returns nothing, so the caller's own config object is returned.
                return config;
            }
            catch (Exception e)
            {
                Log.d("mdm-service", String.format("[%s][setHttpProxy] Err: %s", WifiProxyConfigurer.class, e));
                throw new AuthException(e);
            }
        }
        return serviceProxy.setWifiConfigurationProxy(config, proxyInfo);
    }
}

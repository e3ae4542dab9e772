/*
 * Wraps an optional network info as a WifiStateProvider. isWifiEnabled reports only whether an
 * info was kept, and get returns it.
 */
package wifi;

import com.google.common.base.Optional;

/**
 * Holder of an optional {@link WifiNetworkInfo} instance; only info with a non-negative network id is kept.
 */
public final class ProxySettings implements WifiStateProvider {
    private final Optional<WifiNetworkInfo> settings;

    private ProxySettings(Optional<WifiNetworkInfo> opt) {
        this.settings = opt;
    }

    public static WifiStateProvider empty() {
        return new ProxySettings(Optional.absent());
    }


    public static WifiStateProvider of(WifiNetworkInfo info) {
        // Both a null info and a network id of -1 produce the absent state.
        final Optional<WifiNetworkInfo> opt = (info != null && info.getNetworkId() >= 0)
            ? Optional.of(info)
            : Optional.absent();
        return new ProxySettings(opt);
    }

    @Override
    public boolean isWifiEnabled() {
        return settings.isPresent();
    }

    @Override
    public WifiNetworkInfo get() {
        // On the absent state, Guava's Optional.get throws IllegalStateException, so callers check
        // isWifiEnabled first.
        return settings.get();
    }
}

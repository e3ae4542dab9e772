package wifi;

import java.util.List;

/**
 * Every operation throws UnsupportedOperationException, whatever the input.
 */
public final class UnsupportedWifiSsidBlacklist implements SsidBlacklist {
    @Override
    public boolean addSsids(List<String> ssidList) {
        ii.t_2.f(ssidList, "ssidList");
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean clear() {
        throw new UnsupportedOperationException();
    }
}

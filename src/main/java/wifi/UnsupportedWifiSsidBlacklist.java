/*
 * SsidBlacklist for devices without support: both methods throw UnsupportedOperationException,
 * though addSsids first rejects a null list.
 */
package wifi;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class UnsupportedWifiSsidBlacklist implements SsidBlacklist {
    @Override
    public boolean addSsids(List<String> ssidList) {
        Intrinsics.checkNotNullParameter(ssidList, "ssidList");
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean clear() {
        throw new UnsupportedOperationException();
    }
}

/*
 * Network info provider whose factory wraps each capability list and IP address list in a
 * NetworkSnapshot. The V27 and V29 subclasses override createFactory or the capability lookup.
 */
package app.netinfo;

import android.content.Context;

import java.util.List;

import javax.inject.Inject;

public class NetworkInfoProvider2 extends NetworkInfoProvider {

    @Inject
    public NetworkInfoProvider2(
            Context context,
            LinkPropertiesManager linkPropertiesManager
    ) {
        super(context, linkPropertiesManager);
    }

    /**
     * The flag is ignored, and every call yields a factory that builds a NetworkSnapshot.
     */
    @Override
    protected NetworkInfoFactory createFactory(boolean flag) {
        return (capabilities, addresses) -> NetworkInfoProvider2.createNetworkInfo(capabilities, addresses);
    }

    private static final NetworkInfo2 createNetworkInfo(List networkCapabilities,
                                                        List networkIpAddresses) {
        return new NetworkSnapshot(networkCapabilities , networkIpAddresses);
    }
}

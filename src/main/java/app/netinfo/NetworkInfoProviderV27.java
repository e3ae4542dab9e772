/*
 * Variant of NetworkInfoProvider2 whose factory returns NetworkInfoV27 objects, which answer the
 * LOWPAN check. The V29 provider inherits this factory unchanged.
 */
package app.netinfo;

import android.content.Context;

import java.util.List;

import javax.inject.Inject;

public class NetworkInfoProviderV27 extends NetworkInfoProvider2 {

    @Inject
    public NetworkInfoProviderV27(
            Context context,
            LinkPropertiesManager linkPropertiesManager
    ) {
        super(context, linkPropertiesManager);
    }

    /**
     * The flag is unused here too; the lambda passes both lists directly to the NetworkInfoV27
     * constructor.
     */
    @Override
    protected NetworkInfoFactory createFactory(boolean flag) {
        return (capabilities, addresses) -> NetworkInfoProviderV27.createNetworkInfo(capabilities, addresses);
    }

    private static final NetworkInfo2 createNetworkInfo(List networkCapabilities,
                                                        List networkIpAddresses) {
        return new NetworkInfoV27(networkCapabilities , networkIpAddresses);
    }
}

/*
 * Builds one diagnostic line from the injected ConnectivityState and the system DNS properties,
 * and serves it through the receiver base it extends. NetworkLoggerModule2 registers it as a
 * singleton.
 */
package app.netinfo;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.util2.SystemProperties2;

import java.util.ArrayList;
import java.util.List;

@Subscriber
public class NetworkDiagnosticsReporter extends NetworkStateReceiverBase {

    private static final String[] DNS_PROPERTY_KEYS = {
            "net.dns1",
            "net.dns2",
            "net.dns3",
            "net.dns4"
    };

    private final ConnectivityState addressProvider;

    @Inject
    public NetworkDiagnosticsReporter(ConnectivityState addressProvider) {
        this.addressProvider = addressProvider;
    }

    private static List<String> getDnsServers() {
        List<String> addresses = new ArrayList<>();
        for(String key: DNS_PROPERTY_KEYS){
            String value = SystemProperties2.getProperty(key).or("");
            if (!value.isEmpty() && !addresses.contains(value)) {
                addresses.add(value);
            }
        }
        return addresses;
    }

    @Override
    public Iterable<String> getConnectionStates() {
        return ImmutableList.of("IPv4: " + addressProvider.getTypeName(0) + "; " +
                "IPv6: " + addressProvider.getTypeName(1) + "; " +
                "DNS servers: " + getDnsServers());
    }
}

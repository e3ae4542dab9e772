/*
 * Replaces the base report's DNS lines with addresses read from the platform ConnectivityManager.
 * It scans all networks, takes the first one whose type is mobile, and appends up to two of that
 * network's DNS servers as numbered lines. The inherited command flow and the rest of the report
 * are unchanged; only this DNS step is overridden.
 */
package evrovia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.netinfo.ConnectivityState;
import app.util2.SystemProperties;

import java.net.InetAddress;
import java.util.List;

import wifi.WifiController;

public class DnsInfoCommand extends InterfaceInfoCommand {
    private static final String dnsLabel = "DNS";
    /**
     * Caps the number of DNS lines: a network with one server yields only DNS1, and one with three
     * servers still yields only DNS1 and DNS2.
     */
    private static final int maxDnsServers = 2;

    @Inject
    public DnsInfoCommand(ConnectivityState networkInfo, MessageBus messageSender, Context context,
                          WifiController wifiState, SystemProperties systemProperties) {
        super(networkInfo, messageSender, context, wifiState, systemProperties);
    }

    @Override
    protected void appendDnsInfo(StringBuilder sb) {
        final ConnectivityManager connectivityManager =
            (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the DNS servers of the first mobile network are reported
        for (final Network network : connectivityManager.getAllNetworks()) {
            if (connectivityManager.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_MOBILE) {
                final List<InetAddress> dnsServers =
                    connectivityManager.getLinkProperties(network).getDnsServers();
                for (int i = 0; i < maxDnsServers && i < dnsServers.size(); i++) {
                    // Labels count from 1, so index 0 prints as "DNS1: " followed by the host
                    // address.
                    sb.append(dnsLabel).append(i + 1).append(": ").append(dnsServers.get(i).getHostAddress())
                      .append('\n');
                }
                break;
            }
        }
    }
}

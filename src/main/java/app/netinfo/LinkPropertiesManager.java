/*
 * Returns the IP addresses of one network for the network info providers.
 */
package app.netinfo;

import android.net.Network;

import java.net.InetAddress;
import java.util.List;

public interface LinkPropertiesManager {

    List<InetAddress> getIpAddresses(Network network);
}

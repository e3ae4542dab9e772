/*
 * Implements the ifconfig script command. execute reads the first parameter and either lists all
 * interfaces or reports one named interface. The text goes out as a custom log message over the
 * message bus, and the command returns OK or FAILED. Interface data comes from ConnectivityState.
 * The single-interface report adds Wi-Fi details when the interface name matches the
 * wifi.interface system property, and carrier, DNS and gateway lines otherwise. The DNS step is a
 * protected hook that subclasses can override, and getContext gives them the injected context.
 */
package evrovia;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import app.util2.NetworkAddressUtils;
import app.util2.StringUtils;
import app.util2.SystemProperties;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import app.netinfo.ConnectivityState;
import app.netinfo.NetworkInterfaceInfo;

import wifi.WifiSecurityIds;
import wifi.WifiSettingsView;
import wifi.WifiController;
import wifi.WifiSsidUtils;

import comm.messages.LogEventType;

public class InterfaceInfoCommand implements CommandRunner {
    public static final String ifconfigCommand = "ifconfig";
    private static final String allKeyword = "all";
    private static final String interfaceFlag = "-i";
    private static final Logger logger = LoggerFactory.getLogger(InterfaceInfoCommand.class);
    private final ConnectivityState networkInfo;
    private final MessageBus messageSender;
    private final Context context;
    private final WifiController wifiState;
    private final SystemProperties systemProperties;

    @Inject
    public InterfaceInfoCommand(ConnectivityState networkInfo, MessageBus messageSender,
                                Context context, WifiController wifiState, SystemProperties systemProperties) {
        this.networkInfo = networkInfo;
        this.messageSender = messageSender;
        this.context = context;
        this.wifiState = wifiState;
        this.systemProperties = systemProperties;
    }

    /**
     * Builds the non-Wi-Fi tail of a single-interface report. It writes a carrier line if one is
     * known, then calls the overridable appendDnsInfo, then writes a GW line from the
     * net.rmnet0.gw property. Each line is skipped when its value is empty.
     */
    private void appendNetworkDetails(StringBuilder sb) {
        final String carrierName = networkInfo.getCarrierName();
        if (!StringUtils.isNullOrEmpty(carrierName)) {
            sb.append("Carrier: ").append(carrierName).append('\n');
        }

        appendDnsInfo(sb);

        final String gw = systemProperties.get("net.rmnet0.gw", "");
        if (!StringUtils.isNullOrEmpty(gw)) {
            sb.append("GW: ").append(gw).append('\n');
        }
    }

    /**
     * Produces one {...} line per interface. With showOnly true, only the interface name is
     * printed. Otherwise the getName() value and the address list follow, each only when
     * non-empty, for example {name,value,[a;b;]}. Every address carries a trailing semicolon,
     * including the last.
     */
    private static String formatInterfaces(final List<NetworkInterfaceInfo> networkInterfaceInfoList, boolean showOnly) {
        final StringBuilder sb = new StringBuilder("ifconfig results: \n");
        for (final NetworkInterfaceInfo networkInterfaceInfo : networkInterfaceInfoList) {
            sb.append('{').append(networkInterfaceInfo.getNetworkInterface().getName());
            if (!showOnly) {
                final String hardwareAddress = networkInterfaceInfo.getName();
                final List<InetAddress> inetAddresses = networkInterfaceInfo.getAddresses();
                if (!StringUtils.isNullOrEmpty(hardwareAddress)) {
                    sb.append(',').append(hardwareAddress);
                }
                if (!inetAddresses.isEmpty()) {
                    sb.append(',').append('[');
                    for (final InetAddress inetAddress : inetAddresses) {
                        sb.append(inetAddress.getHostAddress()).append(';');
                    }
                    sb.append(']');
                }
            }
            sb.append("}\n");
        }
        return sb.toString();
    }

    /**
     * Writes one line per address, labelled IPv6 for Inet6Address instances and IP for everything
     * else; an empty list writes nothing.
     */
    private static void appendAddresses(final NetworkInterfaceInfo networkInfo, final StringBuilder sb) {
        final List<InetAddress> inetAddresses = networkInfo.getAddresses();
        if (!inetAddresses.isEmpty()) {
            for (final InetAddress inetAddress : inetAddresses) {
                if (inetAddress instanceof Inet6Address) {
                    sb.append("IPv6: ").append(inetAddress.getHostAddress()).append('\n');
                } else {
                    sb.append("IP: ").append(inetAddress.getHostAddress()).append('\n');
                }
            }
        }
    }

    /**
     * The header, MAC and isUp lines are always written, and the isUp value comes from
     * isPhysical(). The tail is then chosen by comparing the interface object's own name, not the
     * requested name, with the wifi.interface property. An empty property always selects the
     * network-details branch.
     */
    private String buildInterfaceReport(final String interfaceName,
                                        final NetworkInterfaceInfo networkInfo) {
        final int initialCapacity = 58;
        final StringBuilder sb = new StringBuilder(initialCapacity);
        sb.append("ifconfig results of ").append(interfaceName).append(": \n");
        sb.append("MAC: ").append(networkInfo.getName()).append('\n');
        sb.append("isUp: ").append(networkInfo.isPhysical()).append('\n');

        appendAddresses(networkInfo, sb);

        final String wifiInterface = systemProperties.get("wifi.interface", "");
        if (!StringUtils.isNullOrEmpty(wifiInterface) && wifiInterface.equals(networkInfo.getNetworkInterface().getName())) {
            appendWifiDetails(sb);
        } else {
            appendNetworkDetails(sb);
        }

        return sb.toString();
    }

    /**
     * When Wi-Fi is enabled, on and has connection info, writes an SSID line, then DNS1, DNS2, GW
     * and Mask from the four DHCP getters, each converted by ipv4FromInt. Missing DHCP info leaves
     * just the SSID line. In every other case a single localized Status line says why.
     */
    private void appendWifiDetails(StringBuilder sb) {
        if (wifiState.isEnabled() && wifiState.isWifiOn()) {
            WifiSettingsView wifiSettingsView = wifiState.getConnectionInfo2();
            Optional<WifiSettingsView> optional = Optional.fromNullable(wifiSettingsView);
            if (optional.isPresent()) {
                sb.append("SSID: ").append(WifiSsidUtils.normalizeSsid(wifiSettingsView.getSsid())).append('\n');

                final WifiSecurityIds dhcpInfo = wifiState.getDhcpInfo2();
                if (dhcpInfo != null) {
                    sb.append("DNS1: ").append(NetworkAddressUtils.ipv4FromInt(dhcpInfo.getOpenId())).append('\n');
                    sb.append("DNS2: ").append(NetworkAddressUtils.ipv4FromInt(dhcpInfo.getWepId())).append('\n');
                    sb.append("GW: ").append(NetworkAddressUtils.ipv4FromInt(dhcpInfo.getWpaId())).append('\n');
                    sb.append("Mask: ").append(NetworkAddressUtils.ipv4FromInt(dhcpInfo.getEapId())).append('\n');
                }

                return;
            } else {
                sb.append("Status: ").append(context.getString(R.string.str_no_network_connection)).append('\n');
            }
        } else {
            sb.append("Status: ").append(context.getString(R.string.str_err_wifi_disabled)).append('\n');
        }
    }

    /**
     * Called when the first parameter is absent, empty or "all". hasAllArg requires the literal
     * "all", and its negation is passed to getNetworkList, so a bare ifconfig and "ifconfig all"
     * request different lists. The -i flag counts only as the second parameter after "all", and it
     * makes formatInterfaces print names only. An empty list is reported as an error message and
     * returns FAILED.
     */
    private ScriptResult showAllInterfaces(final String[] parameters, final String args) {
        final boolean hasAllArg = parameters.length > 0 && allKeyword.equalsIgnoreCase(args);
        final boolean hasMinusESwitch = hasAllArg && parameters.length > 1 && interfaceFlag.equalsIgnoreCase(parameters[1]);
        final List<NetworkInterfaceInfo> list = networkInfo.getNetworkList(!hasAllArg);
        if (list.isEmpty()) {
            messageSender.send(DsMessage.create(context.getString(R.string.str_err_reading_net_interfaces), LogEventType.CUSTOM_MESSAGE));
            return ScriptResult.FAILED;
        } else {
            final String results = formatInterfaces(list, hasMinusESwitch);
            logger.debug("{}", results);
            messageSender.send(DsMessage.create(results, LogEventType.CUSTOM_MESSAGE));
            return ScriptResult.OK;
        }
    }

    /**
     * An unknown interface yields a localized error naming it and returns FAILED. A Wi-Fi-off hint
     * is appended when the requested name equals the wifi.interface property. A known interface
     * yields the full report and returns OK.
     */
    private ScriptResult showInterface(final String interfaceName) {
        final NetworkInterfaceInfo interfaceInfo = networkInfo.getNetworkInfo(interfaceName);
        if (Optional.fromNullable(interfaceInfo).isPresent()) {
            final String result = buildInterfaceReport(interfaceName, interfaceInfo);
            logger.debug("{}", result);
            messageSender.send(DsMessage.create(result, LogEventType.CUSTOM_MESSAGE));
            return ScriptResult.OK;
        } else {
            String activeInterfaces = context.getString(R.string.str_err_null_net_info_interface, interfaceName);

            final String wifiInterface = systemProperties.get("wifi.interface", "");
            if (!StringUtils.isNullOrEmpty(wifiInterface) && wifiInterface.equals(interfaceName)) {
                activeInterfaces += "\n" + context.getString(R.string.WiFiIsTurnedOff);
            }

            messageSender.send(DsMessage.create(activeInterfaces, LogEventType.CUSTOM_MESSAGE));
            return ScriptResult.FAILED;
        }
    }

    /**
     * Writes default DNS lines from the net.dns1 and net.dns2 system properties, skipping each one
     * that is empty; DnsInfoCommand overrides this.
     */
    protected void appendDnsInfo(StringBuilder sb) {
        final String dns1 = systemProperties.get("net.dns1", "");
        if (!StringUtils.isNullOrEmpty(dns1)) {
            sb.append("DNS1: ").append(dns1).append('\n');
        }
        final String dns2 = systemProperties.get("net.dns2", "");
        if (!StringUtils.isNullOrEmpty(dns2)) {
            sb.append("DNS2: ").append(dns2).append('\n');
        }
    }

    @Override
    public ScriptResult execute(final String[] parameters)
        throws ShebangException {
        final String args;
        // An empty array is treated like an empty first parameter, so parameters[0] is read only
        // when it exists.
        final boolean hasArg = parameters.length > 0;

        if (hasArg) {
            args = parameters[0];
        } else {
            args = "";
        }

        // Any other first parameter is taken as an interface name, and extra parameters are
        // ignored on that path.
        if (!hasArg || StringUtils.isNullOrEmpty(args) || allKeyword.equalsIgnoreCase(args)) {
            return showAllInterfaces(parameters, args);
        }

        return showInterface(args);
    }

    protected Context getContext(){
        return context;
    }
}

package evrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network details the server asks for by script: ifconfig reports an interface of the device
 * (its addresses, its carrier, DNS and gateway lines) and ipaddr the active addresses; each answer
 * goes to the server as a custom message.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetailsScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void ifconfigAndIpaddrReportTheInterfaces() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> { // the start posts its own entries too, on the bus's thread at any time: keep the commands'
                    String text = ((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText();
                    if (String.valueOf(text).matches("(?s)(ifconfig results of |Network interface |IP: |No active IP).*")) sent.add(text);
                });

        // the mobile network's DNS servers, as the platform gives them
        ConnectivityManager connectivity = (ConnectivityManager) agent.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : connectivity.getAllNetworks()) {
            if (connectivity.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_MOBILE) {
                LinkProperties properties = new LinkProperties();
                properties.setDnsServers(Arrays.asList(InetAddress.getByName("10.1.2.53"), InetAddress.getByName("10.1.2.54"),
                        InetAddress.getByName("10.1.2.55")));
                shadowOf(connectivity).setLinkProperties(network, properties);
            }
        }

        // one interface by name: the loopback interface with its address and the DNS servers
        assertEquals(ScriptResult.OK, scripts.execute("ifconfig lo"));
        String report = sent.get(sent.size() - 1);
        assertTrue(report, report.startsWith("ifconfig results of lo: \nMAC: "));
        assertTrue(report, report.contains("IP: 127.0.0.1\n"));
        assertTrue(report, report.endsWith("DNS1: 10.1.2.53\nDNS2: 10.1.2.54\n"));

        // an interface the device lacks fails the command and says so
        assertEquals(ScriptResult.FAILED, scripts.execute("ifconfig nosuch0"));
        assertEquals("Network interface nosuch0 not found", sent.get(sent.size() - 1));

        // the active addresses by interface, loopback and link-local ones left out
        assertEquals(ScriptResult.OK, scripts.execute("ipaddr"));
        String addresses = sent.get(sent.size() - 1);
        boolean any = false;
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                any |= network.isUp() && !address.isLoopbackAddress() && !address.isLinkLocalAddress()
                        && address instanceof Inet4Address;
            }
        }
        if (any) {
            assertTrue(addresses, addresses.startsWith("IP: "));
            assertFalse(addresses, addresses.contains("127.0.0.1"));
        } else {
            assertTrue(addresses, addresses.equals("No active IP addresses found") || addresses.startsWith("IP: "));
        }
    }
}

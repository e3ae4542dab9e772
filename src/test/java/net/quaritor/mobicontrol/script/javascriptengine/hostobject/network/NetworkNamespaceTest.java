package net.quaritor.mobicontrol.script.javascriptengine.hostobject.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript network namespace on the plain device: the active network (Robolectric's mobile
 * network) with its transports and addresses, all networks, no SSID off Wi-Fi, and no active
 * network once the device has none.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    @Test
    public void networkNamespace() {
        ConnectivityManager connectivityManager = agent.application().getSystemService(ConnectivityManager.class);
        for (Network network : connectivityManager.getAllNetworks()) {
            shadowOf(connectivityManager).setLinkProperties(network, new LinkProperties());
        }

        assertEquals("false true true 0 true", js("var n = mobicontrol.network.activeNetwork;"
                + " [n.hasWiFiTransport, n.hasCellularTransport, n.isMetered, n.ipAddresses.length,"
                + " n instanceof mobicontrol.network.Network].join(' ')"));
        assertEquals("2 null", js("mobicontrol.network.allNetworks.length + ' ' + mobicontrol.network.ssid"));

        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertEquals("null", js("'' + mobicontrol.network.activeNetwork"));
    }
}

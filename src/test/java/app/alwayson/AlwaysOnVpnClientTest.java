package app.alwayson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.comm.CommMuxMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/**
 * The agent's companion VPN app (net.quaritor.vpn, allowed for SotiVpn) and its always-on client
 * (soti-vpn-client: AlwaysOnVpnService): a server message for the VPN app, which has not subscribed,
 * makes the agent bind to the app and hand it its callback; once the app reports always-on, the agent
 * keeps the flag and tells the app of each network change; the agent's wipe wipes the app and drops
 * the flag. The flag makes the next start listen again while the app is there; once it is gone, a network
 * change or the next start drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlwaysOnVpnClientTest {
    private static final String VPN_APP = "net.quaritor.vpn";
    private static final ComponentName VPN_SERVICE = new ComponentName(VPN_APP, "net.quaritor.vpn.LaunchService");
    private static final SettingsKey LISTENING = SettingsKey.of("SotiVpn", "ListenNetworkChanges");

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theVpnAppIsToldOfNetworkChangesWhileAlwaysOnAndWipedWithTheAgent() throws Exception {
        installVpnApp();
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("add_allowed_app " + VPN_APP + " 0a1b2c3d SotiVpn"));
        VpnApp vpnApp = new VpnApp();
        shadowOf(agent.application()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("net.quaritor.vpn.action.BIND").setComponent(VPN_SERVICE), VPN_SERVICE, vpnApp);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> control = ServerCheckInTest.connect(agent, server);
            ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
            // This device has the VPN app: its service binds (the rule declares it unbindable).
            List<ComponentName> unbindable = ReflectionHelpers.callInstanceMethod(
                    Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getUnbindableComponents");
            unbindable.removeIf(VPN_SERVICE::equals);

            CommMuxMsg toVpnApp = new CommMuxMsg(251);
            toVpnApp.setDestination(VPN_APP);
            toVpnApp.setStatus(3);
            server.send(toVpnApp);
            ServerCheckInTest.await(() -> !vpnApp.callbacks.isEmpty());

            SettingsStorage settings = agent.get(SettingsStorage.class);
            vpnApp.callbacks.get(0).onAlwaysOnEnabled();
            assertEquals(Boolean.TRUE, settings.getValue(LISTENING).asBoolean().orNull());
            ConnectivityManager.NetworkCallback listener = alwaysOnListener(connectivity);
            assertNotNull(listener);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            listener.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
            assertEquals(1, vpnApp.networkChanges);

            assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
            Robolectric.buildService(AndroidMobiControlService.class,
                    ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);
            ServerCheckInTest.await(() -> vpnApp.wiped && alwaysOnListener(connectivity) == null);
            assertFalse(settings.getValue(LISTENING).isPresent());
            control.destroy();
        }
    }

    @Test
    public void theFlagResumesListeningAtTheNextStartOnlyWhileTheVpnAppIsThere() throws Exception {
        installVpnApp();
        agent.get(SettingsStorage.class).setValue(LISTENING, StorageValue.of(true));
        agent.restart();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        ServerCheckInTest.await(() -> alwaysOnListener(connectivity) != null);

        // The VPN app is uninstalled; at the next network change the agent can't reach it, and cleans up.
        shadowOf(agent.application().getPackageManager()).deletePackage(VPN_APP);
        alwaysOnListener(connectivity).onLost(connectivity.getActiveNetwork());
        assertNull(alwaysOnListener(connectivity));
        assertFalse(settings.getValue(LISTENING).isPresent());

        // A flag left while the app is gone goes at the next start.
        settings.setValue(LISTENING, StorageValue.of(true));
        agent.restart();
        SettingsStorage restarted = agent.get(SettingsStorage.class);
        ServerCheckInTest.await(() -> !restarted.getValue(LISTENING).isPresent());
        assertNull(alwaysOnListener(connectivity));
    }

    private void installVpnApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = VPN_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = VPN_APP;
        info.applicationInfo.sourceDir = "/data/app/" + VPN_APP + "/base.apk";
        info.signatures = new Signature[] {new Signature(new byte[] {0x0a, 0x1b, 0x2c, 0x3d})};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
    }

    private static ConnectivityManager.NetworkCallback alwaysOnListener(ConnectivityManager connectivity) {
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (callback.getClass().getName().startsWith(AlwaysOnVpnService.class.getName() + "$")) {
                return callback;
            }
        }
        return null;
    }

    /** The VPN app's service, as the app answers the agent's bind. */
    private static final class VpnApp extends VpnServiceInterface.Stub {
        final List<AlwaysOnVpnCallback> callbacks = new CopyOnWriteArrayList<>();
        volatile int networkChanges;
        volatile boolean wiped;

        @Override
        public void registerCallback(AlwaysOnVpnCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void onNetworkChanged() {
            networkChanges++;
        }

        @Override
        public void wipe() {
            wiped = true;
        }
    }
}

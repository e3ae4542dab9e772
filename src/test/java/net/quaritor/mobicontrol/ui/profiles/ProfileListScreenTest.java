package net.quaritor.mobicontrol.ui.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.kickoff.EnrollmentStatus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import garnerel.ProfileStatusStore;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary;
import net.quaritor.mobicontrol.services.profile.data.DeviceProfilesResponse;
import net.quaritor.mobicontrol.services.profile.data.ProfileList;
import net.quaritor.mobicontrol.services.profile.data.ProfileStatus;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import serialization.SerializerContract;

/**
 * The profiles tab of the device configuration pane: on an enrolled, connected device the user
 * opens "Device Configuration" and its "Profiles" tab; the profiles that the server's profile web
 * service lists for the device show by name, the self-serve ones under their heading and the
 * mandatory ones under theirs, each section sorted by name. A self-serve profile that is not
 * installed opens with an Install button, which asks the web service to load it (LoadProfile) and
 * marks it pending.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileListScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static DeviceProfileSummary profile(String id, String name, boolean mandatory, ProfileStatus status) {
        DeviceProfileSummary summary = new DeviceProfileSummary();
        summary.profileId = id;
        summary.name = name;
        summary.isMandatory = mandatory;
        summary.status = status;
        return summary;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ProfileStatus status(ProfileStatusStore store, String id) {
        for (DeviceProfileSummary summary : store.getProfiles()) {
            if (id.equals(summary.profileId)) {
                return summary.status;
            }
        }
        return null;
    }

    @Test
    public void theServersProfilesShowInTheirSectionsAndOneIsInstalled() throws Exception {
        DeviceProfilesResponse response = new DeviceProfilesResponse();
        response.profiles = new ProfileList();
        response.profiles.deviceProfileSummary = List.of(
                profile("p-3", "Wi-Fi Guest", false, ProfileStatus.NOT_INSTALLED),
                profile("p-1", "Kiosk", true, ProfileStatus.INSTALLED),
                profile("p-2", "Email", false, ProfileStatus.INSTALLED));
        byte[] body = agent.get(SerializerContract.class).serialize(response);
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/profiles/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            asked.add(path.endsWith("/LoadProfile") ? path + " " + request.contains("p-3") : path);
            byte[] reply = path.endsWith("/GetProfilesForDevice") ? body : new byte[0];
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try (DeploymentServerPeer deploymentServer = new DeploymentServerPeer()) {
            // Enrolled and connected: a profile is installed through the connected agent.
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, deploymentServer);
            agent.get(SettingsStorage.class).setValue(SettingsKey.of("Profiles", "ProfileServiceEndpoint"),
                    StorageValue.fromString("http://127.0.0.1:" + server.getAddress().getPort() + "/profiles"));
            agent.get(EnrollmentStatus.class).onDeviceReady();

            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("app_starting", true)).setup().get();
            ShadowLooper.idleMainLooper();
            NavigationView drawer = main.findViewById(R.id.nav_view);
            assertTrue(drawer.getMenu().performIdentifierAction(R.id.device_configuration, 0));
            ShadowLooper.idleMainLooper();
            TabLayout tabs = main.findViewById(R.id.tabs);
            assertEquals("Profiles", tabs.getTabAt(1).getText().toString());
            tabs.getTabAt(1).select();

            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 300 && !shown.contains("Kiosk"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                shown.clear();
                texts(main.findViewById(android.R.id.list), shown);
            }
            assertEquals(List.of("/profiles/GetProfilesForDevice"), asked.subList(0, 1));
            List<String> names = new ArrayList<>(shown);
            names.retainAll(List.of("Self-serve profiles", "Email", "Wi-Fi Guest", "Mandatory profiles", "Kiosk"));
            assertEquals(shown.toString(), List.of("Self-serve profiles", "Email", "Wi-Fi Guest", "Mandatory profiles", "Kiosk"), names);

            // The user opens the self-serve profile that is not installed and installs it.
            ListView list = main.findViewById(android.R.id.list);
            assertEquals("Wi-Fi Guest", ((DeviceProfileSummary) list.getAdapter().getItem(2)).name);
            list.performItemClick(list.getChildAt(2), 2, 2);
            TextView install = null;
            for (int i = 0; i < 100 && (install == null || !install.isEnabled()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                install = textView(main.getWindow().getDecorView(), "Install");
            }
            assertTrue(install != null && install.isEnabled());
            install.performClick();
            ProfileStatusStore store = agent.get(ProfileStatusStore.class);
            for (int i = 0; i < 200 && !asked.contains("/profiles/LoadProfile true"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(asked.toString(), asked.contains("/profiles/LoadProfile true"));
            for (int i = 0; i < 100 && status(store, "p-3") != ProfileStatus.INSTALL_PENDING; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(ProfileStatus.INSTALL_PENDING, status(store, "p-3"));
            service.destroy();
        } finally {
            server.stop(0);
        }
    }
}

package net.quaritor.mobicontrol.ui.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import garnerel.ProfileStatusStore;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.packager.AndroidPackageDescriptor;
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary;
import net.quaritor.mobicontrol.services.profile.data.DevicePackage;
import net.quaritor.mobicontrol.services.profile.data.DevicePackageList;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import packager.PackageInstallStatus;
import packager.PackageRequestFactory;
import serialization.SerializerContract;

import static org.robolectric.Shadows.shadowOf;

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
            for (int i = 0; i < 400 && (install == null || !install.isEnabled()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                install = textView(main.getWindow().getDecorView(), "Install");
            }
            assertTrue(install != null && install.isEnabled());
            install.performClick();
            ProfileStatusStore store = agent.get(ProfileStatusStore.class);
            for (int i = 0; i < 400 && !asked.contains("/profiles/LoadProfile true"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(asked.toString(), asked.contains("/profiles/LoadProfile true"));
            for (int i = 0; i < 400 && status(store, "p-3") != ProfileStatus.INSTALL_PENDING; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(ProfileStatus.INSTALL_PENDING, status(store, "p-3"));
            service.destroy();
        } finally {
            server.stop(0);
        }
    }

    private static Notification progressNotification(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        return null;
    }

    private static Notification awaitNotification(String title) throws InterruptedException {
        Notification found = null;
        for (int i = 0; i < 400 && found == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            found = progressNotification(title);
        }
        return found;
    }

    /**
     * A self-serve profile with a package: its install registers the download listener and the
     * background notifier; the agent's package list, a downloaded file block and the package's
     * install status (as the package list handler, the file saver and the status reporter put them
     * on the bus) show an ongoing "Downloading" notification with the block's progress, which the
     * install's end replaces with a dismissable "installation complete" one.
     */
    @Test
    public void aProfilePackagesDownloadShowsAndEndsItsProgressNotification() throws Exception {
        DeviceProfileSummary guest = profile("p-3", "Wi-Fi Guest", false, ProfileStatus.NOT_INSTALLED);
        DevicePackage devicePackage = new DevicePackage();
        devicePackage.name = "GuestWifi";
        devicePackage.version = "1";
        devicePackage.size = 10000;
        guest.packages = new DevicePackageList();
        guest.packages.devicePackage = List.of(devicePackage);
        DeviceProfilesResponse response = new DeviceProfilesResponse();
        response.profiles = new ProfileList();
        response.profiles.deviceProfileSummary = List.of(guest);
        byte[] body = agent.get(SerializerContract.class).serialize(response);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/profiles/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] reply = exchange.getRequestURI().getPath().endsWith("/GetProfilesForDevice") ? body : new byte[0];
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try (DeploymentServerPeer deploymentServer = new DeploymentServerPeer()) {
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
            tabs.getTabAt(1).select();
            ListView list = null;
            for (int i = 0; i < 300 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                list = main.findViewById(android.R.id.list);
            }
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof DeviceProfileSummary) {
                    row = i;
                }
            }
            assertTrue(row >= 0);
            list.performItemClick(list.getChildAt(row), row, row);
            TextView install = null;
            for (int i = 0; i < 400 && (install == null || !install.isEnabled()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                install = textView(main.getWindow().getDecorView(), "Install");
            }
            assertTrue(install != null && install.isEnabled());
            install.performClick();
            ShadowLooper.idleMainLooper();

            // The server's package list names the profile's package: 10 blocks, container "0".
            MessageBus bus = agent.get(MessageBus.class);
            MessageBundle listExtras = new MessageBundle();
            listExtras.put("Packages", new ArrayList<>(List.of(
                    agent.get(PackageRequestFactory.class).createRequest("GuestWifi", 0, 10, "0"))));
            bus.sendMessage(new Message2("net.quaritor.mobicontrol.PACKAGE_LIST_UPDATED", "", listExtras));
            // Block 4 of the package file, 1,000-byte blocks: 5,000 of 10,000 bytes, 5 of the 20 steps.
            MessageBundle block = new MessageBundle();
            block.putLong("current", 5 * 1000L);
            block.putInt("block_size", 1000);
            block.putString("fileName", "%pkg%GuestWifi.pcg");
            bus.send(Message2.forDestinationAndAction("net.quaritor.mobicontrol.block_transfered", "apply", block));
            Notification progress = awaitNotification("Downloading GuestWifi");
            assertTrue(progress != null);
            assertEquals(20, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            assertEquals(5, progress.extras.getInt(Notification.EXTRA_PROGRESS));
            assertEquals("Package 1 of 1", String.valueOf(progress.extras.getCharSequence(Notification.EXTRA_TEXT)));
            assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

            // The package installs: its status ends the progress notification.
            AndroidPackageDescriptor installed = AndroidPackageDescriptor.fromFile("/sdcard/GuestWifi");
            installed.setResult(PackageInstallStatus.OK);
            MessageBundle status = new MessageBundle();
            status.put("descriptor", installed);
            bus.publish(new Message2("net.quaritor.mobicontrol.PACKAGE_STATUS_UPDATED", "", status));
            Notification done = awaitNotification("Package installation complete");
            assertTrue(done != null);
            assertEquals(null, progressNotification("Downloading GuestWifi"));
            assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
            assertEquals(0, done.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            service.destroy();
        } finally {
            server.stop(0);
        }
    }
}

package net.quaritor.mobicontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.util2.KeyValueStore;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import java.util.function.BooleanSupplier;

import device.snapshot.SnapshotStream;
import net.quaritor.mobicontrol.appcontrol.ApplicationListCollector;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The installed programs in the plain device's snapshot (InstalledProgramsItem, "Programs": name, package,
 * version, ...): the apps that the started program lists once started, and one installed later, which the
 * package broadcast adds, after which the device information goes to the server again; and the running
 * processes ("ProcessInfo", ProcessInfoItem), each name quoted and numbered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledProgramsSnapshotTest.DeviceWithNotes.class)
public class InstalledProgramsSnapshotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The device with one app installed before the agent starts. */
    public static class DeviceWithNotes extends EnterpriseApplication {
        @Override
        public void onCreate() {
            install("com.example.notes", "2.4.1");
            super.onCreate();
        }
    }

    private static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String programs(SnapshotStream snapshot) {
        try {
            snapshot.update();
            KeyValueStore items = snapshot.getItems();
            return items.containsKey("Programs") ? items.getString("Programs") : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void programsListTheInstalledAppsAndOneAddedLater() throws Exception {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        List<Message2> deviceInfo = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).registerListener("net.quaritor.mobicontrol.service.Control", message -> {
            if ("SEND_DEVICEINFO".equals(message.getAction())) {
                deviceInfo.add(message);
            }
        });
        ApplicationListCollector apps = agent.get(ApplicationListCollector.class);
        await(() -> String.join("|", apps.getInstalledApplicationsInfo()).contains("com.example.notes@@2.4.1"));
        assertTrue(programs(snapshot).contains("com.example.notes@@2.4.1"));

        install("com.example.maps", "7.0");
        Context context = agent.application();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps"));
        Robolectric.buildService(BroadcastService.class).create().get()
                .onHandleWork(new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, added));
        // listed, and the server hears of the change: the device info goes once the changes settle (10 s)
        await(() -> String.join("|", apps.getInstalledApplicationsInfo()).contains("com.example.maps@@7.0")
                && !deviceInfo.isEmpty());
        String programs = programs(snapshot);
        assertTrue(programs, programs.contains("com.example.maps@@7.0") && programs.contains("com.example.notes@@2.4.1"));

        ActivityManager.RunningAppProcessInfo notes = new ActivityManager.RunningAppProcessInfo();
        notes.processName = "com.example.notes";
        ActivityManager.RunningAppProcessInfo maps = new ActivityManager.RunningAppProcessInfo();
        maps.processName = "com.example.maps";
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(notes, maps));
        snapshot.update();
        String processes = snapshot.getItems().getString("ProcessInfo");
        assertTrue(processes, processes.contains("process0:\"com.example.notes\"")
                && processes.contains("process1:\"com.example.maps\""));
    }
}

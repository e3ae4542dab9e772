package afw.cope;

import static net.quaritor.mobicontrol.ServerCheckInTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.os.UserManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUserManager;

import agent.messaging.DeviceAdminServiceBinder;
import agent.messaging.DeviceOwnerServiceWrapper;
import alvevel.AlveVelAlarmScheduler;
import app.crossprofile.CrossProfileCommandTest;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.policy.DeviceModel2;
import app.prefs.AfwPreferences;
import app.prefs.CopeServiceContract;
import app.prefs.ProvisionStage;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;
import com.google.inject.Injector;
import eventlog.EventLogger;
import net.quaritor.mobicontrol.afw.cope.CopeManagedDeviceService;
import net.quaritor.mobicontrol.afw.cope.CopeManagedProfileService;
import net.quaritor.mobicontrol.afw.cope.deviceownerdpm.CopeManagedDeviceDPMService;
import net.quaritor.mobicontrol.start.AgentStart;

/**
 * The work profile's agent of a COPE device beside its device owner's agent, each on its own injector (the
 * device owner's program started, the profile's injector from the registry): the profile's DeviceOwnerConnector
 * binds the device owner's CopeManagedDeviceService, and the device owner binds the profile's own
 * CopeManagedProfileService. outsideagent on the profile runs on the device owner, insideagent on the device owner
 * runs in the profile; the profile's debug report goes to the device owner through the descriptor it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CopeDeviceOwnerTest.CopeDeviceOwnerApplication.class)
public class CopeWorkProfileTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void scriptsCrossBetweenTheProfileAndTheDeviceOwner() throws Exception {
        ScriptService deviceOwnerScripts = agent.get(ScriptService.class);
        Injector profile = workProfileAgentConnected();
        File base = agent.application().getFilesDir();

        assertEquals(ScriptResult.OK, profile.getInstance(ScriptService.class).execute("outsideagent mkdir " + base + "/outside"));
        await(new File(base, "outside")::isDirectory);
        assertEquals(ScriptResult.OK, deviceOwnerScripts.execute("insideagent mkdir " + base + "/inside"));
        await(new File(base, "inside")::isDirectory);
    }

    /**
     * The device owner asks the profile's agent for its debug report (CopeManagedProfileService.setWorkProfileEnabled,
     * as the device owner's CopeDebugReportCollector does): the profile writes its report and copies it into the
     * descriptor that the device owner opens for it (openFileDescriptor). The device owner's service is a stand-in
     * here: in one process both agents share one files directory, and the device owner's file descriptor provider
     * would write over the very report file that the profile copies.
     */
    @Test
    public void theProfilesDebugReportGoesToTheDeviceOwner() throws Exception {
        agent.get(ScriptService.class); // the device owner's program runs
        Injector profile = workProfileAgent();
        File received = new File(agent.application().getCacheDir(), "received.zip");
        List<String> opened = new CopyOnWriteArrayList<>();
        profile.getInstance(DeviceOwnerServiceWrapper.class).setService((CopeServiceContract) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CopeServiceContract.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("openFileDescriptor")) {
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                    opened.add((String) args[0]);
                    return ParcelFileDescriptor.open(received, ParcelFileDescriptor.MODE_WRITE_ONLY
                            | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                }));
        CopeManagedProfileService.CopeBinder service = new CopeManagedProfileService.CopeBinder();
        profile.injectMembers(service);

        service.setWorkProfileEnabled(true);
        await(() -> entries(received).contains("System/system_info.txt"));
        assertEquals(Collections.singletonList("%tmp%\\CopeMCDebugReportManagedProfileAgent.zip"), opened);
    }

    /**
     * The out-of-contact policy written on the profile and applied there ("apply startconnectiondetect") goes to the
     * device owner: the profile copies the action's script and the AdvSec settings to it and has it apply the
     * policy, so the device owner's own monitor turns it on and sets the action's alarm (one alarm manager for both
     * agents here; each keeps its own event log).
     */
    @Test
    public void theProfilesOutOfContactPolicyIsAppliedOnTheDeviceOwner() throws Exception {
        Injector profile = workProfileAgentConnected();
        File script = new File(profile.getInstance(PathProvider.class).getScriptsDirectory() + "oc.txt");
        script.getParentFile().mkdirs();
        script.createNewFile(); // the copy's source (the device owner's receiver writes to the same path)

        assertEquals(ScriptResult.OK, profile.getInstance(ScriptService.class).execute(
                "writeprivateprofstring AdvSec AdvActionCount 1\n"
                + "writeprivateprofstring AdvSec AdvAction1 \"run|30,5|oc.txt\"\n"
                + "apply startconnectiondetect"));
        AlarmManager alarms = agent.application().getSystemService(AlarmManager.class);
        await(() -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.operation != null
                && (AlveVelAlarmScheduler.ALARM_ACTION_PREFIX + 0).equals(shadowOf(alarm.operation).getSavedIntent().getAction())
                && "oc.txt".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("scriptFileName"))));
        await(() -> agent.get(EventLogger.class).getAll().stream()
                .anyMatch(entry -> "Out of contact policy turned on".equals(entry.getText())));
    }

    private static List<String> entries(File zip) {
        try (ZipFile file = new ZipFile(zip)) {
            return file.stream().map(ZipEntry::getName).collect(Collectors.toList());
        } catch (IOException notYet) {
            return Collections.emptyList();
        }
    }

    /**
     * The work profile (user 10) runs, its agent's injector is built and its services can be bound; once
     * provisioning is complete the profile's agent connects to the device owner's service and tells it that it is
     * online, and the device owner binds the profile's service.
     */
    private Injector workProfileAgentConnected() throws Exception {
        Injector profile = workProfileAgent();
        bindable(CopeManagedDeviceService.class);
        bindable(CopeManagedDeviceDPMService.class);
        // the profile's own service, its fields from the profile's injector (as in the profile's process)
        profile.injectMembers(bindable(CopeManagedProfileService.class));

        // the connector, a singleton that the agent's start makes at once (Stage.PRODUCTION)
        profile.getInstance(DeviceAdminServiceBinder.class);
        profile.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"));
        CopeAgent deviceOwner = profile.getInstance(CopeAgent.class);
        await(deviceOwner::isCopeEnabled);
        return profile;
    }

    private Injector workProfileAgent() {
        Application application = agent.application();
        UserHandle user = UserHandle.of(10);
        shadowOf(application.getSystemService(DevicePolicyManager.class)).setBindDeviceAdminTargetUsers(Collections.singletonList(user));
        shadowOf(application.getSystemService(UserManager.class)).setUserState(user, ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        Injector profile = CrossProfileCommandTest.profileInjector(DeviceModel2.AFW_COPE_MANAGED_PROFILE);
        profile.getInstance(AfwPreferences.class).setProvisionStage(ProvisionStage.COMPLETED_PROVISION);
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    private IBinder bindable(Class<? extends Service> service) {
        Intent intent = new Intent(agent.application(), service);
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(agent.application()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        return binder;
    }
}

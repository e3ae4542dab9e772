package afw.cope;

import static net.quaritor.mobicontrol.ServerCheckInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUserManager;

import agent.messaging.DeviceOwnerServiceWrapper;
import agent.messaging.FileStreamCopier;
import agent.storage.DeviceStorageFactory;
import alvevel.AlveVelStorage;
import app.accounts.ConnectionSettings;
import app.callback.CopeCallback;
import comm.messages.CommException;
import app.control.MessageType;
import app.prefs.AfwPreferences;
import app.prefs.CopeProfileOwnerService;
import app.prefs.CopeServiceContract;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.afw.cope.CopeManagedDeviceService;
import net.quaritor.mobicontrol.afw.cope.CopeManagedProfileService;
import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.startup.SplashActivity;

/**
 * The device owner of a COPE device (the fully managed device with a work profile and its own agent
 * there): the work profile's agent reached through CopeProfileOwnerService, and the device owner's
 * CopeManagedDeviceService called as the profile's agent calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CopeDeviceOwnerTest.CopeDeviceOwnerApplication.class, shadows = HostPipeShadow.class)
public class CopeDeviceOwnerTest {
    /** Provisioning left the COPE flag (ProvisioningBundleHandler): SamsungCopeDetector picks the COPE device owner. */
    public static class CopeDeviceOwnerApplication extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            new AfwPreferences(new DeviceStorageFactory(this)).setCope(true);
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    /** What the work profile's agent (a stand-in) was given: script lines, the device owner's state, JavaScript scripts. */
    private final List<List<String>> profileScripts = new CopyOnWriteArrayList<>();
    private final List<CopeAgentStateParcelable> profileStates = new CopyOnWriteArrayList<>();
    private final List<String> profileJavaScripts = new CopyOnWriteArrayList<>();

    /**
     * insideagent goes to the work profile's agent, not run here: while none is connected the line
     * waits in the device owner's queue (the command succeeds) and goes when the profile's agent comes
     * online and the device owner binds it, as does a JavaScript script, which the device owner hands
     * to the profile's agent; then a line goes at once. The profile's agent asks for the device owner's
     * state and gets it.
     */
    @Test
    public void insideagentReachesTheWorkProfilesAgent() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        File queued = new File(agent.application().getFilesDir(), "queued");
        assertEquals(ScriptResult.OK, scripts.execute("insideagent mkdir " + queued));
        String javaScript = "#!/usr/bin/env js\nmobicontrol.log.info('queued');";
        assertEquals(ScriptResult.OK, scripts.execute(javaScript));

        CopeServiceContract deviceOwner = profileAgentComesOnline();
        await(() -> profileScripts.contains(Arrays.asList("mkdir", queued.getPath())));
        await(() -> profileJavaScripts.contains(javaScript));
        assertFalse(queued.exists());
        assertEquals(ScriptResult.OK, scripts.execute("insideagent mkdir direct"));
        assertEquals(Arrays.asList("mkdir", "direct"), profileScripts.get(profileScripts.size() - 1));
        assertEquals(ScriptResult.FAILED, scripts.execute("insideagent"));

        agent.get(ConnectionSettings.class).setDeviceName("cope device");
        deviceOwner.handleProfileOwnerEvent();
        await(() -> !profileStates.isEmpty());
        assertEquals("cope device", profileStates.get(0).getDeviceName());
        assertEquals("disconnected", profileStates.get(0).getConnectionState());
    }

    /**
     * What the work profile's agent asks of the device owner's service through its DeviceOwnerServiceWrapper
     * runs on the device owner: an outsideagent script (DirectOutsideAgentScriptCommand), a setting it stores
     * (PayloadCopier), a message, here a service command, that its handler carries out (ServerDisconnector,
     * ConnectionStateManager), a file it copies over (the debug report's FileStreamCopier).
     */
    @Test
    public void theWorkProfilesRequestsRunOnTheDeviceOwner() throws Exception {
        // the profile agent's own side of the connection, holding the device owner's service
        DeviceOwnerServiceWrapper profileSide = new DeviceOwnerServiceWrapper();
        profileSide.setService(deviceOwnerService());
        File outside = new File(agent.application().getFilesDir(), "outside");
        File debugReport = new File(agent.application().getFilesDir(), "report.zip");
        Files.write(debugReport.toPath(), new byte[]{1, 2, 3});

        profileSide.uninstallApps(new String[]{"mkdir", outside.getPath()});
        assertTrue(profileSide.validateSignature(AlveVelStorage.ADV_SEC_GROUP, AlveVelStorage.ADV_ACTION_COUNT_KEY, "3"));
        assertTrue(profileSide.isSupported(MessageType.SEND_DEVICEINFO.asMessage()));
        FileStreamCopier.copyFileToPipe(profileSide, debugReport.getPath(), "%tmp%\\report.zip");

        await(outside::isDirectory);
        File report = new File(agent.get(PathProvider.class).getTmpDirectory(), "report.zip");
        await(() -> report.length() == 3);
        assertEquals("3", agent.get(SettingsStorage.class).getValue(
                SettingsKey.of(AlveVelStorage.ADV_SEC_GROUP, AlveVelStorage.ADV_ACTION_COUNT_KEY)).getString().orNull());
        // the device owner's handler starts its service with the command
        List<String> commands = new ArrayList<>();
        await(() -> {
            for (Intent started; (started = shadowOf(agent.application()).getNextStartedService()) != null; ) {
                commands.add(started.getStringExtra("params"));
            }
            return commands.contains("SEND_DEVICEINFO");
        });
    }

    /** A server message for the work profile's agent fails while none is connected, rather than being dropped. */
    @Test
    public void aMessageForTheWorkProfileFailsWhileItsAgentIsAway() {
        try {
            agent.get(CopeService.class).installPackage(new byte[]{1, 2, 3});
            fail("the message was taken with no profile agent connected");
        } catch (CommException expected) {
        }
    }

    /** The COPE device owner's own __agenticon (AgentIconCommandModule) hides and shows the agent's icon. */
    @Test
    public void agentIconCommandHidesAndShowsTheIcon() {
        ScriptService scripts = agent.get(ScriptService.class);
        PackageManager packages = agent.application().getPackageManager();
        ComponentName splash = new ComponentName(agent.application(), SplashActivity.class);

        assertEquals(ScriptResult.OK, scripts.execute("__agenticon hide"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(splash));
        assertEquals(ScriptResult.OK, scripts.execute("__agenticon show"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packages.getComponentEnabledSetting(splash));
        assertEquals(ScriptResult.FAILED, scripts.execute("__agenticon"));
    }

    /** The device owner's service as the profile's agent binds it, once the device owner's injector is ready. */
    private CopeServiceContract deviceOwnerService() throws RemoteException, InterruptedException {
        agent.get(ScriptService.class);
        IBinder binder = Robolectric.buildService(CopeManagedDeviceService.class).create().get().onBind(new Intent());
        CopeServiceContract deviceOwner = CopeServiceContract.Stub.asInterface(binder);
        List<Boolean> ready = new CopyOnWriteArrayList<>();
        deviceOwner.runWhenInjectorReady(new CopeCallback.RemoteCall() {
            @Override
            public void call() {
                ready.add(true);
            }
        });
        await(() -> !ready.isEmpty());
        return deviceOwner;
    }

    /**
     * The work profile's agent starts: its service (a stand-in that records scripts) can be bound in the
     * running profile, and it tells the device owner's service that it is online (DeviceOwnerConnector).
     */
    private CopeServiceContract profileAgentComesOnline() throws RemoteException, InterruptedException {
        Application application = agent.application();
        UserHandle profile = UserHandle.of(10);
        shadowOf(application.getSystemService(DevicePolicyManager.class)).setBindDeviceAdminTargetUsers(Collections.singletonList(profile));
        shadowOf(application.getSystemService(UserManager.class)).setUserState(profile, ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        Binder binder = new Binder();
        binder.attachInterface(new CopeProfileOwnerService.NullImpl() {
            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void registerCallback(CopeCallback callback) throws RemoteException {
                callback.call();
            }

            @Override
            public boolean isProvisioned() {
                return true;
            }

            @Override
            public void setHiddenPackages(String[] script) {
                profileScripts.add(Arrays.asList(script));
            }

            @Override
            public void setAgentState(CopeAgentStateParcelable state) {
                profileStates.add(state);
            }

            @Override
            public void setProfileName(String javaScript) {
                profileJavaScripts.add(javaScript);
            }
        }, CopeProfileOwnerService.DESCRIPTOR);
        ComponentName service = new ComponentName(application, CopeManagedProfileService.class);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, binder);

        CopeServiceContract deviceOwner = deviceOwnerService();
        deviceOwner.onProfileOwnerOnline();
        return deviceOwner;
    }
}

package app.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import java.util.Map;
import app.dialog2.FragmentLauncher;
import app.util2.BundleSerializer;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.core.R;
import org.robolectric.Robolectric;

import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.sonymobile.enterprise.Inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import agent.storage.DeviceStorageFactory;
import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import installation.InstallStatus;
import app.modules.ActionBindingsInstaller;
import app.modules.AggregateModule;
import app.modules.AlertBindingsInstaller;
import app.modules.InstanceBindingModule;
import app.modules.ModuleBundle;
import app.modules.ModuleListBuilder;
import app.modules.ModuleSetRegistry;
import app.modules.ModuleVisitor;
import app.policy.AgentConfiguration;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.RcApi;
import app.policy.RcConfiguration;
import app.policy.RcStateListener;
import app.policy.Vendor2;
import app.remotecontrol.RcDetectionCounter;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;
import app.vpn.AnyConnectVpnModule;
import device.snapshot.SnapshotStream;
import garvanix.StubApplicationStateWrapper;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.core.AndroidCoreModule;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On a Sony MDM 8 device (the registry's modules for it: a Sony device can't be detected on Robolectric),
 * the exchange module's receiver takes the start's post_startup: it stores the device's EAS id from Sony's
 * inventory in place of the one stored before, and the device snapshot's "ExchangeIds" reports it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SonyExchangeTest {

    @After
    public void noSonyId() {
        Inventory.easDeviceId = "";
    }

    @Test
    public void postStartupStoresTheEasIdThatTheSnapshotReports() throws Exception {
        Inventory.easDeviceId = "SEMC-EAS-42";
        Injector injector = sonyInjector();
        // the id an earlier start stored: the snapshot keeps a stored id as it is
        injector.getInstance(SettingsStorage.class).setValue(SettingsKey.of("XEAS", "ExchangeIds"), StorageValue.of("OLD-EAS-7"));
        // the exchange module's receiver, a singleton that the start's injector (Stage.PRODUCTION) makes at once
        injector.getInstance(ExchangeMessageReceiver.class);
        SnapshotStream snapshot = injector.getInstance(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        assertEquals("OLD-EAS-7", snapshot.getItems().getString("ExchangeIds"));

        // to every subscriber (others of this bare injector fail on post_startup: no WorkManager here)
        injector.getInstance(MessageBus.class).sendMessage(Message2.create(Messages.BroadcastAction2.POST_STARTUP),
                MessageDispatchers.safeDispatcher());
        long end = System.currentTimeMillis() + 20_000;
        String ids = null;
        while (!"SEMC-EAS-42".equals(ids) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            snapshot.update();
            KeyValueStore items = snapshot.getItems();
            ids = items.getString("ExchangeIds");
        }
        assertEquals("SEMC-EAS-42", ids);
    }

    /** An empty value stored as the exchange ids: the snapshot still builds, and reports no id. */
    @Test
    public void anEmptyStoredIdGivesAnEmptyExchangeIds() throws Exception {
        Injector injector = sonyInjector();
        injector.getInstance(SettingsStorage.class).setValue(SettingsKey.of("XEAS", "ExchangeIds"), StorageValue.of(""));
        SnapshotStream snapshot = injector.getInstance(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        assertEquals("", snapshot.getItems().getString("ExchangeIds"));
    }

    /**
     * apply eas on the same device: an Exchange account without its password is not created; Sony's
     * account handler defers it, so the user gets the account's pending action (PendingActionType.EAS,
     * named by its address and id) and the server hears that its payload waits for the user.
     */
    @Test
    public void anAccountWithoutPasswordWaitsForTheUser() throws Exception {
        Injector injector = sonyInjector();
        List<String> statuses = new CopyOnWriteArrayList<>();
        PendingActionManager pending = applyAnAccountWithoutPassword(injector, statuses);
        long end = System.currentTimeMillis() + 20_000;
        List<PendingAction> actions = pending.getActionsByType2(PendingActionType.EAS);
        assertEquals(1, actions.size());
        assertEquals("eas-1", actions.get(0).getId());
        assertTrue(actions.get(0).getDescription(), actions.get(0).getDescription().endsWith(" user@example.invalid{eas-1}"));
        String waiting = "payload-eas " + InstallStatus.PENDING_USER_ACTION.ordinal();
        while (!statuses.contains(waiting) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(statuses.toString(), statuses.contains(waiting));
    }

    /**
     * The user taps the account's pending action: its prompt (EasPendingActionWorker, as the pending actions
     * screen starts it with the action's message data) hands the account back to the processor the message
     * names, which tries it again; still without its password, Sony's handler defers it once more, so the
     * server hears again that the payload waits for the user and the user keeps the one prompt.
     */
    @Test
    public void tappingThePendingActionTriesTheAccountAgain() throws Exception {
        Injector injector = sonyInjector();
        List<String> statuses = new CopyOnWriteArrayList<>();
        PendingActionManager pending = applyAnAccountWithoutPassword(injector, statuses);
        String waiting = "payload-eas " + InstallStatus.PENDING_USER_ACTION.ordinal();
        ServerCheckInTest.await(() -> statuses.contains(waiting));
        statuses.clear();

        injector.getInstance(ExchangeMessageReceiver.class); // made at once by the start's injector, as above
        PendingAction action = pending.getActionsByType2(PendingActionType.EAS).get(0);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.setContentView(R.layout.pending_actions);
        Map<PendingActionType, FragmentLauncher> prompts = injector.getInstance(
                Key.get(new TypeLiteral<Map<PendingActionType, FragmentLauncher>>() { }));
        prompts.get(PendingActionType.EAS).activate(screen.getSupportFragmentManager(),
                BundleSerializer.toBundle(action.getMessage().getExtraData()));
        ServerCheckInTest.await(() -> statuses.equals(Collections.singletonList(waiting)));
        assertEquals(Collections.singletonList(waiting), statuses);
        assertEquals(1, pending.getActionsByType2(PendingActionType.EAS).size());
    }

    /** apply eas with the server's one Exchange account, which carries no password; the pending action once made. */
    private static PendingActionManager applyAnAccountWithoutPassword(Injector injector, List<String> statuses) throws Exception {
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("XEAS", "accountCount"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("XEAS", "id").withIndex(0), StorageValue.of("eas-1"));
        settings.setValue(SettingsKey.of("XEAS", "PayloadId").withIndex(0), StorageValue.of("payload-eas"));
        settings.setValue(SettingsKey.of("XEAS", "type").withIndex(0), StorageValue.of("S"));
        settings.setValue(SettingsKey.of("XEAS", "server").withIndex(0), StorageValue.of("mail.example.invalid"));
        settings.setValue(SettingsKey.of("XEAS", "user").withIndex(0), StorageValue.of("user"));
        settings.setValue(SettingsKey.of("XEAS", "emailAddress").withIndex(0), StorageValue.of("user@example.invalid"));
        injector.getInstance(MessageBus.class).subscribe("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED",
                message -> statuses.add(message.getExtras().getString("ID", null) + " " + message.getExtras().getInt("status")));
        PendingActionManager pending = injector.getInstance(PendingActionManager.class);
        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class).execute("apply eas"));
        ServerCheckInTest.await(() -> !pending.getActionsByType2(PendingActionType.EAS).isEmpty());
        return pending;
    }

    private static Injector sonyInjector() {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.SONY_MDM8);
        ApiConfiguration device = new ApiConfiguration(Vendor2.SONY, 28, true, true, false,
                Optional.<DeviceModel>absent(), mdms, mdms, EnumSet.noneOf(DeviceModel2.class), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(device);
        List<Module> used = new ArrayList<>(new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggles));
        used.add(new AndroidCoreModule(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())));
        used.add(new InstanceBindingModule(new RcStateListener() {
            @Override public void onReset() { }
            @Override public void onConfigurationSet(ApiConfiguration configuration) { }
            @Override public void onMdmEnabled(DeviceModel2 mdm) { }
            @Override public void onMdmDisabled(DeviceModel2 mdm) { }
            @Override public void onRcApiChanged(RcApi rcApi) { }
        }, new AgentConfiguration(device, new RcConfiguration(RcApi.NONE, Collections.<RcApi>emptyList(),
                new RcDetectionCounter(new DeviceStorageFactory(RuntimeEnvironment.getApplication()))))));
        used.add(new ToggleManagerModule(toggles));
        // the provider's logging bindings (the program's log dispatcher)
        used.add(new LoggingModule(() -> new LogDispatcher(Collections.emptyList())));
        AggregateModule aggregate = new AggregateModule(Arrays.<ModuleVisitor>asList(new AnyConnectVpnModule(), new ActionBindingsInstaller(), new AlertBindingsInstaller()));
        aggregate.addModules(used);
        return Guice.createInjector(aggregate);
    }
}

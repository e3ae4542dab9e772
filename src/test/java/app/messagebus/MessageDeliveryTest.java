package app.messagebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.modules.ModuleListBuilder;
import app.modules.ModuleSetRegistry;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;

/**
 * The bus as the agent's injector builds it: what the injector makes is subscribed by its
 * annotations, and each message reaches the subscribers of its destination.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDeliveryTest {
    private static final String DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";
    private static final String CONNECTION = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";

    private final List<String> received = new CopyOnWriteArrayList<>();

    private static Injector startAgent() {
        ToggleManager toggleManager = new ToggleManager(new NoOpToggleSource());
        ApiConfiguration device = new ApiConfiguration(Vendor2.GENERIC, 35, false, false, false,
                Optional.<DeviceModel>absent(), EnumSet.noneOf(DeviceModel2.class),
                Collections.<DeviceModel2>emptySet(), Collections.<DeviceModel2>emptySet(), null);
        return Guice.createInjector(new ModuleListBuilder(ModuleSetRegistry
                .fromModuleMap(ModuleRegistryFactory.createRegistryForAgent(toggleManager).getRegistrations())
                .buildConfiguration(device)).buildModules(RuntimeEnvironment.getApplication(), toggleManager));
    }

    /** Waits until the bus thread has delivered everything posted before. */
    private static void drain(MessageBus bus) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        bus.subscribe("test.drained", message -> done.countDown());
        bus.post("test.drained");
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theReadyNoticesGoOutOncePerConnectionAndOnceAfterStartup() throws Exception {
        Injector injector = startAgent();
        MessageBus bus = injector.getInstance(MessageBus.class);
        injector.getInstance(DeviceReadyNotifier.class);
        injector.getInstance(DeviceStartupNotifier.class);
        bus.subscribe("net.quaritor.mobicontrol.connected_ds_ready;", message -> received.add("ready"));
        bus.subscribe("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready", message -> received.add("startup"));

        bus.sendMessage(DEVICE_READY);
        bus.sendMessage(DEVICE_READY);
        bus.sendMessage(Message2.create(CONNECTION, "connecting"));
        bus.sendMessage(DEVICE_READY);
        drain(bus);
        assertEquals(List.of("ready", "startup"), received);

        bus.sendMessage(Message2.create(CONNECTION, "disconnected"));
        bus.sendMessage(DEVICE_READY);
        drain(bus);
        assertEquals(List.of("ready", "startup", "ready"), received);
    }
}

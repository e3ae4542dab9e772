package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Collections;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.util2.KeyValueStore;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.DefaultManualBlacklistStorage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stores that application run control rests on, as the started program hands them out: the
 * program control list the server sends, the never-block list and the manual blacklist profiles.
 */
@RunWith(RobolectricTestRunner.class)
public class AppControlRulesTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theProgramControlListIsReadAsTheServerSentItAndCleanedUp() {
        ApplicationControlSettingsStorage storage = agent.get(ApplicationControlSettingsStorage.class);
        String agentPackage = agent.application().getPackageName();
        assertFalse("nothing stored: no mode", storage.getMode().isPresent());

        // The entries are read by index until the first gap; the agent never blocks itself.
        storage.writeSettings(new KeyValueStore("Mode=1;PRC0=com.example.a;PRC1=" + agentPackage
                + ";PRC2=com.example.b, com.example.c;PRC4=com.example.skipped;PRCPerm0=android.permission.CAMERA;"));
        ApplicationList list = storage.getApplicationList();
        assertTrue(list.isSameMode(ProgramControlMode.BLACKLIST));
        assertEquals(Arrays.asList("com.example.a", "com.example.b, com.example.c"), list.getPackageNames());
        assertEquals(Collections.singletonList("android.permission.CAMERA"), list.getPermissions());

        // Excluding expands each entry into the packages it names.
        list.excludePackages(Collections.singleton("com.example.b"));
        assertEquals(Arrays.asList("com.example.a", "com.example.c"), list.getPackageNames());

        // A list of another mode leaves the stored one; one of the stored mode removes it.
        storage.cleanupSettings(ApplicationList.of(ProgramControlMode.WHITELIST, Collections.<String>emptyList(),
                Collections.<String>emptyList(), Collections.<String>emptyList()));
        assertEquals(ProgramControlMode.BLACKLIST, storage.getMode().get());
        storage.cleanupSettings(storage.getApplicationList());
        assertFalse(storage.getMode().isPresent());
    }

    @Test
    public void theNeverBlockListHoldsTheAgentThePlatformAndTheUsersPackagesUntilTheAgentIsWiped() {
        NeverBlockListManager manager = agent.get(BaseNeverBlockListManager.class);
        ImmutableSet<String> atStart = manager.getNeverBlockList();
        assertTrue(atStart.contains(agent.application().getPackageName()));
        assertTrue(atStart.contains("android"));
        assertFalse(atStart.contains("com.example.user"));

        manager.addUserNeverBlockList("com.example.user");
        manager.addUserNeverBlockList("com.example.other");
        assertTrue(manager.getNeverBlockList().containsAll(Arrays.asList("com.example.user", "com.example.other")));
        // What the manager handed out before does not change.
        assertFalse(atStart.contains("com.example.user"));

        agent.get(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"));
        assertEquals(atStart, manager.getNeverBlockList());
    }

    @Test
    public void manualBlacklistProfilesAreStoredWithTheirComponentsAndFlags() {
        DefaultManualBlacklistStorage storage = agent.get(DefaultManualBlacklistStorage.class);

        // A profile that was never stored reads as a new, enabled and empty one.
        BlackListProfile fresh = storage.readProfileByName("manualblacklist");
        assertTrue(fresh.isEnabled());
        assertTrue(fresh.getBlockedComponents().isEmpty());

        BlackListProfile profile = BlackListProfile.create("manualblacklist")
                .addBlockedComponent("com.example.game")
                .addBlockedComponent("com.example.tools/.Settings")
                .addAllowedComponent("com.example.tools/.Main");
        profile.setEnabled(false);
        profile.setForcePolling(true);
        storage.storeProfile(profile);
        storage.storeProfile(BlackListProfile.create("other").addBlockedComponent("com.example.other"));

        BlackListProfile read = storage.readProfileByName("manualblacklist");
        assertEquals(profile.getBlockedComponents(), read.getBlockedComponents());
        assertEquals(profile.getAllowedComponents(), read.getAllowedComponents());
        assertFalse(read.isEnabled());
        assertTrue(read.isForcePolling());
        assertTrue(storage.isForcePolling("manualblacklist"));
        assertTrue(storage.isEnabled("other"));

        // Storing again replaces the profile: a removed component is gone.
        storage.storeProfile(read.removeBlockedComponent("com.example.game"));
        assertEquals(Collections.singleton("com.example.tools/.Settings"),
                storage.readProfileByName("manualblacklist").getBlockedComponents());

        // A reset with a filter removes only the profiles it accepts.
        storage.resetProfiles(p -> p.name().equals("other"));
        assertTrue(storage.readProfileByName("other").getBlockedComponents().isEmpty());
        assertEquals(1, storage.readProfileByName("manualblacklist").getBlockedComponents().size());
    }
}

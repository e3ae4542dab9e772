package firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "apply Firewall" on the plain device with its device admin on: the device has no firewall of its own, so the stored rules
 * are read and none is applied (the firewall is not enabled); "apply Firewall wipe" takes the
 * stored firewall settings away.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void run(String script) throws InterruptedException {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(script));
        agent.awaitPipeline();
    }

    @Test
    public void applyFirewallOnAPlainDevice() throws Exception {
        // The user turns the agent's device admin on: Android tells the agent's admin receiver.
        agent.enableAdmin();

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Firewall", "Rules"), StorageValue.of("Allow"));
        settings.setValue(SettingsKey.of("Firewall", "Allow0"), StorageValue.of("10.0.0.0/8;*"));
        FirewallSettingsStorage stored = agent.get(FirewallSettingsStorage.class);
        assertEquals("Allow", stored.getFirewallMode());

        FirewallRules rules = agent.get(FirewallRules.class);
        assertTrue(rules instanceof DefaultFirewallRules);
        assertTrue(rules.getRuleTypes().isEmpty());
        run("apply Firewall");
        assertFalse(rules.setProxyEnabled(true));
        assertEquals(1, stored.getRulesFor(FirewallRules.FirewallRuleType.RULE_ALLOW).size());

        run("apply Firewall wipe");
        assertEquals(FirewallSettingsStorage.MODE_NONE, stored.getFirewallMode());
        assertTrue(stored.getRulesFor(FirewallRules.FirewallRuleType.RULE_ALLOW).isEmpty());
    }
}

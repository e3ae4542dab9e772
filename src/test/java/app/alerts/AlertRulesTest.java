package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.schedule.IntervalSchedule;
import app.script.ScriptStorage;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's alert rules as the started program loads them from the Alert settings: a rule's
 * conditions on custom data items, its schedule, and an alert to the server when its expression
 * holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRuleOnCustomDataRaisesAnAlert() throws Exception {
        File ini = new File(agent.application().getFilesDir(), "asset.ini");
        try (FileWriter writer = new FileWriter(ini)) {
            writer.write("[Asset]\nTag=A-100\n");
        }
        SettingsStorage settings = agent.get(SettingsStorage.class);
        KeyValueStore item = new KeyValueStore();
        item.putString("EX", "INI://" + ini.getAbsolutePath() + "?SC=Asset&NM=Tag");
        settings.setValue(SettingsKey.of("Alert", "I5"), StorageValue.of(item.serialize()));
        long now = System.currentTimeMillis();
        settings.setValue(SettingsKey.of("Alert", "S3"),
                StorageValue.of(new IntervalSchedule("s", now, now + 86_400_000L, 60_000L, true).serialize()));
        KeyValueStore conditions = new KeyValueStore();
        conditions.putString("ID1", "5");
        conditions.putString("OPR1", "1");
        conditions.putString("VAL1", "A-100");
        conditions.putString("ID2", "5");
        conditions.putString("OPR2", "4");
        conditions.putString("VAL2", "-1");
        KeyValueStore rule = new KeyValueStore();
        rule.putString("SEQ", "9");
        rule.putString("AS", "3");
        rule.putString("DEF", conditions.serialize());
        rule.putString("EXP", "ID1 ID2 AND");
        settings.setValue(SettingsKey.of("Alert", "R12"), StorageValue.of(rule.serialize()));

        List<AlertRule> rules = agent.get(AlertManager.class).loadRules();
        assertEquals(1, rules.size());
        AlertRule loaded = rules.get(0);
        assertEquals(2, loaded.getConditions().size());
        assertEquals(60_000L, ((IntervalSchedule) loaded.getSchedule()).getPeriod());

        List<Message2> sent = new ArrayList<>();
        MessageBus bus = agent.get(MessageBus.class);
        bus.subscribe(new String[]{"net.quaritor.mobicontrol.dsNotification.alert"}, sent::add);
        AlertRuleEvaluator evaluator = new AlertRuleEvaluator(loaded, bus, agent.get(ScriptStorage.class));
        evaluator.onTriggered();
        assertEquals(1, sent.size());
        KeyValueStore alert = ((net.quaritor.mobicontrol.ds.message.DsAlertMessage) sent.get(0).getBundle().get("message"))
                .toNotifyMessage("12").getDestination();
        assertEquals("12", alert.getString("RID"));
        assertEquals("9", alert.getString("SEQ"));
        assertEquals("5", alert.getString("I0"));
        assertEquals("A-100", alert.getString("V0"));
        assertEquals("A-100", alert.getString("V1"));

        // once the value changes the expression no longer holds
        try (FileWriter writer = new FileWriter(ini)) {
            writer.write("[Asset]\nTag=B-200\n");
        }
        evaluator.onTriggered();
        assertEquals(1, sent.size());
    }
}

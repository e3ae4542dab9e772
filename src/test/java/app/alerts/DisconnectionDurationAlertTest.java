package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.accounts.ConnectionSettings2;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.script.ScriptStorage;
import app.util2.DateUtils2;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.ds.message.DsAlertMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The server's alert rule on the disconnection duration (item -31, "longer than 3 s"): while the agent is
 * connected it is not raised; once the agent has been cut off from its server longer than that it is, with
 * the time since the disconnect in milliseconds; once the agent has connected again it is not.
 */
@RunWith(RobolectricTestRunner.class)
public class DisconnectionDurationAlertTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRuleOnTheDisconnectionDurationIsRaisedOnlyWhileDisconnectedLongerThanItsLimit() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        long now = System.currentTimeMillis();
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Alert S5 \""
                + DateUtils2.toFileTime(now) + "," + DateUtils2.toFileTime(now + 3_600_000L) + ",2\""));
        assertEquals(ScriptResult.OK, scripts.execute(
                "writeprivateprofstring Alert R3 \"SEQ=9;AS=5;DEF=`ID1=-31;OPR1=0;VAL1=3000`\""));
        MessageBus bus = agent.get(MessageBus.class);
        AlertRuleEvaluator evaluator = new AlertRuleEvaluator(
                agent.get(AlertManager.class).loadRules().get(0), bus, agent.get(ScriptStorage.class));
        List<Message2> sent = new CopyOnWriteArrayList<>();
        bus.subscribe(new String[]{"net.quaritor.mobicontrol.dsNotification.alert"}, sent::add);

        DeploymentServerPeer server = new DeploymentServerPeer();
        ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
        evaluator.onTriggered();
        assertEquals(0, sent.size());

        long cutOff = System.currentTimeMillis();
        server.close();
        ServerCheckInTest.await(() -> {
            evaluator.onTriggered();
            return !sent.isEmpty();
        });
        long raised = System.currentTimeMillis();
        int alerts = sent.size();
        long duration = Long.parseLong(((DsAlertMessage) sent.get(0).getBundle().get("message"))
                .toNotifyMessage("3").getDestination().getString("V0"));
        assertTrue(duration + " ms", duration > 3000 && duration <= raised - cutOff);

        try (DeploymentServerPeer again = new DeploymentServerPeer()) {
            ServerCheckInTest.enrol(agent, again);
            assertEquals(ScriptResult.OK, scripts.execute("connect -f"));
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "CONNECT_SILENT")).startCommand(0, 2);
            again.accept();
            ServerCheckInTest.await(() -> agent.get(ConnectionSettings2.class).getLastConnectedTime() > raised);
            evaluator.onTriggered();
            assertEquals(alerts, sent.size());
            service.destroy();
        }
    }
}

package commands;

import static org.junit.Assert.assertEquals;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import installation.InstallStatus;
import installation.InstallableType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A payload's script reports its installation: the agent records the report and tells its
 * installation listeners (the priority installation) that the payload succeeded or failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportPayloadInstallationTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aPayloadReportsItsInstallation() {
        List<String> statuses = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED",
                message -> statuses.add(InstallableType.values()[message.getExtras().getInt("type")] + " "
                        + message.getExtras().getString("ID", null) + " "
                        + InstallStatus.values()[message.getExtras().getInt("status")]));
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute(
                "_report_payload_installation \"PayloadId=wifi-1;PayloadCmd=apply wifi;Error=0\""));
        assertEquals(ScriptResult.OK, scripts.execute(
                "_report_payload_installation \"PayloadId=vpn-2;PayloadCmd=apply vpn;Error=1\""));
        assertEquals(List.of("PAYLOAD wifi-1 SUCCESS", "PAYLOAD vpn-2 FAILURE"), statuses);

        // The report is its one argument.
        assertEquals(ScriptResult.FAILED, scripts.execute("_report_payload_installation"));
        assertEquals(2, statuses.size());
    }
}

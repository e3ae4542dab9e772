package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.symbol.mxmf.IMxFrameworkService;

import app.permissions.ZebraPermissionsTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * A Zebra device owner with the MX framework: "batteryoptimize" (ZebraElvoNiaModule) sends the MX
 * provisioning document that takes the package out of battery optimization, or puts it back; a
 * refusal by MX fails the disable, while the allow only logs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZebraBatteryOptimizeTest.ZebraMxDevice.class)
public class ZebraBatteryOptimizeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static final List<String> sent = new ArrayList<>();
    private static String answer;

    /** The Zebra device, its MX framework service answering from the first bind of the start. */
    public static class ZebraMxDevice extends ZebraPermissionsTest.ZebraDevice {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            sent.clear();
            answer = "<wap-provisioningdoc/>";
            shadowOf(this).setComponentNameAndServiceForBindService(
                    new ComponentName("com.symbol.mxmf", "com.symbol.mxmf.MxFrameworkService"),
                    new IMxFrameworkService.Stub() {
                        @Override
                        public String processXML(String xml) {
                            // the start's own MX documents (the agent's permissions and doze exemption) are not counted
                            if (xml.contains("com.example")) {
                                sent.add(xml);
                            }
                            return answer;
                        }

                        @Override
                        public String getValue(String query) {
                            throw new AssertionError("not asked");
                        }
                    });
        }
    }

    @Test
    public void batteryOptimizeGoesToMx() throws Exception {
        ShadowBuild.setManufacturer("Zebra Technologies");
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, run(scripts, "batteryoptimize disable com.example.a&b"));
        assertEquals(sent.toString(), 1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("<parm name=\"RemovePackageNames\" value=\"com.example.a&amp;b\"/>"));

        assertEquals(ScriptResult.OK, run(scripts, "batteryoptimize allow com.example.app"));
        assertTrue(sent.get(1), sent.get(1).contains("<parm name=\"AddPackageNames\" value=\"com.example.app\"/>"));

        answer = "<wap-provisioningdoc><characteristic-error type=\"AppMgr\" desc=\"refused\"/></wap-provisioningdoc>";
        assertEquals(ScriptResult.FAILED, run(scripts, "batteryoptimize disable com.example.app"));
        assertEquals(ScriptResult.OK, run(scripts, "batteryoptimize allow com.example.app"));
        assertEquals(4, sent.size());
    }

    // The MX service connects on the main thread, as on a device: the script runs on its own thread.
    private static ScriptResult run(ScriptService scripts, String line) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<ScriptResult> result = executor.submit(() -> scripts.execute(line));
            while (!result.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return result.get();
        } finally {
            executor.shutdown();
        }
    }
}

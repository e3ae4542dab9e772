package net.quaritor.mobicontrol.command;

import static org.junit.Assert.assertEquals;

import com.symbol.proxyapi.bridge.PrivilegedCommandRunner;

import agent.storage.ZebraPersistentStorageTest;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * "execute_shell" on a Zebra MX 3.2.1 device (bound by ZebraCertificateModule alone; the agent can't be started as
 * that device on Robolectric: the registry's modules for it, as ZebraPersistentStorageTest builds them): the script's
 * arguments go to Zebra's privileged command runner as one shell line; a runner whose service is not ready, or no
 * argument, fails the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZebraShellCommandTest.CommandRunnerShadow.class,
        instrumentedPackages = "com.symbol.proxyapi.bridge")
public class ZebraShellCommandTest {

    /** Zebra's privileged command runner service: the lines it was given, ready or not. */
    @Implements(PrivilegedCommandRunner.class)
    public static class CommandRunnerShadow {
        static final List<String> LINES = new CopyOnWriteArrayList<>();
        static volatile boolean ready;

        @Implementation
        protected boolean isServiceReady() {
            return ready;
        }

        @Implementation
        protected int execute(String command) {
            LINES.add(command);
            return 7;
        }

        @Implementation
        protected int readOutput(int id, byte[] buffer, int timeoutMillis) {
            byte[] output = "ok\n".getBytes(StandardCharsets.UTF_8);
            System.arraycopy(output, 0, buffer, 0, output.length);
            return output.length;
        }
    }

    @Test
    public void theScriptsLineGoesToTheCommandRunner() {
        CommandRunnerShadow.LINES.clear();
        CommandRunnerShadow.ready = true;
        ScriptService scripts = ZebraPersistentStorageTest.zebraInjector().getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("execute_shell pm disable-user --user 0 com.example.app"));
        assertEquals(List.of("pm disable-user --user 0 com.example.app"), CommandRunnerShadow.LINES);
    }

    @Test
    public void aRunnerNotReadyOrNoLineFails() {
        CommandRunnerShadow.LINES.clear();
        CommandRunnerShadow.ready = false;
        ScriptService scripts = ZebraPersistentStorageTest.zebraInjector().getInstance(ScriptService.class);

        assertEquals(ScriptResult.FAILED, scripts.execute("execute_shell reboot"));
        CommandRunnerShadow.ready = true;
        assertEquals(ScriptResult.FAILED, scripts.execute("execute_shell"));
        assertEquals(List.of(), CommandRunnerShadow.LINES);
    }
}

package priority.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.RecordStore;
import app.script.ScriptResult;
import app.script.ScriptService;
import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;
import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.start.AgentStart;

/**
 * Priority installation of payloads: the _priority_installation command starts a configuration
 * that the server stored; the scripts recorded for each payload run through the started program's
 * script service, one priority at a time, and a failed blocker stops all but the last-priority
 * entries.
 */
@RunWith(RobolectricTestRunner.class)
public class PriorityInstallationTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private RecordStore records;

    private static PayloadInstallable payload(String id, double priority, boolean blocker) {
        return new PayloadInstallable("rec_" + id, Collections.singleton(id), priority, blocker,
                Collections.<Integer>emptyList(), Collections.<Installable>emptySet());
    }

    /** The payload's script records that it ran; a payload named "bad" fails. */
    private void record(String id) {
        records.saveRecord("rec_" + id, id.startsWith("bad")
                ? "no_such_keyword " + id
                : "record_start ran_" + id + "\n" + id + "\nrecord_end ran_" + id);
    }

    private boolean ran(String id) {
        return records.getRecordBlob("ran_" + id) != null;
    }

    private void awaitRun(String... ids) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!Arrays.stream(ids).allMatch(this::ran) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        for (String id : ids) {
            assertTrue(id + " did not run", ran(id));
        }
    }

    @Test
    public void thePriorityInstallationCommandRunsAStoredConfiguration() throws Exception {
        records = agent.get(RecordStore.class);
        ScriptService scripts = agent.get(ScriptService.class);
        EventReporter reporter = agent.get(EventReporter.class);
        PriorityInstallManager manager = agent.get(PriorityInstallManager.class);
        record("first");
        record("second");
        // the server stores the configuration and the payload scripts as records, then starts it
        records.saveRecord("cfg_7", "[{\"id\":\"rec_second\",\"priority\":2,\"payloadId\":\"second\"},"
                + "{\"id\":\"rec_first\",\"priority\":1,\"payloadId\":[\"first\"]}]");
        assertEquals(ScriptResult.OK, scripts.execute("_priority_installation start cfg_7"));
        awaitRun("first");
        Thread.sleep(200);
        assertFalse(ran("second"));
        assertTrue(manager.isInstallationInProgress());
        // one configuration at a time
        assertEquals(ScriptResult.FAILED, scripts.execute("_priority_installation start cfg_7"));

        // the payload's installation status, as its feature reports it, moves the session on
        reporter.report(InstallableType.PAYLOAD, "first", InstallStatus.SUCCESS);
        awaitRun("second");
        reporter.report(InstallableType.PAYLOAD, "second", InstallStatus.SUCCESS);
        assertFalse(manager.isInstallationInProgress());
        // a finished configuration is erased with its payload records
        assertNull(records.getRecordBlob("cfg_7"));
        assertNull(records.getRecordBlob("rec_first"));

        // configurations that are not stored, or name a record that is not, do not start
        assertEquals(ScriptResult.FAILED, scripts.execute("_priority_installation start cfg_missing"));
        records.saveRecord("cfg_8", "[{\"id\":\"rec_gone\",\"priority\":1,\"payloadId\":\"gone\"}]");
        assertEquals(ScriptResult.FAILED, scripts.execute("_priority_installation start cfg_8"));
        assertEquals(ScriptResult.FAILED, scripts.execute("_priority_installation"));
    }

    @Test
    public void payloadsRunByPriorityAndAFailedBlockerSkipsToTheLastPriority() throws Exception {
        records = agent.get(RecordStore.class);
        MessageBus bus = agent.get(MessageBus.class);
        List<Message2> reported = new CopyOnWriteArrayList<>();
        bus.subscribe(Messages.BroadcastAction2.INSTALLATION_STATUS_CHANGED, reported::add);
        InstallerFactory factory = new InstallerFactory(agent.get(ScriptService.class), records, null,
                agent.get(EventReporter.class), null, bus, null);

        for (String id : new String[]{"a", "b", "c", "bad", "skipped", "last"}) {
            record(id);
        }

        // a and b share the first priority; c waits until both are done
        PriorityInstallationManager session = factory.createSession(new InstallableGroup("cfg",
                Arrays.asList(payload("a", 1, false), payload("b", 1, false), payload("c", 2, false))));
        session.installCurrentBucket();
        awaitRun("a", "b");
        Thread.sleep(200);
        assertFalse(ran("c"));
        session.updateStatus(InstallableType.PAYLOAD, "a", InstallStatus.SUCCESS, null);
        assertFalse(ran("c"));
        session.updateStatus(InstallableType.PAYLOAD, "b", InstallStatus.SUCCESS, null);
        awaitRun("c");
        assertFalse(session.isComplete());
        session.updateStatus(InstallableType.PAYLOAD, "c", InstallStatus.SUCCESS, null);
        assertTrue(session.isComplete());
        // successful scripts report nothing by themselves
        assertTrue(reported.isEmpty());

        // a blocker whose script fails: its failure is reported, the next priority is skipped and
        // only the entries of the last priority still run
        Installable blocker = payload("bad", 1, true);
        session = factory.createSession(new InstallableGroup("cfg2",
                Arrays.asList(blocker, payload("skipped", 2, false), payload("last", Installable.MAX_PRIORITY, false))));
        session.installCurrentBucket();
        long deadline = System.currentTimeMillis() + 20_000;
        while (reported.isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, reported.size());
        assertEquals("bad", reported.get(0).getBundle().getString("ID"));
        assertEquals(InstallStatus.FAILURE.ordinal(), reported.get(0).getBundle().getInt("status"));
        assertEquals(InstallableType.PAYLOAD.ordinal(), reported.get(0).getBundle().getInt("type"));

        session.updateStatus(InstallableType.PAYLOAD, "bad", InstallStatus.FAILURE, null);
        assertSame(blocker, session.findFirstFailed());
        awaitRun("last");
        assertFalse(ran("skipped"));
        assertNull(records.getRecordBlob("ran_bad"));
    }

    @Test
    public void aConfigurationWhoseBlockersShareABlockerStarts() throws Exception {
        records = agent.get(RecordStore.class);
        for (String id : new String[]{"d", "b", "c", "a", "e"}) {
            record(id);
        }
        // d waits for b and c; b waits for a; c waits for e, which waits for a: no cycle
        records.saveRecord("cfg_9", "[{\"id\":\"rec_d\",\"priority\":1,\"payloadId\":\"d\",\"blockedBy\":[1,2]},"
                + "{\"id\":\"rec_b\",\"priority\":1,\"payloadId\":\"b\",\"blockedBy\":[3]},"
                + "{\"id\":\"rec_c\",\"priority\":1,\"payloadId\":\"c\",\"blockedBy\":[4]},"
                + "{\"id\":\"rec_a\",\"priority\":1,\"payloadId\":\"a\"},"
                + "{\"id\":\"rec_e\",\"priority\":1,\"payloadId\":\"e\",\"blockedBy\":[3]}]");
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("_priority_installation start cfg_9"));
        awaitRun("a");
    }

    @Test
    public void aLastPriorityEntryWhoseBlockerWasSkippedStillRuns() throws Exception {
        records = agent.get(RecordStore.class);
        InstallerFactory factory = new InstallerFactory(agent.get(ScriptService.class), records, null,
                agent.get(EventReporter.class), null, agent.get(MessageBus.class), null);
        record("skipped");
        record("last");

        // a session resumed after its blocker failed: the last priority waits on a skipped entry
        Installable blocker = payload("bad", 1, true);
        blocker.setAllStatuses(InstallStatus.FAILURE);
        Installable skipped = payload("skipped", 2, false);
        PayloadInstallable last = new PayloadInstallable("rec_last", Collections.singleton("last"), Installable.MAX_PRIORITY,
                false, Collections.singletonList(1), Collections.singleton(skipped));
        PriorityInstallationManager session = factory.createSession(new InstallableGroup("cfg3",
                Arrays.asList(blocker, skipped, last)));
        session.installCurrentBucket();
        awaitRun("last");
        assertFalse(ran("skipped"));
        session.updateStatus(InstallableType.PAYLOAD, "last", InstallStatus.SUCCESS, null);
        assertTrue(session.isComplete());
    }

    @Test
    public void theOverallStatusOfAnInstallableFollowsItsWorstPart() {
        PayloadInstallable two = new PayloadInstallable("r", new java.util.LinkedHashSet<>(Arrays.asList("x", "y")), 1, false,
                Collections.<Integer>emptyList(), Collections.<Installable>emptySet());
        assertEquals(InstallStatus.UNDEFINED, two.getOverallStatus());
        two.setStatus("x", InstallStatus.SUCCESS);
        two.setStatus("y", InstallStatus.DEFERRED);
        assertEquals(InstallStatus.DEFERRED, two.getOverallStatus());
        two.setStatusWithMessage("y", InstallStatus.PENDING_USER_ACTION, "tap install");
        assertEquals(InstallStatus.PENDING_USER_ACTION, two.getOverallStatus());
        assertEquals("tap install", two.getUserActionMessage());
        two.setStatus("y", InstallStatus.SUCCESS_WAIT_UNTIL_RESTART);
        assertEquals(InstallStatus.SUCCESS_WAIT_UNTIL_RESTART, two.getOverallStatus());
        assertFalse(two.isFinished());
        two.completeAfterRestart();
        assertEquals(InstallStatus.SUCCESS, two.getOverallStatus());
        assertTrue(two.isFinished());
        two.setStatus("x", InstallStatus.FAILURE);
        assertEquals(InstallStatus.FAILURE, two.getOverallStatus());
        // a payload counts as blocked once one of its blockers failed
        assertTrue(new PayloadInstallable("z", Collections.singleton("z"), 2, false, Collections.<Integer>emptyList(),
                Collections.singleton(two)).isReady());
    }
}

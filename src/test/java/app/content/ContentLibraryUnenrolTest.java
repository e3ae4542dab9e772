package app.content;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The server unenrols the agent ("__agentwipe"): the content library's downloaded files are deleted from the device
 * and the library is emptied (the library's agent-wipe listener, ContentLibraryWipeListener).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLibraryUnenrolTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUnenrolledAgentDeletesTheLibrarysFiles() throws Exception {
        ContentManager library = agent.get(ContentManager.class);
        ContentItem guide = ContentItem.create(0, 0, 0, 0, "guide.txt", "%contentmgmt%/", null, null, 0, -1, 0,
                Collections.singletonList("sales"), 2, "Guide.txt", 8, 0, "text/plain", true, false, false,
                System.currentTimeMillis());
        guide.setDownloaded(true);
        library.saveItem(guide);
        File copy = guide.getFile();
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), "the guide".getBytes());
        assertEquals(1, library.listAllItems().size());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        ServerCheckInTest.await(() -> !copy.exists() && library.listAllItems().isEmpty());
        service.destroy();
    }
}

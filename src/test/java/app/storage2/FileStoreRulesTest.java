package app.storage2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import listing.FileListing;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file store and file operations that package installs rest on, as the started program hands
 * them out: questions about a path leave it as it is, and folders are made and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class FileStoreRulesTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void pathsAreAskedAboutMadeAndListed() throws Exception {
        FileStoreApi store = agent.get(FileStoreApi.class);
        FileOperationsApi operations = agent.get(FileOperationsApi.class);
        File root = agent.application().getFilesDir();

        File folder = operations.createChildDirectory(root.getPath(), "pkg");
        assertTrue(store.isEmptyDirectory(folder.getPath()));
        assertTrue(folder.isDirectory());

        File file = operations.createFileIn(folder, "a.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertFalse(store.isEmptyDirectory(folder.getPath()));
        assertTrue(store.exists(file.getPath()));
        assertTrue(store.canRead(file.getPath()));
        assertFalse(store.exists(new File(folder, "none").getPath()));
        assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), store.readBytes(file.getPath()));

        operations.createChildDirectory(folder.getPath(), "sub");
        FileListing listing = store.listTree(folder.getPath() + File.separator, true);
        assertEquals(1, listing.getFiles().size());
        assertEquals(1, listing.getDirectories().size());

        // A folder made again over an existing one starts empty.
        operations.createDirectoryIn(root, "pkg");
        assertTrue(store.isEmptyDirectory(folder.getPath()));
        store.deleteRecursively(folder);
        assertFalse(folder.exists());
    }

    @Test
    public void askingWhetherAPathIsAFolderKeepsIt() throws Exception {
        FileStoreApi store = agent.get(FileStoreApi.class);
        File root = agent.application().getFilesDir();
        File folder = new File(root, "empty");
        File file = new File(root, "b.txt");
        assertTrue(folder.mkdir());
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));

        assertTrue(store.isDirectory(folder));
        assertFalse(store.isDirectory(file));
        assertTrue(folder.isDirectory());
        assertTrue(file.exists());
    }
}

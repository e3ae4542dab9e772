package app.pcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import app.errors.InvalidPackageException;
import app.serial.SerialBuffer;
import app.storage2.PathProvider;
import app.util2.KeyValueStore;
import net.quaritor.mobicontrol.start.AgentStart;

/**
 * The agent package file (.pcg) that the package installer reads: its header, chunk table, scripts
 * and files, plain or compressed and encrypted, and the packages it refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageFileTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** One entry of a package: where it goes and what it holds. */
    public static final class Entry {
        final String destination;
        final byte[] data;

        public Entry(String destination, String text) {
            this.destination = destination;
            this.data = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** Writes a version 1 package file the way the server builds them. */
    public static File writePackage(File file, String platform, boolean compressed, boolean encrypted, Entry... entries) throws IOException {
        KeyValueStore header = new KeyValueStore();
        header.putString("platform", platform);
        header.putString("processor", "ALL");
        header.putString("verstr", "2.1.0");
        header.putInteger("numpacks", entries.length);
        SerialBuffer table = new SerialBuffer();
        table.writeString(header.toString());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (Entry entry : entries) {
            byte[] stored = compressed ? deflate(entry.data) : entry.data.clone();
            if (encrypted) {
                for (int i = 0; i < stored.length; i++) {
                    stored[i] = (byte) (stored[i] ^ PackageReader.getKey());
                }
            }
            table.writeCount(data.size());
            table.writeShort(stored.length);
            table.writeShort(entry.data.length);
            table.writeString(entry.destination);
            table.writeShort(0);
            data.write(stored);
        }
        byte[] tableBytes = table.toByteArray();
        byte[] storedTable = compressed ? deflate(tableBytes) : tableBytes;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PackageVersion.V1.getVersion());
            out.write((compressed ? 1 : 0) | (encrypted ? 2 : 0));
            out.write(tableBytes.length >> 8);
            out.write(tableBytes.length & 0xff);
            out.write(storedTable.length >> 8);
            out.write(storedTable.length & 0xff);
            out.write(storedTable);
            out.write(data.toByteArray());
        }
        return file;
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aPackageIsReadAndExtractedPlainOrCompressedAndEncrypted() throws Exception {
        PackageFileFactory files = agent.get(PackageFileFactory.class);
        PathProvider paths = agent.get(PathProvider.class);
        File dir = agent.application().getFilesDir();
        ShadowStatFs.registerStats(paths.getPdbDirectory(), 1000, 1000, 1000);

        for (boolean packed : new boolean[]{false, true}) {
            File pcg = writePackage(new File(dir, "tools" + packed + ".pcg"), "Android", packed, packed,
                    new Entry("|/main.cmd", "rem main"),
                    new Entry("|/posti.cmd", "rem after"),
                    new Entry("|/extra.cmd", "rem extra"),
                    new Entry("data/readme.txt", "hello from the package"),
                    new Entry("app.apk", "not really an apk"));
            PackageFile pkg = files.open(pcg.getPath());
            PackageReader reader = pkg.getReader();
            assertEquals("2.1.0", pkg.getVersionString());
            assertEquals(5, reader.getChunks().size());
            assertTrue(reader.checkPlatform());
            assertTrue(reader.hasEnoughSpace());
            assertEquals(3, reader.getScriptChunks().size());
            assertEquals(1, reader.getApkChunks().size());
            assertEquals(1, reader.getDataChunks().size());
            assertEquals("data/readme.txt", reader.getDataChunks().get(0).getDestination());

            File target = new File(dir, "unpacked" + packed);
            pkg.extract(target.getPath());
            assertEquals("rem main", read(pkg.getMainScript()));
            assertEquals("rem after", read(pkg.getPostInstallScript()));
            assertNull(pkg.getPreInstallScript());
            // a script that is none of the named ones runs as a payload script
            assertEquals(1, pkg.getPayloadChunks().size());
            assertEquals("hello from the package", read(reader.getDataChunks().get(0).getUnpackedPath()));
            assertTrue(reader.getDataChunks().get(0).getUnpackedPath().startsWith(target.getPath()));
            pkg.close();
        }
    }

    @Test
    public void packagesForOtherPlatformsOrBrokenOnesAreRefused() throws Exception {
        PackageFileFactory files = agent.get(PackageFileFactory.class);
        File dir = agent.application().getFilesDir();

        // another platform opens but does not pass the platform check
        File other = writePackage(new File(dir, "other.pcg"), "WindowsCE", false, false, new Entry("|/main.cmd", "rem"));
        assertFalse(files.open(other.getPath()).getReader().checkPlatform());

        // a chunk whose destination climbs out of the extraction folder is not extracted
        File escaping = writePackage(new File(dir, "escape.pcg"), "Android", false, false, new Entry("../../evil.txt", "x"));
        try {
            files.open(escaping.getPath()).extract(new File(dir, "jail").getPath());
            fail("extracted outside its folder");
        } catch (InvalidPackageException expected) {
            assertFalse(new File(dir, "evil.txt").exists());
        }

        // an unknown format version is refused when the file is opened
        File unknown = new File(dir, "unknown.pcg");
        Files.write(unknown.toPath(), new byte[]{9, 0, 0, 0, 0, 0});
        try {
            files.open(unknown.getPath());
            fail("opened a package of an unknown version");
        } catch (InvalidPackageException expected) {
            assertTrue(expected.getMessage().contains("version"));
        }
    }
}

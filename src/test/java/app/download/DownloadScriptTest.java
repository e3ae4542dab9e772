package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import comm.messages.FileListMsg;
import comm.messages.MessageHandler;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.start.AgentStart;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The script commands httpget and ftp fetch files from servers on this machine's loopback: into a
 * named file or a directory; a missing resource, a wrong scheme and missing arguments fail. The
 * server's file list (message 140) is fetched from a file redirect server there too.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The device's network has internet, as the downloads check before they connect. */
    private void online() {
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // and room for the files
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(agent.application().getFilesDir(), 1000, 1000, 1000);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void httpget() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/a.txt", exchange -> {
            answer(exchange, "from http".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        try {
            ScriptService scripts = agent.get(ScriptService.class);
            online();
            File dir = new File(agent.application().getFilesDir(), "dl");
            dir.mkdirs();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";

            assertEquals(ScriptResult.OK, scripts.execute("httpget " + base + "a.txt " + dir + "/one.txt"));
            assertEquals("from http", read(new File(dir, "one.txt")));
            assertEquals(ScriptResult.OK, scripts.execute("httpget " + base + "a.txt " + dir));
            assertEquals("from http", read(new File(dir, "a.txt")));

            assertEquals(ScriptResult.FAILED, scripts.execute("httpget " + base + "none.txt " + dir + "/none.txt"));
            assertFalse(new File(dir, "none.txt").exists());
            assertEquals(ScriptResult.FAILED, scripts.execute("httpget " + base + "a.txt"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Server message 140 (a file list for the file redirect servers): the file is fetched from the
     * settings' hub, its host put in for the list's %HOST%, to the list's local path.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aFileListIsFetchedFromTheFileRedirectServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/a.txt", exchange -> {
            answer(exchange, "from the hub".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        try {
            Map<Integer, MessageHandler<?>> handlers = agent.injector()
                    .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { }));
            online();
            File target = new File(agent.application().getFilesDir(), "hub/a.txt");
            KeyValueStore settings = new KeyValueStore();
            settings.putString("servers", "[{\"hub\": {\"host\": \"localhost:" + server.getAddress().getPort() + "\", \"device\": \"hub1\"}}]");
            SerialBuffer body = new SerialBuffer();
            body.writeString(settings.serialize());
            body.writeCount(1);
            for (String value : new String[] {"http://%25HOST%25/files/a.txt", target.getPath(), "token", "", ""}) {
                body.writeString(value);
            }
            body.writeBoolean(false);
            body.writeBoolean(false);
            body.writeBoolean(false);
            body.rewind();
            FileListMsg message = new FileListMsg();
            message.readBody(body);
            ((MessageHandler<CommMsg>) handlers.get(140)).handle(message, agent.get(CommClient.Full.class));

            for (int i = 0; i < 200 && !(target.exists() && "from the hub".equals(read(target))); i++) {
                Thread.sleep(100);
            }
            assertEquals("from the hub", read(target));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void ftp() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("b.txt", "from ftp".getBytes(StandardCharsets.UTF_8));
        files.put("c.log", "log".getBytes(StandardCharsets.UTF_8));
        try (LocalFtpServer server = new LocalFtpServer(files)) {
            ScriptService scripts = agent.get(ScriptService.class);
            online();
            File dir = new File(agent.application().getFilesDir(), "ftp");
            dir.mkdirs();
            String base = "ftp://user:pw@127.0.0.1:" + server.port() + "/pub/";

            assertEquals(ScriptResult.OK, scripts.execute("ftp " + base + "b.txt " + dir + "/copy.txt"));
            assertEquals("from ftp", read(new File(dir, "copy.txt")));
            // into a directory: the files the last segment matches, under their own names
            assertEquals(ScriptResult.OK, scripts.execute("ftp " + base + "*.txt " + dir));
            assertEquals("from ftp", read(new File(dir, "b.txt")));
            assertFalse(new File(dir, "c.log").exists());

            assertEquals(ScriptResult.FAILED, scripts.execute("ftp " + base + "none.txt " + dir + "/none.txt"));
            assertEquals(ScriptResult.FAILED, scripts.execute("ftp http://127.0.0.1/b.txt " + dir + "/x.txt"));
        }
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "update_app_config" on an Android Enterprise device owner: the catalog is read again from the
 * catalog server; a named app with its own configuration has it removed, and the catalog screen's
 * cached entries go so that they are read afresh. Without a reachable catalog the command fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class UpdateAppConfigTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void updateAppConfigReadsTheCatalogAgain() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        AppCatalogSettings catalog = agent.get(AppCatalogSettings.class);
        catalog.setEntriesCache("cached");
        assertEquals("no catalog server", ScriptResult.FAILED, scripts.execute("update_app_config com.example.mail"));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json/catalog", exchange -> {
            byte[] body = ("{\"Apps\":[{\"AppID\":\"com.example.mail\",\"InstallURL\":\"https://catalog.example/mail.apk\","
                    + "\"Type\":\"APP_TYPE_ENTERPRISE\",\"LaunchOnInstall\":true}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            agent.get(SettingsStorage.class).setValue(AppCatalogSettings.CATALOG_URL_FLAG,
                    StorageValue.fromString("http://127.0.0.1:" + server.getAddress().getPort() + "/catalog"));
            assertEquals(ScriptResult.OK, scripts.execute("update_app_config com.example.other"));
            assertEquals("no app of the list has a configuration", "cached", catalog.getEntriesCache());
            assertEquals(ScriptResult.OK, scripts.execute("update_app_config \"com.example.other,com.example.mail\""));
            assertNull(catalog.getEntriesCache());
        } finally {
            server.stop(0);
        }
    }
}

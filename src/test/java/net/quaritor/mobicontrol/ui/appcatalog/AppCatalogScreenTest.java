package net.quaritor.mobicontrol.ui.appcatalog;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.agent.EnrollmentManager;
import app.catalog.AppCatalogSettings;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app catalog screen: on an enrolled device the user opens the main screen and picks the app
 * catalog in the drawer; the catalog is fetched from the catalog server (with the apps' icons)
 * and its apps show under their tabs (Google Play, Enterprise), each tab counting its apps; tapping an
 * app opens its details with the catalog's description.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theCatalogsAppsShowOnItsScreen() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json/catalog", exchange -> {
            String icons = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/icons/";
            byte[] body = ("{\"Apps\":["
                    + "{\"AppID\":\"com.example.maps\",\"InstallURL\":\"https://play.example/maps\",\"Name\":\"Maps\","
                    + "\"Type\":\"APP_TYPE_CONSUMER\",\"IconURL\":\"" + icons + "maps.png\",\"Description\":\"Offline <b>maps</b>\"},"
                    + "{\"AppID\":\"com.example.mail\",\"InstallURL\":\"https://catalog.example/mail.apk\",\"Name\":\"Mail\","
                    + "\"Type\":\"APP_TYPE_ENTERPRISE\",\"IconURL\":\"" + icons + "mail.png\"}"
                    + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/icons/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            agent.get(SettingsStorage.class).setValue(AppCatalogSettings.CATALOG_URL_FLAG,
                    StorageValue.fromString("http://127.0.0.1:" + server.getAddress().getPort() + "/catalog"));
            agent.get(EnrollmentManager.class).setConfigReceived(true);
            agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();

            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("app_starting", true)).setup().get();
            ShadowLooper.idleMainLooper();
            NavigationView drawer = main.findViewById(R.id.nav_view);
            assertTrue(drawer.getMenu().performIdentifierAction(R.id.app_catalog, 0));

            List<String> shown = new ArrayList<>();
            // the fetch waits up to 10 s so that devices spread their requests
            for (int i = 0; i < 300 && !(shown.contains("Maps") && shown.contains("Google Play (1)")); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                shown.clear();
                texts(main.getWindow().getDecorView(), shown);
            }
            assertTrue(shown.toString(), shown.contains("Maps"));
            assertTrue(shown.toString(), shown.contains("Google Play (1)") && shown.contains("ENTERPRISE (1)"));

            // the user taps the app's row: its details show the catalog's description
            View row = textView(main.getWindow().getDecorView(), "Maps");
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            for (int i = 0; i < 100 && !shown.contains("Offline maps"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                shown.clear();
                texts(main.getWindow().getDecorView(), shown);
            }
            assertTrue(shown.toString(), shown.contains("Offline maps"));
        } finally {
            server.stop(0);
        }
    }
}

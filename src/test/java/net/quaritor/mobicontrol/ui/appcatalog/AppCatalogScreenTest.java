package net.quaritor.mobicontrol.ui.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.accounts.ConnectionSettings;
import app.agent.EnrollmentManager;
import app.catalog.AppCatalogSettings;
import app.catalog.AppFilter;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.appcontrol.GenericAppInstallationActivityProxy;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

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

    /** A catalog server on the loopback interface that answers the catalog with these apps (icons: none). */
    private static HttpServer serveCatalog(String apps) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json/catalog", exchange -> {
            String icons = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/icons/";
            String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/";
            byte[] body = ("{\"Apps\":[" + apps.replace("ICONS/", icons).replace("APK/", base) + "]}").getBytes(StandardCharsets.UTF_8);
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
        return server;
    }

    /** The enrolled device's main screen, the app catalog picked in its drawer. */
    private MainActivity openCatalog(HttpServer server) {
        agent.get(SettingsStorage.class).setValue(AppCatalogSettings.CATALOG_URL_FLAG,
                StorageValue.fromString("http://127.0.0.1:" + server.getAddress().getPort() + "/catalog"));
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup().get();
        ShadowLooper.idleMainLooper();
        // the first run opens the drawer; the user picks the catalog in it
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.app_catalog, 0));
        // the pick slides the drawer shut: Robolectric draws no frames, so the slide is ended here
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START, false);
        return main;
    }

    /** The texts on the screen once they hold all of these, waiting up to the seconds given. */
    private static List<String> awaitShown(MainActivity main, int seconds, String... wanted) throws Exception {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < seconds * 20; i++) {
            ShadowLooper.idleMainLooper();
            shown.clear();
            texts(main.getWindow().getDecorView(), shown);
            if (shown.containsAll(Arrays.asList(wanted))) {
                break;
            }
            Thread.sleep(50);
        }
        return shown;
    }

    /** The apps' names in the order of the catalog's rows. */
    private static List<String> rowTitles(View view, List<String> out) {
        if (view instanceof RecyclerView && view.getId() == android.R.id.list) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                out.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rowTitles(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The catalog's rows once they are these, waiting up to 20 s. */
    private static List<String> awaitRows(MainActivity main, String... wanted) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 400 && !rows.equals(Arrays.asList(wanted)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            rows = rowTitles(main.getWindow().getDecorView(), new ArrayList<>());
        }
        return rows;
    }

    @Test
    public void theCatalogsAppsShowOnItsScreen() throws Exception {
        HttpServer server = serveCatalog(
                "{\"AppID\":\"com.example.maps\",\"InstallURL\":\"https://play.example/maps\",\"Name\":\"Maps\","
                + "\"Type\":\"APP_TYPE_CONSUMER\",\"IconURL\":\"ICONS/maps.png\",\"Description\":\"Offline <b>maps</b>\"},"
                + "{\"AppID\":\"com.example.mail\",\"InstallURL\":\"https://catalog.example/mail.apk\",\"Name\":\"Mail\","
                + "\"Type\":\"APP_TYPE_ENTERPRISE\",\"IconURL\":\"ICONS/mail.png\"}");
        try {
            MainActivity main = openCatalog(server);

            // the fetch waits up to 10 s so that devices spread their requests
            List<String> shown = awaitShown(main, 15, "Maps", "Google Play (1)");
            assertTrue(shown.toString(), shown.contains("Maps"));
            assertTrue(shown.toString(), shown.contains("Google Play (1)") && shown.contains("ENTERPRISE (1)"));

            // the user taps the app's row: its details show the catalog's description
            View row = textView(main.getWindow().getDecorView(), "Maps");
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            shown = awaitShown(main, 20, "Offline maps");
            assertTrue(shown.toString(), shown.contains("Offline maps"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The catalog's filter button opens its settings: the user leaves only the free apps ticked
     * among the filters and picks the descending order; back on the catalog, the paid app is gone
     * and the others show by name from Z to A. The choices are kept for the next listing. The
     * title bar's search narrows the list to the names that hold the text.
     */
    @Test
    public void theUsersFilterOrderAndSearchApplyToTheList() throws Exception {
        HttpServer server = serveCatalog(
                "{\"AppID\":\"com.example.maps\",\"InstallURL\":\"https://play.example/maps\",\"Name\":\"Maps\","
                + "\"Type\":\"APP_TYPE_CONSUMER\"},"
                + "{\"AppID\":\"com.example.atlas\",\"InstallURL\":\"https://play.example/atlas\",\"Name\":\"Atlas\","
                + "\"Type\":\"APP_TYPE_CONSUMER\",\"Price\":\"1.99\"},"
                + "{\"AppID\":\"com.example.zoom\",\"InstallURL\":\"https://play.example/zoom\",\"Name\":\"Zoom\","
                + "\"Type\":\"APP_TYPE_CONSUMER\"}");
        try {
            MainActivity main = openCatalog(server);
            List<String> shown = awaitShown(main, 15, "Atlas", "Maps", "Zoom");
            assertEquals(shown.toString(), Arrays.asList("Atlas", "Maps", "Zoom"), rowTitles(main.getWindow().getDecorView(), new ArrayList<>()));

            main.findViewById(R.id.title_settings_button).performClick();
            ShadowLooper.idleMainLooper();
            ListView filters = main.findViewById(R.id.filter_list);
            // every filter is ticked at first; the user unticks all but "Free"
            for (String filter : Arrays.asList("New", "Visible", "Paid", "Not installed", "Installed", "Upgrade available")) {
                int position = Arrays.asList(main.getResources().getStringArray(R.array.ac_filter_category_list_entries)).indexOf(filter);
                assertTrue(filter, filters.isItemChecked(position));
                filters.performItemClick(null, position, position);
            }
            ListView order = main.findViewById(R.id.sort_order_list);
            order.performItemClick(null, 1, 1);
            main.onBackPressed();

            assertEquals(Arrays.asList("Zoom", "Maps"), awaitRows(main, "Zoom", "Maps"));

            // the user searches the list for a part of a name, in any case; back ends the search
            main.findViewById(R.id.title_search_button).performClick();
            ((EditText) main.findViewById(R.id.title_search_text)).setText("ZO");
            assertEquals(Arrays.asList("Zoom"), awaitRows(main, "Zoom"));
            main.onBackPressed();
            assertEquals(Arrays.asList("Zoom", "Maps"), awaitRows(main, "Zoom", "Maps"));
            AppCatalogSettings settings = agent.get(AppCatalogSettings.class);
            assertEquals(AppFilter.FILTER_FREE, settings.getFilterFlag());
            assertEquals(1, settings.getSortOrderFlag());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The user installs an enterprise app from the catalog: on its tab, the app's button downloads
     * its APK from the catalog's install address and hands the file to the installer screen.
     */
    @Test
    public void anEnterpriseAppsButtonDownloadsAndInstallsIt() throws Exception {
        // enrolled: the catalog's downloads name the device; on a network with internet access, with
        // room for the app
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        ShadowStatFs.registerStats(agent.application().getApplicationInfo().dataDir, 1000, 1000, 1000);
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        HttpServer server = serveCatalog(
                "{\"AppID\":\"com.example.mail\",\"InstallURL\":\"APK/mail.apk\",\"Name\":\"Mail\","
                + "\"Type\":\"APP_TYPE_ENTERPRISE\"}");
        CountDownLatch downloaded = new CountDownLatch(1);
        server.createContext("/mail.apk", exchange -> {
            byte[] body = "PK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            downloaded.countDown();
        });
        try {
            MainActivity main = openCatalog(server);
            awaitShown(main, 15, "ENTERPRISE (1)");
            TabLayout tabs = findTabs(main.getWindow().getDecorView());
            tabs.getTabAt(1).select();
            assertEquals(Arrays.asList("Mail"), awaitRows(main, "Mail"));

            View row = textView(main.getWindow().getDecorView(), "Mail");
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.button).performClick();

            Intent opens = null;
            for (int i = 0; i < 300 && opens == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                opens = shadowOf(agent.application()).getNextStartedActivity();
            }
            assertEquals(0, downloaded.getCount());
            assertEquals(GenericAppInstallationActivityProxy.class.getName(), opens.getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    private static TabLayout findTabs(View view) {
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabLayout found = findTabs(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

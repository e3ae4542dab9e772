package net.quaritor.mobicontrol.ui.contentmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.agent.EnrollmentManager;
import app.content.ContentDownloadManager;
import app.content.ContentItem;
import app.content.ContentManager;
import app.settings.SettingsKey;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The content library screen: on an enrolled device the user opens the main screen, picks the
 * content library in the drawer and sees the library's files; a downloaded file's button opens it
 * in a viewer (an app too through the agent's FileProvider, from Android 7.0), a file not yet downloaded has its button ask for the download (which needs the
 * server's connection). Tapping a file's row opens its details screen (name, version,
 * categories, description, download method, and its Download button). On the filter screen (the
 * title bar's filter button) a category unchecked hides its files when the user goes back. The
 * title bar's "Delete all", confirmed, deletes the files downloaded on demand (a pushed file stays);
 * its "Download all" names the files not yet on the device, their number and size, and asks for them.
 * The title bar's search shows the files whose name holds the text, whatever its case; a descending
 * sort order chosen on the filter screen lists the files the other way round.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLibraryScreenTest {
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

    private static ContentItem file(String name, int fileId) {
        return ContentItem.create(0, 0, 0, 0, name.toLowerCase(), "%contentmgmt%/", null, null, 0, -1, 0,
                Collections.singletonList("sales"), 2, name, fileId, 0, "text/plain", true, false, false,
                System.currentTimeMillis());
    }

    /** The button of the list's row that shows the name. */
    private static TextView buttonOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            texts(list.getChildAt(i), shown);
            if (shown.contains(name)) {
                return list.getChildAt(i).findViewById(R.id.cm_button);
            }
        }
        return null;
    }

    @Test
    public void theLibrarysFilesShowOnItsScreenAndOpen() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();
        ContentManager library = agent.get(ContentManager.class);
        library.saveItem(file("Report.txt", 7));
        // A downloaded file: its copy is in the library's folder.
        ContentItem guide = file("Guide.txt", 8);
        guide.setDownloaded(true);
        library.saveItem(guide);
        File copy = guide.getFile();
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), "the guide".getBytes());
        // A downloaded app: from Android 7.0 it too is opened through the agent's FileProvider.
        ContentItem app = file("Tool.apk", 9);
        app.setDownloaded(true);
        library.saveItem(app);
        app.getFile().getParentFile().mkdirs();
        Files.write(app.getFile().toPath(), "the app".getBytes());

        MainActivity main = openLibrary();

        List<String> shown = new ArrayList<>();
        RecyclerView list = null;
        for (int i = 0; i < 400 && !(shown.contains("Report.txt") && shown.contains("Guide.txt")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            list = main.findViewById(android.R.id.list);
            shown.clear();
            if (list != null) {
                texts(list, shown);
            }
        }
        assertTrue(shown.toString(), shown.contains("Report.txt") && shown.contains("Guide.txt"));

        TextView open = buttonOf(list, "Guide.txt");
        assertEquals("Open", open.getText().toString());
        open.performClick();
        ShadowLooper.idleMainLooper();
        Intent viewer = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        list.scrollToPosition(2);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        buttonOf(list, "Tool.apk").performClick();
        ShadowLooper.idleMainLooper();
        Intent installer = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), installer);
        assertEquals("content", installer.getData().getScheme());

        TextView download = buttonOf(list, "Report.txt");
        assertEquals("Download", download.getText().toString());
        download.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.cm_error_no_connection), ShadowToast.getTextOfLatestToast());
    }

    /** The value shown in a row of the details screen. */
    private static String detail(MainActivity main, int row) {
        View item = main.findViewById(row);
        assertNotNull(item);
        return ((TextView) item.findViewById(R.id.itemValue)).getText().toString();
    }

    @Test
    public void aFilesRowOpensItsDetails() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();
        agent.get(ContentManager.class).saveItem(file("Report.txt", 7));

        MainActivity main = openLibrary();
        RecyclerView list = null;
        for (int i = 0; i < 400 && (list == null || buttonOf(list, "Report.txt") == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            list = main.findViewById(android.R.id.list);
        }
        assertNotNull(list);
        View row = (View) buttonOf(list, "Report.txt").getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        for (int i = 0; i < 400 && main.findViewById(R.id.file_details_panel) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals("Report.txt", detail(main, R.id.filenameItem));
        assertEquals("2", detail(main, R.id.versionItem));
        assertEquals("sales", detail(main, R.id.categoriesItem));
        assertEquals(main.getString(R.string.cm_no_description), detail(main, R.id.descriptionItem));
        assertEquals(main.getString(R.string.cm_download_method_push), detail(main, R.id.downloadMethodItem));
        TextView download = main.findViewById(R.id.file_details_panel).findViewById(R.id.cm_button);
        assertEquals("Download", download.getText().toString());
    }

    /** The texts of the library's list, once it shows the name (or after about 5 s). */
    /** The user opens the main screen and picks the content library in its drawer. */
    private static MainActivity openLibrary() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.content_library, 0));
        return main;
    }

    private static List<String> listed(MainActivity main, String name) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 400 && !shown.contains(name); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            shown.clear();
            RecyclerView list = main.findViewById(android.R.id.list);
            if (list != null) {
                texts(list, shown);
            }
        }
        return shown;
    }

    @Test
    public void theFilterScreenHidesTheFilesOfAnUncheckedCategory() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();
        ContentManager library = agent.get(ContentManager.class);
        library.saveItem(file("Report.txt", 7));
        library.saveItem(ContentItem.create(0, 0, 0, 0, "policy.txt", "%contentmgmt%/", null, null, 0, -1, 0,
                Collections.singletonList("hr"), 2, "Policy.txt", 8, 0, "text/plain", true, false, false,
                System.currentTimeMillis()));

        MainActivity main = openLibrary();
        assertTrue(listed(main, "Policy.txt").contains("Report.txt"));

        main.findViewById(R.id.title_settings_button).performClick();
        android.widget.ListView filters = null;
        for (int i = 0; i < 400 && filters == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            filters = main.findViewById(R.id.filter_list);
        }
        assertNotNull(filters);
        int hr = -1;
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            if ("hr".equals(filters.getAdapter().getItem(i))) {
                hr = i;
            }
        }
        assertTrue(hr >= 0);
        assertTrue(filters.isItemChecked(hr));
        filters.performItemClick(null, hr, hr);
        main.getOnBackPressedDispatcher().onBackPressed();

        List<String> shown = listed(main, "Report.txt");
        for (int i = 0; i < 400 && shown.contains("Policy.txt"); i++) {
            shown = listed(main, "Report.txt");
        }
        assertTrue(shown.toString(), shown.contains("Report.txt") && !shown.contains("Policy.txt"));
        assertEquals(Collections.singleton("sales"), library.getActiveFilters());
    }

    /** The dialog's button whose label reads the text (the agent's dialogs list their buttons as views). */
    public static View dialogButton(AlertDialog dialog, String label) {
        ViewGroup buttons = dialog.findViewById(R.id.buttonsContainer);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView text = buttons.getChildAt(i).findViewById(R.id.text);
            if (label.equalsIgnoreCase(text.getText().toString())) {
                return buttons.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void deleteAllTakesTheOnDemandDownloadsOffTheDevice() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();
        ContentManager library = agent.get(ContentManager.class);
        // A pushed file and a file the user downloaded on demand, both on the device.
        ContentItem pushed = file("Guide.txt", 8);
        pushed.setDownloaded(true);
        library.saveItem(pushed);
        ContentItem onDemand = new ContentItem(-1, 9, 2, 0, System.currentTimeMillis(), "%contentmgmt%/", "Manual.txt", "",
                "2", 0, -1, 0, Collections.singletonList("sales"), 0, "", 0, 0, "", false, true, true, null,
                System.currentTimeMillis());
        library.saveItem(onDemand);
        for (ContentItem item : List.of(pushed, onDemand)) {
            item.getFile().getParentFile().mkdirs();
            Files.write(item.getFile().toPath(), "the text".getBytes());
        }

        MainActivity main = openLibrary();
        assertTrue(listed(main, "Manual.txt").contains("Guide.txt"));

        main.findViewById(R.id.title_more_button).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(R.id.delete_all));
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.cm_delete_all_files_confirmation),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        dialogButton(confirm, main.getString(R.string.delete)).performClick();

        for (int i = 0; i < 400 && !"1 file was deleted".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("1 file was deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(!onDemand.getFile().exists());
        assertTrue(pushed.getFile().exists());
        assertEquals(1, library.countDownloaded());
    }

    @Test
    public void downloadAllAsksForTheFilesNotYetOnTheDevice() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();
        ContentManager library = agent.get(ContentManager.class);
        library.saveItem(new ContentItem(-1, 7, 2, 0, 0, "%contentmgmt%/", "Report.txt", "", "2", 0, -1, 0,
                Collections.singletonList("sales"), 0, "", 0, 3000, "", false, false, false, null, System.currentTimeMillis()));
        library.saveItem(new ContentItem(-1, 8, 2, 0, 0, "%contentmgmt%/", "Policy.txt", "", "2", 0, -1, 0,
                Collections.singletonList("sales"), 0, "", 0, 2000, "", false, false, false, null, System.currentTimeMillis()));
        ContentItem guide = file("Guide.txt", 9);
        guide.setDownloaded(true);
        library.saveItem(guide);
        // The library checks the downloads' size against the data folder's free space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);

        MainActivity main = openLibrary();
        // Robolectric's screen fits two rows: in name order Guide.txt and Policy.txt; Report.txt is laid out below them.
        assertTrue(listed(main, "Policy.txt").contains("Guide.txt"));

        main.findViewById(R.id.title_more_button).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(R.id.download_all));
        AlertDialog confirm = null;
        for (int i = 0; i < 400 && confirm == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertEquals("Download 2 files (4 KB)?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        dialogButton(confirm, main.getString(R.string.content_management_download)).performClick();

        ContentDownloadManager downloads = agent.get(ContentDownloadManager.class);
        for (int i = 0; i < 400 && !(downloads.hasJob(7, 2) && downloads.hasJob(8, 2)); i++) {
            Thread.sleep(50);
        }
        assertTrue(downloads.hasJob(7, 2) && downloads.hasJob(8, 2));
        assertTrue(!downloads.hasJob(9, 2));
    }

    @Test
    public void theSearchShowsTheFilesWhoseNameHoldsTheText() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();
        ContentManager library = agent.get(ContentManager.class);
        library.saveItem(file("Report.txt", 7));
        library.saveItem(file("Policy.txt", 8));

        MainActivity main = openLibrary();
        assertTrue(listed(main, "Policy.txt").contains("Report.txt"));

        main.findViewById(R.id.title_search_button).performClick();
        ((TextView) main.findViewById(R.id.title_search_text)).setText("PORT");
        List<String> shown = listed(main, "Report.txt");
        for (int i = 0; i < 400 && shown.contains("Policy.txt"); i++) {
            Thread.sleep(50);
            shown = listed(main, "Report.txt");
        }
        assertTrue(shown.toString(), shown.contains("Report.txt") && !shown.contains("Policy.txt"));
    }

    @Test
    public void aDescendingSortOrderListsTheFilesTheOtherWayRound() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();
        ContentManager library = agent.get(ContentManager.class);
        library.saveItem(file("Report.txt", 7));
        library.saveItem(file("Policy.txt", 8));

        MainActivity main = openLibrary();
        List<String> shown = listed(main, "Report.txt");
        assertTrue(shown.toString(), shown.indexOf("Policy.txt") >= 0 && shown.indexOf("Policy.txt") < shown.indexOf("Report.txt"));

        main.findViewById(R.id.title_settings_button).performClick();
        android.widget.ListView order = null;
        for (int i = 0; i < 400 && order == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            order = main.findViewById(R.id.sort_order_list);
        }
        assertNotNull(order);
        order.performItemClick(null, 1, 1);
        main.getOnBackPressedDispatcher().onBackPressed();

        shown = listed(main, "Report.txt");
        for (int i = 0; i < 400 && !(shown.indexOf("Report.txt") < shown.indexOf("Policy.txt")); i++) {
            Thread.sleep(50);
            shown = listed(main, "Report.txt");
        }
        assertTrue(shown.toString(), shown.indexOf("Report.txt") < shown.indexOf("Policy.txt"));
        assertEquals(1, library.getSortOrder());
    }

    /** The drawer offers the library on a server version that has it (2025 on), and not on an older one. */
    @Test
    public void theDrawerOffersTheLibraryOnlyOnAServerThatHasIt() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();
        SettingsKey serverVersion = SettingsKey.forSectionAndKey("Device", "DSVer");
        SettingsStorage storage = agent.get(SettingsStorage.class);

        storage.setValue(serverVersion, StorageValue.fromString("2025.1"));
        assertTrue(libraryItemShown());

        storage.setValue(serverVersion, StorageValue.fromString("2024.9"));
        assertFalse(libraryItemShown());
    }

    private static boolean libraryItemShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        return drawer.getMenu().findItem(R.id.content_library).isVisible();
    }
}

package net.quaritor.mobicontrol.ui.contentmanagement;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.agent.EnrollmentManager;
import app.content.ContentItem;
import app.content.ContentManager;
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
 * The content library screen: on an enrolled device the user opens the main screen, picks the
 * content library in the drawer and sees the library's files.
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

    @Test
    public void theLibrarysFilesShowOnItsScreen() throws Exception {
        agent.get(EnrollmentManager.class).setConfigReceived(true);
        agent.get(app.kickoff.EnrollmentStatus.class).onDeviceReady();
        agent.get(ContentManager.class).saveItem(ContentItem.create(0, 0, 0, 0, "report.txt", "%contentmgmt%/", null, null,
                0, -1, 0, Collections.singletonList("sales"), 2, "Report.txt", 7, 0, "text/plain", true, false, false,
                System.currentTimeMillis()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_starting", true)).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.content_library, 0));

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 100 && !shown.contains("Report.txt"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            RecyclerView list = main.findViewById(android.R.id.list);
            shown.clear();
            if (list != null) {
                texts(list, shown);
            }
        }
        assertTrue(shown.toString(), shown.contains("Report.txt"));
    }
}

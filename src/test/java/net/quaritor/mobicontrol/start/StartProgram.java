package net.quaritor.mobicontrol.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.policy.AgentConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README, "Start"): starts the program under Robolectric as Android starts it,
 * waits for the injector, opens the launcher screen that the manifest names, prints its visible
 * texts and saves a PNG of it (target/start/launcher.png; pixels need Robolectric's native
 * graphics mode, which src/build/start.sh turns on where Robolectric has it). Not a test: its name
 * keeps it out of the test suite; src/build/start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void start() throws IOException, InterruptedException {
        // Android creates the application and opens the launcher screen at once; the injector is
        // built on its own thread meanwhile.
        System.out.println("Application: " + agent.application().getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(agent.application().getPackageName());
        List<ResolveInfo> launchers = agent.application().getPackageManager().queryIntentActivities(launcher, 0);
        ActivityController<? extends Activity> controller = null;
        if (launchers.isEmpty()) {
            System.out.println("The manifest names no launcher screen.");
        } else {
            String screen = launchers.get(0).activityInfo.name;
            System.out.println("Launcher screen: " + screen);
            Class<? extends Activity> screenClass;
            try {
                screenClass = Class.forName(screen).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("The launcher screen is not in the build: " + screen, e);
            }
            launcher.setClassName(agent.application(), screen).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            controller = Robolectric.buildActivity(screenClass, launcher).setup();
            ShadowLooper.idleMainLooper();
            View root = controller.get().getWindow().getDecorView();

            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("Visible texts: " + texts);

            File png = new File("target/start/launcher.png");
            png.getParentFile().mkdirs();
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        }

        Injector injector = agent.injector();
        System.out.println("Agent configuration: " + injector.getInstance(AgentConfiguration.class));
        if (controller != null) {
            // the splash routes once the start's steps have run on their own threads
            Intent next = null;
            for (int i = 0; i < 400 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(50);
                }
            }
            System.out.println("The launcher screen routed to: "
                    + (next == null ? "nothing yet" : next.getComponent() != null ? next.getComponent().getClassName() : next));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

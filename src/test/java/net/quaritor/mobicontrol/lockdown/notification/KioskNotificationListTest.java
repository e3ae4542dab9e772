package net.quaritor.mobicontrol.lockdown.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;

import app.kiosk.UrlDispatcher;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The kiosk menu's notifications item (action://net.quaritor.mobicontrol.VIEW_NOTIFICATIONS): without
 * notification access the agent only says so; with it, the item opens the kiosk's notification list.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskNotificationListTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theNotificationsItemOpensTheNotificationList() throws Exception {
        UrlDispatcher dispatcher = agent.get(UrlDispatcher.class);
        Activity kiosk = Robolectric.buildActivity(Activity.class).setup().get();
        dispatcher.setActivity(kiosk);
        ShadowActivity started = shadowOf(kiosk);
        String item = "action://net.quaritor.mobicontrol.VIEW_NOTIFICATIONS";

        dispatcher.launch(item);
        ShadowLooper.idleMainLooper();
        assertNull(started.getNextStartedActivity());
        assertEquals(agent.application().getString(R.string.str_permission_notification_not_granted), ShadowToast.getTextOfLatestToast());

        Settings.Secure.putString(agent.application().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(agent.application(), "net.quaritor.mobicontrol.notification.Listener").flattenToString());
        assertTrue(dispatcher.launch(item));
        Intent list = started.getNextStartedActivity();
        assertNotNull(list);
        ResolveInfo resolved = agent.application().getPackageManager().resolveActivity(list, 0);
        assertNotNull("no activity shows the notifications", resolved);
        assertEquals(NotificationActivity.class.getName(), resolved.activityInfo.name);

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                list.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name)).setup().get();
        for (int i = 0; i < 1000 && screen.findViewById(R.id.no_notification).getVisibility() != View.VISIBLE; i++) { // after the injector thread
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_notification).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.error_notice).getVisibility());
    }
}

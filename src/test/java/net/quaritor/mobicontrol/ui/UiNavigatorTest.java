package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.quaritor.mobicontrol.device.security.KeyStoreUnlockActivity;
import net.quaritor.mobicontrol.lockdown.kiosk.FakeHomeActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The started program's UiNavigator (UiModule binds UiNavigatorImpl) opens each screen with an
 * explicit intent in this app's package: NEW_TASK when no flags are given, the flags given otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class UiNavigatorTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void opensTheScreenOfEachConstant() {
        UiNavigator navigator = agent.get(UiNavigator.class);

        navigator.startScreen(UiNavigator.Screen.KEY_STORE_UNLOCK);
        Intent started = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(KeyStoreUnlockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(agent.application().getPackageName(), started.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // Flags given are the intent's flags; repeated ones change nothing.
        navigator.startScreen(UiNavigator.Screen.FAKE_HOME, UiNavigator.Flag.ACTIVITY_NEW_TASK,
                UiNavigator.Flag.ACTIVITY_CLEAR_TOP, UiNavigator.Flag.ACTIVITY_NO_ANIMATION,
                UiNavigator.Flag.ACTIVITY_CLEAR_TOP);
        started = shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(FakeHomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION,
                started.getFlags());

        // The home placeholder shows nothing: it closes as soon as it starts.
        Activity home = Robolectric.buildActivity(FakeHomeActivity.class, started).create().get();
        assertTrue(home.isFinishing());
    }
}

package app.restrictions2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The clipboard restriction on the plain device (the disable-clipboard-feature module): with
 * DisableClipboard set, the feature set's clipboard step empties the clipboard and keeps emptying
 * what is copied; lifted, a copy stays. The set is walked as the feature control policy walks it
 * (its apply keyword waits for the admin mode manager).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardRestrictionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRestrictedClipboardIsKeptEmpty() {
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        ClipboardManager clipboard = (ClipboardManager) agent.application().getSystemService(Context.CLIPBOARD_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "secret"));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableClipboard 1"));
        featureSet.forEach(features::refreshFeature);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "copied later"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableClipboard 0"));
        featureSet.forEach(features::refreshFeature);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "allowed"));
        assertEquals("allowed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aRestrictedClipboardCanBeCleared() {
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        ClipboardManager clipboard = (ClipboardManager) agent.application().getSystemService(Context.CLIPBOARD_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring DeviceFeature DisableClipboard 1"));
        featureSet.forEach(features::refreshFeature);
        clipboard.clearPrimaryClip();
        assertFalse(clipboard.hasPrimaryClip());
    }
}

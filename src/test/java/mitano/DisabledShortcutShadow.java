package mitano;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowShortcutManager;

/**
 * Robolectric's shortcut manager moves a disabled pinned shortcut aside but leaves it reading as
 * enabled: this one marks it disabled (and enabled again), as Android does.
 */
@Implements(ShortcutManager.class)
public class DisabledShortcutShadow extends ShadowShortcutManager {
    private void mark(List<String> ids, boolean disabled) {
        for (ShortcutInfo shortcut : getPinnedShortcuts()) {
            if (ids.contains(shortcut.getId())) {
                if (disabled) {
                    shortcut.addFlags(ShortcutInfo.FLAG_DISABLED);
                } else {
                    shortcut.clearFlags(ShortcutInfo.FLAG_DISABLED);
                }
            }
        }
    }

    @Implementation
    @Override
    protected void disableShortcuts(List<String> ids) {
        super.disableShortcuts(ids);
        mark(ids, true);
    }

    @Implementation
    @Override
    protected void enableShortcuts(List<String> ids) {
        super.enableShortcuts(ids);
        mark(ids, false);
    }
}

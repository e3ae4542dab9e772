/*
 * Builds launcher shortcuts for MitaNo entries and reads or changes pinned ones through Android's
 * ShortcutManager. requestPinShortcut builds a ShortcutInfo: its id is the MitaNo hash code, its
 * label is the name, its intent is ACTION_VIEW on the URL, and its icon is either the decoded icon
 * file or the app's default drawable. It then asks the system to pin that shortcut. The other
 * methods list pinned shortcut ids, find the disabled ones among them, or enable and disable
 * shortcuts by id.
 */
package mitano;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.storage2.FileStoreApi;

import app.util2.RemoteResolutions;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MitaNoShortcutManager {

    /**
     * Passed as the size argument to RemoteResolutions.decodeBitmap when loading a clip's icon.
     */
    private static final int ICON_SIZE = 48;
    private static final Logger LOG = LoggerFactory.getLogger(MitaNoShortcutManager.class);
    private static final String START_MESSAGE = "Start";
    private final Context context;
    private final FileStoreApi resourceProvider;
    private final ShortcutManager shortcutManager;

    @Inject
    public MitaNoShortcutManager(Context context, FileStoreApi resourceProvider) {
        this.context = context;
        this.resourceProvider = resourceProvider;
        // ShortcutManager exists only from API 26, matching the min = 26 range of MitaNoModule,
        // which binds this class.
        shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
    }

    private Optional<ShortcutInfo> buildShortcut(MitaNo mitano) {
        Bitmap bitmap = loadIcon(mitano);
        Icon icon;
        // A missing icon file and a null decode both fall back to the R.drawable.icon resource.
        if (bitmap == null) {
            LOG.debug("Icon is null use the default icon");
            icon = Icon.createWithResource(context, R.drawable.icon);
        } else {
            icon = Icon.createWithBitmap(bitmap);
        }
        // The result stays absent if the builder throws IllegalArgumentException, for example for
        // an empty name used as the short label.
        Optional<ShortcutInfo> shortcutInfo = Optional.absent();
        try {
            ShortcutSupport.init();
            // The id is the hash code as a decimal string, so two MitaNo values equal in name, URL
            // and icon path map to the same shortcut id.
            shortcutInfo = Optional.of(ShortcutBuilderFactory
                    .create(context, String.valueOf(mitano.hashCode()))
                    .setShortLabel(mitano.getName())
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(mitano.getUrl())))
                    .setIcon(icon)
                    .build());
        } catch (IllegalArgumentException e) {
            LOG.error("Wrong shortcut parameters", e);
        }
        return shortcutInfo;
    }

    private Bitmap loadIcon(MitaNo mitano) {
        Bitmap bitmap = null;
        // Decoding is attempted only when the file store reports that the icon path exists.
        if (resourceProvider.getFileInfo(mitano.getIconPath()).exists2()) {
            bitmap = RemoteResolutions.decodeBitmap(mitano.getIconPath(), ICON_SIZE, context);
        }
        return bitmap;
    }

    public void disableShortcuts(List<String> shortcutIds) {
        LOG.debug(START_MESSAGE);
        shortcutManager.disableShortcuts(shortcutIds);
    }

    public void enableShortcuts(List<String> shortcutIds) {
        LOG.debug(START_MESSAGE);
        shortcutManager.enableShortcuts(shortcutIds);
    }

    public List<String> getDisabledShortcutIds() {
        LOG.debug(START_MESSAGE);
        List<String> result = new LinkedList<>();
        // Only pinned shortcuts are scanned, so unpinned dynamic or manifest shortcuts are never
        // reported here.
        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
        for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
            if (!shortcutInfo.isEnabled()) {
                result.add(shortcutInfo.getId());
            }
        }
        return result;
    }

    public List<String> getPinnedShortcutIds() {
        LOG.debug(START_MESSAGE);
        List<String> result = new LinkedList<>();
        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
        for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
            result.add(shortcutInfo.getId());
        }
        return result;
    }

    public boolean isPinShortcutSupported() {
        return shortcutManager.isRequestPinShortcutSupported();
    }

    public boolean requestPinShortcut(MitaNo mitano, IntentSender intentSender) {
        // Returns false when building failed or the system threw IllegalArgumentException or
        // IllegalStateException; otherwise it returns the system's own answer.
        Optional<ShortcutInfo> shortcutInfo = buildShortcut(mitano);
        if (shortcutInfo.isPresent()) {
            try {
                return shortcutManager.requestPinShortcut(shortcutInfo.get(), intentSender);
            } catch (IllegalArgumentException | IllegalStateException e) {
                LOG.error("Failed to build WebClib shortcut", e);
            }
        } else {
            LOG.error("Failed to build WebClib shortcut");
        }
        return false;
    }
}

/*
 * Toggles status bar expansion through an XML import. On enable or disable it fills the
 * "status_bar.xml" template with 1 or 0 and writes it to a fixed external-storage path. It then
 * broadcasts an import intent pointing at that path, waits five seconds and deletes the file. Only
 * after that does it enter or exit the parent's kiosk lock. Errors are logged rather than thrown,
 * and the file is deleted on every path.
 */
package lockdown;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.permissions.PermissionHandler;
import app.util2.StreamOpener;
import app.util2.StreamUtils;

public class StatusBarExpansionController extends KeyguardLockdownController {
    private static final Logger LOG14 = LoggerFactory.getLogger(StatusBarExpansionController.class);

    /**
     * Substituted into the template by String.format, so the template needs an integer format
     * specifier, and any literal percent sign in it must be written as %%.
     */
    private static final int ENABLE_FLAG = 1;
    static final int DISABLE_FLAG = 0;

    private static final String STATUS_BAR_XML_PATH = "/sdcard/honeywell/persist/StatusBarExpension.xml",
            STATUS_BAR_TEMPLATE_FILE = "status_bar.xml",
            IMPORT_INTENT_URI_FORMAT =
                    "intent:#Intent;action=com.honeywell.ezconfig.intent.action.IMPORT_XML;S.path=%s;launchFlags=0x1400020;end";

    /**
     * Time given to the import receiver to read the file before it is deleted; the calling thread
     * blocks for this long.
     */
    private static final int IMPORT_DELAY_MS = 5000;

    private final StreamOpener templateProvider;
    private final Context context6;

    @Inject
    public StatusBarExpansionController(
            Context context,
            CollapsePanelService collapsePanelService, @Named("draw_over") PermissionHandler drawOverPermission,
            StatusBarOverlay statusBarOverlay,
            PasswordQualityStatusNotifier passwordQualityStatusNotifier, KeyguardManager keyguardManager,
            DisplayManager displayManager, LockdownSettingsStore lockdownSettingsStore, StreamOpener templateProvider, LockdownToggle lockdownToggle) {
        super(context, collapsePanelService, drawOverPermission, statusBarOverlay, passwordQualityStatusNotifier,
                keyguardManager, displayManager, lockdownToggle, lockdownSettingsStore);
        this.templateProvider = templateProvider;
        this.context6 = context;
    }

    /**
     * File.delete returns false when the file is missing or cannot be removed; that result is only
     * logged.
     */
    private static void deleteImportedXml() {
        boolean isDeleted = new File(STATUS_BAR_XML_PATH).delete();
        LOG14.debug("File {} is deleted : {}", STATUS_BAR_XML_PATH, isDeleted);
    }

    private static String formatTemplate(final String templateStr, int state) {
        return String.format(templateStr, state);
    }

    private void sendImportIntent() throws URISyntaxException {
        // The XML path fills the intent's path extra.
        final String uriString = String.format(IMPORT_INTENT_URI_FORMAT, STATUS_BAR_XML_PATH);
        context6.sendBroadcast(parseImportIntent(uriString));
        LOG14.debug("Intent Sent: {} ", uriString);
    }

    @Override
    public void disable() {
        // The status bar state is applied before the kiosk lock changes, in both directions.
        applyStatusBarState(DISABLE_FLAG, STATUS_BAR_XML_PATH);
        exitKioskLock();
    }

    @Override
    public void enable() {
        applyStatusBarState(ENABLE_FLAG, STATUS_BAR_XML_PATH);
        enterKioskLock();
    }

    void applyStatusBarState(int status, String filePath) {
        try {
            writeStatusBarXml(status, filePath);
            sendImportIntent();
            // Waits before the finally block deletes the file, so the receiver can still read it.
            // An interrupt ends the wait early and is logged.
            Thread.sleep(IMPORT_DELAY_MS);
        } catch (IOException | URISyntaxException ioException) {
            LOG14.error("Exception :", ioException);
        } catch (InterruptedException interruptedException) {
            LOG14.error("Interrupted Exception :", interruptedException);
        } finally {
            // Runs even when writing or sending failed, so no written file is left behind.
            deleteImportedXml();
        }
    }

    /**
     * try-with-resources closes the template stream even if reading or writing throws. The
     * template is decoded as UTF-8 before formatting.
     */
    void writeStatusBarXml(int status, String filePath) throws IOException {
        try (InputStream inputStream = templateProvider.open(STATUS_BAR_TEMPLATE_FILE)) {
            final String templateStr = StreamUtils.readAsString(inputStream, "UTF-8");
            final String statusBarXmlFile = formatTemplate(templateStr, status);
            StreamUtils.writeToFile(statusBarXmlFile, new File(filePath));
            LOG14.debug("xml file data: {}", statusBarXmlFile);
        }
    }

    /**
     * Parses the "intent:" URI form into an Intent.
     */
    Intent parseImportIntent(String uriString) throws URISyntaxException {
        return Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
    }
}

/*
 * Turns a kiosk profile's HTML template into the page shown on the lockdown screen. loadHtml reads
 * the template and records which token groups and custom data keys it contains. It then runs each
 * replacer from the factory over the text in turn. buildHtml returns that result and, unless it is
 * the not-configured page, queues a task on the executor that can write menu app icons into the
 * kiosk directory and send a refresh message when any icon file changed. The flags and key list
 * are instance state overwritten on each successful load, so they describe the last template read.
 */
package lockdown.menu;

import android.graphics.Bitmap;

import com.google.inject.Inject;

import lockdown.KioskProfile;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.storage2.PathProvider;
import app.util2.FileUtils2;
import app.util2.Preconditions2;
import logging.HtmlDebugLogger;
import tagreplacers.TagReplacer;
import tagreplacers.TagReplacerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for HTML generation with tag replacement and image saving.
 */
public class LockdownHtmlBuilder implements LockdownHtmlSource {

    /**
     * Set from the raw template in applyTagReplacers; left untouched when the template is missing
     * or unreadable, so they keep the previous template's values.
     */
    private boolean hasNetworkTags;
    private boolean hasDeviceNameTag;
    private boolean hasDeviceLocationTag;
    private boolean hasPhoneTags;

    /**
     * Live list handed out by getCustomDataKeys, cleared and refilled on each load, so callers
     * holding it see it change.
     */
    private final List<String> customDataKeys = new ArrayList<>();

    private final PathProvider storagePaths;
    private final IconSaver iconSaver;
    private final TagReplacerFactory tagReplacers;
    private final Executor executor;
    private final MessageBus broadcaster;
    private final MenuIconProvider iconProvider;
    private final HtmlDebugLogger debugLog;

    private static final Logger LOG = LoggerFactory.getLogger(LockdownHtmlBuilder.class);

    @Inject
    public LockdownHtmlBuilder(
            PathProvider storagePaths,
            IconSaver iconSaver,
            TagReplacerFactory tagReplacers,
            Executor executor,
            MessageBus broadcaster,
            HtmlDebugLogger debugLog,
            MenuIconProvider iconProvider
    ) {
        // Only the replacer factory is checked here; loadHtml calls it on every load.
        Preconditions2.checkNotNullWithMessage(
                tagReplacers,
                "you must specify a list of replacers for " + getClass().getName()
        );

        this.iconSaver = iconSaver;
        this.storagePaths = storagePaths;
        this.tagReplacers = tagReplacers;
        this.executor = executor;
        this.broadcaster = broadcaster;
        this.debugLog = debugLog;
        this.iconProvider = iconProvider;

        this.hasNetworkTags = false;
        this.hasDeviceNameTag = false;
        this.hasDeviceLocationTag = false;
        this.hasPhoneTags = false;
    }

    /**
     * Detection runs on the template before any replacement, so the flags reflect tokens written
     * in the file, not ones a replacer produces. Replacers apply in the Iterable's order, each
     * receiving the previous one's output.
     */
    private String applyTagReplacers(File file, Iterable<TagReplacer> replacers) throws IOException {
        String path = file.getAbsolutePath();
        String html = FileUtils2.readText(path);

        detectNetworkTags(html);
        detectDeviceNameTag(html);
        detectDeviceLocationTag(html);
        detectPhoneTags(html);
        collectCustomData(html);
        LOG.debug("loaded the lockdown HTML template from {}", path);
        debugLog.log("current state of the HTML document being built", html);

        for (final TagReplacer replacer : replacers) {
            LOG.debug("applying a tag replacer of type {}", replacer.getClass().getSimpleName());
            html = replacer.replace(html);
            debugLog.log("current state of the HTML document being built", html);
        }

        return html;
    }


    /**
     * Case-insensitive literal match; a single occurrence anywhere sets the flag.
     */
    private void detectDeviceLocationTag(String html) {
        java.util.regex.Pattern pattern = Pattern.compile("%mcdevicelocation%", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        hasDeviceLocationTag = matcher.find();
    }

    /**
     * Either device name spelling sets the flag.
     */
    private void detectDeviceNameTag(String html) {
        java.util.regex.Pattern pattern = Pattern.compile("%mcdevicename%|%devicename%", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        hasDeviceNameTag = matcher.find();
    }

    /**
     * Any one of the five network tokens sets the flag.
     */
    private void detectNetworkTags(String html) {
        java.util.regex.Pattern pattern = Pattern.compile(
                "%mac%|%rssi%|%ssid%|%ip%|%hostname%",
                Pattern.CASE_INSENSITIVE
        );
        Matcher matcher = pattern.matcher(html);
        hasNetworkTags = matcher.find();
    }

    /**
     * Returns true when at least one icon file changed, whether written by the saver or deleted as
     * stale, and false otherwise, including for an empty list. Example: item one saves its icon,
     * item two has no icon and no old file, so the result is true.
     */
    private boolean saveMenuIcons(Iterable<MenuItem2> menuItems) {
        final String kioskBundlePath = storagePaths.getKioskDirectory();
        boolean isSuccess = false;

        for (MenuItem2 menuItem : menuItems) {
            String packageName = menuItem.getPackageName();

            if (packageName == null) {
                LOG.warn("failed to resolve packageName for menu item [{}]", menuItem.getDisplayName());
                continue;
            }

            // The package name and .png are appended to the directory string without adding a
            // separator.
            String iconAbsolutePathName = kioskBundlePath + packageName + ".png";

            Bitmap icon;
            // Any load failure is treated like a missing icon, so one bad package does not stop
            // the loop.
            try {
                icon = iconProvider.loadIcon(packageName);
            } catch (Exception e) {
                icon = null;
                LOG.warn("unable to load icon:{}, {}", packageName, e.getMessage());
            }

            // With no icon, an older file for this package is deleted; that deletion counts as a
            // change.
            if (icon == null) {
                if (FileUtils2.fileExists(iconAbsolutePathName)) {
                    FileUtils2.deleteFile(iconAbsolutePathName);
                    isSuccess = true;
                }
                LOG.warn("unable to write icon to file because it is null: {}", packageName);
                continue;
            }

            // The OR keeps earlier successes even when this save fails.
            isSuccess |= iconSaver.saveIcon(iconAbsolutePathName, icon);
        }
        return isSuccess;
    }


    @Override
    public String buildHtml(final KioskProfile kioskProfile, final boolean withBroadcast) {
        String htmlContent = loadHtml(kioskProfile);

        // The not-configured page means no template was used, so no icon work is queued.
        if (!NOT_CONFIGURED_HTML.equals(htmlContent)) {
            final List<MenuItem2> menuItems = kioskProfile.getMenuItems();
            // The task may run after this method has returned; with withBroadcast false it does
            // nothing, and the refresh goes out only when saveMenuIcons reports a change.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (withBroadcast && saveMenuIconsFrom(LockdownHtmlBuilder.this, menuItems)) {
                        getBroadcaster(LockdownHtmlBuilder.this).send(
                                Message2.create("net.quaritor.mobicontrol.lockdown.webview.refresh"));
                    }
                }
            });
        }

        return htmlContent;
    }

    @Override
    public boolean usesDeviceNameTag() {
        return hasDeviceNameTag;
    }

    @Override
    public List<String> getCustomDataKeys() {
        return customDataKeys;
    }

    @Override
    public boolean usesDeviceLocationTag() {
        return hasDeviceLocationTag;
    }

    @Override
    public boolean usesNetworkTags() {
        return hasNetworkTags;
    }

    @Override
    public boolean usesPhoneTags() {
        return hasPhoneTags;
    }

    /**
     * Returns the not-configured page when the file does not exist or reading throws IOException;
     * a null path fails the precondition before any file access.
     */
    public String loadHtml(KioskProfile kioskProfile) {
        final String filename = kioskProfile.getFilePath();

        Preconditions2.checkNotNullWithMessage(filename, String.format("filename cannot be null [%s]", filename));
        try {
            File inputFile = new File(filename);
            if (!inputFile.exists()) {
                LOG.warn("Error during reading template file : {} - does not exists", filename);
                return NOT_CONFIGURED_HTML;
            }
            Iterable<TagReplacer> replacers = tagReplacers.createReplacers(kioskProfile);
            return applyTagReplacers(inputFile, replacers);
        } catch (IOException e) {
            LOG.error("Error during reading template file ({})", filename, e);
            return NOT_CONFIGURED_HTML;
        }
    }

    /**
     * Populate {@code customDataKeys} with names of keys of custom data tags present in HTML.
     */
    void collectCustomData(String html) {
        // Captures the text between %MCCustomData: and the next %, refusing <, >, double quotes
        // and semicolons inside; for example %mccustomdata:Site% yields site. Keys are lowercased
        // with the English locale, and repeats are kept.
        final Pattern pattern = Pattern.compile("%MCCustomData:([^%<>\";]*?)%", Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(html);
        // Cleared first so keys from an earlier template do not linger.
        customDataKeys.clear();
        while (matcher.find()) {
            customDataKeys.add(matcher.group(1).toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Any one of the four phone tokens sets the flag.
     */
    void detectPhoneTags(String html) {
        final Pattern pattern = Pattern.compile(
                "%phonenumber%|%cell_provider%|%iccid%|%imsi%",
                Pattern.CASE_INSENSITIVE
        );
        final Matcher matcher = pattern.matcher(html);
        hasPhoneTags = matcher.find();
    }

    /**
     * These static accessors let the anonymous Runnable in buildHtml reach this instance's bus and
     * icon saving.
     */
    static MessageBus getBroadcaster(LockdownHtmlBuilder lockdownHtmlBuilder) {
        return lockdownHtmlBuilder.broadcaster;
    }

    static boolean saveMenuIconsFrom(
            LockdownHtmlBuilder lockdownHtmlBuilder,
            Iterable<MenuItem2> menuItems
    ) {
        return lockdownHtmlBuilder.saveMenuIcons(menuItems);
    }
}

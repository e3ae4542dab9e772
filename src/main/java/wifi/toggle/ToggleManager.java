/*
 * Central access point for feature toggles backed by a ToggleSource. A static instance, once set
 * with setInstance, serves the static isToggleEnabled and isToggleActive checks, which return
 * false until it is set. A toggle is active when it is in the static loaded set or the source's
 * current set. Writes go through the source followed by isAvailable, and the restart paths end the
 * process with System.exit.
 */
package wifi.toggle;

import com.google.inject.Inject;

import app.stream.FluentStream;

import app.function.Function1;

import app.util2.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToggleManager {

    private static final Logger logger = LoggerFactory.getLogger(ToggleManager.class);

    private static ToggleManager instance;
    /**
     * Static and shared by every ToggleManager. setLoadedToggles replaces it wholesale, and it is
     * only combined with the source's toggles inside isActive.
     */
    private static Set<String> loadedToggles = new HashSet<>();

    private final ToggleSource source;

    @Inject
    public ToggleManager(ToggleSource source) {
        this.source = source;
    }

    public static boolean isToggleEnabled(String toggleId) {
        ToggleManager instance = getInstance();
        return instance != null && instance.isEnabled(toggleId);
    }

    public static boolean isToggleActive(String toggleId) {
        ToggleManager instance = getInstance();
        return instance != null && instance.isActive(toggleId);
    }

    static synchronized void setLoadedToggles(Set<String> toggles) {
        loadedToggles = toggles;
    }

    public static synchronized void setInstance(ToggleManager instance) {
        ToggleManager.instance = instance;
    }

    public void applyToggle(String toggleName, boolean value) {
        source.setToggle(toggleName, value);
        // The result is discarded; the call is made for its side effect, which in ToggleSourceImpl
        // saves the current set as the stored one.
        source.isAvailable();
    }

    public void logActiveToggles() {
        logger.debug("active toggles: '{}'", Arrays.toString(source.getToggles().toArray()));
    }

    public void enableToggles(String value) {
        if (!StringUtils.isEmpty(value)) {
            // Example: "a,b" calls setToggle("a", true) then setToggle("b", true). Empty pieces,
            // such as the middle one in "a,,b", are passed on as empty names.
            FluentStream.of(value.split(",")).forEach(new Function1<Void, String>() {
                @Override
                public Void invoke(String name) {
                    source.setToggle(name, true);
                    return null;
                }
            });
            source.isAvailable();
        }
    }

    public boolean isEnabled(String toggleName) {
        boolean enabled = isActive(toggleName);
        logger.debug("toggleName = '{}', isEnabled = '{}'", toggleName, enabled);
        return enabled;
    }

    public boolean isActive(String toggleName) {
        return loadedToggles.contains(toggleName) || source.getToggles().contains(toggleName);
    }

    public void exitProcess() {
        System.exit(0);
    }

    public void restartIfNeeded() {
        Set<String> toggles = source.getToggles();
        String toggleNames = StringUtils.join(toggles, ",");
        // Any non-empty set causes an exit, whether or not it changed. The closing debug log is
        // reached only for an empty set.
        if (!toggles.isEmpty()) {
            logger.warn("restarting Toggles[{}]", toggleNames);
            exitProcess();
        }
        logger.debug("active toggles: '{}'", toggleNames);
    }

    void applyInitialToggles(ToggleSettings toggleSettings) {
        source.applyTo(toggleSettings);
    }

    public boolean isRebootRequired() {
        return source.isAvailable();
    }

    public void onSettingsUpdated() {
        // Exits only when the source reports that its set differs from the stored one; otherwise
        // it just logs the active toggles.
        if (isRebootRequired()) {
            logger.warn("toggles updated, exiting");
            exitProcess();
        }
        logActiveToggles();
    }

    public static ToggleManager getInstance() {
        return instance;
    }
}

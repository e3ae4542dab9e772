/*
 * Sits in front of the URL dispatcher and refuses web addresses while the browser-disable feature
 * reports an active state. A blocked URL is logged, a toast from a resource id is shown and true
 * is returned. Any other URL goes to the parent dispatcher.
 */
package app.kiosk;

import com.google.inject.Inject;

import app.launch.LaunchException;
import app.messagebus.MessageBus;
import app.util2.Preconditions2;

import java.util.Map;

import net.quaritor.mobicontrol.featurecontrol.feature.application.LgDisableBrowserFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.resources.ResourceIds;
import toast.ToastManager;

/**
 * Wrapper class to prevent launching http urls if browser is disabled
 */
public class BrowserDisabledUrlHandler extends UrlDispatcher {
    private static final Logger LOGGER = LoggerFactory.getLogger(BrowserDisabledUrlHandler.class);

    private final LgDisableBrowserFeature browserFeature;
    private final ToastManager messenger;

    @Inject
    public BrowserDisabledUrlHandler(LgDisableBrowserFeature disableBrowserFeature,
                                     Map<String, UriLaunchHandler> launchHandlers,
                                     MessageBus messageBus,
                                     ToastManager toast) {
        super(launchHandlers, messageBus);
        // Only the feature is checked for null here; the toast manager is stored as given.
        Preconditions2.checkNotNullWithMessage(disableBrowserFeature, "browserFeature parameter can't be null.");
        this.browserFeature = disableBrowserFeature;
        this.messenger = toast;
    }

    /**
     * Checks if browser is disabled via feature flag and url is http type.
     */
    @Override
    public boolean launch(String url) throws LaunchException {
        if (browserFeature.currentFeatureState() &&
           (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
            LOGGER.warn("Kiosk launcher will not launch URL {{}} as browser is disabled!", url);
            messenger.showResourceToast(ResourceIds.BROWSER_DISABLED);
            return true;
        }
        // Otherwise defer to the UrlDispatcher launch method.
        super.launch(url);
        return false;
    }
}

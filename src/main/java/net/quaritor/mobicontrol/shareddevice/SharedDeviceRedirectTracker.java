package net.quaritor.mobicontrol.shareddevice;

import com.google.common.base.Optional;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.shareddevice.CookieCleaner;

/**
 * Tracks the origins recently visited while shared device pages load and clears cookies
 * when the SSO page is reached after coming from the login page.
 *
 * <p>This tracker:
 * <ul>
 * <li>Maintains a rolling history of the last three visited domains</li>
 * <li>Clears cookies when the SSO page is loaded after a redirect from the login page</li>
 * </ul>
 * <p>
 * This class listens on the message bus for configuration changes and startup to refresh
 * the login page and SSO URLs, and clears cookies when a non-native user logs out.
 */
final class SharedDeviceRedirectTracker implements MessageReceiver, PageLoadListener {
    /**
     * Capacity of the origin history. Recording a fourth origin pushes out the oldest one.
     */
    private static final int                   MAX_RECENT_DOMAINS = 3;
    private static final Logger                LOGGER = LoggerFactory.getLogger(SharedDeviceRedirectTracker.class);

    /**
     * Holds origins in visit order, oldest at the head. It is emptied whenever cookies are cleared
     * for an SSO hit.
     */
    private final Queue<String>                recentVisitedDomains = new LinkedList<>();
    private final SharedDeviceManager          sharedDeviceManager;
    private final CookieCleaner                logoutCallback;
    /**
     * Both origins are recomputed from SharedDeviceManager on every configuration-changed or
     * startup message.
     */
    private       Optional<String>             loginPageOrigin;
    private       Optional<String>             sourceOrigin;

    SharedDeviceRedirectTracker(MessageBus messageBus, SharedDeviceManager sharedDeviceManager,
                                CookieCleaner logout) {
        // When a non-native user logs out, cookies are cleared with a null argument instead of the
        // login page origin.
        MessageReceiver logoutListener = msg -> {
            if (SharedDeviceConstants.LoginState.LOGGED_OUT.equals(msg.getOperation()) && !sharedDeviceManager.isNativeUser()) {
                logout.clearCookies(null);
            }
        };

        messageBus.subscribe(SharedDeviceConstants.MessageNames.CONFIGURATION_CHANGED, this);
        messageBus.subscribe(SharedDeviceConstants.MessageNames.LOGIN_STATUS_CHANGED, logoutListener);
        messageBus.subscribe("net.quaritor.mobicontrol.lifecycle.startup", this);

        this.sharedDeviceManager = sharedDeviceManager;
        logoutCallback = logout;
    }

    /**
     * Postcondition: Records a newly visited domain, removing the oldest if at capacity.
     *
     * @param domain The domain to record (nullable, ignored if null)
     */
    private void recordVisitedDomain(String domain) {
        if (domain != null) {
            recentVisitedDomains.add(domain);
            if (recentVisitedDomains.size() > MAX_RECENT_DOMAINS) {
                recentVisitedDomains.remove();
            }
        }
    }

    private static Optional<String> extractOrigin(Optional<String> url) {
        if (url.isPresent()) {
            try {
                URI uri = new URI(url.get());
                return Optional.of(uri.getScheme()+"://"+uri.getAuthority());
            } catch (URISyntaxException e) {
                LOGGER.error("Failed to parse URI \"{}\"!", url.get(), e);
            }
        }

        return url;
    }

    /**
     * Unlike extractOrigin, this keeps the path, so the SSO match compares path and fragment as
     * well as the host.
     */
    private static Optional<String> extractSourceOrigin(Optional<String> url) {
        if (!url.isPresent()) {
            LOGGER.debug("No source URL found");
            return Optional.absent();
        }

        return toOrigin(url.get());
    }

    /**
     * Checks if a domain was recently visited in the current tracking window.
     *
     * @param domain The domain to search for (format: "scheme://authority")
     * @return true if found in recent history, false otherwise
     */
    private boolean hasVisitedDomain(String domain){
        for (String d : recentVisitedDomains) {
            if (domain.equalsIgnoreCase(d)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the query from a URL string, keeping scheme, authority, path and fragment.
     *
     * @param url Full URL string
     * @return The URL without its query, or Optional.absent() on parse failure
     */
    private static Optional<String> toOrigin(String url) {
        try {
            URI uri   = new URI(url);
            URI noQ = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment());
            return Optional.of(noQ.toString());
        } catch (URISyntaxException e) {
            LOGGER.error("Failed to parse URI \"{}\"!", url, e);
        }

        return Optional.absent();
    }

    private void refreshOrigins() {
        loginPageOrigin = extractOrigin(sharedDeviceManager.getLoginPageUrl());
        sourceOrigin = extractSourceOrigin(sharedDeviceManager.getSourceUrl());
    }

    @Override
    public void onPageLoad(String currentUrl, Optional<String> previousUrl) {
        LOGGER.debug("New page being loaded for shared device! Current URL=\"{}\", previous URL=\"{}\"", currentUrl, previousUrl.orNull());
        LOGGER.debug("List of previously visited domain URL's= {}", recentVisitedDomains);
        String prevOrigin = extractOrigin(previousUrl).orNull();
        boolean isCurrentUrlSsoUrl = sourceOrigin.isPresent() && sourceOrigin.get().equalsIgnoreCase(toOrigin(currentUrl).orNull());
        // The login page counts as the source if it was the immediate previous page or any of the
        // last three recorded origins.
        boolean isRedirectedFromDse = loginPageOrigin.isPresent() && (loginPageOrigin.get().equalsIgnoreCase(prevOrigin) || hasVisitedDomain(loginPageOrigin.get()));
        LOGGER.debug("isCurrentUrlSsoUrl = {}, isRedirectedFromDse = {}", isCurrentUrlSsoUrl, isRedirectedFromDse);
        if(isCurrentUrlSsoUrl && isRedirectedFromDse){
            logoutCallback.clearCookies(loginPageOrigin.get());
            // Clearing happens before recording, so after an SSO hit the history holds only the
            // previous origin.
            recentVisitedDomains.clear();
        }
        // Only the previous page's origin is stored. The current URL becomes the next call's
        // previousUrl.
        recordVisitedDomain(prevOrigin);
    }

    @Override
    public void receive(Message2 message) {
        // The message content is ignored; every subscribed topic just triggers a refresh.
        refreshOrigins();
    }
}

/*
 * Decides which hosts may be reached while a lockdown is active, keeping an allowed-domain set
 * persisted in shared device settings as one comma-separated string. Lockdown messages from the
 * message bus toggle an atomic flag; while it is off, every host passes. Domains are lazily loaded
 * into a cached set on first access, and add, remove and clear update both the cache and storage.
 * The whitelist methods synchronize on the instance so the cache and stored string change
 * together.
 */
package app.shareddevice;

import android.net.Uri;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings;

@Subscriber
public final class LockdownWhitelist implements UrlWhitelistManager {
    private static final Logger logger = LoggerFactory.getLogger(LockdownWhitelist.class);

    private static final String DOMAIN_SEPARATOR = ",";

    public static final Companion Companion = new Companion();

    private final SharedDeviceSettings sharedDeviceSettings;
    /**
     * Starts false, so all hosts are allowed until a lockdown start message arrives.
     */
    private final AtomicBoolean lockdownActive;

    /**
     * Lazily filled cache of lowercase domains; null means it must be reloaded from storage on
     * next access.
     */
    private Set<String> whitelistDomains;

    @Inject
    public LockdownWhitelist(SharedDeviceSettings sharedDeviceSettingsStorage) {
        this.sharedDeviceSettings = sharedDeviceSettingsStorage;
        this.lockdownActive = new AtomicBoolean(false);
    }

    /**
     * Persists the whitelist domains in to shared storage after formatting them as a comma-separated string.
     *
     * @param whitelistDomains Set of whitelist domains.
     */
    private synchronized void saveDomains(Set<String> whitelistDomains) {
        // The -1 limit disables truncation, so every domain is written, e.g. {a.com, b.org}
        // becomes "a.com,b.org".
        sharedDeviceSettings.setDomainWhitelist(CollectionsKt.joinToString(whitelistDomains, DOMAIN_SEPARATOR, "", "", -1, "...", null));
        // Keeps a new mutable set as the cache so later reads skip parsing the stored string.
        this.whitelistDomains = CollectionsKt.toMutableSet(whitelistDomains);
    }

    @Override
    public synchronized boolean isWhitelisted(String host) {
        if (lockdownActive.get()) {
            // An empty whitelist during lockdown permits every host rather than blocking all.
            if (this.getWhitelistDomains().isEmpty()) {
                logger.info("Allowing access as domain set is empty");
                return true;
            }
            if (host != null && host.length() != 0) {
                Set<String> whiteList = this.getWhitelistDomains();
                // Matching is exact after lowercasing: with "mail.example.com" stored,
                // "MAIL.example.com" passes but "example.com" or "x.mail.example.com" do not.
                String lowerCase = host.toLowerCase(Locale.ROOT);
                return whiteList.contains(lowerCase);
            } else {
                logger.info("Disallowing access as Host is null");
                return false;
            }
        } else {
            logger.info("Allowing access as lockdown is disabled");
            return true;
        }
    }

    @Override
    public synchronized void addUrls(List<String> urls) {
        Set<String> domains = this.getWhitelistDomains();
        List<String> hosts = new ArrayList<>();
        for (String url : urls) {
            // Inputs without scheme and authority, such as a bare "example.com", yield no host and
            // are skipped.
            String host = Uri.parse(url).getHost();
            if (host != null) {
                host = host.toLowerCase(Locale.ROOT);
            } else {
                host = null;
            }
            if (host != null) {
                hosts.add(host);
            }
        }
        List<String> newDomains = new ArrayList<>();

        for (String domain : hosts) {
            // Only hosts not already present are collected, so storage is rewritten only when
            // something actually changes.
            if (!domains.contains(domain)) {
                newDomains.add(domain);
            }
        }

        if (!newDomains.isEmpty()) {
            // Mutates the cached set directly before persisting it.
            domains.addAll(newDomains);
            this.saveDomains(domains);
            logger.info("Added domains to whitelist: {}", newDomains);
        } else {
            logger.info("No new domains to add.");
        }

    }

    @Override
    public synchronized void removeUrls(List<String> urls) {
        Set<String> domains = this.getWhitelistDomains();
        List<String> hosts = new ArrayList<>();
        for (String url : urls) {
            String host = Uri.parse(url).getHost();
            if (host != null) {
                host = host.toLowerCase(Locale.ROOT);
            } else {
                host = null;
            }
            if (host != null) {
                hosts.add(host);
            }
        }

        List<String> matchingDomains = new ArrayList<>();
        for (String domain : hosts) {
            if (domains.contains(domain)) {
                matchingDomains.add(domain);
            }
        }

        // If none of the given hosts is in the whitelist, nothing is written to storage.
        if (!matchingDomains.isEmpty()) {
            domains.removeAll(matchingDomains);
            this.saveDomains(domains);
            logger.info("Removed domains from whitelist: {}", matchingDomains);
        } else {
            logger.info("No matching domains found for removal.");
        }
    }

    @Override
    public synchronized void clear() {
        sharedDeviceSettings.removeDomainWhitelist();
        // Dropping the cache forces the next getWhitelistDomains call to reload from the
        // now-cleared storage.
        this.whitelistDomains = null;
    }

    @Override
    public synchronized boolean hasUrl(String url) {
        Uri uri = Uri.parse(url);
        // A URL with no host is passed as null, which is refused during lockdown unless the
        // whitelist is empty.
        boolean isWhitelisted = this.isWhitelisted(uri.getHost());
        if (isWhitelisted) {
            logger.info("Url is in whitelist, allowing {}", url);
        } else {
            logger.info("Url is not in whitelist, disallowing access {}", url);
        }
        return isWhitelisted;
    }

    /**
     * Loads the whitelist domains from persistent storage, caches and returns them.
     *
     * @return Set of whitelist domains.
     */
    public final synchronized Set<String> getWhitelistDomains() {
        if (whitelistDomains == null) {
            String domains = sharedDeviceSettings.getDomainWhitelist();
            // Split on commas; blank pieces, e.g. from an empty stored string or "a.com,,b.com",
            // are dropped and the rest lowercased, so stored casing never affects matching.
            List<String> parts = StringsKt.split(domains, new String[]{DOMAIN_SEPARATOR}, false, 0);
            List<String> nonBlankParts = new ArrayList<>();

            for (String part : parts) {
                if (!StringsKt.isBlank(part)) {
                    nonBlankParts.add(part);
                }
            }

            Collection<String> lowerCaseParts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonBlankParts, 10));

            for (String part : nonBlankParts) {
                String lowerCase = part.toLowerCase(Locale.ROOT);
                lowerCaseParts.add(lowerCase);
            }

            this.whitelistDomains = CollectionsKt.toMutableSet(lowerCaseParts);
        }

        if (whitelistDomains == null) {
            return new LinkedHashSet<String>();
        }

        return whitelistDomains;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lockdown"))
    public final void handleLockdownMessage(Message2 message) {
        logger.info("handle lockdown {}", message);
        String action = message.getAction();
        if (action != null) {
            // Only "start" and "finish" change the flag; a null or any other action leaves
            // lockdown as it was. This method is not synchronized; the atomic flag is what makes
            // the update visible to whitelist checks.
            switch (action) {
                case "start":
                    lockdownActive.set(true);
                    break;
                case "finish":
                    lockdownActive.set(false);
                    break;
                default:
                    break;
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

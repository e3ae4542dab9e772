/*
 * Builds the set of packages that application blocking must skip. It merges the package name from
 * the application info accessor, a fixed common entry, injected OS and vendor sets, and user
 * additions kept in a preference store. User entries are saved as one boolean key per package. The
 * user section is reset either by a direct call or when the agentWipe message arrives through the
 * subscription. Every method synchronizes on the instance.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.ApplicationInfoAccessor;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Provides functionality to manage the never block list.
 * </p>
 */
@Subscriber
public class BaseNeverBlockListManager implements NeverBlockListManager {
    private final static Logger LOGGER = LoggerFactory.getLogger(BaseNeverBlockListManager.class);

    private static final String STORAGE_KEY = "NeverBlockList";

    // Applications which must not be blocked
    private static final ImmutableSet<String> COMMON_NEVER_BLOCK_LIST_ITEMS = ImmutableSet.of("android");

    private final PreferenceStore prefsStorage;
    private final ApplicationInfoAccessor applicationInfoAccessor;
    private final Set<String> osNeverBlockListItems;
    private final Set<String> vendorNeverBlockListItems;

    @Inject
    public BaseNeverBlockListManager(final ApplicationInfoAccessor applicationInfoAccessor,
                                     final ValueLookup deviceStorageProvider,
                                     @Named("os never block list") final Set<String> osNeverBlockListItems,
                                     @Named("vendor never block list") final Set<String> vendorNeverBlockListItems) {
        // The store is resolved once here and reused by every method.
        this.prefsStorage = deviceStorageProvider.resolveDefault(STORAGE_KEY);
        this.applicationInfoAccessor = applicationInfoAccessor;
        this.osNeverBlockListItems = osNeverBlockListItems;
        this.vendorNeverBlockListItems = vendorNeverBlockListItems;
    }

    private synchronized Set<String> getUserNeverBlockList() {
        // User entries are read fresh on each call, so an addition shows up in the next
        // getNeverBlockList result.
        return prefsStorage.getStringSet();
    }

    @Override
    public synchronized void addUserNeverBlockList(final String packageName) {
        // Each package is stored as its own key set to true; adding the same package again just
        // rewrites that key.
        prefsStorage.save(new PreferenceEditor(false).putBoolean(packageName, true));
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public synchronized void clearUserNeverBlockList() {
        // Saving an editor created with true and no entries serves as the reset. It runs both on
        // direct calls and when the agentWipe message is delivered.
        prefsStorage.save(new PreferenceEditor(true));
    }

    @Override
    public synchronized ImmutableSet<String> getNeverBlockList() {
        // The HashSet merges duplicates across the five sources, and its iteration order is
        // unspecified, so the order of the result carries no meaning.
        final Set<String> resultSet = new HashSet<>();

        resultSet.add(applicationInfoAccessor.getPackageName());
        resultSet.addAll(COMMON_NEVER_BLOCK_LIST_ITEMS);
        resultSet.addAll(osNeverBlockListItems);
        resultSet.addAll(vendorNeverBlockListItems);
        resultSet.addAll(getUserNeverBlockList());

        LOGGER.debug("add Never Block List");
        // The guard skips the loop over the whole set when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            for (final String packageName : resultSet) {
                LOGGER.debug("Never block: {}", packageName);
            }
        }

        // Callers get an immutable snapshot that later additions to the user list do not change.
        return ImmutableSet.copyOf(resultSet);
    }
}

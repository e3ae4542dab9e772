/*
 * Builds HTTP header lists for catalog requests as immutable name/value entries. Callers pass
 * kotlin Pairs to get, which converts each one into a SimpleImmutableEntry in order.
 * getDeviceIdHeader feeds a single device id pair through the same path.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

public final class AppCatalogHttpHeaderProvider {

    private static final String DEVICE_ID_KEY = "DeviceId";
    public static final Companion Companion = new Companion();
    private final ConnectionSettings connectionSettings;

    @Inject
    public AppCatalogHttpHeaderProvider(ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    /**
     * Pre-sizes the buffer with the list's size; the 10 applies only to non-collection iterables.
     * Duplicate names and their order are kept, and empty input gives an empty list.
     */
    public final List<AbstractMap.SimpleImmutableEntry<String, String>> get(List<Pair<String, String>> customHeaders) {
        List<AbstractMap.SimpleImmutableEntry<String, String>> headers =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(customHeaders, 10));
        for (Pair<String, String> pair : customHeaders) {
            headers.add(new AbstractMap.SimpleImmutableEntry<>(pair.getFirst(), pair.getSecond()));
        }
        return CollectionsKt.toList(headers);
    }

    /**
     * Reads the device id from the connection settings on each call, so a changed id appears in
     * the next header list.
     */
    public final List<AbstractMap.SimpleImmutableEntry<String, String>> getDeviceIdHeader() {
        return get(CollectionsKt.listOf(TuplesKt.to(DEVICE_ID_KEY, connectionSettings.getDeviceId().get())));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

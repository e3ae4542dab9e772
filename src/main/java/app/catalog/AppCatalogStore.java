/*
 * Holds the latest catalog as enterprise and snap entries, plus a flag saying whether the last
 * refresh produced a list. refresh parses through parseDisabledApps, sets the flag, then replaces
 * the entries; getApps and isEnabled read that state from any thread.
 */
package app.catalog;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.collections.CollectionsKt;

public final class AppCatalogStore implements AppCatalogService {

    private final AppCatalogParser jsonProcessor;
    private final AtomicBoolean loaded;
    private final List<AppCatalogEntry> entries;

    @Inject
    public AppCatalogStore(final AppCatalogParser appCatJsonProcessor) {
        jsonProcessor = appCatJsonProcessor;
        entries = new CopyOnWriteArrayList<>();
        loaded = new AtomicBoolean(false);
    }

    private List<AppCatalogEntry> parseJson(String json) throws AppCatalogException {
        // An empty string counts as no catalog and skips the parser.
        if (json.length() == 0) return null;
        return jsonProcessor.parseDisabledApps(json).orNull();
    }

    @Override
    public List<AppCatalogEntry> getApps() {
        // Returns a copy, so callers cannot change the stored entries.
        return CollectionsKt.toList(entries);
    }

    @Override
    public boolean isEnabled() {
        return loaded.get();
    }

    @Override
    public void refresh(String appCatalogJson) throws AppCatalogException {
        List<AppCatalogEntry> list = parseJson(appCatalogJson);
        // With no result only the flag drops; the previously stored entries stay as they were.
        if (list == null) {
            this.loaded.set(false);
            return;
        }
        this.loaded.set(true);
        this.entries.clear();
        List<AppCatalogEntry> filtered = new ArrayList<>();
        for (AppCatalogEntry entry : list) {
            if (entry.getType().isEnterpriseApp() || entry.getType().isSnapApp()) {
                filtered.add(entry);
            }
        }
        this.entries.addAll(filtered);
    }
}

/*
 * Builds the installed-program list for a snapshot by merging two sources into one string stored
 * under the Programs key. add delegates to addPrograms, which numbers each entry into a nested
 * KeyValueStore and then serializes that store with toColonString. Because the item's name
 * (ProgramListItem) differs from the key it writes, getKeys is overridden so SnapshotItemRegistry
 * indexes it under Programs. Partial snapshots exclude it.
 */
package device.snapshot;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.snap.InstalledAppsSource;
import app.util2.KeyValueStore;
import app.util2.StringUtils;
import net.quaritor.mobicontrol.appcontrol.ApplicationListCollector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Snapshot item for list of installed programs
 */
public class InstalledProgramsItem extends SnapshotItem {
    private static final String PROGRAM_LIST_ITEM_NAME = "ProgramListItem";
    private static final String PROGRAM_KEY_PREFIX = "program";
    private static final String PROGRAMS_KEY = "Programs";

    private final static Logger LOG = LoggerFactory.getLogger(InstalledProgramsItem.class);

    private final ApplicationListCollector applicationListCollector;
    private final InstalledAppsSource programsSource;

    @Inject
    public InstalledProgramsItem(final ApplicationListCollector applicationListCollector,
                                 final InstalledAppsSource programsSource) {
        this.applicationListCollector = applicationListCollector;
        this.programsSource = programsSource;
    }

    /**
     * Adds list of installed programs to snapshot, combining the lists of
     * {@link ApplicationListCollector} and the installed apps source.
     *
     * @param items {@link KeyValueStore} items in snapshot message
     */
    private void addPrograms(final KeyValueStore items) {
        final KeyValueStore programs = new KeyValueStore();

        // The collector's list is copied into a new ArrayList so the second source can be appended
        // to it; collector entries keep the lower indexes.
        List<String> apps = new ArrayList<>(applicationListCollector.getInstalledApplicationsInfo());

        apps.addAll(programsSource.getInstalledApplicationsInfo());

        int index = 0;

        for (final String program : apps) {
            // Each entry takes its position as a key suffix and is wrapped in double quotes, e.g.
            // apps [a, b] give program0 = "a" and program1 = "b".
            programs.putString(PROGRAM_KEY_PREFIX + index, "\"" + program + "\"");
            index++;
        }

        final String programString = programs.toColonString();

        // A blank result logs an error and leaves Programs out of the snapshot.
        if (StringUtils.isBlank(programString)) {
            LOG.error("Installed Program list is empty!");
        } else {
            items.putString(PROGRAMS_KEY, programString);
        }
    }

    @Override
    public void add(final KeyValueStore items) {
        addPrograms(items);
    }

    @Override
    public Set<String> getKeys() {
        return Collections.singleton(PROGRAMS_KEY);
    }

    @Override
    public String getName() {
        return PROGRAM_LIST_ITEM_NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}

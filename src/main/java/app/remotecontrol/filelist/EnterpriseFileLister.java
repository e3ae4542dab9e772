/*
 * FileLister variant whose built-in expectations add enterprise storage. A listing of / also
 * probes sdcard and enterprise, and a listing of /enterprise/ probes usr. FileLister merges these
 * names with those stored in ExpectedFilesStorage for the same path, then keeps each one that
 * exists and passes the filter.
 */
package app.remotecontrol.filelist;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import app.storage2.FileStoreApi;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public final class EnterpriseFileLister extends FileLister {

    private static final String ROOT_PATH = "/";

    private static final String SDCARD_NAME = "sdcard";
    private static final String ENTERPRISE_ROOT_PATH = "/enterprise/";
    private static final String ENTERPRISE_NAME = "enterprise";
    private static final String USR_NAME = "usr";

    public static final Companion Companion = new Companion();

    private static final Set<String> SDCARD_FOLDERS = ImmutableSet.of(SDCARD_NAME, ENTERPRISE_NAME);
    private static final Set<String> ENTERPRISE_FOLDERS = ImmutableSet.of(USR_NAME);
    /**
     * Keys end in a forward slash because FileLister looks them up with a path in that form, for
     * example "/enterprise/". It then probes that path plus each name, here "/enterprise/usr". A
     * key written without the slash would never match.
     */
    private static final Map<String, Set<String>> EXPECTED_FILES_BY_ROOT =
            ImmutableMap.of(ROOT_PATH, SDCARD_FOLDERS, ENTERPRISE_ROOT_PATH, ENTERPRISE_FOLDERS);

    @Inject
    public EnterpriseFileLister(
            ExpectedFilesStorage expectedFilesStorage,
            FileStoreApi fileSystem) {
        super(expectedFilesStorage, fileSystem);
    }

    @Override
    protected Map<String, Set<String>> getExpectedFilesByRoot() {
        return EXPECTED_FILES_BY_ROOT;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

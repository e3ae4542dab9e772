/*
 * FileLister variant whose built-in expectations cover shared storage: a listing of / also probes
 * sdcard and storage, and a listing of /storage/ probes IPSM. The sets and map are built with
 * Kotlin's setOf, mapOf and to helpers called from Java.
 */
package app.remotecontrol.filelist;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import app.storage2.FileStoreApi;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

public final class StorageFileLister extends FileLister {

  private static final String ROOT_PATH = "/";
  private static final String SDCARD_NAME = "sdcard";
  private static final String STORAGE_ROOT_PATH = "/storage/";
  private static final String STORAGE_NAME = "storage";
  private static final String IPSM_NAME = "IPSM";

  public static final Companion Companion = new Companion();

  private static final Set<String> SDCARD_FOLDERS =
      SetsKt.setOf(new String[]{SDCARD_NAME, STORAGE_NAME});
  private static final Set<String> IPSM_FOLDERS = SetsKt.setOf(IPSM_NAME);
  /**
   * Keys end in a forward slash to match the path FileLister looks up. When that path is
   * "/storage/", the name is probed as "/storage/IPSM", and it is returned only if it exists and
   * passes the filter.
   */
  private static final Map<String, Set<String>> EXPECTED_FILES_BY_ROOT =
      MapsKt.mapOf(TuplesKt.to(ROOT_PATH, StorageFileLister.SDCARD_FOLDERS), TuplesKt.to(STORAGE_ROOT_PATH, StorageFileLister.IPSM_FOLDERS));

  @Inject
  public StorageFileLister(
      ExpectedFilesStorage expectedFilesStorage, FileStoreApi fileSystem) {
    super(expectedFilesStorage, fileSystem);
  }

  @Override
  protected Map<String, Set<String>> getExpectedFilesByRoot() {
    return StorageFileLister.EXPECTED_FILES_BY_ROOT;
  }

  public static final class Companion {
    private Companion() {
    }
  }
}

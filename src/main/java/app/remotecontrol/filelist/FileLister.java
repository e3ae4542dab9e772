/*
 * Lists a directory for remote control by merging what the file system returns for a wildcard with
 * names expected to exist there. Expected names are those stored in ExpectedFilesStorage for the
 * path plus the per-root set from getExpectedFilesByRoot, which subclasses override. Each expected
 * name is looked up through FileStoreApi and kept only if it exists and passes the same filter.
 * Entries such as sdcard under / therefore appear even when the direct listing leaves them out.
 */
package app.remotecontrol.filelist;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import app.storage2.FileStoreApi;
import app.util2.FileUtils2;
import app.util2.FileWrapper;
import app.util2.SetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileLister {

  private static final String ROOT = "/";
  private static final String SDCARD = "sdcard";

  private static final Logger LOG = LoggerFactory.getLogger(FileLister.class);

  private final ExpectedFilesStorage expectedFilesStorage;
  private final FileStoreApi fileSystem;

  private static final Set<String> SDCARD_SET = Collections.singleton(SDCARD);

  private static final Map<String, Set<String>> DEFAULT_EXPECTED_FILES =
      ImmutableMap.of(ROOT, SDCARD_SET);

  @Inject
  FileLister(ExpectedFilesStorage expectedFilesStorage, FileStoreApi fileSystem) {
    this.expectedFilesStorage = expectedFilesStorage;
    this.fileSystem = fileSystem;
  }

  /**
   * Builds each candidate by plain concatenation, so path must already end with a separator. A
   * name that is missing or rejected by the filter is logged at warn level and skipped; nothing is
   * thrown.
   */
  private List<File> listExistingFiles(String path, Set<String> fileNames, WildcardFilter filter) {
    List<File> existingExpectedFiles = new ArrayList<>();
    for (String fileName : fileNames) {
      FileWrapper fileWrapper = fileSystem.getFileInfo(path + fileName);
      if (fileWrapper.exists2() && filter.accept(fileWrapper.getFile())) {
        existingExpectedFiles.add(fileWrapper.getFile());
        LOG.debug("'{}' exists: canRead = {}, canWrite = {}, canExecute = {}",
            fileName,
            fileWrapper.isReadable(), fileWrapper.isWritable(), fileWrapper.isExecutable()
        );
      } else {
        LOG.warn("'{}' either does not exist or does not match filter: {}", fileName, filter);
      }
    }
    return existingExpectedFiles;
  }

  private List<File> listExpectedFiles(File currentPath, WildcardFilter filter) {
    List<File> result = new ArrayList<>();
    // The lookup key and the concatenation prefix both need a forward-slash path with a trailing
    // separator, matching map keys such as "/" and "/storage/".
    String path = FileUtils2.toForwardSlashes(
        FileUtils2.withTrailingSeparator(currentPath.getPath()));
    Set<String> expectedFiles = getExpectedFiles(path);
    if (!expectedFiles.isEmpty()) {
      LOG.info(
          "Was unable to see any files in {}. "
              + "But we expect {} be present, so return them if they actually exist.",
          path, Arrays.toString(expectedFiles.toArray())
      );
      result = listExistingFiles(path, expectedFiles, filter);
    }
    return result;
  }

  private Set<String> getExpectedFiles(String path) {
    // The stored set is new on each call, so adding the built-in names to it leaves the shared
    // immutable per-root map untouched.
    Set<String> expectedFiles = expectedFilesStorage.getExpectedFiles(path);
    Set<String> additionalExpectedFiles = getExpectedFilesByRoot().get(path);
    // A path with no entry in the per-root map yields null, which adds nothing.
    if (additionalExpectedFiles != null) {
      expectedFiles.addAll(additionalExpectedFiles);
    }
    return expectedFiles;
  }

  /**
   * Override point: subclasses return their own root-to-names map; the default maps "/" to
   * {sdcard}.
   */
  protected Map<String, Set<String>> getExpectedFilesByRoot() {
    return DEFAULT_EXPECTED_FILES;
  }

  public Set<File> listFiles(File currentPath, WildcardFilter filter) {
    // When the directory cannot be listed, the Optional is absent and files stays null; that null
    // is what SetUtils.union receives together with the expected files.
    Optional<File[]> filesByWildcard = FileUtils2.listFilesOptional(currentPath, filter);
    List<File> files = null;
    if (filesByWildcard.isPresent()) {
      files = Arrays.asList(filesByWildcard.get());
    }
    // A file found both ways appears once, because the result is a Set and File equality compares
    // paths.
    return SetUtils.union(files, listExpectedFiles(currentPath, filter));
  }
}

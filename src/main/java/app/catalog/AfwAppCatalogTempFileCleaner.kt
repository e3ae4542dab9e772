package app.catalog

import app.storage2.PathProvider
import app.catalog.provider.CatalogSource
import app.util2.FileUtils2
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogNameNormalizer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File
import java.io.IOException
import javax.inject.Singleton

@Singleton
class AfwAppCatalogTempFileCleaner @Inject constructor(
    private val environment: PathProvider,
    private val scope: CoroutineScope,
    private val dispatcherProvider: CatalogSource
) {

    private val mutex = Mutex()

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(AfwAppCatalogTempFileCleaner::class.java)
    }

    fun deleteTempFile(file: File) {
        // delete() reports failure by returning false, not throwing; the file is left in place.
        if (!file.delete()) {
            LOGGER.debug("Can't delete file {} on download error", file.path)
        }
    }

    /**
     * Removes the APK files from the Tmp folder whose names are in [currentEnterpriseApkNames].
     *
     * @param currentEnterpriseApkNames - apk names which should be removed.
     */
    suspend fun deleteUnusedFiles(currentEnterpriseApkNames: Set<String>) {
        // Serializes overlapping cleanups started by separate launches so two passes never list
        // and delete the same directory at once.
        mutex.withLock {
            try {
                // A null listing throws here and is caught below as a generic Exception, so
                // nothing is deleted and only an error is logged.
                FileUtils2.listFileNames(File(environment.getTmpDirectory()))!!
                    .asSequence()
                    .filter { isUnusedApkFile(currentEnterpriseApkNames, it) }
                    .forEach {
                        val file = File(environment.getTmpDirectory(), it)
                        LOGGER.debug("unusedTempFile {}", file.path)
                        deleteTempFile(file)
                    }
            } catch (ioEx: IOException) {
                LOGGER.error("IOException while removing unused temp files", ioEx)
            } catch (ex: Exception) {
                LOGGER.error("Exception while removing unused temp files", ex)
            }
        }
    }

    /**
     * Remove unused files: apk files of enterprise apps from the previous settings which are
     * neither in the new settings nor in the new disabled apps.
     */
    fun removeUnusedTempFile(
        newSettings: Map<String, AppCatalogEntry>,
        previousSettings: Map<String, AppCatalogEntry>,
        newDisabledApps: Map<String, AppCatalogEntry>,
        previousDisabledApps: Map<String, AppCatalogEntry>
    ) {
        // Returns at once; deletion runs later in the scope, so callers must not expect the files
        // gone on return.
        scope.launch (dispatcherProvider.unavailableCatalog()) {
            // Union of both previous maps; the set drops a name found in both.
            val unusedEnterpriseApkNames = buildSet {
                addAll(
                    collectEnterpriseApkNames(
                        previousSettings,
                        newSettings,
                        newDisabledApps
                    )
                )
                addAll(
                    collectEnterpriseApkNames(
                        previousDisabledApps,
                        newSettings,
                        newDisabledApps
                    )
                )
            }

            // Skips listing the directory when nothing is unused.
            if (unusedEnterpriseApkNames.isNotEmpty()) {
                LOGGER.debug("Removing unused temp files with size {}", unusedEnterpriseApkNames.size)
                deleteUnusedFiles(unusedEnterpriseApkNames)
            }
        }
    }

    /**
     * Collects the apk names of the enterprise apps in [mapToCheckForUnused] which are in neither
     * [mapToCompare1] nor [mapToCompare2].
     */
    private fun collectEnterpriseApkNames(
        mapToCheckForUnused: Map<String, AppCatalogEntry>,
        mapToCompare1: Map<String, AppCatalogEntry>,
        mapToCompare2: Map<String, AppCatalogEntry>
    ): Set<String> {
        return buildSet {
            for ((appId, appCatalogEntry) in mapToCheckForUnused) {
                // A name counts as unused only if its app id is absent from both compared maps.
                // Example: previous {A, B}, new settings {B}, new disabled {} gives A's file only,
                // if A is enterprise.
                if (!mapToCompare1.containsKey(appId)
                    && !mapToCompare2.containsKey(appId)
                    && appCatalogEntry.type.isEnterpriseApp()
                ) {
                    // The built name must equal the file name in the tmp directory exactly, or
                    // isUnusedApkFile never matches it.
                    add(
                        AppCatalogNameNormalizer.INSTANCE.normalizeNameWithAppIdAndVersion(appCatalogEntry)
                                + ".apk"
                    )
                }
            }
        }
    }

    /**
     * Checks if the [fileName] is an apk file present in [currentApps], files which are not apk files will be ignored.
     *
     * @return true if the fileName is an apk file and file name is in currentApps.
     */
    private fun isUnusedApkFile(
        currentApps: Set<String>,
        fileName: String
    ): Boolean {
        // Exact, case-sensitive match, so "app.APK" is never deleted.
        return fileName.endsWith(".apk") && currentApps.contains(fileName)
    }
}

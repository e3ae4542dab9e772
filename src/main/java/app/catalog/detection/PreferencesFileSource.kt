/*
 * Gives a directory collector the preferences directory and a file filter, which narrows accepted
 * files to names in the detection list when the collector is enabled.
 */
package app.catalog.detection

import app.storage2.PathProvider
import app.util2.PathResolver
import java.io.File
import javax.inject.Inject

class PreferencesFileSource @Inject constructor(
        private val sharedPrefsManager: PathResolver,
        environment: PathProvider) : DirectoryCollector(environment) {

    companion object {
        private val detectionFileNames = listOf(
                "rc_detection.xml")
    }

    /**
     * The source directory is the parent of the path resolved for "prefs".
     */
    override fun getSourceDir(): File = File(sharedPrefsManager.resolve("prefs").parent as String)

    override fun getName2(): String = "Preferences"

    override fun getFileFilter(): (File) -> Boolean {
        return { file -> acceptDetectionFile(file) }
    }

    // When enabled, only the detection preference files are accepted.
    private fun acceptDetectionFile(file: File) : Boolean {
        // Both branches still apply the inherited filter; being enabled only adds the name check.
        return  if (isEnabled)
            (file.name in detectionFileNames) && super.getFileFilter().invoke(file)
        else super.getFileFilter().invoke(file)
    }
}

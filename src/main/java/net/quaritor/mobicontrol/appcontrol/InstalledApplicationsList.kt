package net.quaritor.mobicontrol.appcontrol

interface InstalledApplicationsList {

    val appPackageNameList: List<String?>

    /**
     * The suspending variants deliver their result when the list is free, while the property
     * returns the list directly.
     */
    suspend fun getAppPackageNameList(): List<String?>

    suspend fun getAppInfoList(): List<String?>

    suspend fun addPackage(packageName: String?): Boolean

    suspend fun removePackage(packageName: String?): Boolean

    suspend fun updatePackages(packageList: List<String>)

    suspend fun initializeAppList()
}

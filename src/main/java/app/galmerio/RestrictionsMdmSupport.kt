/*
 * Works out whether the device runs as a companion COPE managed profile by reading an integer
 * management type from this app's own application restrictions. The first value read is cached in
 * companion preferences. Detection needs both the parent detector's check and a cached type equal
 * to the managed-profile value. Both the supported and the detected sets report only the companion
 * COPE managed-profile model.
 */
package app.galmerio

import android.content.Context
import android.content.RestrictionsManager
import app.bootstrap.MetaDataReader
import app.companion.CompanionStore
import app.policy.DeviceModel2
import java.util.EnumSet

class RestrictionsMdmSupport(
    context: Context,
    metaDataReader: MetaDataReader,
    private val companionPreferences: CompanionStore
) : CompanionMdmDetector(context, metaDataReader) {

    override fun getSupportedMdms(enabled: Boolean): Set<DeviceModel2> =
        DeviceModel2.COMPANION_COPE_MANAGED_PROFILE.listSupportedMdms()

    override fun isDetected(enabled: Boolean): Boolean {
        // The restrictions are read only while nothing is cached; once a value other than -1 is
        // stored, later changes to the restrictions are ignored. If the key is absent, -1 is
        // written back, so the read repeats on the next call.
        if (companionPreferences.managementType == NO_MANAGEMENT_TYPE) {
            companionPreferences.setManagementType(managementType)
        }

        return super.isDetected(enabled) &&
                companionPreferences.managementType == MANAGED_PROFILE_TYPE
    }

    override fun getDetectedMdms(enabled: Boolean): Set<DeviceModel2> = EnumSet.of(DeviceModel2.COMPANION_COPE_MANAGED_PROFILE)

    private val managementType: Int
        get() {
            val restrictionsManager = context.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager

            // getInt falls back to -1 when the key is missing.
            return restrictionsManager.applicationRestrictions.getInt(MANAGEMENT_TYPE_KEY, NO_MANAGEMENT_TYPE)
        }

    companion object {
        private const val NO_MANAGEMENT_TYPE = -1;
        private const val MANAGED_PROFILE_TYPE = 2
        private const val MANAGEMENT_TYPE_KEY = "ManagementType"
    }
}

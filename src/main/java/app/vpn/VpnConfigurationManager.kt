/*
 * Applies and removes the VPN profiles held in settings storage through profile managers picked by
 * VpnPolicyKey. doApply reads every stored profile, hands each to its manager and publishes a
 * success or error event, then deletes device profiles that are no longer in storage. If
 * credential storage is not usable, it asks for an unlock, sets the applied flag and throws. A
 * later bus message retries once storage is usable and settings are pending. doApply and doWipe
 * are synchronized, so an apply and a wipe never run at the same time on one instance.
 */
package app.vpn

import execution.Pipeline
import app.feature.FeatureException
import app.feature.FeatureNotSupportedException
import app.feature.PayloadDescriptor
import app.feature.PayloadExecutor
import app.feature.PayloadIdentity
import app.keystore.CredentialStorage
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import policy.feature.FeatureType
import app.util2.KeyValueStore
import com.google.inject.Inject
import net.quaritor.mobicontrol.admin.AdminContext
import net.quaritor.mobicontrol.reporting.FeatureReport
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.ArrayList
import java.util.Collections

/**
 * Implementation of VPN DS.
 */
@Subscriber
class VpnConfigurationManager @Inject internal constructor(
        clientVpnManagers: Map<VpnPolicyKey, VpnProfileManager>, private val messageBus: MessageBus,
        private val vpnSettingsStorage: VpnSettingsStorage, private val vpnDsErrorFactory: VpnEventReporter, adminContext: AdminContext, executionPipeline: Pipeline,
        private val keyStoreLockManager: CredentialStorage, private val reportingFeatureTaskExecutor: PayloadExecutor) :
        VpnAdminTaskBase(adminContext, executionPipeline, reportingFeatureTaskExecutor, vpnSettingsStorage) {

    /**
     * The injected map is wrapped read-only, and getClientVpnManagers hands out this same view.
     */
    private val clientVpnManagers: Map<VpnPolicyKey, VpnProfileManager> = Collections.unmodifiableMap(clientVpnManagers)

    private fun reportError(profileName: String, reason: String?) {
        messageBus.publish(vpnDsErrorFactory.reportError(profileName, reason))
    }

    /**
     * Returns true only when every profile was applied. For example, three profiles where one has
     * no manager give configured = 2, which is not 3, so the result is false. An empty collection
     * gives 0 == 0, which is true. A failed profile never stops the loop.
     */
    private fun configureProfiles(currentVpnSettingsList: Collection<VpnProfile>): Boolean {
        var result = true
        val total = currentVpnSettingsList.size
        var configured = 0
        for (profile in currentVpnSettingsList) {
            try {
                val manager = clientVpnManagers[VpnPolicyKey.fromProfile(profile)]
                if (manager == null) {
                    reportError(profile.name, "unknown")
                } else if (manager.applyProfile(profile)) {
                    configured++
                    reportSuccess(profile)
                } else {
                    LOGGER.error("Failed configuring profile {manager={}} ", manager.javaClass.simpleName)
                    reportError(profile.name, "unknown")
                }
            } catch (e: FeatureException) {
                LOGGER.error("Failed to configure VPN profile: {}", profile.name, e)
                reportError(profile.name, e.message)
            }

        }
        if (configured != total) {
            result = false
        }
        return result
    }

    /**
     * The name is deleted from every manager that lists it. A failure in one manager is logged at
     * debug and does not stop the others.
     */
    private fun removeOrphanedProfile(profileName: String) {
        for (manager in clientVpnManagers.values) {
            try {
                if (manager.adminProfileNames.contains(profileName)) {
                    manager.deleteProfile2(profileName)
                }
            } catch (e: Exception) {
                LOGGER.debug("with exceptions ", e)
            }

        }
    }

    /**
     * The orphan cleanup step runs whether or not configuration succeeded. The applied flag is
     * set, and the exception thrown, only after that step.
     */
    private fun installProfiles(currentVpnSettingsList: Collection<VpnProfile>) {
        val allConfigured = configureProfiles(currentVpnSettingsList)
        applyProfilesAsync(currentVpnSettingsList)
        if (!allConfigured) {
            vpnSettingsStorage.setApplied(true)
            throw createConfigException()
        } else {
            vpnSettingsStorage.setApplied(false)
        }
    }

    /**
     * applyProfiles first deletes managed profiles missing from the list, then each listed profile
     * is deleted through its manager. Profiles with no matching manager are skipped.
     */
    private fun removeProfiles(currentVpnSettingsList: Collection<VpnProfile>) {
        applyProfiles(currentVpnSettingsList)
        for (profile in currentVpnSettingsList) {
            val manager = clientVpnManagers[VpnPolicyKey.fromProfile(profile)]
            manager?.deleteProfile2(profile.name)
        }
    }

    /**
     * Collects names only from supported managers. A manager whose lookup throws adds nothing, and
     * duplicate names collapse into one entry.
     */
    private fun getManagedProfileNames(): Set<String> {
        return buildSet {
            for (manager in clientVpnManagers.values) {
                if (manager.isSupported) {
                    try {
                        val collection: Collection<String> = manager.adminProfileNames
                        addAll(collection)
                    } catch (e: Exception) {
                        LOGGER.debug("with exceptoin: ", e)
                    }

                }
            }
        }
    }

    /**
     * For example, if managers hold {A, B, C} and storage has [A, B], the orphans are {C}.
     */
    private fun findOrphanedProfiles(list: Collection<VpnProfile>): Set<String> {
        return getManagedProfileNames() - toProfileNames(list).toSet()
    }

    private fun createConfigException(): FeatureException {
        return FeatureException("vpn", vpnDsErrorFactory.setProfileErrorMessage)
    }

    private fun createCredentialException(): FeatureNotSupportedException {
        return FeatureNotSupportedException("vpn", vpnDsErrorFactory.setProfileErrorMessage!!)
    }

    private fun reportSuccess(profile: VpnProfile) {
        messageBus.publish(vpnDsErrorFactory.buildAccountCreatedEvent(profile))
    }

    /**
     * The count is read once. An index that fails to read is logged, reported by its name and
     * skipped, so the result can be shorter than accountCount. doApply treats that as a failure.
     */
    fun readProfilesFromStorage(): List<VpnProfile> {
        val count = vpnSettingsStorage.accountCount
        val list = ArrayList<VpnProfile?>()
        var index = 0
        while (index < count) {
            try {
                val profile = vpnSettingsStorage.getSettings(index)
                list.add(profile)
            } catch (e: VpnSettingsException) {
                LOGGER.error("Failed to read VPN profile at index {} from storage", index, e)
                reportError(vpnSettingsStorage.getProfileName(index), "Failed to read VPN Profile")
            }

            index++
        }
        return list.filterNotNull()
    }

    @Subscriptions(
            Subscription("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
            Subscription("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
            Subscription("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET"))
    /**
     * Retries the apply only when credential storage is usable and pending settings exist. A
     * FeatureException here is logged and not passed back to the bus.
     */
    fun onMessageReceived(message: Message2) {
        LOGGER.debug("Got message: {}", message)
        if (keyStoreLockManager.isUsable && vpnSettingsStorage.hasPending()) {
            try {
                applyWithReporting()
            } catch (e: FeatureException) {
                LOGGER.error("Failed applying pended VPN settings", e)
            }

        }
    }

    /**
     * With settings, the payload identity combines them with storage; with null, storage itself is
     * the identity. A report is stored first, then doApply runs inside executeAndReport.
     */
    override fun applyWithReporting(settings: KeyValueStore?) {
        val payloadIdentity: PayloadIdentity = if (settings != null) PayloadDescriptor(settings, vpnSettingsStorage) else vpnSettingsStorage
        reportingFeatureTaskExecutor.reporter.storeReport(FeatureReport.newBuilder(payloadType)
                .withPayloadIdSource(payloadIdentity)
                .readFrom(settings)
                .withContainerId("")
                .build())
        reportingFeatureTaskExecutor.executeAndReport(payloadType, vpnSettingsStorage, settings, true) { this.doApply() }
    }

    @Synchronized
    override fun doApply() {
        if (keyStoreLockManager.isUsable) {
            val list = readProfilesFromStorage() as MutableList<VpnProfile>
            installProfiles(list)
            LOGGER.debug("[apply] VPN accounts in storage = {}, successfully read accounts = {}", vpnSettingsStorage.accountCount, list.size)
            // This check runs after installProfiles. A profile that could not be read from storage
            // fails the apply even when every profile that was read got configured.
            if (vpnSettingsStorage.accountCount != list.size) {
                throw createConfigException()
            }
        } else {
            // If storage is not usable, an unlock is requested, the applied flag is set and a
            // pending status is sent before the exception tells the executor the apply could not
            // run.
            keyStoreLockManager.unlock(false)
            vpnSettingsStorage.setApplied(true)
            this.sendPendingInstallationStatus()
            LOGGER.warn("[apply] Cannot apply as credential storage is not usable!")
            throw createCredentialException()
        }
    }

    /**
     * Rollback does nothing, so a failed apply leaves whatever profiles were already configured.
     */
    override fun doRollback() {}

    @Synchronized
    override fun doWipe() {
        // Profiles must be read before clearAll, because after clearing there would be nothing
        // left to delete from the managers.
        val list = readProfilesFromStorage() as MutableList<VpnProfile>
        removeProfiles(list)
        vpnSettingsStorage.clearAll()
        keyStoreLockManager.cancelPendingUnlock()
    }

    override fun getPayloadType(): FeatureType {
        return FeatureType.VPN
    }

    /**
     * Removes only profiles that managers hold but the given collection lacks; listed profiles are
     * left alone.
     */
    override fun applyProfiles(currentVpnSettingsList: Collection<VpnProfile>) {
        LOGGER.debug("- begin")
        val set = findOrphanedProfiles(currentVpnSettingsList)
        LOGGER.debug("- orphanedProfiles: {}", set)
        for (profileName in set) {
            removeOrphanedProfile(profileName)
        }
        LOGGER.debug("- end")
    }

    fun getClientVpnManagers(): Map<VpnPolicyKey, VpnProfileManager> {
        return clientVpnManagers
    }

    /**
     * Subscribed to the agent wipe message and hands off to the base wipe.
     */
    @Subscriptions(Subscription("net.quaritor.mobicontrol.agentWipe"))
    override fun wipe() {
        super.wipe()
    }

    companion object {

        private val LOGGER: Logger = LoggerFactory.getLogger(VpnConfigurationManager::class.java)

        @JvmStatic
        fun toProfileNames(currentVpnSettingsList: Collection<VpnProfile>): Collection<String> {
            val names = ArrayList<String>(currentVpnSettingsList.size)
            for (profile in currentVpnSettingsList) {
                names.add(profile.name)
            }
            return names
        }
    }
}

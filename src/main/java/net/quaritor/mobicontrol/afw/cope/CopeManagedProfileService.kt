package net.quaritor.mobicontrol.afw.cope

import app.accounts.AndroidWorkAccountType
import app.prefs.CopeProfileOwnerService
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.RemoteException
import azure.compliance.AzureConditionalAccessManager
import app.callback.CopeCallback
import certificate.CertificateRepository3
import com.google.common.base.CharMatcher
import com.google.inject.Inject
import app.cope.CopeStateHandler
import app.customdata.CustomDataManager
import app.exchange.snapshot.SecondaryExchangeIdSnapshotItem
import googleplay.GooglePlayService
import certificate.install.CertificateInstaller
import app.messagebox.MessageBoxManager
import agent.messaging.BooleanCallback
import agent.messaging.CopeEventFilter
import agent.messaging.MessageHandler
import agent.messaging.NamedBytesCallback
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable
import net.quaritor.mobicontrol.appcontrol.ApplicationListCollector
import net.quaritor.mobicontrol.packager.AndroidPackageDescriptor
import net.quaritor.mobicontrol.remotecontrol.UnicodeCharInjector
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import packager.PackageDescriptorDao
import afw.provisioning.AccountProviderSelector
import afw.provisioning.ResetEnterpriseAccountService
import app.script.JavaScriptCommandExecutor
import app.script.ScriptCommandDescriptor
import app.script.ScriptRunner
import app.snap.InstalledAppsSource
import app.settings.SettingsKey
import app.settings.SettingsStorage
import app.settings.StorageValue

/**
 * Bound service exposing CopeProfileOwnerService; every bind returns the same binder.
 */
class CopeManagedProfileService : Service() {
    /**
     * Created once per service instance and shared by all clients that bind to it.
     */
    private var binder = CopeBinder()

    override fun onBind(intent: Intent): CopeBinder = binder

    /**
     * binderObjectSupplier is filled only by registerCallback; calling any other method first
     * throws UninitializedPropertyAccessException.
     */
    class CopeBinder : CopeProfileOwnerService.CopeProfileOwnerServiceStub() {
        @Inject
        lateinit var binderObjectSupplier: BinderObjectSupplier

        @Throws(RemoteException::class)
        override fun getPackageDescriptors(): List<AndroidPackageDescriptor> = try {
            // A ClassCastException here reaches the caller as a RemoteException carrying only the
            // message; the cause is logged.
            binderObjectSupplier.packageDescriptorStorage.findDownloaded() as List<AndroidPackageDescriptor>
        } catch (cce: ClassCastException) {
            LOGGER.error("Failed to cast to AndroidPackageDescriptor", cce)
            throw RemoteException(cce.message)
        }

        override fun setCertificates(certificates: CopeClientAndServerCertificatesParcelable) =
            binderObjectSupplier.newEnrollmentCertificateStorageManager.importCertificates(
                certificates.clientCertificates,
                certificates.serverCertificates,
                certificates.privateKeyAlias
            )

        override fun getEnrollmentId(): String = binderObjectSupplier.azureAuthenticationStorage.complianceInfo.userId

        override fun getAgentId(): String = binderObjectSupplier.azureAuthenticationStorage.complianceInfo.deviceId

        override fun setProfileName(script: String) = binderObjectSupplier.jsExecutor.terminate(script)

        override fun addMessageEntry(messageEntryItem: MessageEntryItemParcelable) {
            binderObjectSupplier.messageBoxManager.formatMessage(messageEntryItem)
        }

        override fun getCustomDataList(): List<CustomDataParcelable> {
            val customData = binderObjectSupplier.customDataManager.getSnapshotData()
            // Keeps the source order and size; an empty source gives an empty list.
            return buildList(customData.size) {
                customData.forEach { add(CustomDataParcelable(it.name, it.value)) }
            }
        }

        override fun setPolicyVersion(version: Int) {
            // Int.toChar keeps the low 16 bits: 0x41 gives 'A' and only renews the timer, and
            // 0x10041 also gives 'A', while 0xE9 gives 'é' and is injected.
            val ch = version.toChar()
            // ASCII characters only renew the injection timer; other characters are injected.
            if (CharMatcher.ascii().matches(ch)) {
                UnicodeCharInjector.renewTimer(binderObjectSupplier.context)
            } else {
                UnicodeCharInjector.sendChar(binderObjectSupplier.context, ch)
            }
        }

        override fun getCustomData(name: String, uri: String): CustomDataParcelable =
            binderObjectSupplier.customDataManager.getEntry(name, uri)
                .let { CustomDataParcelable(it.name, it.value) }

        override fun getEnabledPackages(): List<String> {
            val certificates = binderObjectSupplier.certificateProcessor.listCertificates()
            // A null and an empty certificate list both give an empty list; otherwise one storage
            // key per certificate, in order.
            return if (certificates.isNullOrEmpty()) {
                emptyList()
            } else {
                certificates.map { certificate -> certificate.toStorageKey() }
            }
        }

        override fun applySettings(settings: CopeSettingsParcelable): Boolean {
            // Only when both value and category are null is the name removed, and that always
            // reports true. If just one is null, it still goes to put, and put's result is
            // returned.
            return if (settings.value == null && settings.category == null) {
                binderObjectSupplier.settingsStorage.remove(settings.name)
                true
            } else {
                binderObjectSupplier.settingsStorage.put(
                    SettingsKey.of(
                        settings.name,
                        settings.value
                    ), StorageValue.of(
                        settings.category
                    )
                )
            }
        }

        override fun reset() = binderObjectSupplier.androidAfwAccountManagerProvider
            .create(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT).createAccount()

        override fun setWorkProfileEnabled(enabled: Boolean) {
            binderObjectSupplier.profileOwnerDebugReportHelper.onBooleanResult(enabled)
        }

        override fun getRestrictedApps(): MutableList<String> {
            return binderObjectSupplier.androidAfwAccountManagerProvider
                .create(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT)
                .accounts
        }

        /**
         * Always true, whatever the state.
         */
        override fun isProvisioned(): Boolean {
            return true
        }

        override fun setHiddenPackages(scriptCommand: Array<String>) =
            binderObjectSupplier.legacyScriptDirectExecutor.runWithListener(ScriptCommandDescriptor(listOf(*scriptCommand))) { result ->
                LOGGER.debug("Script result success = {}", result.isSuccessful)
            }

        override fun hasPermission(tokenFetchUrl: String, accountType: Int) =
            binderObjectSupplier.afwResetEnterpriseAccountService.resetAccount(
                tokenFetchUrl,
                AndroidWorkAccountType.fromInt(accountType)
            )

        override fun verifySignature(data: ByteArray): Boolean =
            binderObjectSupplier.messageProcessor.handleMessage(data)

        override fun getRequiredPackages(): List<String> =
            binderObjectSupplier.snapApplicationListCollector.getInstalledApplicationsInfo()

        /**
         * Always returns true, but an exception from onDataReceived still propagates.
         */
        override fun sendMessage(message: CopeMessageParcelable): Boolean = true.also {
            binderObjectSupplier.incomingMessageProcessor.onDataReceived(message.key, message.name, message.payload)
        }

        override fun setAgentState(state: CopeAgentStateParcelable) = binderObjectSupplier.startupState.applyState(state)

        override fun getWhitelist(): MutableList<String> {
            // The list is initialized on every call before it is read.
            binderObjectSupplier.applicationListCollector.initializeApplicationList()
            return binderObjectSupplier.applicationListCollector.getInstalledApplicationsInfo()
        }

        override fun getProfileName(): String = binderObjectSupplier.azureAuthenticationStorage.complianceInfo.tenantId

        /**
         * Falls back to an empty string when the snapshot value is absent.
         */
        override fun getVersion(): String = binderObjectSupplier.exchangeIdItem.value.or("")

        override fun getCustomDataEntries(): List<CustomDataParcelable> {
            val customData = binderObjectSupplier.customDataManager.getAll()
            return buildList(customData.size) {
                customData.forEach { add(CustomDataParcelable(it.name, it.value)) }
            }
        }

        override fun getDeviceIdentifier(): String = binderObjectSupplier.googlePlayService.gsfId

        override fun registerCallback(callback: CopeCallback) {
            // Injection is asynchronous, and members are injected only the first time. The
            // callback fires only after that, so clients must wait for it before making other
            // calls.
            InjectorAccess.getInjectorAsync { injector ->
                if (!this::binderObjectSupplier.isInitialized) {
                    injector.injectMembers(this)
                }
                callback.call()
            }
        }

        override fun handleEvent(eventMessage: CopeEventMessageParcelable): Boolean =
            binderObjectSupplier.eventLogMirrorProcessor.accept(eventMessage)

        override fun clearState() = binderObjectSupplier.afwResetEnterpriseAccountService.clearState()
    }

    /**
     * Bundles the binder's dependencies so the binder needs only one injected field.
     */
    class BinderObjectSupplier @Inject constructor(
        val context: Context,
        val legacyScriptDirectExecutor: ScriptRunner,
        val profileOwnerDebugReportHelper: BooleanCallback,
        val settingsStorage: SettingsStorage,
        val androidAfwAccountManagerProvider: AccountProviderSelector,
        val exchangeIdItem: SecondaryExchangeIdSnapshotItem,
        val afwResetEnterpriseAccountService: ResetEnterpriseAccountService,
        val googlePlayService: GooglePlayService,
        val messageProcessor: MessageHandler,
        val startupState: CopeStateHandler,
        val certificateProcessor: CertificateRepository3,
        val applicationListCollector: ApplicationListCollector,
        val packageDescriptorStorage: PackageDescriptorDao,
        val newEnrollmentCertificateStorageManager: CertificateInstaller,
        val messageBoxManager: MessageBoxManager,
        val eventLogMirrorProcessor: CopeEventFilter,
        val incomingMessageProcessor: NamedBytesCallback,
        val jsExecutor: JavaScriptCommandExecutor,
        val customDataManager: CustomDataManager,
        val azureAuthenticationStorage: AzureConditionalAccessManager,
        val snapApplicationListCollector: InstalledAppsSource
    )

    companion object {
        /**
         * Named after CopeBinder, the only class here that logs.
         */
        private val LOGGER: Logger = LoggerFactory.getLogger(CopeBinder::class.java)
    }
}

/*
 * Keeps an installed-applications list in step with package events from the message bus, and asks
 * for a device-info send after packages are added or removed. The startup and refresh requests
 * fill the list in the background on appScope. The install, change and uninstall handlers block
 * the calling thread while they update the list. Each successful add or remove emits into a shared
 * flow. A debounced collector, launched when the object is built, sends SEND_DEVICEINFO once those
 * emissions have been quiet for ten seconds.
 */
package net.quaritor.mobicontrol.appcontrol

import app.catalog.provider.CatalogSource
import app.control.MessageType
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds

/**
 * Default implementation of [ApplicationListCollector].
 * This class is responsible for initializing and updating the list of installed applications on the device.
 *
 * It listens via message bus for applications being installed, changed or removed, and updates the list accordingly.
 * After an application was added or removed it sends SEND_DEVICEINFO through a debouncer.
 */
@Suppress("UseDataClass")
@Subscriber
internal open class DefaultApplicationListCollector @Inject internal constructor(
    private val installedApplicationsList: InstalledApplicationsList,
    private val changedComponentsRetriever: MessageDataRetriever,
    private val messageBus: MessageBus,
    private val dispatcherProvider: CatalogSource,
    private val appScope: CoroutineScope,
) : ApplicationListCollector {
    /**
     * With no replay, one buffer slot and DROP_OLDEST, tryEmit never suspends and never fails, so
     * a burst of requests leaves at most one pending signal.
     */
    private val _debouncedSnapshotSender = MutableSharedFlow<Unit>(
        0,
        1,
        BufferOverflow.DROP_OLDEST,
    )
    /**
     * debounce only passes a value after DEFAULT_DEBOUNCE_SECONDS with no newer emission. For
     * example, five installs two seconds apart give a single send about ten seconds after the
     * fifth.
     */
    val debouncedSnapshotSender: Flow<Unit> = _debouncedSnapshotSender.debounce(DEFAULT_DEBOUNCE_SECONDS)
    init {
        // Sends the device info once the snapshot requests have settled.
        appScope.launch(dispatcherProvider.dispatcher()) {
            // collect never completes on its own, so this coroutine runs for as long as appScope
            // is active.
            debouncedSnapshotSender.collect {
                messageBus.send(MessageType.SEND_DEVICEINFO.asMessage())
            }
        }
    }

    @SuppressWarnings("CatchGeneralException", "TooGenericExceptionCaught")
    private fun collectInstalledApplications() {
        // The list is filled in a launched coroutine, so initializeApplicationList and
        // refreshAllInstalledApplications return before it is filled.
        appScope.launch(dispatcherProvider.dispatcher()) {
            LOGGER.info("Preparing application list")
            installedApplicationsList.initializeAppList()
            LOGGER.info("Filled application list")
        }
    }

    private fun sendSnapShot() {
        // Only signals the debouncer and does not send anything itself.
        _debouncedSnapshotSender.tryEmit(Unit)
    }

    /**
     * runBlocking holds the caller's thread until the list's suspend read returns.
     */
    override fun getInstalledApplicationsInfo() = runBlocking { installedApplicationsList.getAppInfoList() }

    @Subscriptions(Subscription(value = "net.quaritor.mobicontrol.lifecycle.post_startup"))
    override fun initializeApplicationList() {
        collectInstalledApplications()
    }

    @Subscriptions(Subscription(value = "net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    @Throws(InterruptedException::class)
    fun onPackageAdded(message: Message2) {
        val packageName = message.bundle.getString("package")
        LOGGER.debug("Adding package {}", packageName)
        // A missing or blank package name is ignored, and no snapshot is requested.
        if (!packageName.isNullOrBlank()) {
            runBlocking {
                // A snapshot is queued only when addPackage returns true. A false result is only
                // logged.
                if (installedApplicationsList.addPackage(packageName)) {
                    sendSnapShot()
                } else {
                    LOGGER.warn("{} not added", packageName)
                }
            }
        }
    }

    @Subscriptions(Subscription(value = "net.quaritor.mobicontrol.PACKAGE_CHANGED"))
    @Throws(InterruptedException::class)
    fun onPackageBlockInstallUninstallChanged(message: Message2) {
        val packageName = message.bundle.getString("package")
        LOGGER.debug("updating package information [{}]", packageName)
        if (!packageName.isNullOrBlank()) {
            // Package updates refresh the entry but never request a snapshot.
            runBlocking { installedApplicationsList.updatePackages(listOf(packageName)) }
        }
    }

    @Subscriptions(Subscription(value = "Messages.Destinations.BROADCAST_PACKAGE_CHANGED"))
    @Throws(InterruptedException::class)
    fun onPackageChanged(message: Message2) {
        LOGGER.debug("package changed")
        val changedComponents = changedComponentsRetriever.getChangedComponents(message)
        // A null result from the retriever skips the update entirely.
        if (changedComponents != null) {
            runBlocking { installedApplicationsList.updatePackages(changedComponents.toList()) }
        }
    }

    @Subscriptions(Subscription(value = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    @Throws(InterruptedException::class)
    fun onPackageRemoved(message: Message2) {
        val packageName = message.bundle.getString("package")
        val isReplacing = message.bundle.getBoolean("isReplacing")
        LOGGER.debug("Removing package {}, isReplacing {}", packageName, isReplacing)
        // Bundle.getBoolean gives false when the key is absent. Removals flagged as replacing are
        // skipped, so the package's entry stays in the list.
        if (!packageName.isNullOrBlank() && !isReplacing) {
            runBlocking {
                if (installedApplicationsList.removePackage(packageName)) {
                    sendSnapShot()
                } else {
                    LOGGER.warn("{} not removed", packageName)
                }
            }
        } else {
            LOGGER.debug("Skip removing package")
        }
    }

    /**
     * Follows the same background reload as the startup subscription.
     */
    override fun refreshAllInstalledApplications() {
        collectInstalledApplications()
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DefaultApplicationListCollector::class.java)
        val DEFAULT_DEBOUNCE_SECONDS = 10.seconds
    }
}

/*
 * Turns a finished cloud scan into actions, based first on the status of the first result. A
 * license error is reported and triggers bdSsScheduleProcessor.apply, and a network error or a
 * stopped scan is reported. Otherwise every result is sorted into infected files and infected
 * packages, per-result errors are reported, the callback unregisters itself from
 * BdCloudCallbackRegistry, and the lists go to ScanResultProcessor. Whitelisted packages, packages
 * not found on the device and files no longer on disk are dropped. All reports travel as DsMessage
 * events over the message bus.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.feature.FeatureException;

import com.lantavia.scanner.IResponseScan;
import com.lantavia.scanner.ResultInfo;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.resources8.ResourceIds;
import comm.messages.LogEventType;
import ds.message.LogLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigCache;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplication;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFile;
import net.quaritor.mobicontrol.shield.antivirus.ScanResults;
import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;
import net.quaritor.mobicontrol.shield.antivirus.bd.BdCloudCallbackRegistry;
import net.quaritor.mobicontrol.shield.antivirus.bd.BdCloudThreatTypes;
import net.quaritor.mobicontrol.shield.antivirus.bd.ScanResultProcessor;
import net.quaritor.mobicontrol.shield.schedule.BdSsScheduleProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives cloud scan callbacks from the Lantavia scanner. Errors are reported on the message
 * bus, and detected malware files and packages are passed on for processing.
 */
public class BdCloudResponseCallback implements IResponseScan {

    private static final Logger LOGGER = LoggerFactory.getLogger(BdCloudResponseCallback.class);

    private final BdCloudCallbackRegistry bdCloudCallbackRegistry;
    private final BdSsScheduleProcessor bdSsScheduleProcessor;
    private final MessageBus messageBus;
    private final Context context;
    private final ScanResultProcessor scanResultProcessor;
    private final AntivirusConfigCache antivirusConfigCache;

    @Inject
    public BdCloudResponseCallback(final Context context,
                                   final BdCloudCallbackRegistry bdCloudCallbackRegistry,
                                   final BdSsScheduleProcessor bdSsScheduleProcessor,
                                   final MessageBus messageBus,
                                   final ScanResultProcessor scanResultProcessor,
                                   final AntivirusConfigCache antivirusConfigCache) {
        this.context = context;
        this.bdCloudCallbackRegistry = bdCloudCallbackRegistry;
        this.bdSsScheduleProcessor = bdSsScheduleProcessor;
        this.messageBus = messageBus;
        this.scanResultProcessor = scanResultProcessor;
        this.antivirusConfigCache = antivirusConfigCache;
    }

    @Override
    public void ResponseScanFinished(final ArrayList<ResultInfo> scanResults) {
        handleScanResult(scanResults);
    }

    @Override
    public void ResponseScanInProgress(final int responseMode, final String currentPackageName, final int infectedPackageCount) {
        switch (responseMode) {
            case 1:
                LOGGER.debug("Building package list: {}", currentPackageName);
                break;
            case 2:
                LOGGER.debug("Analyzing: {}", currentPackageName);
                break;
            case 3:
                LOGGER.debug("Asking Cloud...");
                break;
            default:
                break;
        }
    }

    /**
     * The list must hold at least one entry, since get(0) on an empty list throws
     * IndexOutOfBoundsException. Only the final branch removes this callback from the registry and
     * passes results on; the license, network and stop branches leave it registered.
     */
    public void handleScanResult(final List<ResultInfo> scanResult) {
        BdCloudScanStatus status = new BdCloudScanStatus(scanResult.get(0).result);
        if (status.hasLicenseError()) {
            sendErrorMessageToDs("License is not valid");
            fetchRenewedLicense();
        } else if (status.hasNetworkError()) {
            // The raw code -102 gets the app's localized network error text, while other network
            // errors use the status's own message.
            if (scanResult.get(0).result == -102) {
                sendErrorMessageToDs(context.getString(ResourceIds.networkErrorMessage));
            } else {
                sendErrorMessageToDs(status.getNetworkErrorMessage());
            }
        } else if (status.isScanStopped()) {
            sendStopScanInfoToDs();
        } else {
            List<MalwareFile> infectedFiles = new ArrayList<>();
            List<MalwareApplication> infectedPackages = new ArrayList<>();
            for (ResultInfo res : scanResult) {
                BdScanResultInfo bdScanResultInfo = getBdScanResultInfo(res);
                BdCloudScanStatus resultStatus = bdScanResultInfo.getStatus();
                // A failing entry is reported on its own and skipped, and the rest of the list is
                // still processed.
                if (resultStatus.isSuccessfull()) {
                    createMalwareLists(bdScanResultInfo, infectedFiles, infectedPackages);
                } else {
                    LOGGER.debug("Scan error for {} : {}", bdScanResultInfo.getPackage(), resultStatus.getErrorMessage());
                    sendErrorMessageToDs(resultStatus.getErrorMessage());
                }
            }
            // Removal happens before processing, so the registry no longer holds this callback
            // while results are handled.
            bdCloudCallbackRegistry.removeCallback(this);
            scanResultProcessor.processScanResults(new ScanResults(infectedFiles, infectedPackages));
        }
    }

    /**
     * Only successful results arrive here. A detected threat is treated as a file when isFile says
     * so and as a package otherwise, and clean results are only logged.
     */
    private void createMalwareLists(final BdScanResultInfo bdScanResultInfo,
                                    final List<MalwareFile> infectedFiles,
                                    final List<MalwareApplication> infectedPackages) {
        if (bdScanResultInfo.getStatus().isMalwareDetected()) {
            if (bdScanResultInfo.isFile()) {
                handleFileScanResponse(bdScanResultInfo, infectedFiles);
            } else {
                handlePackageScanResponse(bdScanResultInfo, infectedPackages);
            }
        } else {
            logCleanFileAndPackage(bdScanResultInfo);
        }
    }

    private static void logCleanFileAndPackage(final BdScanResultInfo bdScanResultInfo) {
        if (bdScanResultInfo.isFile()) {
            LOGGER.debug("File Scan Result {}: CLEAN", bdScanResultInfo.getPackage());
        } else {
            LOGGER.debug("Package Scan Result {} : CLEAN", bdScanResultInfo.getPackage());
        }
    }

    /**
     * Drops the result when the package cannot be found on the device, because no ApplicationInfo
     * or label is then available; getApplicationInfo has already logged it.
     */
    void handlePackageScanResponse(final BdScanResultInfo scanResultInfo, final List<MalwareApplication> infectedPackages) {
        Optional<ApplicationInfo> applicationInfo = getApplicationInfo(scanResultInfo);

        if (applicationInfo.isPresent()) {
            String appTitle = getApplicationLabel(applicationInfo.get());

            // Whitelisted packages are logged as ignored and never reach infectedPackages.
            if (antivirusConfigCache.isApplicationWhitelisted(scanResultInfo.getPackage())) {
                LOGGER.debug("Detected Threat Name: {}, Threat Type: {} - IGNORED", scanResultInfo.getThreatName(),
                        BdCloudThreatTypes.get(scanResultInfo.getStatusId()));
                return;
            }
            LOGGER.debug("Detected Threat Name: {}, Threat Type: {}", scanResultInfo.getThreatName(),
                    BdCloudThreatTypes.get(scanResultInfo.getStatusId()));

            // The threat type id comes from mapping the result's status id through
            // BdCloudThreatTypes.
            infectedPackages.add(new MalwareApplication(appTitle, scanResultInfo.getPackage(),
                    new ThreatInfo(scanResultInfo.getThreatName(), BdCloudThreatTypes.get(scanResultInfo.getStatusId()).getThreatTypeId())));
        }
    }

    void handleFileScanResponse(final BdScanResultInfo scanResultInfo, final List<MalwareFile> infectedFiles) {
        // For file results getPackage holds a file path, and a file that no longer exists is
        // skipped without a record.
        if (new File(scanResultInfo.getPackage()).exists()) {
            LOGGER.debug("Detected Threat Name: {} , Threat Type: {}", scanResultInfo.getThreatName(),
                    BdCloudThreatTypes.get(scanResultInfo.getStatusId()));
            infectedFiles.add(new MalwareFile(scanResultInfo.getPackage(), scanResultInfo.getFileHash(),
                    new ThreatInfo(scanResultInfo.getThreatName(), BdCloudThreatTypes.get(scanResultInfo.getStatusId()).getThreatTypeId())));
        }
    }

    /**
     * Returns absent instead of throwing when the package is not installed; flags 0 requests no
     * extra data.
     */
    Optional<ApplicationInfo> getApplicationInfo(final BdScanResultInfo scanResultInfo) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(scanResultInfo.getPackage(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            LOGGER.error("Package name not found", e);
        }
        return Optional.fromNullable(ai);
    }

    String getApplicationLabel(final ApplicationInfo applicationInfo) {
        return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
    }

    /**
     * A FeatureException is logged and not rethrown, so the license-error branch still completes.
     */
    private void fetchRenewedLicense() {
        try {
            bdSsScheduleProcessor.apply();
        } catch (final FeatureException e) {
            LOGGER.error("Exception: ", e);
        }
    }

    private static BdScanResultInfo getBdScanResultInfo(final ResultInfo result) {
        return new BdScanResultInfo(result);
    }

    /**
     * Sent at ERROR level as a custom message once per call, so several failing results produce
     * several messages.
     */
    void sendErrorMessageToDs(final String error) {
        LOGGER.debug("Scan Failed: {}", error);
        messageBus.send(DsMessage.create(error, LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
    }

    private void sendStopScanInfoToDs() {
        LOGGER.debug("Scan Stopped");
        // Stopped scans are reported at INFO level rather than as errors.
        messageBus.send(DsMessage.create("Scan Stopped", LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
    }
}

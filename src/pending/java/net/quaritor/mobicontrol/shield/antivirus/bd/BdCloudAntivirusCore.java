/*
 * Cloud scanner built on the Lantavia SDK. Initialization needs a stored license, creates the SDK
 * Scanner once and records the SDK version; scans are started with a callback that receives
 * results asynchronously. Each callback is kept in BdCloudCallbackRegistry until destroySdkSync
 * stops it. A BD_REINITIALISE bus message triggers reInitialiseSdk.
 */
package net.quaritor.mobicontrol.shield.antivirus.bd;

import android.content.Context;

import com.lantavia.antimalware.falx.BDAVSDK;
import com.lantavia.scanner.IResponseScan;
import com.lantavia.scanner.Scanner;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;
import net.quaritor.mobicontrol.shield.antivirus.bd.executor.ScanExecutor;
import net.quaritor.mobicontrol.shield.scan.BdCloudResponseCallback;
import net.quaritor.mobicontrol.shield.scan.ScanStorageHelper;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Cloud scanner
 */
@Subscriber
public class BdCloudAntivirusCore extends BaseAntivirusCore {

    /**
     * Cloud scanner over the Lantavia SDK. Results arrive asynchronously through callbacks,
     * which are kept in the registry so stopScan can cancel them.
     */
    private final Context context;
    private final AntivirusLicenseStorage antivirusLicenseStorage;
    private final Provider<BdCloudResponseCallback> bdScanCallbackProvider;
    /**
     * Holds the callbacks of scans started here so destroySdkSync can stop them through the SDK.
     */
    private final BdCloudCallbackRegistry bdCloudCallbackRegistry;
    private final ScanStorageHelper scanStorageHelper;
    private Scanner scanner;

    @Inject
    public BdCloudAntivirusCore(Context context,
                         ScanExecutor scanExecutor,
                         AntivirusLicenseStorage antivirusLicenseStorage,
                         Provider<BdCloudResponseCallback> bdScanCallbackProvider,
                         BdCloudCallbackRegistry bdCloudCallbackRegistry, ScanStorageHelper scanStorageHelper) {
        super(scanExecutor);
        this.antivirusLicenseStorage = antivirusLicenseStorage;
        this.context = context;
        this.bdScanCallbackProvider = bdScanCallbackProvider;
        this.bdCloudCallbackRegistry = bdCloudCallbackRegistry;
        this.scanStorageHelper = scanStorageHelper;
    }

    private void registerCallback(BdCloudResponseCallback responseCallback){
        bdCloudCallbackRegistry.addCallback(responseCallback);
    }

    /**
     * Stops each scan still tracked by the registry and forgets its callback; it is only reached
     * when scanner is non-null.
     */
    private void stopScan() {
        for (IResponseScan responseScan: bdCloudCallbackRegistry.getCallbackList()) {
            scanner.StopScan(responseScan);
            bdCloudCallbackRegistry.removeCallback(responseScan);
        }
    }

    @Override
    void destroySdkSync() {
        // Does nothing unless the SDK was initialized and a Scanner is held; afterwards scanner is
        // null, so the next initializeSdkSync builds it again.
        if (isSdkInitialized && scanner != null) {
            stopScan();
            scanner = null;
            isSdkInitialized = false;
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BD_REINITIALISE"))
    public void initialiseBdSdk(){
        reInitialiseSdk();
    }

    @Override
    void initializeSdkSync() {
        if (isSdkInitialized) {
            return;
        }
        // Without a license the SDK stays uninitialized, and a later call tries again once a
        // license is stored.
        if (!antivirusLicenseStorage.isLicenseAvailable()) {
            isSdkInitialized = false;
            return;
        }

        // SDK initialization with the license key runs only while no Scanner is held, so the SDK
        // version is recorded once per created Scanner.
        if (scanner == null) {
            BdCloudUtils.initialise(context, antivirusLicenseStorage.getLicenseKey().get());
            scanner = Scanner.getInstance();
            scanStorageHelper.saveAntivirusVersion(BDAVSDK.getVersion());
        }
        isSdkInitialized = true;
    }

    /**
     * Always returns absent: the verdict arrives later through the callback, not through this
     * return value.
     */
    @Override
    public Optional<ThreatInfo> scan(String packageName) {
        BdCloudResponseCallback bdCloudResponseCallback = bdScanCallbackProvider.get();
        scanner.ScanExternalStoragePackage(packageName, bdCloudResponseCallback);
        registerCallback(bdCloudResponseCallback);
        return Optional.absent();
    }

    @Override
    public void scan(List<String> installedApps) {
        BdCloudResponseCallback bdCloudResponseCallback = bdScanCallbackProvider.get();
        // The app list is copied into a new ArrayList before it is passed to the SDK, and the
        // callback is registered once the scan has been started.
        scanner.ScanPackages(new ArrayList<>(installedApps), bdCloudResponseCallback);
        registerCallback(bdCloudResponseCallback);
    }
}

/*
 * Camera variant of BaseScanController: it reports ScanMode.CAMERA, so sessions and the kickoff
 * screen use camera scanning, and it releases the call controller once an activity is attached.
 */
package app.scan;

import android.app.Activity;

import com.google.inject.Inject;

import app.agent2.CallController;

import eventlog.EventLogger;

import mobiscan.MobiscanManager;

import net.quaritor.mobiscan.ui.scanner.ScannerActivity;

import scanmode.ScanMode;

import config.ConfigStore;

public class CameraScanController extends BaseScanController {

    @Inject
    public CameraScanController(MobiscanManager mobiscanManager, CallController hardwareManager, ConfigStore configStore,
                                EventLogger eventJournal) {
        super(mobiscanManager, hardwareManager, configStore, eventJournal);
    }

    public void launchScanner(Activity activity) {
        // Opens ScannerActivity with the current session id and the return_asap flag.
        launchActivity(activity, ScannerActivity.class);
    }

    @Override
    protected ScanMode getScannerMode() {
        return ScanMode.CAMERA;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Runs after the base stores the activity.
        getHardwareManager().release();
    }
}

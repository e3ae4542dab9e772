/*
 * Holds the state shared by scan controllers (session id, orientation, attached activity) and
 * routes each session query to the scan manager with that id. attachActivity must come before
 * restoreSession and launchKickoff, because both use the stored activity. Subclasses supply the
 * scan mode, which is used when this class starts a session and when it launches the kickoff
 * screen. Scanned ids come from the manager through splitIds and are summarized or counted for
 * display.
 */
package app.scan;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;

import android.app.Activity;
import android.content.Intent;

import app.util2.StringUtils;

import app.agent2.CallController;

import eventlog.EventLogger;

import java.util.List;

import mobiscan.MobiscanManager;

import net.quaritor.mobiscan.ui.MobiscanKickoffActivity;

import scanmode.ScanMode;

import config.ConfigResult;

import config.ConfigStore;

public abstract class BaseScanController {

    /**
     * Most ids summarizeIds shows before it appends "...".
     */
    private static final int MAX_DISPLAY_IDS = 5;

    private final MobiscanManager mobiscanManager;

    private final EventLogger eventJournal;

    private final ConfigStore configStore;

    protected String sessionId;

    protected final CallController hardwareManager;

    /**
     * Sent to the kickoff screen and applied to the attached activity by launchKickoff.
     */
    protected int orientation = SCREEN_ORIENTATION_SENSOR;

    private Activity activity;

    public BaseScanController(MobiscanManager mobiscanManager, CallController hardwareManager, ConfigStore configStore,
                              EventLogger eventJournal) {
        this.mobiscanManager = mobiscanManager;
        this.hardwareManager = hardwareManager;
        this.configStore = configStore;
        this.eventJournal = eventJournal;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        // do nothing
    }

    /**
     * Keeps the session id from the activity's intent only when it is non-empty and the manager
     * still has data for it; otherwise asks for a new session, and if that returns a null or empty
     * id, starts one in the subclass's scan mode.
     */
    public void restoreSession() {
        Intent intent = activity.getIntent();

        sessionId = intent.getStringExtra("session_id");

        if (StringUtils.isNullOrEmpty(sessionId) || !mobiscanManager.hasSessionData(sessionId)) {
            sessionId = mobiscanManager.createSession();
            if (StringUtils.isNullOrEmpty(sessionId)) {
                startSession();
            }
        }
    }

    private void startSession() {
        sessionId = mobiscanManager.startSession(getScannerMode());
    }

    /**
     * Release comes first, so the old id is freed before startSession overwrites the field.
     */
    public void resetSession() {
        releaseSession();
        startSession();
    }

    public void releaseSession() {
        mobiscanManager.releaseSession(sessionId);
        sessionId = null;
    }

    public void setScannerMode(final ScanMode mode) {
        mobiscanManager.setScannerMode(sessionId, mode);
    }

    protected abstract ScanMode getScannerMode();

    /**
     * The launched screen receives the session id so it works on the same session; setPackage
     * limits the intent to this app's package.
     */
    protected void launchActivity(Activity activity, Class<?> clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("return_asap", true);
        intent.putExtra("session_id", sessionId);
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * The scan mode is written to the session before launch. The activity passed in starts the
     * intent, while the stored activity gets the orientation and is finished, so the two may be
     * different objects.
     */
    public void launchKickoff(Activity activity) {
        mobiscanManager.setScannerMode(sessionId, getScannerMode());

        Intent intent = new Intent(activity, MobiscanKickoffActivity.class);
        intent.putExtra("return_asap", true);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("DEVICE_ORIENTATION", orientation);
        intent.setPackage(activity.getPackageName());

        activity.startActivity(intent);
        this.activity.setRequestedOrientation(orientation);
        this.activity.finish();
    }

    public int getCount() {
        return mobiscanManager.getTotalCount(sessionId);
    }

    public Integer getFirstId() {
        List<Integer> ids = splitIds(sessionId);
        // Returns -1 when the session has no ids.
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    /**
     * For ids 3,7,9,12,15,20,22: total is 7, safeCount is 5, the loop appends "3,7,9,12," and then
     * 15 is added, followed by "...", giving "3,7,9,12,15...". With no ids it returns an empty
     * string, and with 1 id it returns that id alone.
     */
    public String summarizeIds() {
        StringBuilder builder = new StringBuilder();

        List<Integer> ids = splitIds(sessionId);
        int total = ids.size();

        int safeCount = total > MAX_DISPLAY_IDS ? MAX_DISPLAY_IDS : total;
        for (int i = 0; i < safeCount - 1; i++) {
            builder.append(ids.get(i)).append(',');
        }
        if (safeCount > 0) {
            builder.append(ids.get(safeCount - 1));
        }
        if (total > 0 && total > MAX_DISPLAY_IDS) {
            builder.append("...");
        }
        return builder.toString();
    }

    /**
     * Example: a total count of 10 with 7 split ids gives 3.
     */
    public int countMissingIds() {
        return getCount() - splitIds(sessionId).size();
    }

    public CallController getHardwareManager() {
        return hardwareManager;
    }

    public EventLogger getEventJournal() {
        return eventJournal;
    }

    public boolean isHardwareReady() {
        return hardwareManager.isBlocked();
    }

    public boolean isHardwareAvailable() {
        return hardwareManager.isServiceActive();
    }

    public boolean isSessionFinished() {
        return mobiscanManager.isSessionFinished(sessionId);
    }

    private List<Integer> splitIds(final String sessionId) {
        return mobiscanManager.splitIds(sessionId);
    }

    public boolean hasSessionData() {
        return mobiscanManager.hasSessionData(sessionId);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public ConfigResult getConfigResult(String entityType) {
        return configStore.getResult(sessionId, entityType);
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public MobiscanManager getMobiscanManager() {
        return mobiscanManager;
    }
}

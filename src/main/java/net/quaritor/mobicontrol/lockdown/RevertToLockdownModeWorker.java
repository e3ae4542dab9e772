/*
 * Background work job that moves the device from admin mode back into kiosk lockdown. Work runs
 * only when admin mode is off and a kiosk section is configured. Dependencies are injected from
 * the global injector in the constructor because the worker is built by the work framework, not by
 * the injector. The lockdown controller first exits admin mode and then enables lockdown. A
 * feature failure ends the run as failed; every other path, including skipping, reports success.
 * The companion exposes the job tag that callers can use to identify this work.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import lockdown.LockdownController4;

import app.util2.DateUtils2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.feature.FeatureException;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.admin.AdminModeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RevertToLockdownModeWorker extends Worker {
    /**
     * Static holder exposing the job tag.
     */
    public static final Companion Companion = new Companion(null);
    private static final Logger logger;
    private static final String jobTag;
    @Inject
    public LockdownController4 kioskHelper;
    @Inject
    public AdminModeManager adminModeManager;

    static {
        Logger logger2 = LoggerFactory.getLogger(RevertToLockdownModeWorker.class);
        logger = logger2;
        // The tag is the prefix followed by the simple class name, giving
        // "job_RevertToLockdownModeWorker".
        jobTag = "job_" + RevertToLockdownModeWorker.class.getSimpleName();
    }
    public RevertToLockdownModeWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // Field injection happens here because the work framework calls this two-argument
        // constructor directly; the injected fields are null until this line runs.
        InjectorAccess.getInjector().injectMembers(this);
    }
    public final LockdownController4 getKioskHelper() {
        LockdownController4 kioskHelper = this.kioskHelper;
        if (kioskHelper!= null) {
            return kioskHelper;
        }
        // Throws when injection never set the field, so the return after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("kioskHelper");
        return null;
    }
    public final void setKioskHelper(LockdownController4 lockdownController4) {
        this.kioskHelper = lockdownController4;
    }
    @Override
    public ListenableWorker.Result doWork() {
        ListenableWorker.Result result;
        // When skipping, both conditions are logged; for example admin mode off with no kiosk
        // section is skipped and still returns success, so the work is not retried.
        if (getAdminModeManager().isAdminMode() || !getKioskHelper().hasKioskSection()) {
            logger.debug("Not required to switch to Kiosk mode. Admin mode: {}, Kiosk configured: {}", Boolean.valueOf(getAdminModeManager().isAdminMode()), Boolean.valueOf(getKioskHelper().hasKioskSection()));
        } else {
            logger.debug("Switching to Kiosk Mode now");
            try {
                // Admin mode is exited before lockdown is enabled; a failure in either call stops
                // the sequence and skips the success log.
                getKioskHelper().exitAdminMode();
                getKioskHelper().enableLockdown();
                logger.debug("Successfully switched to Kiosk mode at {}", Long.valueOf(DateUtils2.getCurrentMillis()));
            } catch (FeatureException e) {
                logger.error("Failed to switch to Kiosk mode", e);
                // A failed result tells the work framework this run failed.
                result = ListenableWorker.Result.failure();
                return result;
            }
        }
        result = ListenableWorker.Result.success();
        return result;
    }
    public final AdminModeManager getAdminModeManager() {
        AdminModeManager adminModeManager = this.adminModeManager;
        if (adminModeManager!= null) {
            return adminModeManager;
        }
        // Same uninitialized-field guard as for the kiosk helper.
        Intrinsics.throwUninitializedPropertyAccessException("adminModeManager");
        return null;
    }
    public final void setAdminModeManager(AdminModeManager adminModeManager) {
        this.adminModeManager = adminModeManager;
    }
    public static final class Companion {
        /**
         * Delegates to the private constructor; the marker argument is unused.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getJobTag() {
            return RevertToLockdownModeWorker.jobTag;
        }

        private Companion() {
        }
    }
}

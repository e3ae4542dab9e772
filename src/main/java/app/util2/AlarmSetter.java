/*
 * Picks one of four AlarmManager scheduling calls for each alarm request. scheduleAlarm combines
 * two inputs, the recorder's isRecorded result and whether the power manager reports the package
 * as exempt from battery optimizations, with the FeatureFlag's isEnabled answer. It then passes
 * the type, trigger time and PendingIntent unchanged to the chosen call. No state is kept between
 * calls, so every request reads all three inputs again, and the empty Companion holds nothing.
 */
package app.util2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.PowerManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent.QualifierAnnotation;
import app.battery.ElvoNiaRecorder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AlarmSetter {
    public static final Companion Companion = new Companion(null);

    private static final Logger log = LoggerFactory.getLogger(AlarmSetter.class);

    /**
     * Window length in milliseconds given to setWindow, so on the inexact, non-idle path the alarm
     * may fire anywhere from triggerAtMillis up to 5000 ms later.
     */
    private static final long maxWindowMillis = 5000;

    private final String packageName;

    private final AlarmManager alarmManager;

    private final PowerManager powerManager;

    private final FeatureFlag exactHelper;

    private final ElvoNiaRecorder dozeStorage;

    @Inject
    public AlarmSetter(@QualifierAnnotation String packageName, AlarmManager alarmManager, PowerManager powerManager, FeatureFlag exactHelper, ElvoNiaRecorder dozeStorage) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(alarmManager, "alarmManager");
        Intrinsics.checkNotNullParameter(powerManager, "powerManager");
        Intrinsics.checkNotNullParameter(exactHelper, "alarmManagerSetExactHelper");
        Intrinsics.checkNotNullParameter(dozeStorage, "elvoNiaStorage");
        this.packageName = packageName;
        this.alarmManager = alarmManager;
        this.powerManager = powerManager;
        this.exactHelper = exactHelper;
        this.dozeStorage = dozeStorage;
    }


    public final void scheduleAlarm(int type, long triggerAtMillis, PendingIntent operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        boolean habDcDozeRecorded = dozeStorage.isRecorded();
        boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

        // 1 only when the recorder reports true and the package is not exempt from battery
        // optimizations; for example recorded=true, exempt=false gives 1, while any exempt package
        // gives 0. A 1 selects the allow-while-idle variants below.
        int useDeviceIdleMode = (habDcDozeRecorded && !isIgnoringBatteryOptimizations) ? 1 : 0;
        log.debug("isDisableElvoNia: {}, isIgnoringBatteryOptimizations: {}", habDcDozeRecorded, isIgnoringBatteryOptimizations);
        // Flag on selects the exact calls and flag off the inexact ones; combined with the idle
        // choice this yields four paths: exact while idle, exact, inexact while idle, and
        // windowed.
        if (exactHelper.isEnabled()) {
            if (useDeviceIdleMode != 0) {
                log.debug("canScheduleExactAlarms: true, using setExactAndAllowWhileIdle");
                alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
            } else {
                log.debug("canScheduleExactAlarms: true, using setExact");
                alarmManager.setExact(type, triggerAtMillis, operation);
            }
        } else if (useDeviceIdleMode != 0) {
            log.debug("canScheduleExactAlarms: false, using setAndAllowWhileIdle");
            alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            log.debug("canScheduleExactAlarms: false, using setWindow");
            // Inexact path: the alarm may be delivered anywhere in the window from triggerAtMillis
            // to triggerAtMillis + 5000.
            alarmManager.setWindow(type, triggerAtMillis, maxWindowMillis, operation);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

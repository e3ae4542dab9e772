/*
 * Extends the parent's task-name table with the two device-assistance tasks. They are added after
 * the parent constructor has registered its seven names, so all nine resolve by name.
 */
package app.lockdown3;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

class ExtendedDefaultApplicationManager extends SamsungDefaultApplicationManager {

    @Inject
    ExtendedDefaultApplicationManager(ApplicationPolicy applicationPolicy) {
        super(applicationPolicy);
        registerTasks();

    }

    private void registerTasks() {
        intentsByName.put("DEVICE_ASSISTANCE_ACTIVITY_TASK", ApplicationPolicy.DEVICE_ASSISTANCE_ACTIVITY_TASK);
        intentsByName.put("DEVICE_ASSISTANCE_SERVICE_TASK", ApplicationPolicy.DEVICE_ASSISTANCE_SERVICE_TASK);
    }

}

/*
 * Starts activities by class name for a flow. navigateBack and navigateBackWithExtras open the
 * enrollment activity with the enrollment flags, the latter adding the given extras, and
 * navigateToMain opens the main activity with only NEW_TASK. Every path goes through
 * startActivity, which reads the context from a weak reference so this navigator never keeps it
 * alive.
 */
package app.provisioning.navigation;

import android.content.Context;
import android.content.Intent;

import com.google.common.collect.ImmutableSet;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityNavigator implements FlowNavigator {

    private static final Logger logger = LoggerFactory.getLogger(ActivityNavigator.class);
    private final WeakReference<Context> contextReference;
    private static final String enrollmentActivityClassName = "net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity";
    private static final String mainActivityClassName = "net.quaritor.mobicontrol.ui.MainActivity";
    /**
     * Package-visible so subclasses in this package can reuse it. CLEAR_TASK together with
     * NEW_TASK starts the target as the root of a fresh task.
     */
    static final Set<Integer> enrollmentFlags = ImmutableSet.of(Intent.FLAG_DEBUG_LOG_RESOLUTION, Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP,
            Intent.FLAG_ACTIVITY_NEW_TASK);
    private static final Set<Integer> mainFlags = ImmutableSet.of(Intent.FLAG_ACTIVITY_NEW_TASK);

    public ActivityNavigator(WeakReference<Context> contextReference) {
        this.contextReference = contextReference;
    }

    @Override
    public void navigateBackWithExtras(Map<String, String> extras) {
        startActivity(enrollmentActivityClassName, enrollmentFlags, extras);
    }

    @Override
    public void navigateBack() {
        startActivity(enrollmentActivityClassName, enrollmentFlags, Collections.emptyMap());
    }

    @Override
    public void navigateToMain() {
        startActivity(mainActivityClassName, mainFlags, Collections.emptyMap());
    }

    void startActivity(String className, Set<Integer> flags, Map<String, String> extras) {
        Context context = contextReference.get();
        // If the context has been collected, the call does nothing and logs nothing.
        if (context != null) {
            try {
                // Class.forName resolves the target at runtime, so a missing class is only logged
                // and no activity starts.
                Intent intent = new Intent(context, Class.forName(className));
                for (int flag : flags) {
                    intent.addFlags(flag);
                }
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                context.startActivity(intent);
            } catch (ClassNotFoundException ex) {
                logger.error("Can not find {}", className, ex);
            }
        }
    }
}

/*
 * Declares a single query for which Activity class a caller should launch.
 */
package app.kickoff;

import android.app.Activity;

public interface ActivityProvider {

    Class<? extends Activity> getActivityClass();
}

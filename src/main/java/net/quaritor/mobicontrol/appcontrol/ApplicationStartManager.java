package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;

/**
 * Starts applications through an intent.
 */
public interface ApplicationStartManager {

    void startApplication(Context context, Intent intent);
}

/*
 * AdminIntentBuilder for Android for Work modes, which produces no admin intent.
 */
package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

public class AfwAdminIntentBuilder extends AdminIntentBuilder {

    @Inject
    public AfwAdminIntentBuilder(@Admin ComponentName adminComponent, Context context) {
        super(adminComponent, context);
    }

    @Override
    public Intent createAdminIntent() {
        // Every call returns null, so code using this builder gets no intent to start.
        return null;
    }
}

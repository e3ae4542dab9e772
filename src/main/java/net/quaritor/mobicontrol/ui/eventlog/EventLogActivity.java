/*
 * Screen that shows the event log layout, with a static launcher usable from any context.
 */
package net.quaritor.mobicontrol.ui.eventlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.quaritor.mobicontrol.core.ui.R;
import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

public class EventLogActivity extends BaseFragmentActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EventLogActivity.class);

        // NEW_TASK lets a non-activity context start this activity, and setPackage keeps the
        // intent within this app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());

        context.startActivity(intent);
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.event_log_activity);
        // The back button may be absent from the layout, so finish is wired up only when it is
        // found.
        View view = getWindow().getDecorView().findViewById(R.id.back_button);
        if (view != null) {
            view.setOnClickListener(v -> finish());
        }
    }
}

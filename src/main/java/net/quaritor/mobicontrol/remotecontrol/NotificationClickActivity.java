package net.quaritor.mobicontrol.remotecontrol;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Has no UI: it broadcasts the allow action and finishes immediately.
 */
public class NotificationClickActivity extends AppCompatActivity {

    public static final String LOCAL_ALLOW_RC_ACTION = "net.quaritor.mobicontrol.ALLOW_RC_ACTION";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = new Intent(LOCAL_ALLOW_RC_ACTION);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        finish();
    }
}

/*
 * An activity that finishes as soon as it is created, without showing any content.
 */
package net.quaritor.mobicontrol.lockdown.auth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class LockdownEmptyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

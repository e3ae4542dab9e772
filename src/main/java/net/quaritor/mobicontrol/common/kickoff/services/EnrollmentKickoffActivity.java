/*
 * Kickoff screen tied to the injected EnrollmentCoordinator as its presenter. Its back intent and
 * restartScanning both return to EnrollmentActivity as the top of its task, within this app's
 * package.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.content.Intent;

import enrollment2.EnrollmentCoordinator;

import com.google.inject.Inject;

import ui.applystatus.KickoffPresenter;

import net.quaritor.mobicontrol.common.kickoff.ui.KickoffActivity;

public class EnrollmentKickoffActivity extends KickoffActivity {
    @Inject
    private EnrollmentCoordinator controller;

    @Override
    public Intent getBackIntent() {
        Intent enrollmentActivityIntent = new Intent(getContext(), EnrollmentActivity.class);
        enrollmentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        enrollmentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        enrollmentActivityIntent.setPackage(getContext().getPackageName());
        return enrollmentActivityIntent;
    }

    @Override
    protected KickoffPresenter getKickoffScreenController() {
        // Returns the injected coordinator, which is null until injection has run.
        return controller;
    }

    @Override
    protected void goToTransition(String transition) {
    }

    @Override
    public void restartScanning() {
        // The intent is built and started on the UI thread, so callers may invoke this from any
        // thread. It matches getBackIntent's intent but starts it directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent enrollmentActivityIntent = new Intent(getContext(), EnrollmentActivity.class);
                enrollmentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                enrollmentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                enrollmentActivityIntent.setPackage(getContext().getPackageName());
                startActivity(enrollmentActivityIntent);
            }
        });
    }
}

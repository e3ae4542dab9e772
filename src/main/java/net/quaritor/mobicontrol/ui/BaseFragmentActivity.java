/*
 * Provides a base activity that wraps every content view in a scaffold frame and keeps an optional
 * watermark view on top of it. The final onCreate checks that the injector is ready. If it is not,
 * the activity finishes and asks a relaunch splash activity to start it again; otherwise it runs
 * onCreateInternal, which subclasses override for setup. Both setContentView overloads place
 * content into the scaffold rather than replacing it. onDestroyInternal runs only if creation
 * finished.
 */
package net.quaritor.mobicontrol.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.debugreport.PocWatermark;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;

/**
 * Base fragment activity that places its content in a scaffold layout with an optional
 * watermark on top.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Set only after onCreateInternal returns, so cleanup is skipped for an activity that was
     * finished before setup.
     */
    private boolean isOnCreateFinished;
    FrameLayout scaffoldLayout;

    @Inject
    PocWatermark watermarkManager;

    Optional<View> watermark;

    private void addContentView(View content) {
        // scaffoldLayout is assigned in onCreateInternal, so subclasses must call
        // super.onCreateInternal before setContentView.
        scaffoldLayout.addView(content);
        super.setContentView(scaffoldLayout);
        // New content is added after the watermark, so the watermark is raised again to stay drawn
        // above it.
        bringWatermarkToFrontIfPresent();
    }

    void addWatermarkIfPresent() {
        watermark = watermarkManager.createWatermarkView();
        if (watermark.isPresent()) {
            scaffoldLayout.addView(watermark.get());
        }
    }

    void bringWatermarkToFrontIfPresent() {
        if (watermark.isPresent()) {
            watermark.get().bringToFront();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!InjectorAccess.isInjectorReady()) {
            finish();
            Intent intent = new Intent();
            // Passes this activity's component so the splash screen can reopen the same screen
            // once injection is ready.
            intent.setClassName(getPackageName(), "net.quaritor.mobicontrol.startup.RelaunchSplashActivity");
            intent.putExtra("activityToRelaunch", new ComponentName(getPackageName(), this.getClass().getName()));
            startActivity(intent);
        } else {
            onCreateInternal(savedInstanceState);
            isOnCreateFinished = true;
        }
    }

    public void onCreateInternal(Bundle savedInstanceState) {
        InjectorAccess.getInjector().injectMembers(this);
        scaffoldLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.frame_container, null);
        addWatermarkIfPresent();
        super.setContentView(scaffoldLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isOnCreateFinished) {
            onDestroyInternal();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        addContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        addContentView(view);
    }

    protected void onDestroyInternal() {

    }
}

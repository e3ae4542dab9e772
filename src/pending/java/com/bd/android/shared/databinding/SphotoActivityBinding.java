/*
 * Binds the sphoto_activity layout to a typed holder. inflate builds the view tree and hands it to
 * bind, which finds the unlock_frame camera preview and wraps it together with the root.
 */
package com.bd.android.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBindings;

import com.bd.android.shared.R;

public final class SphotoActivityBinding {
    private final LinearLayout rootView;

    public final PreviewView unlockFrame;

    private SphotoActivityBinding(LinearLayout rootView, PreviewView unlockFrame) {
        this.rootView = rootView;
        this.unlockFrame = unlockFrame;
    }

    public static SphotoActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SphotoActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and adding the view by hand keeps root as the
        // inflated layout itself, which bind then casts to LinearLayout; parent must be non-null
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.sphoto_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SphotoActivityBinding bind(View rootView) {
        PreviewView unlockFrame = ViewBindings.findChildViewById(rootView, R.id.unlock_frame);
        if (unlockFrame == null) {
            // A layout without unlock_frame fails here at bind time, with the resource name in the
            // message.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.unlock_frame));
        }
        return new SphotoActivityBinding((LinearLayout) rootView, unlockFrame);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return rootView;
    }
}

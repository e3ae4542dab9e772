/*
 * Binds the toast_custom layout to a typed holder. inflate builds the tree and may attach it to
 * the parent, and bind resolves ToastImage, then ToastText, and wraps them with the root view.
 */
package com.bd.android.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.bd.android.shared.R;

public final class ToastCustomBinding {
    private final RelativeLayout rootView;

    public final ImageView ToastImage;

    public final TextView ToastText;

    public final RelativeLayout toastLayoutRoot;

    private ToastCustomBinding(RelativeLayout rootView, ImageView ToastImage, TextView ToastText,
            RelativeLayout toastLayoutRoot) {
        this.rootView = rootView;
        this.ToastImage = ToastImage;
        this.ToastText = ToastText;
        this.toastLayoutRoot = toastLayoutRoot;
    }

    public static ToastCustomBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ToastCustomBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Because attach is false here, root is the inflated RelativeLayout and not the parent, so
        // the cast in bind holds; addView below needs a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.toast_custom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ToastCustomBinding bind(View rootView) {
        // id always holds the ID currently being looked up, so the exception at the end names the
        // first missing view; if ToastImage is absent, ToastText is never searched.
        int id = R.id.ToastImage;
        ImageView ToastImage = ViewBindings.findChildViewById(rootView, id);
        if (ToastImage != null) {
            id = R.id.ToastText;
            TextView ToastText = ViewBindings.findChildViewById(rootView, id);
            if (ToastText != null) {
                // The root view itself is exposed as toastLayoutRoot, so that field and rootView
                // refer to the same object.
                RelativeLayout toastLayoutRoot = (RelativeLayout) rootView;
                return new ToastCustomBinding((RelativeLayout) rootView, ToastImage, ToastText, toastLayoutRoot);
            }
        }

        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    public View getRoot() {
        return getRootLayout();
    }

    public RelativeLayout getRootLayout() {
        return rootView;
    }
}

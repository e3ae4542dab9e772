/*
 * Declares callbacks for RecyclerView children. Two methods take a Canvas, the parent, the child,
 * the dX/dY offsets, an action state and an active flag. The other two receive only a child view,
 * when it is attached or detached.
 */
package ui.list.batching;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ChildDrawCallback {

    @SuppressLint("UnknownNullness")
    void onChildDraw(Canvas c, RecyclerView parent, View child,
                     float dX, float dY,
                     int actionState, boolean isCurrentlyActive);

    @SuppressLint("UnknownNullness")
    void onChildAttached(View child);

    @SuppressLint("UnknownNullness")
    void onChildDetached(View child);

    @SuppressLint("UnknownNullness")
    void onChildDrawOver(Canvas c, RecyclerView parent, View child,
                         float dX, float dY,
                         int actionState, boolean isCurrentlyActive);
}

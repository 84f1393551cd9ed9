/*
 * Keeps per-gesture state in one listener per view. A first finger records its screen position,
 * and a second records the finger spacing and the view's scale. Each move then either scales the
 * view by the ratio of spacings or, with dragging on, shifts it by how far the finger moved on
 * screen.
 */
package com.bramerel.clubphoto.waterfallphotoeditor.Utility;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch-zooms the view it is set on with two fingers, and moves it with one when dragging is on.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private boolean dragEnabled;
    private float lastX, lastY;
    private float startSpacing, startScale;

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because view-local ones shift as the view itself
                // is moved.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // A spacing of 0, set when a finger lifts, stops zooming until a second finger
                    // comes down again.
                    if (startSpacing > 0) {
                        // For example, start scale 1.5 and spacing 200 growing to 300 give 1.5 ×
                        // 300 / 200 = 2.25.
                        float scale = startScale * spacing(event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (dragEnabled) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                // Also updated during a pinch, so a later drag starts from the latest point
                // instead of jumping.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startSpacing = 0;
                break;
            default:
                break;
        }
        // Always consuming the event keeps the whole gesture coming to this view.
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}

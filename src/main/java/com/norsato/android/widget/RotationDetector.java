/*
 * The owning view feeds it each MotionEvent. It records the line's angle when the second finger
 * lands and reports the change on every move until any finger lifts. Only pointers 0 and 1 are
 * read, and a third finger landing does not restart the measurement.
 */
package com.norsato.android.widget;

import android.view.MotionEvent;

/**
 * Measures how far the line through the first two fingers has turned since the second finger
 * came down. The angle is in degrees, -180 to 180, positive when the fingers turn
 * counterclockwise on screen; turning content by -angle follows the fingers.
 */
public class RotationDetector {

    public interface RotationListener {
        void onRotate(RotationDetector rotationDetector);
    }

    private final RotationListener listener;
    private boolean rotating;
    private float startAngle;
    private float angle;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    startAngle = lineAngle(ev);
                    angle = 0;
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating) {
                    // Screen y grows downward, so a counterclockwise turn lowers the atan2 angle
                    // and start minus now is positive. Java's % keeps the sign, so the result is
                    // folded into range: start 170 and now -170 give 340, then -20.
                    angle = (startAngle - lineAngle(ev)) % 360;
                    if (angle > 180) {
                        angle -= 360;
                    } else if (angle < -180) {
                        angle += 360;
                    }
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }

    private static float lineAngle(MotionEvent ev) {
        return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
    }
}

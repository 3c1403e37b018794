/*
 * Image view that fits its picture once, on the first layout, and then lets the user pan,
 * pinch-zoom and twist it by rewriting the image matrix. Touch handling is a small state machine.
 * A first finger enters DRAG, and a second finger far enough away enters ZOOM. Lifting a finger or
 * cancelling returns to NONE. Each gesture snapshots the matrix into savedMatrix, and every move
 * rebuilds matrix from that snapshot, so changes are measured from the gesture's start instead of
 * piling up.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalrazo.magnifyingglass.magnifier.util.screen.ScreenUtils;

public class PreviewView extends AppCompatImageView {

    public PreviewView(Context context) {
        super(context);
        initMatrices();
    }

    /**
     * Straight-line distance between the first two pointers; for example, (0,0) and (30,40) give
     * 50. The event must carry two pointers.
     */
    public static float calculateSpacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    public enum TouchMode {NONE, DRAG, ZOOM}

    /**
     * matrix is what is shown, and savedMatrix holds the state at the start of the current
     * gesture.
     */
    private Matrix matrix;
    private Matrix savedMatrix;
    private PointF startPoint;
    /**
     * Pivot for scaling and rotation. It stays null until the first zoom starts and is read only
     * in ZOOM mode.
     */
    private PointF midPoint;
    private TouchMode touchMode;
    private float startRotation;
    private float oldDistance;
    private float rotationDelta;
    /**
     * Set after the first fit so that later layout passes do not undo the user's pan and zoom.
     */
    private boolean layoutFitted;

    private void initMatrices() {
        touchMode = TouchMode.NONE;
        savedMatrix = new Matrix();
        matrix = new Matrix();
        startPoint = new PointF();
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrices();
    }

    public static PointF calculateMidPoint(MotionEvent event) {
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x, y);
    }

    /**
     * Angle in degrees, between -180 and 180, of the line from the second pointer to the first, as
     * given by atan2.
     */
    private float calculateRotation(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    // On the first layout, shrinks the image to fit above a 44dp bar and centres it.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getDrawable() == null) {
            return;
        }
        if(layoutFitted) {
            return;
        }
        layoutFitted = true;
        float intrinsicWidth = getDrawable().getBounds().width();
        float intrinsicHeight = getDrawable().getBounds().height();
        Rect bounds = new Rect(left, top, right, bottom);
        float viewWidth = bounds.width();
        float viewHeight = bounds.height();
        float statusBarHeight = ScreenUtils.dpToPx(0);
        viewHeight = viewHeight - statusBarHeight - ScreenUtils.dpToPx(44);
        float scale;
        float dx=0, dy=0;
        savedMatrix.set(getImageMatrix());
        // Images that already fit keep their size, so they are never enlarged. Otherwise the
        // smaller ratio keeps both sides inside. For example, bounds of 2000x1000 in a 1000x1000
        // area give a scale of 0.5.
        if (intrinsicWidth <= viewWidth && intrinsicHeight <= viewHeight) {
            scale = 1f;
        } else {
            scale = Math.min(viewWidth / intrinsicWidth,
                    viewHeight / intrinsicHeight);
        }
        // Adding 0.5 before the int cast rounds the centring offset. In the example, dx is 0, and
        // dy is (1000 - 500) * 0.5 + 0.5 = 250.5, cast to 250.
        dx = (int) ((viewWidth - (scale * intrinsicWidth)) * 0.5f + 0.5f);
        dy = (int) ((viewHeight - (scale * intrinsicHeight)) * 0.5f + 0.5f);
        savedMatrix.setScale(scale, scale);
        savedMatrix.postTranslate(dx, dy + statusBarHeight);
        matrix.set(savedMatrix);
        setImageMatrix(matrix);
    }

    // One finger drags the image, two fingers scale and rotate it around their midpoint.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits, so a second finger going down or up matches the
        // POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = TouchMode.DRAG;
                savedMatrix.set(getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                postInvalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startRotation = calculateRotation(event);
                oldDistance = calculateSpacing(event);
                // Fingers closer than 10px start no zoom, so the first finger goes on dragging.
                if (oldDistance > 10f) {
                    touchMode = TouchMode.ZOOM;
                    midPoint = calculateMidPoint(event);
                    savedMatrix.set(getImageMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TouchMode.DRAG) {
                    // The offset is the total movement since ACTION_DOWN, applied to the snapshot
                    // rather than added step by step.
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    matrix.set(savedMatrix);
                    matrix.postTranslate(dx, dy);
                } else if (touchMode == TouchMode.ZOOM) {
                    rotationDelta = calculateRotation(event) - startRotation;
                    float newDistance = calculateSpacing(event);
                    if (newDistance > 10f) {
                        // Ratio to the starting spacing around the midpoint; fingers moving from
                        // 100px to 150px apart give a scale of 1.5.
                        float scale = newDistance / oldDistance;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        matrix.postRotate(rotationDelta, midPoint.x, midPoint.y);
                    }
                }
                break;
            // Lifting either of two fingers ends the gesture, and the finger still down does not
            // drag until a new ACTION_DOWN arrives.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = TouchMode.NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchMode = TouchMode.NONE;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = TouchMode.NONE;
                break;
        }
        // Applied after every event so that the latest matrix is shown. Returning true keeps the
        // rest of the gesture coming to this view.
        setImageMatrix(matrix);
        return true;
    }

}

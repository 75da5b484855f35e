/*
 * A RelativeLayout that draws its children zoomed out and panned, with drags moving and pinches
 * resizing the content inside the view's bounds. dispatchDraw shifts by the offset and scales by
 * mScaleFactor about a pivot, and dispatchTouchEvent maps touches through the inverse of the same
 * matrix so children receive them in content coordinates. After init, a touch listener feeds drags
 * to a GestureDetector that changes the offset and pinches to a ScaleGestureDetector that changes
 * the scale. The matrix built in dispatchTouchEvent is shared state read by the listener and by
 * onTouchEvent.
 */
package com.mitarix.jigsawone.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.math.MathUtils;

public class ScalableRelativeLayout extends RelativeLayout{
    /**
     * Scale is clamped to 0.5..1.0 and starts at the minimum, so content is never drawn larger
     * than the view.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 1.0f;

    float mScaleFactor = MIN_SCALE;

    /**
     * The pivot becomes the view centre once scale() has run; until then it is 0, 0, so drawing
     * scales about the top-left corner.
     */
    float mPivotX;
    float mPivotY;
    float offsetX;
    float offsetY;
    /**
     * Inverse of scale-then-translate, rebuilt on each dispatchTouchEvent; null until the first
     * touch.
     */
    Matrix transform;
    PointF topLeft = new PointF();

    private GestureDetector.SimpleOnGestureListener mGestureListener;
    ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener;



    public ScalableRelativeLayout(Context context)
    {
        super(context);
        setupDragGesture();
        setUpPinchGesture();
    }
    public ScalableRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupDragGesture();
        setUpPinchGesture();
    }

    public ScalableRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupDragGesture();
        setUpPinchGesture();
    }
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        canvas.save();

        // The canvas applies the later call first, so content is scaled about the pivot and then
        // shifted, the same order the touch matrix gets from postScale followed by postTranslate.
        canvas.translate(offsetX, offsetY);
        canvas.scale(mScaleFactor, mScaleFactor, mPivotX, mPivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
        Log.i("JIGSAW ONE", "Canvas Height: " + getBottom());
    }
    /**
     * Clamps the requested scale, re-centres the pivot and re-clamps the current offset to the new
     * pan range; focusX and focusY are not used.
     */
    public void scale(float scaleFactor, float focusX, float focusY)
    {
        mScaleFactor = MathUtils.clamp(scaleFactor, MIN_SCALE, MAX_SCALE);
        mPivotX = getWidth() / 2;
        mPivotY = getHeight() / 2;
        float widthScale = (getWidth() * mScaleFactor);
        float heightScale = (getHeight() * mScaleFactor);
        // The content may move until its edge meets the view's, half the size difference each way.
        float xScaleDelta = Math.abs(widthScale - getWidth());
        float yScaleDelta = Math.abs(heightScale - getHeight());
        float xOffsetMax = xScaleDelta / 2;
        float yOffsetMax = yScaleDelta / 2;
        float xOffsetMin = -xOffsetMax;
        float yOffsetMin = -yOffsetMax;
        // Example: a 1000 px wide view at scale 0.5 is drawn 500 px wide, a gap of 500, so offsetX
        // is held to -250..250; at scale 1.0 the range is 0 and panning stops.
        offsetX = MathUtils.clamp(offsetX, xOffsetMin, xOffsetMax);
        offsetY = MathUtils.clamp(offsetY, yOffsetMin, yOffsetMax);
        invalidate();

    }
    /**
     * Gestures act only after this is called; because the listener returns true, the view's own
     * onTouchEvent is not reached while it is set and the view is enabled.
     */
    public void init(Activity activity)
    {
        final GestureDetector detector  = new GestureDetector(activity,mGestureListener);
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(activity,scaleListener);
        OnTouchListener listener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detectors take the touch in view coordinates, which the offset they change
                // does not move, so dispatchTouchEvent's inverse transform is undone first.
                Matrix viewTransform = new Matrix();
                // transform holds the inverse, so inverting it gives back the forward matrix; it
                // is set by now because the listener is reached through this class's
                // dispatchTouchEvent.
                transform.invert(viewTransform);
                event.transform(viewTransform);
                detector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                return true;
            }
        };
        this.setOnTouchListener(listener);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A fresh matrix per event picks up the latest scale and offset; with scale at least 0.5
        // it is invertible, and invert writes the result back into the same matrix.
        transform = new Matrix();
        transform.postScale(mScaleFactor, mScaleFactor, mPivotX, mPivotY);
        transform.postTranslate(offsetX, offsetY);
        transform.invert(transform);
        // MotionEvent.transform changes the event in place, so the children, the touch listener
        // and onTouchEvent all see mapped coordinates.
        ev.transform(transform);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(transform != null) {
            ev.transform(transform);
        }
        Log.i("scaled raw x in ontouch", " " + ev.getRawX());
        Log.i("scaled x in  ontouch", " " + ev.getX());
        return super.onTouchEvent(ev);
    }
    private void setupDragGesture()
    {
        mGestureListener = new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY)
            {
                // distanceX and distanceY are the previous position minus the current one, so
                // subtracting them moves the content with the finger.
                offsetX -= distanceX;
                offsetY -= distanceY;
                Log.i("offset x", " " + offsetX);
                Log.i("offset y", " " + offsetY);

                //widthscale is the total width under the scrollview
                float widthScale = (getWidth() * mScaleFactor);
                float heightScale = (getHeight() * mScaleFactor);
                //difference between the total area we can scroll within (scaled screensize) and the width of the screen
                float xScaleDelta = Math.abs(widthScale - getWidth());
                float yScaleDelta = Math.abs(heightScale - getHeight());
                //the delta will be split into equal amounts on both sides
                float xOffsetMax = xScaleDelta / 2;
                float yOffsetMax = yScaleDelta / 2;
                float xOffsetMin = -xOffsetMax;
                float yOffsetMin = -yOffsetMax;
                offsetX = MathUtils.clamp(offsetX, xOffsetMin, xOffsetMax);
                offsetY = MathUtils.clamp(offsetY, yOffsetMin, yOffsetMax);
                invalidate();
                return true;
            }
        };
    }
    public float getScale()
    {
        return mScaleFactor;
    }
    public PointF getTopOffset()
    {
        // Returns the same PointF each time, so a caller holding an earlier result sees it change
        // on the next call.
        topLeft.x = offsetX;
        topLeft.y = offsetY;
        return topLeft;
    }

    private void setUpPinchGesture()
    {
        scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // The detector's factor is the change since its last event, so it is multiplied
                // into the current scale, and the clamp in scale() holds the result between 0.5
                // and 1.0.
                scale(mScaleFactor * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        };

    }
}

/*
 * Image view that zooms by setting its own scaleX and scaleY and pans by setting its translation.
 * A ScaleGestureDetector, fed only while zoom is enabled, handles pinches, and a GestureDetector
 * handles taps, double taps and drags. Every scale change goes through setScale, which clamps to
 * 1..4 and recentres at 1. Single taps toggle the full-screen activity's chrome.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the viewer: pinch or double tap zooms (when enabled), a drag moves the zoomed
 * image, and a single tap shows or hides the viewer's chrome.
 */
public class ZoomableImage extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private boolean zoomEnabled;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableImage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Each pinch step multiplies the current scale by the detector's step factor, and the
        // clamp in setScale bounds the total zoom.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                setScale(getScale() * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                // The toggle happens only when the view sits in a FullScreenActivity context.
                if (getContext() instanceof FullScreenActivity) {
                    ((FullScreenActivity) getContext()).toggleChrome();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                if (zoomEnabled) {
                    // Any zoom above 1 goes back to the whole image; otherwise the view zooms to
                    // 2x around the tapped point.
                    if (getScale() > 1f) {
                        setScale(1f);
                    } else {
                        setPivotX(e.getX());
                        setPivotY(e.getY());
                        setScale(DOUBLE_TAP_SCALE);
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float dx, final float dy) {
                if (getScale() > 1f) {
                    // The pan limit is half the extra size, so a 1000-pixel-wide view at scale 2
                    // can move 500 pixels either way; subtracting dx makes the image follow the
                    // finger.
                    final float maxX = getWidth() * (getScale() - 1f) / 2f;
                    final float maxY = getHeight() * (getScale() - 1f) / 2f;
                    setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - dx)));
                    setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - dy)));
                }
                return true;
            }
        });
    }

    /** Turns zooming on or off; turning it off shows the whole image again. */
    public final void setZoomEnabled(final boolean enabled) {
        zoomEnabled = enabled;
        if (!enabled) {
            setScale(1f);
        }
    }

    /** @return the zoom factor, 1 for the whole image. */
    public final float getScale() {
        return getScaleX();
    }

    private void setScale(final float scale) {
        // Clamps to 1..4, so a pinch to 5 stores 4; at 1 the translation is reset so the whole
        // image is not left shifted.
        final float newScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(newScale);
        setScaleY(newScale);
        if (newScale == 1f) {
            setTranslationX(0f);
            setTranslationY(0f);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (zoomEnabled) {
            // While zoom is off, pinches are not seen, but taps still reach the gesture detector.
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}

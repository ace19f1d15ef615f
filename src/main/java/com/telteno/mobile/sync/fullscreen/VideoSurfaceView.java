/*
 * Surface view that fits the video's aspect ratio into the space it is measured in. setVideoSize
 * stores the size and asks for a new layout, and onMeasure then shrinks one side so the ratio
 * holds.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The video surface; it keeps the video's aspect ratio inside the space it is given.
 */
public class VideoSurfaceView extends SurfaceView {
    private int videoWidth;
    private int videoHeight;

    public VideoSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setVideoSize(final int width, final int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the two aspect ratios without division. For example, a
            // 1920x1080 video in 1080x1920 gives 3686400 > 1166400, so height becomes
            // 1080*1080/1920 = 607 with integer division.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}

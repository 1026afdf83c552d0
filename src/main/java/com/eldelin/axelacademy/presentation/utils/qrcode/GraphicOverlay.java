package com.eldelin.axelacademy.presentation.utils.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view drawn over the camera preview that renders the graphics of the detected items. Positions
 * come in preview coordinates and are scaled to the view's size.
 */
public class GraphicOverlay extends View {
    private final Object mLock = new Object();
    private int mPreviewWidth;
    private int mPreviewHeight;
    private final Set<Graphic> mGraphics = new HashSet<>();

    /**
     * An item drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Maps a horizontal preview coordinate to the view.
         */
        public float translateX(float x) {
            return mOverlay.mPreviewWidth > 0 ? x * mOverlay.getWidth() / mOverlay.mPreviewWidth : x;
        }

        /**
         * Maps a vertical preview coordinate to the view.
         */
        public float translateY(float y) {
            return mOverlay.mPreviewHeight > 0 ? y * mOverlay.getHeight() / mOverlay.mPreviewHeight : y;
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Size of the camera frames the detections refer to.
     */
    public void setPreviewSize(int width, int height) {
        synchronized (mLock) {
            mPreviewWidth = width;
            mPreviewHeight = height;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            for (Graphic graphic : new HashSet<>(mGraphics)) {
                graphic.draw(canvas);
            }
        }
    }
}

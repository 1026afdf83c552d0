/*
 * Hosts the camera preview surface and starts the camera only when two things are both true: a
 * CameraSource has been given through start, and the surface exists. Either event may come first.
 * Each one calls startIfReady, and whichever arrives second starts the camera. After starting, the
 * preview size goes to the overlay so that its graphics are scaled to the frames.
 */
package com.eldelin.axelacademy.presentation.utils.qrcode;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.RequiresPermission;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the camera frames of a CameraSource on a surface, with the overlay of its detections on
 * top. The camera starts once both the source and the surface are there.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView mSurfaceView;
    /**
     * Set by the surface callbacks: false until surfaceCreated and false again after
     * surfaceDestroyed.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceAvailable = true;
                try {
                    startIfReady();
                } catch (SecurityException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceAvailable = false;
            }
        });
        // Index 0 keeps the surface first in drawing order, beneath any other children.
        addView(mSurfaceView, 0);
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mCameraSource = cameraSource;
        mOverlay = overlay;
        startIfReady();
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startIfReady() throws IOException {
        // If start runs before the surface exists, nothing happens here, and surfaceCreated starts
        // the camera later.
        if (mCameraSource != null && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            final Size size = mCameraSource.getPreviewSize();
            // The overlay is optional and getPreviewSize can return null, so the size is passed on
            // only when both are present.
            if (mOverlay != null && size != null) {
                mOverlay.setPreviewSize(size.getWidth(), size.getHeight());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child fills this view. A view spanning left 100 to right 1180 lays each child
            // out at 0, 0, 1080 and its full height.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}

/*
 * Ties one tracked detection to its graphic on the overlay, driven by the tracker callbacks. A new
 * item gives the graphic its id. Each update adds the graphic, which is harmless to repeat because
 * the overlay keeps a set, and refreshes it with the latest barcode. A missed frame or the end of
 * tracking removes the graphic.
 */
package com.eldelin.axelacademy.presentation.utils.qrcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one detected item: its graphic is on the overlay while the item is in view.
 */
class GraphicTracker<T> extends Tracker<T> {
    private final GraphicOverlay mOverlay;
    private final TrackedGraphic<T> mGraphic;

    GraphicTracker(GraphicOverlay overlay, TrackedGraphic<T> graphic) {
        mOverlay = overlay;
        mGraphic = graphic;
    }

    @Override
    public void onNewItem(int id, T item) {
        mGraphic.setId(id);
    }

    @Override
    public void onUpdate(Detector.Detections<T> detectionResults, T item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem((Barcode) item);
    }

    @Override
    public void onMissing(Detector.Detections<T> detectionResults) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}

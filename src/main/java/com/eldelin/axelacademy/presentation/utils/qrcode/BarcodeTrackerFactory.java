package com.eldelin.axelacademy.presentation.utils.qrcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode. The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each barcode.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private GraphicOverlay mGraphicOverlay;
    private BarcodeGraphic.ResultHandler resultHandler;

    public BarcodeTrackerFactory(GraphicOverlay barcodeGraphicOverlay, BarcodeGraphic.ResultHandler resultHandler) {
        mGraphicOverlay = barcodeGraphicOverlay;
        this.resultHandler = resultHandler;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // Each detected barcode gets its own graphic, but they all share the overlay and handler.
        // Because canScan is static, only the first one to draw reports a result.
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        graphic.setResultHandler(resultHandler);
        return new GraphicTracker<>(mGraphicOverlay, graphic);
    }
}

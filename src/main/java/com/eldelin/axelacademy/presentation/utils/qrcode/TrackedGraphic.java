package com.eldelin.axelacademy.presentation.utils.qrcode;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Overlay graphic that is updated with the item it tracks.
 */
abstract class TrackedGraphic<T> extends GraphicOverlay.Graphic {

    /**
     * Whatever T is, updateItem takes a Barcode, so subclasses receive barcodes each frame.
     */
    TrackedGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    /**
     * Updates the item associated with the graphic.
     */
    abstract void updateItem(Barcode item);

    /**
     * Ids are not tracked.
     */
    void setId(int id) {

    }

}

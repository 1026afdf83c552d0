package com.eldelin.axelacademy.presentation.utils.qrcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Graphic instance for rendering barcode position and size within an associated graphic
 * overlay view.
 */
public class BarcodeGraphic extends TrackedGraphic<Barcode> {
    private static final String TAG = BarcodeGraphic.class.getSimpleName();
    /**
     * Static, so it is shared by every graphic. After the first report, no graphic reports again
     * until something sets it back to true.
     */
    public static boolean canScan = true;
    private static final int[] COLOR_CHOICES = {
            Color.RED,
    };
    private static int mCurrentColorIndex = 0;
    ResultHandler mResultHandler;
    private Paint mRectPaint;
    /**
     * updateItem writes this and draw reads it, and volatile makes the latest frame's barcode
     * visible to the drawing thread.
     */
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);

        // With one color, (0 + 1) % 1 = 0, so every graphic is drawn red.
        mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.length;
        final int selectedColor = COLOR_CHOICES[mCurrentColorIndex];

        mRectPaint = new Paint();
        mRectPaint.setColor(selectedColor);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);

    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * Updates the barcode instance from the detection of the most recent frame.  Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    @Override
    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    /**
     * Draws the barcode bounding box on the supplied canvas and reports the raw value once.
     */
    @Override
    public void draw(Canvas canvas) {
        // Read once into a local so that a concurrent update cannot swap the barcode partway
        // through drawing.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }

        // Draws the bounding box around the barcode.
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, mRectPaint);

        // The result is delivered from draw, so it is reported only once a box for it has been
        // drawn.
        if (mResultHandler != null && canScan) {
            canScan = false;
            Log.v(TAG, "RESULT SCAN --> \n" + barcode.rawValue);

            Result rawResult = new Result();
            rawResult.setContents(barcode.rawValue);

            mResultHandler.handleResult(rawResult);
        }
    }

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

}

/*
 * Text view whose typeface is chosen by an integer style code, read from the custom_font XML
 * attribute or passed to setFont. getFont maps the code to one of TypefaceManager's getters, which
 * load and cache the font from assets, so TypefaceManager must already hold a FontConfiguration.
 * Codes without a match, including the default 0, leave the inherited typeface untouched.
 */
package com.jalverex.common.fontviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalverex.common.R;
import com.jalverex.common.manager.TypefaceManager;

public class FontTextView extends AppCompatTextView {
    
    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        // A missing attribute yields 0, which getFont maps to null, so no custom font is applied.
        int font = a.getInt(R.styleable.FontTextView_custom_font, 0);
        setFont(font);
        a.recycle();
    }

    public void setFont(int typeFace) {
        TypefaceManager typefaceManager = TypefaceManager.getInstance();
        // The shared singleton gets this view's asset manager on every call, so fonts can load
        // even if nothing set it earlier.
        typefaceManager.setAssetManager(getContext().getAssets());
        Typeface tf = getFont(typefaceManager, typeFace);
        // Subpixel positioning is added only when a font was found.
        if (tf != null) {
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setTypeface(tf);
        }
    }

    public static Typeface getFont(final TypefaceManager typefaceManager, final int type) {
        switch (type) {
            case TypefaceManager.FONT_BOLD:
                return typefaceManager.getFontBold();
            case TypefaceManager.FONT_SEMIBOLD:
                return typefaceManager.getFontSemiBold();
            case TypefaceManager.FONT_REGULAR:
                return typefaceManager.getFontRegular();
            case TypefaceManager.FONT_LIGHT:
                return typefaceManager.getFontLight();
            case TypefaceManager.FONT_EXTRALIGHT:
                return typefaceManager.getFontExtraLight();
            case TypefaceManager.FONT_ICON:
                return typefaceManager.getFontIcon();
            case TypefaceManager.FONT_ICON_2:
                return typefaceManager.getFontIcon2();
            case TypefaceManager.FONT_ICON_MATERIAL:
                return typefaceManager.getFontMaterialIcon();
        }
        return null;
    }
    
}

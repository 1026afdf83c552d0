/*
 * Singleton that loads font files from assets by style and keeps recently used Typeface objects in
 * a small cache. Callers first supply an AssetManager and a FontConfiguration. Each style getter
 * then builds the asset path from the configured name and calls getTypeface, which creates the
 * font only on a cache miss. The integer FONT_* codes are the values FontTextView switches on.
 */
package com.jalverex.common.manager;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;

import com.jalverex.common.fontviews.FontConfiguration;

import java.io.File;

public class TypefaceManager {

    public static final TypefaceManager instance = new TypefaceManager();

    public static TypefaceManager getInstance() {
        return instance;
    }

    private TypefaceManager() {

    }

    public static final int FONT_BOLD = 5;
    public static final int FONT_EXTRALIGHT = 1;
    public static final int FONT_ICON = 6;
    public static final int FONT_ICON_2 = 7;
    public static final int FONT_ICON_MATERIAL = 8;
    public static final int FONT_LIGHT = 2;
    public static final int FONT_REGULAR = 3;
    public static final int FONT_SEMIBOLD = 4;

    /**
     * Builds the path under the assets fonts folder, so the name "Regular" gives fonts/Regular.ttf
     * and a null name gives fonts/null.ttf.
     */
    private static String getFontPath(final String fontName) {
        return "fonts" + File.separator + fontName + ".ttf";
    }

    /**
     * Holds at most three typefaces keyed by path; requesting a fourth distinct font evicts the
     * least recently used one, which is recreated on its next request.
     */
    private final LruCache<String, Typeface> mCache = new LruCache<>(3);
    private AssetManager mAssetManager;
    private FontConfiguration mFontConfiguration;

    public void setAssetManager(final AssetManager assetManager) {
        this.mAssetManager = assetManager;
    }

    public void setFontConfiguration(final FontConfiguration fontConfiguration) {
        this.mFontConfiguration = fontConfiguration;
    }

    /**
     * Throws NullPointerException if setFontConfiguration has not been called.
     */
    public Typeface getFontBold() {
        return getTypeface(getFontPath(mFontConfiguration.bold));
    }

    public Typeface getFontSemiBold() {
        return getTypeface(getFontPath(mFontConfiguration.semibold));
    }

    public Typeface getFontRegular() {
        return getTypeface(getFontPath(mFontConfiguration.regular));
    }

    public Typeface getFontLight() {
        return getTypeface(getFontPath(mFontConfiguration.light));
    }

    public Typeface getFontExtraLight() {
        return getTypeface(getFontPath(mFontConfiguration.extralight));
    }

    public Typeface getFontIcon() {
        return getTypeface(getFontPath(mFontConfiguration.icon));
    }

    public Typeface getFontIcon2() {
        return getTypeface(getFontPath(mFontConfiguration.icon2));
    }

    public Typeface getFontMaterialIcon() {
        return getTypeface(getFontPath(mFontConfiguration.iconMaterial));
    }

    private Typeface getTypeface(final String path) {
        Typeface typeface = mCache.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(mAssetManager, path);
            mCache.put(path, typeface);
        }
        return typeface;
    }
}

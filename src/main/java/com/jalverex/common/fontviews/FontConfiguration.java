/*
 * Asset font file names per style; TypefaceManager turns each into fonts/<name>.ttf before
 * loading.
 */
package com.jalverex.common.fontviews;

public class FontConfiguration {

    public String bold;
    public String extralight;
    public String icon;
    public String icon2;
    public String iconMaterial;
    public String light;
    public String regular;
    public String semibold;
}

/*
 * Carries one scan's decoded text; getContents returns null until setContents is called.
 */
package com.eldelin.axelacademy.presentation.utils.qrcode;

public class Result {
    private String mContents;

    public void setContents(String mContents) {
        this.mContents = mContents;
    }

    public String getContents() {
        return mContents;
    }
}

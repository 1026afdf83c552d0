package com.jalverex.common;

public final class R$styleable {
  /**
   * Index into the FontTextView array below, so 0 selects its only attribute.
   */
  public static final int FontTextView_custom_font = 0;
  public static final int[] FontTextView = { 0x7f0300d7 };
}

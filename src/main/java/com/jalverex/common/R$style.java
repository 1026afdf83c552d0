package com.jalverex.common;

public final class R$style {
  /**
   * Fixed style id; it must equal the generated id for dialogTheme.
   */
  public static final int dialogTheme = 0x7f0f02be;
}

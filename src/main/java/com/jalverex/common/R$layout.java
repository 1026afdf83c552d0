package com.jalverex.common;

/**
 * Fixed layout ids; each must equal the generated id for its layout.
 */
public final class R$layout {
  public static final int dialog_loading_material = 0x7f0b0031;
  public static final int dialog_material = 0x7f0b0032;
}

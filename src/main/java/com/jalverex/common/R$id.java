package com.jalverex.common;

/**
 * Fixed view ids; changing a value breaks lookups of the matching view.
 */
public final class R$id {
  public static final int dialog_material_content = 0x7f080072;
  public static final int dialog_material_primary_action = 0x7f080073;
  public static final int dialog_material_secondary_action = 0x7f080074;
  public static final int dialog_material_title = 0x7f080075;
}

// Stand-in for Minecraft, which can't be had here: the chat formatting codes the mod names. Plain
// text is printed, so they only need to exist.
package net.minecraft;

public enum class_124 {
  field_1054,
  field_1060,
  field_1061,
  field_1065,
  field_1068,
  field_1080
}

// Stand-in for Minecraft, which can't be had here: the registries that commands may look up.
package net.minecraft;

public interface class_7157 {}

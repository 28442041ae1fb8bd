// Stand-in for Fabric Loader, which can't be had here: the side the game runs on.
package net.fabricmc.api;

public enum EnvType {
  SERVER
}

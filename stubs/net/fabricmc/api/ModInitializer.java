// Stand-in for Fabric Loader, which can't be had here: the type of a mod's "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
  void onInitialize();
}

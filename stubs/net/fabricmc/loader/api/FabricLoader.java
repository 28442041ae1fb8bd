// Stand-in for Fabric Loader, which can't be had here: it describes a dedicated server run from the
// working directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.fabricmc.api.EnvType;

public final class FabricLoader {
  private static final FabricLoader INSTANCE = new FabricLoader();

  public static FabricLoader getInstance() {
    return INSTANCE;
  }

  public EnvType getEnvironmentType() {
    return EnvType.SERVER;
  }

  public Path getGameDir() {
    return Path.of("").toAbsolutePath();
  }
}

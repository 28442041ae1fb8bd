// Stand-in for the Minecraft dedicated server with Fabric Loader, which can't be had here. It finds
// the mods through fabric.mod.json on the class path and initializes their "main" entrypoints,
// builds the command dispatcher, starts, ticks 20 times a second and runs the console's lines
// between ticks on that one thread, and stops on "stop" or at the end of the input. Console lines:
// join <name>, leave <name>, op <name>, as <name> <command>, stop; any other line is a command run
// by the console. Replies are printed with whom they were for.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7157;

public class MinecraftServer {
  private static final long TICK_NANOS = 50_000_000L;

  private final Path runDirectory;
  private final PrintStream out;
  private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
  private final Map<String, class_3244> players = new HashMap<>(); // by lower-case name
  private final Set<String> ops = new HashSet<>();
  private boolean running;

  public MinecraftServer(Path runDirectory, PrintStream out) {
    this.runDirectory = runDirectory;
    this.out = out;
  }

  public static void main(String[] args) throws Exception {
    loadMods();
    MinecraftServer server = new MinecraftServer(Path.of("").toAbsolutePath(), System.out);
    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread console =
        new Thread(
            () -> {
              try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                  lines.add(line);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              lines.add("stop");
            });
    console.setDaemon(true);
    console.start();
    server.start();
    for (long next = System.nanoTime() + TICK_NANOS; server.running; next += TICK_NANOS) {
      server.tick();
      for (String line; server.running && (line = lines.poll()) != null; ) {
        server.execute(line);
      }
      Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
    }
  }

  /** Creates each mod's "main" entrypoints and initializes them; a process does this once. */
  public static void loadMods() throws Exception {
    // Only "main" entrypoints run here, with no dependency or environment checks. Fabric Loader on
    // a dedicated server also runs "server" entrypoints after them.
    Enumeration<URL> mods = MinecraftServer.class.getClassLoader().getResources("fabric.mod.json");
    while (mods.hasMoreElements()) {
      try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
        JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
          Class<?> type = Class.forName(entrypoint.getAsString());
          ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
        }
      }
    }
  }

  public Path method_3831() {
    return runDirectory;
  }

  /** Builds the command dispatcher, then fires SERVER_STARTING and SERVER_STARTED. */
  public void start() {
    CommandRegistrationCallback.EVENT
        .invoker()
        .register(dispatcher, new class_7157() {}, class_2170.class_5364.DEDICATED);
    ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
    ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    running = true;
  }

  public void tick() {
    ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
  }

  /** Runs one console line. */
  public void execute(String line) {
    String[] words = line.trim().split(" ", 3);
    String name = words.length > 1 ? words[1] : "";
    String key = name.toLowerCase(Locale.ROOT);
    class_2168 console = new class_2168(null, 4, out);
    switch (words[0]) {
      case "" -> {}
      case "join" -> {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3244 handler = new class_3244(new class_3222(uuid, name));
        players.put(key, handler);
        out.println(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() {}, this);
      }
      case "leave" -> {
        class_3244 handler = players.remove(key);
        if (handler == null) {
          console.method_9213(class_2561.method_43470("No player was found"));
        } else {
          out.println(name + " left the game");
          ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        }
      }
      case "op" -> {
        ops.add(key);
        console.method_9213(class_2561.method_43470("Made " + name + " a server operator"));
      }
      case "as" -> {
        class_3244 handler = players.get(key);
        if (handler == null) {
          console.method_9213(class_2561.method_43470("No player was found"));
        } else {
          class_2168 source = new class_2168(handler.method_32311(), ops.contains(key) ? 4 : 0, out);
          run(words.length > 2 ? words[2] : "", source);
        }
      }
      case "stop" -> {
        // Only SERVER_STOPPING fires here. The real server goes on to save its worlds, shut down
        // and fire SERVER_STOPPED.
        running = false;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
      }
      default -> run(line.trim(), console);
    }
  }

  private void run(String command, class_2168 source) {
    try {
      dispatcher.execute(command, source);
    } catch (CommandSyntaxException e) {
      source.method_9213(class_2561.method_43470(e.getMessage()));
    }
  }
}

// Stand-in for the server's console: it loads the plug-in that plugin.yml names, enables it, and runs lines as a server would.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lines: {@code join NAME [PERMISSION...]}, {@code quit NAME}, {@code NAME /COMMAND ARGS...},
 * {@code /COMMAND ARGS...} (as the console), {@code tab NAME /COMMAND ARGS...}, {@code inv NAME},
 * {@code click NAME SLOT}, {@code close NAME} and {@code stop}.
 */
public class Console {

    private final Server server;
    public final JavaPlugin plugin;
    /** The console has every permission. */
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            server.out.println("to CONSOLE: " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Arguments: the server folder, target/server by default. */
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Console console = new Console(new File(args.length > 0 ? args[0] : "target/server"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) console.run(line);
        }
        console.stop();
        System.exit(0);
    }

    public Console(File folder, PrintStream out) throws ReflectiveOperationException {
        server = new Server(folder, out);
        Bukkit.server = server;
        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description);
        onMainThread(plugin::onEnable);
    }

    /** Runs one line on the main thread and waits until the tasks it started have run. */
    public void run(String line) {
        onMainThread(() -> handle(line));
    }

    /** Lets queued and running tasks finish, then disables the plug-in. */
    public void stop() {
        onMainThread(plugin::onDisable);
        server.getScheduler().shutdown();
    }

    private void onMainThread(Runnable task) {
        server.getScheduler().runTask(plugin, task);
        server.getScheduler().awaitIdle();
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            command(console, line.substring(1), false);
            return;
        }
        String[] words = line.split(" ", 3);
        Player player = server.getPlayerExact(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            case "join" -> server.players.put(words[1].toLowerCase(Locale.ROOT), new Player(server, words[1],
                    words.length > 2 ? Set.of(words[2].trim().split(" +")) : Set.of()));
            case "quit" -> {
                player.quit();
                server.players.remove(words[1].toLowerCase(Locale.ROOT));
            }
            case "tab" -> command(player, words[2].substring(1), true);
            case "inv" -> {
                Inventory top = player.getOpenInventory().getTopInventory();
                server.out.println(ChatColor.stripColor(top.getTitle()));
                for (int slot = 0; slot < top.getSize(); slot++) {
                    ItemStack item = top.getItem(slot);
                    if (item == null) continue;
                    server.out.println("  " + slot + " " + item.getType() + " " + ChatColor.stripColor(
                            item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore()));
                }
            }
            case "click" -> {
                InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[2]), player);
                server.getPluginManager().callEvent(event);
                // A click that no one cancels takes the item onto the cursor.
                if (!event.isCancelled() && event.getClickedInventory() != null) {
                    event.getClickedInventory().setItem(event.getSlot(), null);
                }
            }
            case "close" -> player.closeInventory();
            default -> {
                Player sender = server.getPlayerExact(words[0]);
                if (sender == null || words.length < 2 || !words[1].startsWith("/")) {
                    server.out.println("Unknown line: " + line);
                } else {
                    command(sender, line.substring(words[0].length() + 2), false);
                }
            }
        }
    }

    /** Runs or completes a command; an empty last argument, as in a trailing space, is kept. */
    private void command(CommandSender sender, String text, boolean complete) {
        String[] words = text.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            server.out.println("Unknown command: /" + words[0]);
        } else if (complete) {
            server.out.println("completions: " + command.tabComplete(sender, words[0], args));
        } else {
            command.execute(sender, words[0], args);
        }
    }
}

// Stand-in for a Spigot 1.12.2 server's player (CraftPlayer): an offline-mode player, known by
// name, with ops, granted permissions, a game mode, his own inventory and one open screen. What
// he receives is printed by the stand-in server.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInPlayer implements Player, InventoryHolder {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    final Set<String> permissions = new HashSet<>();
    boolean online;
    boolean playedBefore;
    boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final Inventory inventory = new StandInInventory(this, 36, "Inventory");
    private InventoryView view;

    public StandInPlayer(StandInServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    /**
     * The UUID an offline-mode server gives a name.
     */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        this.server.print(this.name, message);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean hasPermission(String node) {
        // An op holds every node here, and no grant can be negated; on a real server a node whose
        // default is false or not op stays denied to an op unless granted.
        return this.op || this.permissions.contains(node.toLowerCase());
    }

    @Override
    public UUID getUniqueId() {
        return this.uuid;
    }

    @Override
    public boolean isOnline() {
        return this.online;
    }

    @Override
    public Player getPlayer() {
        return this.online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return this.playedBefore;
    }

    @Override
    public Location getLocation() {
        // Always the same fixed spot, wherever the player is.
        return new Location("world", 0, 64, 0);
    }

    @Override
    public GameMode getGameMode() {
        return this.gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        this.server.print(this.name, "(sound " + sound.name() + ")");
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                String clicks = clickCommands(component).collect(Collectors.joining(", "));
                StandInPlayer.this.server.print(StandInPlayer.this.name,
                        TextComponent.toLegacyText(component) + (clicks.isEmpty() ? "" : " (click: " + clicks + ")"));
            }
        };
    }

    private static Stream<String> clickCommands(BaseComponent component) {
        Stream<String> own = component.getClickEvent() == null
                ? Stream.empty()
                : Stream.of(component.getClickEvent().getValue());
        return component.getExtra() == null ? own
                : Stream.concat(own, component.getExtra().stream().flatMap(StandInPlayer::clickCommands));
    }

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        // Null when no screen is open; CraftPlayer then returns the view of the player's own
        // inventory.
        return this.view;
    }

    /**
     * Opening a screen closes the one open, then prints the new one.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired, so no listener can cancel the opening, unlike on a real
        // server.
        this.closeInventory();
        this.view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return inventory;
            }

            @Override
            public Inventory getBottomInventory() {
                return StandInPlayer.this.inventory;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }
        };
        this.show();
        return this.view;
    }

    @Override
    public void closeInventory() {
        InventoryView closed = this.view;
        if (closed != null) {
            // The view is cleared before the event fires, so a close listener calling
            // getOpenInventory gets null; on a real server it still sees the closing screen.
            this.view = null;
            this.server.callEvent(new InventoryCloseEvent(closed));
            this.server.print("server", this.name + " closed " + closed.getTitle());
        }
    }

    /**
     * Prints the open screen: its title, then each slot whose item has a visible name.
     */
    void show() {
        if (this.view == null) {
            this.sendMessage("(no screen open)");
            return;
        }
        Inventory inventory = this.view.getTopInventory();
        this.sendMessage("screen: " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            String name = meta == null || !meta.hasDisplayName() ? "" : StandInServer.strip(meta.getDisplayName()).trim();
            if (name.isEmpty()) {
                continue;
            }
            this.sendMessage("  slot " + slot + ": " + name
                    + (meta.getEnchants().isEmpty() ? "" : " (glowing)")
                    + (meta.getLore() == null || meta.getLore().isEmpty() ? "" : " | " + String.join(" / ", meta.getLore())));
        }
    }
}

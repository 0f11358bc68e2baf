// Stand-in for the meta a Spigot 1.12.2 server gives an item (CraftMetaItem): display name, lore,
// enchantments and flags.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {

    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    @Override
    public boolean hasDisplayName() {
        return this.displayName != null;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public List<String> getLore() {
        return this.lore == null ? null : new ArrayList<>(this.lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(this.enchantments);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The level is stored even when ignoreLevelRestriction is false; CraftMetaItem then
        // refuses a level outside the enchantment's range and returns false.
        return !Objects.equals(this.enchantments.put(ench, level), level);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(this.flags, itemFlags);
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta clone = (StandInItemMeta) super.clone();
            clone.lore = this.getLore();
            clone.enchantments = new LinkedHashMap<>(this.enchantments);
            clone.flags = EnumSet.copyOf(this.flags);
            return clone;
        } catch (CloneNotSupportedException exception) {
            throw new Error(exception);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StandInItemMeta)) {
            return false;
        }
        StandInItemMeta other = (StandInItemMeta) obj;
        return Objects.equals(this.displayName, other.displayName) && Objects.equals(this.lore, other.lore)
                && this.enchantments.equals(other.enchantments) && this.flags.equals(other.flags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.displayName, this.lore, this.enchantments, this.flags);
    }
}

// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack copy) {
        this(copy.type, copy.amount);
        setItemMeta(copy.meta);
    }

    public Material getType() { return type; }
    /** Stands in for the item's material data; only its text is used. */
    public Material getData() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /** A copy: changes show only once given back through setItemMeta. */
    public ItemMeta getItemMeta() { return meta.clone(); }
    public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta.getLore(), other.meta.getLore());
    }

    /** type, amount and, when set, lore: what deserialize reads back. */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type.name());
        m.put("amount", amount);
        if (meta.getLore() != null) m.put("lore", meta.getLore());
        return m;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> m) {
        ItemStack is = new ItemStack(Material.valueOf((String) m.get("type")), ((Number) m.get("amount")).intValue());
        is.meta.setLore((List<String>) m.get("lore"));
        return is;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta.getLore() == null ? "" : " " + meta.getLore());
    }
}

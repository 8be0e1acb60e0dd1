/* Bukkit API のスタンドインの実装側（サーバー役） */
package console;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 36スロットとヘルメット。手に持つのはホットバー 0〜8 のうち held 番 */
class ConsoleInventory implements PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack helmet;
    int held = 0;

    @Override
    public void clear() {
        Arrays.fill(slots, null);
        helmet = null;
    }

    @Override
    public void setHelmet(ItemStack helmet) { this.helmet = helmet; }

    /**
     * Each item takes the first empty slot whole and never merges into a matching stack, unlike
     * Bukkit, which fills similar stacks first.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = Arrays.asList(slots).indexOf(null);
            if (free < 0) {
                left.put(i, items[i]);
            } else {
                slots[free] = items[i];
            }
        }
        return left;
    }

    @Override
    public ItemStack getItemInMainHand() { return slots[held] != null ? slots[held] : new ItemStack(Material.AIR); }

    /** 手に持っているもの。空なら null */
    ItemStack held() { return slots[held]; }

    String show() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                s.append("  slot ").append(i).append(i == held ? " (held)" : "").append(": ").append(slots[i]).append("\n");
            }
        }
        return helmet == null ? s.toString() : s + "  helmet: " + helmet + "\n";
    }
}

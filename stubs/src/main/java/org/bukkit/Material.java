// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit;

/**
 * Only these constants exist, so valueOf rejects other material names that Paper's enum accepts.
 */
public enum Material {
    AIR, CAVE_AIR, VOID_AIR,
    STICK, OAK_PLANKS, COAL, TORCH, WHEAT, BREAD, DIAMOND, IRON_INGOT, GOLD_INGOT, APPLE, GOLDEN_APPLE,
    DIAMOND_SWORD(1), ENDER_PEARL(16),
    AMETHYST_SHARD, ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BOOK, BOOKSHELF, BUCKET(16), CHEST,
    COMPARATOR, CRAFTING_TABLE, CYAN_STAINED_GLASS_PANE, EMERALD_BLOCK, GRAY_CONCRETE, GRAY_DYE,
    ITEM_FRAME, KNOWLEDGE_BOOK(1), LIME_CONCRETE, LIME_DYE, MILK_BUCKET(1), NAME_TAG, PAPER,
    RED_CONCRETE, RED_DYE, SLIME_BALL, SPECTRAL_ARROW, SPYGLASS(1), TRIPWIRE_HOOK, WRITABLE_BOOK(1);

    private final int maxStackSize;

    Material() { this(64); }
    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public int getMaxStackSize() { return maxStackSize; }
}

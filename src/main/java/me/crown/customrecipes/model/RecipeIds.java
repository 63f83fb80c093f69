package me.crown.customrecipes.model;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Recipe ids are also the key part of the server's NamespacedKey, so they keep to its characters.
 */
public final class RecipeIds {
    /**
     * Two to 64 characters. Capitals fail, so ids are normalized before checking.
     */
    private static final Pattern VALID = Pattern.compile("[a-z0-9_\\-/.]{2,64}");

    private RecipeIds() {}

    /**
     * Null becomes "", which valid rejects as too short.
     */
    public static String normalize(String id) { return id == null ? "" : id.trim().toLowerCase(Locale.ROOT); }

    public static boolean valid(String id) { return id != null && VALID.matcher(id).matches(); }
}

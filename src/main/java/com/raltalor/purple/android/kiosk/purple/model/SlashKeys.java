package com.raltalor.purple.android.kiosk.purple.model;

/**
 * Static helper class to generate and retrieve slash keys.
 */
public class SlashKeys {
    /**
     * Returns the portion before the first slash from the given slash key.
     *
     * @param slashKey The slash key (has to be nonnull).
     * @return All characters up to the first slash character.
     */
    public static String getPrefixBeforeSlash(String slashKey) {
        // A key without a slash makes indexOf return -1, so substring throws. For "a/b/c" this
        // returns "a".
        return slashKey.substring(0, slashKey.indexOf("/"));
    }

    /**
     * Returns the portion after the first slash from the given slash key.
     *
     * @param slashKey The key (has to be nonnull).
     * @return All characters after the first slash character.
     */
    public static String getSuffixAfterSlash(String slashKey) {
        // Only the first slash splits the key, so "a/b/c" gives "b/c". With no slash, -1 + 1 is 0
        // and the whole key is returned.
        return slashKey.substring(slashKey.indexOf("/") + 1);
    }

    /**
     * Creates a new slash key with the given prefix and suffix, like <code>prefix + '/' + suffix</code>
     *
     * @param prefix The prefix of the key (has to be nonnull).
     * @param suffix The suffix of the key (has to be nonnull).
     * @return The slash key containing the given prefix and suffix separated by a slash character.
     */
    public static String join(String prefix, String suffix) {
        return String.format("%s/%s", prefix, suffix);
    }
}

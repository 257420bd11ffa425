/*
 * Stateless static helpers. They cover guard checks that throw IllegalArgumentException,
 * IllegalStateException or IndexOutOfBoundsException, a URL test, and the JSON round trip of the
 * next-episode queue. They also cover AES-CMAC block doubling and the account check for an Xtream
 * sign-in.
 */
package common;

/**
 * Static argument and value checks.
 */
public final class Checks {
    private Checks() {
    }

    /** True for an http or https address, the only image URLs the loaders can fetch. */
    public static boolean isUsable(String url) {
        if (url == null) return false;
        String value = url.trim().toLowerCase(java.util.Locale.ROOT);
        return value.startsWith("http://") || value.startsWith("https://");
    }

    /** Same as checkState: throws IllegalStateException when the expression is false. */
    public static void check(boolean expression) {
        checkState(expression);
    }

    /**
     * Encodes the player's next-episode queue (stream URL plus item, without detail) as a JSON
     * array; an empty list gives "". decodeQueue reads it back.
     */
    public static String encodeQueue(java.util.List<app.content.KeyedItem> entries) {
        // null and an empty list both give "", the same value decodeQueue turns back into an empty
        // list.
        if (entries == null || entries.isEmpty()) {
            return "";
        }
        org.json.JSONArray array = new org.json.JSONArray();
        try {
            for (app.content.KeyedItem entry : entries) {
                app.content.LibraryItem item = entry.item;
                // Entries without an item or type are dropped, since decodeQueue needs the type
                // name to rebuild the item.
                if (item == null || item.type == null) {
                    continue;
                }
                // With org.json, a null title, categoryId, imageUrl or extension makes put leave
                // that key out, and decodeQueue's optString then reads it back as "".
                array.put(new org.json.JSONObject()
                        .put("url", entry.key)
                        .put("type", item.type.name())
                        .put("title", item.title)
                        .put("id", item.id)
                        .put("categoryId", item.categoryId)
                        .put("imageUrl", item.imageUrl)
                        .put("ext", item.extension));
            }
        } catch (org.json.JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
        // If every entry was skipped, the empty array still gives "" rather than "[]".
        return array.length() == 0 ? "" : array.toString();
    }

    /** Reads a queue written by encodeQueue; null, "" or a damaged value give an empty list. */
    public static java.util.ArrayList<app.content.KeyedItem> decodeQueue(String encoded) {
        java.util.ArrayList<app.content.KeyedItem> entries = new java.util.ArrayList<>();
        if (encoded == null || encoded.isEmpty()) {
            return entries;
        }
        try {
            // Decoding is all or nothing: a missing type, id or url, an unknown type name or a
            // malformed array reaches the catch, which clears any entries already added.
            org.json.JSONArray array = new org.json.JSONArray(encoded);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject entry = array.getJSONObject(i);
                com.galtalix.player.data.XtreamContentType type =
                        com.galtalix.player.data.XtreamContentType.valueOf(entry.getString("type"));
                app.content.LibraryItem item = new app.content.LibraryItem(type, entry.optString("title"),
                        entry.getInt("id"), entry.optString("categoryId"), entry.optString("imageUrl"), "",
                        entry.optString("ext"));
                entries.add(new app.content.KeyedItem(item, entry.getString("url")));
            }
        } catch (org.json.JSONException | IllegalArgumentException e) {
            entries.clear();
        }
        return entries;
    }

    /** Throws IllegalArgumentException when the expression is false. */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws IllegalArgumentException with the message when the expression is false. */
    public static void checkArgument(String message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws IllegalStateException when the expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** A valid position index lies in [0, size]; returns it. */
    public static int checkPositionIndex(int index, int size) {
        // An index equal to size is allowed, a position after the last element: with size 3, the
        // values 0 to 3 pass and -1 or 4 throw.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be in [0, " + size + "]");
        }
        return index;
    }

    /** start..end must be a range inside [0, size]. */
    public static void checkRange(int start, int end, int size) {
        // An empty range passes, even start == end == size; with size 5, [5, 5) passes but [3, 2)
        // and [2, 6) throw.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("[" + start + ", " + end + ") is not a range inside [0, " + size + "]");
        }
    }

    /** Multiplies a 16-byte block by x in GF(2^128), as AES-CMAC derives its subkeys (Tink AesUtil.dbl). */
    public static byte[] doubleBlock(byte[] block) {
        // Only exactly 16 bytes are accepted; the input is left unchanged and a new array is
        // returned.
        if (block.length != 16) {
            throw new IllegalArgumentException("value must be a block.");
        }
        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Each byte shifts left one bit and takes the top bit of the next byte as its low bit,
            // giving a 128-bit left shift across the big-endian block.
            result[i] = (byte) (0xFE & (block[i] << 1));
            if (i < 15) {
                result[i] |= (byte) ((block[i + 1] >> 7) & 1);
            }
        }
        // block[0] >> 7 is -1 when its top bit is set and 0 otherwise, so 0x87 is folded into the
        // last byte only when a bit was shifted out. For example, 0x80 followed by fifteen zero
        // bytes gives fifteen zeros and then 0x87.
        result[15] ^= (byte) (0x87 & (block[0] >> 7));
        return result;
    }

    /**
     * Whether an Xtream user_info answer lets the user in: auth must be 1 and the account Active.
     * Any other state (Expired, Banned, Disabled ...) is refused, and the sign-in form names it.
     */
    public static boolean isAuthValid(String status, int auth) {
        // The status comparison ignores case, so "active" passes; auth 0 refuses even an Active
        // account, and a null status gives false.
        return auth == 1 && "Active".equalsIgnoreCase(status);
    }
}

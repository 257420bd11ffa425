/*
 * Converts between 1-based int constants and 0-based positions, and builds the array of option
 * values 1..count in order.
 */
package app.json;

/**
 * Helpers for constants kept as plain 1-based ints (the browse sort options 1..7, see SortLabels;
 * the download states).
 */
public final class OneBasedConstants {
    private OneBasedConstants() {
    }

    /**
     * The 0-based position of a value kept as a 1-based int (download states 1..5 give 0..4; sort
     * option 1, provider order, gives 0 and options 2..7 the comparator kinds 1..6).
     */
    public static int ordinal(int value) {
        // No range check is made: download state 3 gives 2, and a value of 0 gives -1.
        return value - 1;
    }

    /** The options 1..count in order. */
    public static int[] sortOptions(int count) {
        // Example: count 3 gives {1, 2, 3}; count 0 gives an empty array, and a negative count
        // makes the array constructor throw NegativeArraySizeException.
        int[] options = new int[count];
        for (int i = 0; i < count; i++) {
            options[i] = i + 1;
        }
        return options;
    }
}

/*
 * Extracts a MenuItem's position as the key for Comparator.comparingInt. Every kind returns that
 * same field, so ordering is ascending by position.
 */
package app.menu;

import java.util.function.ToIntFunction;

/** Key extractor for menu sort. */
public final class SortOrderKey implements ToIntFunction<MenuItem> {
    public final int kind;

    public SortOrderKey(int kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(MenuItem value) {
        switch (kind) {
            case 0:
                return value.position;
            default:
                return value.position;
        }
    }
}

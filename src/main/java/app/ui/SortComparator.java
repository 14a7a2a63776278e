/*
 * One Comparator class whose kind picks the field and direction; BitmapLoadTask uses kind 3 to
 * order cache files oldest first. Descending kinds pass the arguments to
 * ParentalUtils.compareValues swapped, other before item, and ascending kinds pass item first.
 * Each kind casts both arguments to its own type, so using a kind with the wrong element type
 * throws ClassCastException.
 */
package app.ui;

import app.parental.ParentalUtils;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The kind picks the ordering. 0 and 1 sort "em" descending; 2, 4 and 5 sort MediaItem.added
 * descending; 3 sorts lastModified ascending; 6 sorts the Integer entry value descending; 7 and up
 * sort number ascending.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object item, Object other) {
        int compare;
        switch (this.kind) {
            case 0:
                // optLong gives 0 for a missing or non-numeric "em", so such objects sort after
                // any positive value.
                compare = ParentalUtils.compareValues(
                        Long.valueOf(((JSONObject) other).optLong("em")),
                        Long.valueOf(((JSONObject) item).optLong("em")));
                break;
            case 1:
                compare = ParentalUtils.compareValues(
                        Long.valueOf(((JSONObject) other).optLong("em")),
                        Long.valueOf(((JSONObject) item).optLong("em")));
                break;
            case 2:
                compare = ParentalUtils.compareValues(Long.valueOf(((MediaItem) other).added), Long.valueOf(((MediaItem) item).added));
                break;
            case 3:
                // Ascending lastModified puts the oldest file first; File.lastModified returns 0
                // for a file that no longer exists, so such entries come first.
                compare = ParentalUtils.compareValues(Long.valueOf(((File) item).lastModified()), Long.valueOf(((File) other).lastModified()));
                break;
            case 4:
                compare = ParentalUtils.compareValues(Long.valueOf(((MediaItem) other).added), Long.valueOf(((MediaItem) item).added));
                break;
            case 5:
                compare = ParentalUtils.compareValues(Long.valueOf(((MediaItem) other).added), Long.valueOf(((MediaItem) item).added));
                break;
            case 6:
                // Swapping the entries orders by value descending; for example, entries a=3 and
                // b=7 come out as b then a.
                compare = ParentalUtils.compareValues((Integer) ((Map.Entry) other).getValue(), (Integer) ((Map.Entry) item).getValue());
                break;
            case 7:
                Integer first = Integer.valueOf(((MediaItem) item).number);
                // Non-positive numbers become Integer.MAX_VALUE, so numbers 5, 0 and 2 sort as 2,
                // 5, 0, and two unnumbered items compare equal.
                if (first.intValue() <= 0) {
                    first = Integer.MAX_VALUE;
                }
                Integer second = Integer.valueOf(((MediaItem) other).number);
                compare = ParentalUtils.compareValues(
                        first,
                        second.intValue() > 0 ? second : Integer.MAX_VALUE
                );
                break;
            default:
                // The same mapping as kind 7, applied to every kind above 7.
                Integer left = Integer.valueOf(((MediaItem) item).number);
                if (left.intValue() <= 0) {
                    left = Integer.MAX_VALUE;
                }
                Integer right = Integer.valueOf(((MediaItem) other).number);
                compare = ParentalUtils.compareValues(
                        left,
                        right.intValue() > 0 ? right : Integer.MAX_VALUE
                );
                break;
        }
        return compare;
    }
}

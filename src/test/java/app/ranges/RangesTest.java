/*
 * Checks the app's own range types with plain JUnit and no Android runtime: equality, hashing and
 * text of IntRange, the values IntProgressionIterator yields for rising, falling and empty
 * progressions, and RangesKt's clamping, descending-progression and min/max helpers.
 */
package app.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.ranges.IntProgression;

public class RangesTest {

    /**
     * Pulls values through hasNext and nextInt until the iterator reports no more, so the iterator
     * passed in is used up when this returns.
     */
    private static List<Integer> values(IntProgressionIterator iterator) {
        List<Integer> values = new ArrayList<>();
        while (iterator.hasNext()) values.add(iterator.nextInt());
        return values;
    }

    @Test
    public void emptyRangesAreEqualAndShareTheirHash() {
        // Both ranges have first above last, so both are empty, and the test expects empty ranges
        // to be equal and to hash to -1 whatever their bounds.
        assertEquals(new IntRange(5, 1), new IntRange(3, 0));
        assertEquals(-1, new IntRange(5, 1).hashCode());
        assertEquals(new IntRange(1, 3), new IntRange(1, 3));
        assertNotEquals(new IntRange(1, 3), new IntRange(1, 4));
        assertEquals(31 + 3, new IntRange(1, 3).hashCode());
        assertEquals("1..3", new IntRange(1, 3).toString());
    }

    @Test
    public void iteratorStepsToTheLastValueOrIsEmpty() {
        assertEquals(List.of(1, 4, 7), values(new IntProgressionIterator(1, 7, 3)));
        // A step of -2 from 5 lands exactly on 1, so the falling progression stops there after
        // three values.
        assertEquals(List.of(5, 3, 1), values(new IntProgressionIterator(5, 1, -2)));
        IntProgressionIterator empty = new IntProgressionIterator(1, 0, 1);
        assertFalse(empty.hasNext());
        assertThrows(NoSuchElementException.class, empty::nextInt);
    }

    @Test
    public void rangesKtBoundsAndCounts() {
        assertEquals(0, RangesKt.coerceIn(-3, 0, 10));
        assertEquals(10, RangesKt.coerceIn(15, 0, 10));
        assertEquals(4, RangesKt.coerceIn(9, 4, 4));
        // A lower bound above the upper one, 5 over 4, throws instead of clamping, while an equal
        // pair such as 4..4 clamps every value to that bound.
        assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(1, 5, 4));
        IntProgression down = RangesKt.downTo(5, 2);
        assertEquals(List.of(5, 2, -1), List.of(down.getFirst(), down.getLast(), down.getStep()));
        assertEquals(2, RangesKt.minOf(2, 3));
        assertEquals(3L, RangesKt.maxOf(2L, 3L));
    }
}

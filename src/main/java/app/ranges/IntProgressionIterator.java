package app.ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntProgressionIterator extends IntIterator {
    private boolean hasRemaining;
    private final int last;
    private int next;
    private final int step;

    public IntProgressionIterator(final int first, final int last, final int step) {
        this.step = step;
        this.last = last;
        // The iterator is empty when the step points away from last, e.g. first 1, last 0, step 1.
        this.hasRemaining = step > 0 ? first <= last : first >= last;
        // When empty, next starts at last so that nextInt() throws on the first call.
        this.next = !hasRemaining ? last : first;
    }

    @Override
    public int nextInt() {
        int value = next;
        // The iterator stops only on exact equality with last, so last must be reachable from
        // first in whole steps: 1, 4, 7 for first 1, last 7, step 3.
        if (value == last) {
            if (!hasRemaining) throw new NoSuchElementException();
            hasRemaining = false;
        } else {
            next += step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasRemaining;
    }
}

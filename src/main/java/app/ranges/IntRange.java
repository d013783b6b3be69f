/*
 * A closed Int range with step 1, built on IntProgression, whose equality, hash and text depend
 * only on the first and last values. Every empty range equals every other empty range and hashes
 * to -1.
 */
package app.ranges;

import kotlin.ranges.IntProgression;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {
	
	static {
		new Companion(null);
		new IntRange(1, 0);
	}

	public IntRange(int i, int j) {
		super(i, j, 1);
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof IntRange) {
			// When both ranges are empty, the bound check is skipped, so IntRange(5, 2) equals
			// IntRange(1, 0).
			if (!isEmpty() || !((IntRange)other).isEmpty()) if (getFirst() != ((IntRange)other).getFirst() || getLast() != ((IntRange)other).getLast()) return false;
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return isEmpty() ? -1 : (31 * getFirst() + getLast());
	}

	@Override
	public boolean isEmpty() {
		// A range is empty when getFirst() > getLast(), e.g. IntRange(1, 0).
		return getFirst() > getLast();
	}

	@Override
	public String toString() {
		// IntRange(1, 5) gives "1..5". An empty range still shows its bounds, for example "1..0".
		return new StringBuilder().append(getFirst()).append("..").append(getLast()).toString();
	}


	public final static class Companion {
		private Companion() {
		}

		public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
			this();
		}
	}
}

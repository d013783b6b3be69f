package app.ranges;

import app.ranges.a_2;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends a_2 {
	
	static {
		new Companion(null);
		new IntRange(1, 0);
	}

	public IntRange(int i, int j) {
		// The step is always 1.
		super(i, j, 1);
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof IntRange) {
			// All empty ranges compare equal whatever their bounds, e.g. 5..1 equals 3..0.
			if (!isEmpty() || !((IntRange)other).isEmpty()) if (i() != ((IntRange)other).i() || j() != ((IntRange)other).j()) return false;
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Empty ranges share the hash -1 so the hash agrees with equals.
		return isEmpty() ? -1 : (31 * i() + j());
	}

	@Override
	public boolean isEmpty() {
		// A range is empty when i() > j(), e.g. IntRange(1, 0).
		return i() > j();
	}

	@Override
	public String toString() {
		return new StringBuilder().append(i()).append("..").append(j()).toString();
	}


	public final static class Companion {
		private Companion() {
		}

		public Companion(o6.d_2 marker) {
			this();
		}
	}
}

/*
 * Int and long helpers: clamping into a closed range, building a descending step -1 progression,
 * and choosing the larger or smaller of two values.
 */
package app.ranges;

import kotlin.ranges.IntProgression;

class RangesKt {
	public static int coerceIn(int value, int minimumValue, int maximumValue) {
		// Reversed bounds throw. Otherwise coerceIn(12, 0, 10) returns 10 and coerceIn(-3, 0, 10)
		// returns 0.
		if (minimumValue > maximumValue) throw  new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
		if (value < minimumValue) return minimumValue;
		if (value > maximumValue) return maximumValue;
		return value;
	}

	public static IntProgression downTo(int start, int to) {
		// downTo(5, 2) yields 5, 4, 3, 2, and when start is less than to the progression is empty.
		return IntProgression.Companion.fromClosedRange(start, to, -1);
	}

	public static int maxOf(int a, int b) {
		return a < b ? b : a;
	}

	public static long maxOf(long a, long b) {
		return a < b ? b : a;
	}

	public static int minOf(int a, int b) {
		return a > b ? b : a;
	}

	public static long minOf(long a, long b) {
		return a > b ? b : a;
	}
}

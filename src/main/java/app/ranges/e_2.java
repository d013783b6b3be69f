package app.ranges;

/**
 * Base of RangesKt; none of its callers uses a member of it.
 */
class e_2 {
}

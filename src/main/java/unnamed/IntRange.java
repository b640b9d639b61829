/*
 * Mutable range of count values beginning at start.
 */
package unnamed;

public final class IntRange {

	public IntRange() {
		this(0, 0);
	}
	
	public IntRange(int start, int count) {
		this.start = start;
		this.count = count;
	}

	public int start;
	
	public int count;
	
	/**
	 * Inclusive end: start 3 with count 4 gives 6; a count of 0 gives start minus 1, an empty
	 * range.
	 */
	public final int getLast() {
		return start + count - 1;
	}
}

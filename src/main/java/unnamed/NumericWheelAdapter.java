/*
 * Wheel adapter that computes its items instead of storing them: the count comes from the range
 * and the step, and each index maps to min plus index times step, formatted on request.
 */
package unnamed;

import android.content.Context;

/**
 * Numbers from min to max in steps of step, each shown with String.format(format, value).
 */
public final class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;
	private final int step;
	private final String format;

	/**
	 * @param context the current context
	 * @param minValue the first value
	 * @param maxValue the largest value allowed; the last item is the last step not above it
	 * @param step the difference between neighbouring items, at least 1
	 * @param format the format of a value, as for String.format
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, int step, String format) {
		super(context, 0, 0);
		// Rejecting zero and negative steps keeps getItemsCount() from dividing by zero.
		if (step < 1) {
			throw new IllegalArgumentException("step must be positive: " + step);
		}
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = step;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// min 0, max 59, step 5 gives 12 items: 0 to 55.
		return maxValue < minValue ? 0 : (maxValue - minValue) / step + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// With min 0, step 5 and format "%02d", index 3 shows "15" and index 1 shows "05".
		return String.format(format, minValue + index * step);
	}
}

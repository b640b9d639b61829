/*
 * Wheel adapter over a fixed array: the item count is the array's length, and item i shows
 * items[i] unchanged, so valid indexes run from 0 to length minus 1.
 */
package unnamed;

import android.content.Context;

/**
 * Shows the items of an array.
 */
public final class ArrayWheelAdapter extends AbstractWheelTextAdapter {

	private final CharSequence[] items;

	/**
	 * @param context the current context
	 * @param items the items, in wheel order
	 */
	public ArrayWheelAdapter(Context context, CharSequence[] items) {
		super(context, 0, 0);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index];
	}
}

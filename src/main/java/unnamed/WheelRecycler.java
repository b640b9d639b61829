package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.gardato.rpgtodo.view.wheel.WheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycles items outside wheel range.
 */
public final class WheelRecycler {

	private WheelView wheelView;
	
	/**
	 * Cached views of items within the adapter's range.
	 */
	public List inRangeCache;
	
	/**
	 * Cached views of items outside the adapter's range.
	 */
	public List outOfRangeCache;

	/**
	 * Creates {@link WheelRecycler} on view.
	 * @param wheelView the view
	 */
	public WheelRecycler(WheelView wheelView) {
		this.wheelView = wheelView;
	}

	/**
	 * Recycles items from wheel.
	 * 
	 * @param itemsLayout the layout containing items to be recycled
	 * @param firstItemIndex the number of first item in layout before recycling
	 * @param frame the range of items to keep
	 * @return the new value of first item number
	 */
	public final int recycleItems(LinearLayout itemsLayout, int firstItemIndex, IntRange frame) {
		int index = firstItemIndex;
		// i advances only when a child is kept, because removeViewAt shifts the next child into
		// slot i. index advances for every child visited.
		for (int i = 0; i < itemsLayout.getChildCount();) {
			if (!(index < frame.start || index > frame.getLast())) {
				i++;
			} else {
				View view = itemsLayout.getChildAt(i);
				int count = wheelView.getViewAdapter().getItemsCount();
				// On a cyclic wheel every index counts as within the adapter's range.
				if ((index >= 0 && index < count) || wheelView.isCyclic()) {
					inRangeCache = addToList(view, inRangeCache);
				} else {
					outOfRangeCache = addToList(view, outOfRangeCache);
				}
				itemsLayout.removeViewAt(i);
				// Removing the leading child moves the layout's first item index up by one.
				if (i == 0) { // first item
					firstItemIndex++;
				}
			}
			index++;
		}
		return firstItemIndex;
	}

	/**
	 * Adds view to list. 
	 * 
	 * @param view the view to be added
	 * @param cache the list of cached views
	 * @return new list of cached views
	 */
	private static List addToList(View view, List cache) {
		// Each cache stays null until the first view is added to it.
		if (cache == null) {
			cache = new LinkedList();
		}
		
		cache.add(view);
		return cache;
	}

	/**
	 * Polls an item from given list.
	 * 
	 * @param list list to read an item from
	 * @return the item polled
	 */
	public static View pollView(List list) {
		// Takes views from the head of the list, and returns null for a null or empty list.
		View view = null;
		if (list != null && list.size() > 0) {
			view = (View) list.get(0);
			list.remove(0);
		}
		return view;
	}
}

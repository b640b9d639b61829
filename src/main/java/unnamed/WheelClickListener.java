/*
 * Callback for a click on a wheel item, given the wheel and the clicked item's index.
 */
package unnamed;

import com.gardato.rpgtodo.view.wheel.WheelView;

public interface WheelClickListener {
	void onItemClicked(WheelView wheelView, int itemIndex);
}

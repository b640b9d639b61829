package unnamed;

import com.gardato.rpgtodo.view.wheel.WheelView;

/**
 * Told when scrolling starts and on every change of the current item, with the old and new item.
 */
public interface WheelScrollListener {
	void onScrollStarted();
	void onScrollChanged(WheelView wheelView, int oldValue, int newValue);
}

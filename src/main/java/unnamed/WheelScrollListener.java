package unnamed;

import com.gardato.rpgtodo.view.wheel.WheelView;

/**
 * Told when scrolling starts and on every offset change, along with the maximum offset.
 */
public interface WheelScrollListener {
	void onScrollStarted();
	void onScrollChanged(WheelView wheelView, int offset, int maxOffset);
}

/*
 * Connects scrolling to a WheelView: it marks scrolling as started, applies and clamps offsets,
 * and resets or settles the wheel when motion ends. All state lives in the wheel and is read and
 * written through static WheelView accessors.
 */
package unnamed;

import com.gardato.rpgtodo.view.wheel.WheelView;

public class WheelScrollCallback
{
	final WheelView wheelView;

	public WheelScrollCallback(WheelView wheelView)
	{
		this.wheelView = wheelView;
	}

	public void startScrolling()
	{
		WheelView.setScrollingPerformed(wheelView, true);
		wheelView.notifyScrollingStarted();
	}

	public void scrollOffset(int offset)
	{
		// After the offset is applied, the total offset is clamped to plus or minus the view
		// height and the scroller is stopped; with height 300, an offset of 340 becomes 300.
		WheelView.doScroll(wheelView, offset);
		
		int height = wheelView.getHeight();
		if (WheelView.getScrollingOffset(wheelView) > height) {
			WheelView.setScrollingOffset(wheelView, height);
			WheelView.getScroller(wheelView).stopScroll();
		} else
			if (WheelView.getScrollingOffset(wheelView) < -height) {
				WheelView.setScrollingOffset(wheelView, -height);
				WheelView.getScroller(wheelView).stopScroll();
			}
	}
	
	public void resetScroll()
	{
		// The finished notice goes out only if startScrolling set the flag, so it is not sent
		// twice.
		if (WheelView.isScrollingPerformed(wheelView)) {
			wheelView.notifyScrollingFinished();
			WheelView.setScrollingPerformed(wheelView, false);
		}
		WheelView.setScrollingOffset(wheelView, 0);
		wheelView.invalidate();
	}
	
	public void settleToItem()
	{
		// Offsets of one pixel or less are left as they are; larger ones start a scroll over that
		// distance with time 0.
		if (Math.abs(WheelView.getScrollingOffset(wheelView)) > 1) {
            WheelView.getScroller(wheelView).startScroll(WheelView.getScrollingOffset(wheelView), 0);
        }
	}
};

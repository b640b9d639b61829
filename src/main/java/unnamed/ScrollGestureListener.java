/*
 * Gesture callback for a WheelScroller that turns a vertical fling into a Scroller fling and posts
 * message 0 to the owner's handler.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	private WheelScroller owner;
	ScrollGestureListener(WheelScroller owner) {
		this.owner = owner;
	}
	@Override
	public boolean onScroll(
			MotionEvent e1, 
			MotionEvent e2, 
			float distanceX, 
			float distanceY) {
	    // Drag scrolling is consumed here without moving anything.
	    return true;
	}
	
	@Override
	public boolean onFling(
			MotionEvent e1, 
			MotionEvent e2, 
			float velocityX,
			float velocityY) {
		// Reset before the fling starts at y 0, so later position deltas are measured from zero.
		owner.lastScrollY = 0;
		// Vertical only: velocity is negated and divided by 6, so 1200 px/s becomes -200, and the
		// y bounds are effectively unlimited.
		owner.scroller.fling(
				0, 
				owner.lastScrollY, 
				0, 
				(int)-velocityY / 6, 
				0, 
				0, 
				-Integer.MAX_VALUE,
	            Integer.MAX_VALUE);
        owner.sendMessage(0);
	    return true;
	}
}

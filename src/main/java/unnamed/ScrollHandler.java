/*
 * Drives the wheel scroller frame by frame: each message advances the owner's scroller, passes the
 * change in y to its callback and reposts itself until the scroller finishes. It reads and writes
 * the owner's lastScrollY and scrolling fields directly.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Steps the scroller's animations on the main thread. Message 0 steps a scroll or fling and then
 * settles; message 1 steps the settling and then ends the scroll.
 */
final class ScrollHandler extends Handler {

	/**
	 * The delay between two animation steps, about one frame.
	 */
	private static final int FRAME_DELAY = 10;

	private final WheelScroller owner;

	ScrollHandler(WheelScroller owner) {
		// Runs on the main looper, so the callbacks run on the UI thread.
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.scroller.computeScrollOffset();
		int currY = owner.scroller.getCurrY();
		// The scroller's y grows as the content moves up, so the wheel gets the reversed delta.
		int delta = owner.lastScrollY - currY;
		// With lastScrollY 100 and currY 130, the wheel gets -30.
		owner.lastScrollY = currY;
		if (delta != 0) {
			owner.callback.scrollOffset(delta);
		}

		if (!owner.scroller.isFinished()) {
			sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
		} else if (msg.what == 0) {
			owner.finishScrolling();
		} else {
			owner.scrolling = false;
			owner.callback.resetScroll();
		}
	}
}

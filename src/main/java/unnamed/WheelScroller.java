package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.widget.Scroller;

/**
 * Scrolling class.
 */
public final class WheelScroller {
    
	private GestureDetector.SimpleOnGestureListener gestureListener = new ScrollGestureListener(this);
	
	public GestureDetector gestureDetector;
    
    public Scroller scroller;
    public float lastTouchY;
    public WheelScrollCallback callback;
    public Context context;
    
	boolean scrolling;
	int lastScrollY;

    /**
     * Scrolling handler.
     */
    Handler handler = new ScrollHandler(this);

    
    /**
     * Constructor
     * @param context the current context
     * @param listener the scrolling listener
     */
    public WheelScroller(Context context, WheelScrollCallback listener){
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        
        scroller = new Scroller(context);
        
        this.callback = listener;
        this.context = context;
    }
          
    /**
     * Scroll the wheel
     * @param distance the scrolling distance
     * @param time the scrolling duration, 0 for 400 ms
     */
    public final void startScroll(int distance, int time){
    	// Any running animation is cancelled and lastScrollY is reset, because the new scroll
    	// starts from y 0.
    	scroller.forceFinished(true);
    	lastScrollY = 0;
    	scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
    	// sendMessage clears both message ids first, so at most one scroll message is ever
    	// pending.
    	sendMessage(0);
    	notifyScrollStarted();
    }
    
    /**
     * Stops scrolling
     */
    public final void stopScroll() {
        scroller.forceFinished(true);
    }
    
	/**
	 * Sends message to scroller.
	 * 
	 * @param messageId the message id
	 */
	void sendMessage(int messageId) {
		clearMessages();
		handler.sendEmptyMessage(messageId);
	}

	/**
	 * Clears scroller messages.
	 */
	public void clearMessages() {
		handler.removeMessages(0);
		handler.removeMessages(1);
	}
	
	public void finishScrolling()
	{
		// Settling happens first, then message 1 replaces any pending message.
		callback.settleToItem();
		sendMessage(1);
	}

	public void notifyScrollStarted() {
		// The callback fires only on the change from not scrolling to scrolling.
		if (!scrolling) {
			scrolling = true;
			callback.startScrolling();
		}
	}
}

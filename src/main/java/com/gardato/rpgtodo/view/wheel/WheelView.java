/*
 * The adapter supplies views, WheelRecycler keeps only those near the current item, WheelScroller
 * and its callback carry touch motion, and doScroll turns pixel offsets into current-item changes
 * that scroll listeners hear about. currentItem, scrollingOffset, firstItem and itemHeight are the
 * state these pieces share, reached from outside through the static accessors. Measuring and
 * layout build the rows, and drawing shifts the column so the current row lands in the highlighted
 * middle band.
 */
package com.gardato.rpgtodo.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractWheelTextAdapter;
import unnamed.IntRange;
import unnamed.WheelClickListener;
import unnamed.WheelDataObserver;
import unnamed.WheelRecycler;
import unnamed.WheelScrollCallback;
import unnamed.WheelScrollListener;
import unnamed.WheelScroller;

/**
 * A vertical wheel of items with the current item in the centre.
 * <p>
 * The item views come from the adapter and sit in an internal LinearLayout, which is drawn
 * shifted so that the current item is centred, moved by the scrolling offset. A positive offset
 * moves the items down, towards the earlier ones.
 */
public class WheelView extends View {

	/**
	 * The number of items shown.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * Null means no items: every count check then sees zero, and touch and drawing do nothing.
	 */
	private AbstractWheelTextAdapter viewAdapter;
	private final WheelDataObserver dataObserver = new WheelDataObserver(this);
	private final WheelScroller scroller;
	private final WheelRecycler recycler = new WheelRecycler(this);

	/**
	 * The item views. Child i shows item firstItem + i, or an empty view outside the items.
	 */
	private final LinearLayout itemsLayout;
	/**
	 * May be negative, or past the last item on a non-cyclic wheel, near its ends.
	 */
	private int firstItem;
	/**
	 * 0 until measured, in which case getItemHeight falls back to a share of the inner height.
	 */
	private int itemHeight;

	private int currentItem;
	private boolean cyclic;
	/**
	 * doScroll keeps it within half a row, except for the rest held at a non-cyclic end.
	 */
	private int scrollingOffset;
	private boolean scrollingPerformed;

	private final List<WheelScrollListener> scrollListeners = new ArrayList<WheelScrollListener>();
	private final List<WheelClickListener> clickListeners = new ArrayList<WheelClickListener>();

	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * Whether the touch may still be a tap: it has not moved beyond the touch slop, and did not
	 * stop a running scroll.
	 */
	private boolean tap;

	private final Paint highlightPaint = new Paint();
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new WheelScroller(context, new WheelScrollCallback(this));
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		highlightPaint.setColor(0x1A000000);
		linePaint.setColor(0x66000000);
		// At least one pixel wide, so the divider lines stay visible on low-density screens.
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
	}

	// Access for the scrolling classes ///////////////////////////////////////////////////////////

	public static void setScrollingPerformed(WheelView wheel, boolean performed) {
		wheel.scrollingPerformed = performed;
	}

	public static boolean isScrollingPerformed(WheelView wheel) {
		return wheel.scrollingPerformed;
	}

	/**
	 * Moves the wheel by offset pixels, a positive offset towards the earlier items.
	 */
	public static void doScroll(WheelView wheel, int offset) {
		wheel.doScroll(offset);
	}

	public static int getScrollingOffset(WheelView wheel) {
		return wheel.scrollingOffset;
	}

	public static void setScrollingOffset(WheelView wheel, int offset) {
		wheel.scrollingOffset = offset;
	}

	public static WheelScroller getScroller(WheelView wheel) {
		return wheel.scroller;
	}

	// Adapter ////////////////////////////////////////////////////////////////////////////////////

	public AbstractWheelTextAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Sets the adapter, dropping the views of the previous one.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		// Unregistering from the old adapter first stops it from notifying this wheel after the
		// swap.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// True, because cached views belong to the old adapter and the row height must be measured
		// again.
		invalidateWheel(true);
	}

	public boolean isCyclic() {
		return cyclic;
	}

	/**
	 * On a cyclic wheel the first item follows the last one.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidateWheel(false);
	}

	/**
	 * Rebuilds the item views, also dropping the recycled ones when clearCaches is set.
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			itemsLayout.removeAllViews();
			recycler.inRangeCache = null;
			recycler.outOfRangeCache = null;
			itemHeight = 0;
		} else if (itemsLayout.getChildCount() > 0) {
			// An empty range recycles every view.
			recycler.recycleItems(itemsLayout, firstItem, new IntRange());
		}
		// The current index is pulled back into range: wrapped on a cyclic wheel, clamped
		// otherwise. Example: count 4 and current 6 gives 2 when cyclic and 3 when not.
		int count = getItemsCount();
		if (count > 0 && (currentItem < 0 || currentItem >= count)) {
			currentItem = cyclic ? normalise(currentItem, count) : Math.max(0, Math.min(currentItem, count - 1));
		}
		// Both are needed: the row height may change, and the rows must be redrawn.
		requestLayout();
		invalidate();
	}

	// Current item ///////////////////////////////////////////////////////////////////////////////

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Sets the current item. An index out of range wraps on a cyclic wheel and is ignored on
	 * another one. Animated, the wheel scrolls there, the shorter way round on a cyclic wheel.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		// With no items the call is ignored, which also keeps normalise from dividing by zero.
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = normalise(index, count);
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index == currentItem) {
			return;
		}
		// A wheel that is hidden or not laid out yet cannot scroll, so it jumps.
		if (animated && getVisibility() == VISIBLE && getHeight() > 0 && getItemHeight() > 0) {
			// Example on a cyclic wheel: count 10, current 1, target 9 gives distance 8, which is
			// more than 5 and becomes -2, two rows back.
			int distance = index - currentItem;
			if (cyclic) {
				if (distance > count / 2) {
					distance -= count;
				} else if (distance < -count / 2) {
					distance += count;
				}
			}
			scroller.startScroll(distance * getItemHeight(), 0);
		} else {
			// Jumping sets the item directly and still tells the scroll listeners.
			changeCurrentItem(index);
		}
	}

	// Listeners //////////////////////////////////////////////////////////////////////////////////

	/**
	 * Adds a listener told of scroll starts and current item changes, once only.
	 */
	public void addScrollListener(WheelScrollListener listener) {
		if (!scrollListeners.contains(listener)) {
			scrollListeners.add(listener);
		}
	}

	/**
	 * Adds a listener told of taps on items other than the current one, once only.
	 */
	public void addClickingListener(WheelClickListener listener) {
		if (!clickListeners.contains(listener)) {
			clickListeners.add(listener);
		}
	}

	public void notifyScrollingStarted() {
		// A copy, because listeners add themselves while being told.
		for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollListeners)) {
			listener.onScrollStarted();
		}
	}

	/**
	 * Called when a scroll has settled. The listeners have no notice for it, so only redraws.
	 */
	public void notifyScrollingFinished() {
		invalidate();
	}

	// Scrolling //////////////////////////////////////////////////////////////////////////////////

	private void doScroll(int delta) {
		// The offset accumulates first; only rows passed beyond the halfway point become item
		// changes.
		scrollingOffset += delta;
		int height = getItemHeight();
		int count = getItemsCount();
		// Without a row height or items nothing can be converted, so the offset is only stored and
		// redrawn.
		if (height <= 0 || count == 0) {
			invalidate();
			return;
		}
		// Items passed, rounded to the nearest, so the offset stays within half an item.
		int steps = (2 * Math.abs(scrollingOffset) + height - 1) / (2 * height);
		if (scrollingOffset < 0) {
			steps = -steps;
		}
		// A positive offset points to earlier items, hence the subtraction.
		int index = currentItem - steps;
		if (cyclic) {
			index = normalise(index, count);
		} else {
			// At either end the rest stays in the offset, and settling brings it back.
			index = Math.max(0, Math.min(index, count - 1));
			// Steps are taken again from the clamped index, so only rows actually passed leave the
			// offset. Example: current 1 and 3 steps toward the start clamp the index to 0, steps
			// becomes 1, and about two rows remain in the offset.
			steps = currentItem - index;
		}
		scrollingOffset -= steps * height;
		if (index != currentItem) {
			changeCurrentItem(index);
		} else {
			invalidate();
		}
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		// Copied for the same reason as in notifyScrollingStarted.
		for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollListeners)) {
			listener.onScrollChanged(this, old, index);
		}
		invalidate();
	}

	// Touch //////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel falls back to plain View handling and does not capture the
		// gesture.
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		// Every event goes to the scroller's gesture detector before the handling below.
		scroller.gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				downX = event.getX();
				downY = event.getY();
				tap = scroller.scroller.isFinished();
				// lastTouchY stays at the down point through the slop check, so the first real
				// move scrolls by the whole distance, slop included.
				scroller.lastTouchY = downY;
				scroller.stopScroll();
				scroller.clearMessages();
				break;

			case MotionEvent.ACTION_MOVE:
				if (tap) {
					float dx = event.getX() - downX;
					float dy = event.getY() - downY;
					// Moves within the touch slop may still be a tap.
					if (dx * dx + dy * dy <= touchSlop * touchSlop) {
						break;
					}
					tap = false;
				}
				// Truncated to whole pixels; only the applied distance is added to lastTouchY, so
				// the fraction carries over to the next move.
				int distance = (int) (event.getY() - scroller.lastTouchY);
				if (distance != 0) {
					scroller.notifyScrollStarted();
					scroller.callback.scrollOffset(distance);
					scroller.lastTouchY += distance;
				}
				break;

			case MotionEvent.ACTION_UP:
				// A tap on the current row, or on empty space outside a non-cyclic wheel, notifies
				// nobody.
				if (tap) {
					int index = getItemAt(event.getY());
					if (index != currentItem) {
						for (WheelClickListener listener : new ArrayList<WheelClickListener>(clickListeners)) {
							listener.onItemClicked(this, index);
						}
					}
				}
				// A fling or a scroll started by a click listener settles by itself.
				if (scroller.scroller.isFinished()) {
					scroller.finishScrolling();
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag settles too, unless the scroller is still moving.
				if (scroller.scroller.isFinished()) {
					scroller.finishScrolling();
				}
				break;
		}
		// Consumed here, so the following move and up events keep arriving.
		return true;
	}

	/**
	 * @return the index of the item at y, or the current item for a position without an item
	 */
	private int getItemAt(float y) {
		int height = getItemHeight();
		if (height <= 0) {
			return currentItem;
		}
		// Rows are counted from the centre line with the offset removed; adding half a row before
		// flooring gives each row the band from its top to its bottom. Example: height 40, offset
		// 0 and a tap 30 px below centre gives floor(50 / 40) = 1, the next item.
		int fromCentre = (int) Math.floor((y - getCentreY() - scrollingOffset + height / 2f) / height);
		int index = currentItem + fromCentre;
		int count = getItemsCount();
		if (cyclic) {
			return normalise(index, count);
		}
		return index >= 0 && index < count ? index : currentItem;
	}

	// Layout and drawing /////////////////////////////////////////////////////////////////////////

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int width = 0;
		int height = 0;
		if (getItemsCount() > 0) {
			// The rows must exist before measuring, since the row height is read from the current
			// item's view.
			buildItems();
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int available = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding);
			// An unspecified width lets rows take their natural width; otherwise they may use up
			// to the space inside the padding. The height is unbounded so every row reports its
			// full height.
			itemsLayout.measure(widthMode == MeasureSpec.UNSPECIFIED
					? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = getCurrentView().getMeasuredHeight();
			width = itemsLayout.getMeasuredWidth() + horizontalPadding;
			// Asks for five rows plus padding; resolveSize below then fits this to the parent's
			// limits.
			height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (getItemsCount() > 0) {
			buildItems();
			layoutItems();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		// The rows are laid out again when scrolling brought in new ones or the width changed
		// since the last layout.
		if (buildItems() || itemsLayout.getWidth() != getWidth() - getPaddingLeft() - getPaddingRight()) {
			layoutItems();
		}
		View current = getCurrentView();
		int centreY = getCentreY();
		int rowTop = centreY - current.getHeight() / 2;

		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// Moves the column so the current child's top lands on the centred row top, then by the
		// scroll offset; the clip keeps rows out of the padding.
		canvas.translate(getPaddingLeft(), rowTop - current.getTop() + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		int rowBottom = rowTop + current.getHeight();
		// The band and its lines are drawn after the rows, on top of them, across the full width
		// including padding.
		canvas.drawRect(0, rowTop, getWidth(), rowBottom, highlightPaint);
		canvas.drawLine(0, rowTop, getWidth(), rowTop, linePaint);
		canvas.drawLine(0, rowBottom, getWidth(), rowBottom, linePaint);
	}

	/**
	 * Brings the item views in line with the items around the current one, recycling the others.
	 *
	 * @return whether the views changed
	 */
	private boolean buildItems() {
		int height = getItemHeight();
		// Two rows each side for the visible five, one spare, plus one per whole row of pending
		// offset. Example: height 40 and offset 90 give 2 + 1 + 2 = 5, so 11 rows starting at
		// current - 5.
		int half = VISIBLE_ITEMS / 2 + 1 + (height > 0 ? Math.abs(scrollingOffset) / height : 0);
		IntRange range = new IntRange(currentItem - half, 2 * half + 1);

		int oldFirst = firstItem;
		int oldCount = itemsLayout.getChildCount();
		if (oldCount > 0) {
			// The recycler removes views outside the range and reports which index child 0 now
			// shows.
			firstItem = recycler.recycleItems(itemsLayout, firstItem, range);
		}
		if (itemsLayout.getChildCount() == 0) {
			firstItem = range.start;
		}
		// Missing rows above are inserted at the front one index at a time, so firstItem keeps
		// matching child 0.
		while (firstItem > range.start) {
			firstItem--;
			itemsLayout.addView(createItemView(firstItem), 0);
		}
		// Rows are then appended until the range's last index is covered.
		for (int index = firstItem + itemsLayout.getChildCount(); index <= range.getLast(); index++) {
			itemsLayout.addView(createItemView(index));
		}
		return firstItem != oldFirst || itemsLayout.getChildCount() != oldCount;
	}

	/**
	 * @return the view of the item at index, or a hidden empty view outside the items
	 */
	private View createItemView(int index) {
		int count = getItemsCount();
		View view;
		if (cyclic || (index >= 0 && index < count)) {
			// A cyclic wheel maps every index into range, so it never uses empty views; each kind
			// of view reuses from its own cache.
			view = viewAdapter.getItem(normalise(index, count), WheelRecycler.pollView(recycler.inRangeCache), itemsLayout);
			view.setVisibility(VISIBLE);
		} else {
			view = viewAdapter.getEmptyItem(WheelRecycler.pollView(recycler.outOfRangeCache), itemsLayout);
			// INVISIBLE rather than GONE, so the empty view still takes a row's height and the
			// rows stay aligned.
			view.setVisibility(INVISIBLE);
		}
		return view;
	}

	private void layoutItems() {
		int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		// Unlike in onMeasure, rows get exactly the inner width here, so every row spans the
		// wheel.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		// Refreshed from the laid-out current row for the scroll and tap arithmetic.
		itemHeight = getCurrentView().getHeight();
	}

	private View getCurrentView() {
		// Valid only after buildItems, whose range always includes the current item.
		return itemsLayout.getChildAt(currentItem - firstItem);
	}

	/**
	 * @return the height of an item, or a share of the view's height before the items are measured
	 */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		// Example: height 250 with padding 25 top and bottom gives 200 / 5 = 40 per row.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS;
	}

	private int getCentreY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
	}

	private int getItemsCount() {
		return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
	}

	private static int normalise(int index, int count) {
		// Java's % keeps the sign of the dividend, so count is added and the remainder taken
		// again; count must not be zero. Example: -1 with count 10 gives (-1 % 10 + 10) % 10 = 9.
		return (index % count + count) % count;
	}
}

/*
 * Watches scroll changes and steps the next larger wheel by one, with animation, when a wheel
 * moves directly between its last and first value. It adds itself to the hour and minute wheels
 * each time a scroll starts, so it must already be registered on some wheel for that first
 * callback to arrive. Changes reported by any wheel other than those two are ignored.
 */
package unnamed;

import com.gardato.rpgtodo.view.wheel.WheelView;

/**
 * Carries wraps between wheels. hourWheel wrapping steps dayWheel, and minuteWheel wrapping steps
 * hourWheel.
 */
final class HourDayMonthWheelListener implements WheelScrollListener {
    // FIELDS //////////////////////////////////////////////////////////////////////////////////////////////////

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    // CONSTRUCTORS ////////////////////////////////////////////////////////////////////////////////////////////

    public HourDayMonthWheelListener(final WheelView dayWheel, final WheelView hourWheel,
            final WheelView minuteWheel) {
        this.dayWheel = dayWheel;
        this.hourWheel = hourWheel;
        this.minuteWheel = minuteWheel;
    }

    // SCROLL LISTENER /////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onScrollStarted() {
        this.hourWheel.addScrollListener(this);
        this.minuteWheel.addScrollListener(this);
    }

    @Override
    public final void onScrollChanged(final WheelView wheel, final int oldValue,
            final int newValue) {
        if (wheel.equals(this.hourWheel)) {
            // Only the exact step from 23 to 0 carries forward and from 0 to 23 carries back; a
            // jump from 22 to 1 leaves the day wheel where it is.
            if (oldValue == 23 && newValue == 0) {
                this.dayWheel.setCurrentItem(this.dayWheel.getCurrentItem() + 1, true);

            } else if (oldValue == 0 && newValue == 23) {
                this.dayWheel.setCurrentItem(this.dayWheel.getCurrentItem() - 1, true);
            }

        } else if (wheel.equals(this.minuteWheel)) {
            // minuteWheel wraps at 11 and 0 and carries into hourWheel in the same way.
            if (oldValue == 11 && newValue == 0) {
                this.hourWheel.setCurrentItem(this.hourWheel.getCurrentItem() + 1, true);

            } else if (oldValue == 0 && newValue == 11) {
                this.hourWheel.setCurrentItem(this.hourWheel.getCurrentItem() - 1, true);
            }
        }
    }
}

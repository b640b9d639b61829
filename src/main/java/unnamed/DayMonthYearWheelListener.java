package unnamed;

import com.gardato.rpgtodo.view.wheel.WheelView;

/**
 * Links wheels like digits of a counter. A crossing on one wheel steps the next wheel with
 * animation.
 */
final class DayMonthYearWheelListener implements WheelScrollListener {
    // FIELDS //////////////////////////////////////////////////////////////////////////////////////////////////

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView ampmWheel;
    private WheelView minuteWheel;

    // CONSTRUCTORS ////////////////////////////////////////////////////////////////////////////////////////////

    public DayMonthYearWheelListener(final WheelView dayWheel, final WheelView hourWheel, final WheelView ampmWheel,
            final WheelView minuteWheel) {
        this.dayWheel = dayWheel;
        this.hourWheel = hourWheel;
        this.ampmWheel = ampmWheel;
        this.minuteWheel = minuteWheel;
    }

    // SCROLL LISTENER /////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onScrollStarted() {
        // Registers itself on the watched wheels only once a scroll has begun.
        this.hourWheel.addScrollListener(this);
        this.minuteWheel.addScrollListener(this);
    }

    @Override
    public final void onScrollChanged(final WheelView wheel, final int oldValue,
            final int newValue) {
        // Crossing between items 10 and 11 toggles ampmWheel. Only the forward crossing that
        // turns it from 1 to 0 moves dayWheel on, and the backward crossing from 0 to 1 moves it
        // back.
        if (wheel.equals(this.hourWheel)) {
            final int ampm = this.ampmWheel.getCurrentItem();
            if (oldValue == 10 && newValue == 11 && ampm == 0) {
                this.ampmWheel.setCurrentItem(1);

            } else if (oldValue == 10 && newValue == 11 && ampm == 1) {
                this.ampmWheel.setCurrentItem(0);
                this.dayWheel.setCurrentItem(this.dayWheel.getCurrentItem() + 1, true);

            } else if (oldValue == 11 && newValue == 10 && ampm == 0) {
                this.ampmWheel.setCurrentItem(1);
                this.dayWheel.setCurrentItem(this.dayWheel.getCurrentItem() - 1, true);

            } else if (oldValue == 11 && newValue == 10 && ampm == 1) {
                this.ampmWheel.setCurrentItem(0);
            }

        } else if (wheel.equals(this.minuteWheel)) {
            // Wrapping minuteWheel from 11 to 0 steps hourWheel forward by one; from 0 to 11 steps
            // it back. Only these exact neighbouring values trigger it.
            if (oldValue == 11 && newValue == 0) {
                this.hourWheel.setCurrentItem(this.hourWheel.getCurrentItem() + 1, true);

            } else if (oldValue == 0 && newValue == 11) {
                this.hourWheel.setCurrentItem(this.hourWheel.getCurrentItem() - 1, true);
            }
        }
    }
}

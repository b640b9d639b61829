package unnamed;

import com.gardato.rpgtodo.view.wheel.WheelView;

/**
 * Links wheels like digits of a counter. A crossing on one wheel steps the next wheel with
 * animation.
 */
final class DayMonthYearWheelListener implements WheelScrollListener {
    // FIELDS //////////////////////////////////////////////////////////////////////////////////////////////////

    private WheelView dayWheel;
    private WheelView monthWheel;
    private WheelView monthTensWheel;
    private WheelView yearWheel;

    // CONSTRUCTORS ////////////////////////////////////////////////////////////////////////////////////////////

    public DayMonthYearWheelListener(final WheelView dayWheel, final WheelView monthWheel, final WheelView monthTensWheel,
            final WheelView yearWheel) {
        this.dayWheel = dayWheel;
        this.monthWheel = monthWheel;
        this.monthTensWheel = monthTensWheel;
        this.yearWheel = yearWheel;
    }

    // SCROLL LISTENER /////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onScrollStarted() {
        // Registers itself on the watched wheels only once a scroll has begun.
        this.monthWheel.addScrollListener(this);
        this.yearWheel.addScrollListener(this);
    }

    @Override
    public final void onScrollChanged(final WheelView wheel, final int oldValue,
            final int newValue) {
        // Crossing between items 10 and 11 toggles monthTensWheel. Only the forward crossing that
        // turns it from 1 to 0 moves dayWheel on, and the backward crossing from 0 to 1 moves it
        // back.
        if (wheel.equals(this.monthWheel)) {
            final int tens = this.monthTensWheel.getCurrentItem();
            if (oldValue == 10 && newValue == 11 && tens == 0) {
                this.monthTensWheel.setCurrentItem(1);

            } else if (oldValue == 10 && newValue == 11 && tens == 1) {
                this.monthTensWheel.setCurrentItem(0);
                this.dayWheel.setCurrentItem(this.dayWheel.getCurrentItem() + 1, true);

            } else if (oldValue == 11 && newValue == 10 && tens == 0) {
                this.monthTensWheel.setCurrentItem(1);
                this.dayWheel.setCurrentItem(this.dayWheel.getCurrentItem() - 1, true);

            } else if (oldValue == 11 && newValue == 10 && tens == 1) {
                this.monthTensWheel.setCurrentItem(0);
            }

        } else if (wheel.equals(this.yearWheel)) {
            // Wrapping yearWheel from 11 to 0 steps monthWheel forward by one; from 0 to 11 steps
            // it back. Only these exact neighbouring values trigger it.
            if (oldValue == 11 && newValue == 0) {
                this.monthWheel.setCurrentItem(this.monthWheel.getCurrentItem() + 1, true);

            } else if (oldValue == 0 && newValue == 11) {
                this.monthWheel.setCurrentItem(this.monthWheel.getCurrentItem() - 1, true);
            }
        }
    }
}

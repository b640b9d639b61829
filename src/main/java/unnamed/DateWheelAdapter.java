/*
 * Builds a wheel of consecutive calendar days, one row per day, covering both today and a given
 * date. The constructor picks the day at index 0 (startDate), today's row (todayPosition), the
 * given date's row (daysOffset) and the row count. It keeps 5 * 365 rows before the earlier of the
 * two days and after the later one. getItem turns an index back into a day by adding it to
 * startDate, and shows a highlighted today label in place of a date on today's row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardato.rpgtodo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DateWheelAdapter extends AbstractWheelTextAdapter {
    // FIELDS //////////////////////////////////////////////////////////////////////////////////////////////////

    private Calendar startDate;
    private boolean withYear;
    private DateFormat weekDayFormat;
    private DateFormat shortDateFormat;
    private DateFormat shortDateWithYearFormat;
    private int todayPosition;
    private int itemCount;
    /**
     * Row index of the given start date, readable from elsewhere in the package.
     */
    int daysOffset;

    // CONSTRUCTORS ////////////////////////////////////////////////////////////////////////////////////////////

    protected DateWheelAdapter(final DateTimePickerFragment pickerFragment, final Context context, final boolean withYear,
            final Calendar startDate) {
        super(context, R.layout.wheel_date_item, 0);
        this.weekDayFormat = new SimpleDateFormat(context.getString(R.string.format_weekDay));
        this.shortDateFormat = new SimpleDateFormat(context.getString(R.string.format_shortDate));
        this.shortDateWithYearFormat = new SimpleDateFormat(context.getString(R.string.format_shortDateWithYear));
        this.withYear = withYear;

        // Move the given date to the end of its day
        Calendar fixedStartDate = (Calendar) startDate.clone();
        fixedStartDate.set(Calendar.HOUR_OF_DAY, 23);
        fixedStartDate.set(Calendar.MINUTE, 59);
        fixedStartDate.set(Calendar.SECOND, 59);
        fixedStartDate.set(Calendar.MILLISECOND, 999);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 00);
        today.set(Calendar.MINUTE, 00);
        today.set(Calendar.SECOND, 00);
        today.set(Calendar.MILLISECOND, 00);
        today.add(Calendar.MONTH, 0);
        today.add(Calendar.DAY_OF_MONTH, 0);

        // Past date: its row sits 1825 rows in and today follows it; if daysBetween gives 10,
        // today is row 1835 and there are 1835 + 1825 = 3660 rows.
        if (fixedStartDate.before(today)) {
            this.daysOffset = 5 * 365;
            this.startDate = (Calendar) fixedStartDate.clone();
            this.startDate.add(Calendar.DAY_OF_YEAR, -this.daysOffset);
            this.todayPosition = this.daysOffset + AppUtils.daysBetween(fixedStartDate, today);
            this.itemCount = this.todayPosition + 5 * 365;

        } else {
            // Today or later: today sits at row 1825 and the given date after it; if daysBetween
            // gives 3, the date is row 1828 and the count is 3653.
            this.todayPosition = 5 * 365;
            this.startDate = (Calendar) today.clone();
            this.startDate.add(Calendar.DAY_OF_YEAR, -this.todayPosition);
            this.daysOffset = this.todayPosition + AppUtils.daysBetween(today, fixedStartDate);
            this.itemCount = this.daysOffset + 5 * 365;
        }
    }

    // PROPERTIES //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getItemsCount() {
        return this.itemCount;
    }

    // ADAPTER /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected CharSequence getItemText(final int index) {
        // getItem fills the row's views itself, so no plain text is supplied.
        return "";
    }

    @Override
    public View getItem(final int index, final View view, final ViewGroup parent) {
        // Calculate date
        Calendar date = (Calendar) this.startDate.clone();
        // Index counts days from startDate, so index 0 is startDate and todayPosition lands on
        // today.
        date.add(Calendar.DAY_OF_YEAR, index);

        View currentView = super.getItem(index, view, parent);

        // Set day of week
        TextView weekTextView = (TextView) currentView.findViewById(R.id.weekday);
        // Both branches set the text, and below the colour, so a reused view never keeps the
        // previous row's content or styling.
        if (index == this.todayPosition) {
            weekTextView.setText(null);
        } else {
            weekTextView.setText(this.weekDayFormat.format(date.getTime()));
        }

        // Set date
        TextView monthDayTextView = (TextView) currentView.findViewById(R.id.monthday);
        if (index == this.todayPosition) {
            monthDayTextView.setText(this.withYear ? R.string.date_today_padding : R.string.date_today);
            monthDayTextView.setTextColor(0xFF7D9F24);
        } else {
            monthDayTextView.setText((this.withYear ? this.shortDateWithYearFormat : this.shortDateFormat).format(date.getTime()));
            monthDayTextView.setTextColor(0xFF111111);
        }

        return currentView;
    }
}

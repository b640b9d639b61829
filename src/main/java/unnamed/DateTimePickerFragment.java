package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.gardato.rpgtodo.R;
import com.gardato.rpgtodo.view.wheel.WheelView;

import java.util.Calendar;

/**
 * Fragment for selecting a date,time and repetition.
 *
 */

public final class DateTimePickerFragment
	extends BaseDialogFragment
	implements View.OnClickListener, RepetitionListener, WheelClickListener
{
	//============================================================================================
	// Fields
	//============================================================================================
	
	// Listener
	private DateSelectedListener listener;
	
	// State
	private Calendar calendar = Calendar.getInstance();
	/**
	 * False means date-only, which is reported as 23:59:59.999 of the chosen day.
	 */
	private boolean showHour;
	private RepetitionType repetition;
	
	// Controls
	private View repetitionContainer;
	private TextView repetitionText;
	private WheelView dateWheel;
	private DateWheelAdapter dateAdapter;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView ampmWheel;
	private CheckedTextView dateTimeCheckBox;
	private WheelScrollListener wheelHelper;
	
	
	//============================================================================================
	// Lifecycle methods
	//============================================================================================

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// No title style
		setStyle( STYLE_NO_TITLE, R.style.Theme_DateTimeDialog );
		setRetainInstance( true );
		
		// Load saved state
		if( savedInstanceState != null )
		{
			calendar.setTimeInMillis( savedInstanceState.getLong( "CurrentDateTime" ) );
			showHour = savedInstanceState.getBoolean( "ShowHour" );
			// The repetition is stored as its days value and rebuilt with fromDays.
			repetition = RepetitionType.fromDays( savedInstanceState.getInt( "Repetition" ) );
			listener = (DateSelectedListener)getFragmentManager().getFragment( savedInstanceState, "ParentFragment" );
		}
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflate layout
		View view = inflater.inflate( R.layout.datetime_dialog, container, false );
		
		// Date wheel
		boolean is24Hour = DateFormat.is24HourFormat( getActivity() );
		dateWheel = (WheelView)view.findViewById( R.id.date );
		dateWheel.addClickingListener( this );
		
		// Hour wheel
		hourWheel = (WheelView)view.findViewById( R.id.hour );
		NumericWheelAdapter hourAdapter;
		if( is24Hour ) {
			// In 24-hour mode the wheel index equals the hour. In 12-hour mode the index plus one
			// is the shown hour.
			hourAdapter = new NumericWheelAdapter( getActivity(), 0, 23, 1, "%02d" );
		} else {
			hourAdapter = new NumericWheelAdapter( getActivity(), 1, 12, 1, "%02d" );
		}
		hourAdapter.setItemResource( R.layout.wheel_text_item );
		hourAdapter.setItemTextResource( R.id.text );
		hourWheel.setViewAdapter( hourAdapter );
		hourWheel.setCyclic( true );
		hourWheel.addClickingListener( this );
		
		// Minute wheel
		minuteWheel = (WheelView)view.findViewById( R.id.mins );
		// The step of 5 gives 12 items, 00 to 55, so index = minute / 5.
		NumericWheelAdapter minAdapter = new NumericWheelAdapter( getActivity(), 0, 59, 5, "%02d" );
		minAdapter.setItemResource( R.layout.wheel_text_item );
		minAdapter.setItemTextResource( R.id.text );
		minuteWheel.setViewAdapter( minAdapter );
		minuteWheel.setCyclic( true );
		minuteWheel.addClickingListener( this );
		
		// AM/PM
		ampmWheel = (WheelView)view.findViewById( R.id.ampm );
		// The order matches Calendar.AM_PM, where 0 is AM and 1 is PM, so the wheel index is used
		// directly.
		String[] ampm = { "AM", "PM" };
		ArrayWheelAdapter ampmAdapter = new ArrayWheelAdapter( getActivity(), ampm );
		ampmAdapter.setItemResource( R.layout.wheel_text_item );
		ampmAdapter.setItemTextResource( R.id.text );
		ampmWheel.setViewAdapter( ampmAdapter );
		ampmWheel.addClickingListener( this );
		
		// Check box
		dateTimeCheckBox = (CheckedTextView)view.findViewById( R.id.dateAndTimeText );
		dateTimeCheckBox.setOnClickListener( this );
		
		// Repetition
		repetitionContainer = view.findViewById( R.id.dateTimeSelector_repetitionContainer );
		repetitionContainer.setOnClickListener( this );
		repetitionText = (TextView)view.findViewById( R.id.dateTimeSelector_repetition );
		
		// Buttons
		final Button okButton = (Button)view.findViewById( R.id.buttonOk );
		okButton.setOnClickListener( this );
		final Button noReminderButton = (Button)view.findViewById( R.id.buttonNoReminder );
		noReminderButton.setOnClickListener( this );
		
		// Set state to controls
		updateViews( calendar, showHour, repetition );
		if( is24Hour ) {
			wheelHelper = new HourDayMonthWheelListener( dateWheel, hourWheel, minuteWheel );
		} else {
			// Only the 12-hour helper is given the AM/PM wheel.
			wheelHelper = new DayMonthYearWheelListener( dateWheel, hourWheel, ampmWheel, minuteWheel );
		}
		wheelHelper.onScrollStarted();
		
		return view;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// Disable dismiss outside of dialog bounds
		getDialog().setCanceledOnTouchOutside( false );
		
		// Move dialog to bottom of screen
		getDialog().getWindow().setGravity( Gravity.BOTTOM );
		// The dialog spans the full width and only as much height as its content needs.
		getDialog().getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT );
	}
	
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );

		// Save state
		adjustCalendar( calendar );
		// The wheel positions are folded into the calendar before it is saved, and the wheels are
		// set again from it, so a dialog that stays open does not add the same offset twice.
		updateViews( calendar, showHour, repetition );
		outState.putLong( "CurrentDateTime", calendar.getTimeInMillis() );
		outState.putBoolean( "ShowHour", showHour );
		outState.putInt( "Repetition", repetition.days );
		getFragmentManager().putFragment( outState, "ParentFragment", (Fragment)listener );
	}
	
	
	//============================================================================================
	// Event methods
	//============================================================================================

	public void onClick( View sender )
	{
		switch( sender.getId() )
		{
			case R.id.buttonOk:
				adjustCalendar( calendar );
				if( listener != null && showHour ) {
					listener.onDateSelected( calendar.getTimeInMillis(), repetition );
				} else if( listener != null && !showHour ) {
					// Report the end of the selected day
					final Calendar endOfDay = Calendar.getInstance();
					endOfDay.setTimeInMillis( calendar.getTimeInMillis() );
					// A date-only pick reports the last millisecond of the chosen day, so 14:30
					// becomes 23:59:59.999. setDateTime reads such a value back as date-only.
					endOfDay.set( Calendar.HOUR_OF_DAY, 23 );
					endOfDay.set( Calendar.MINUTE, 59 );
					endOfDay.set( Calendar.SECOND, 59 );
					endOfDay.set( Calendar.MILLISECOND, 999 );
					listener.onDateSelected( endOfDay.getTimeInMillis(), repetition );
				}
				dismiss();
				break;
				
			case R.id.buttonNoReminder:
				if( listener != null ) {
					// Default due date meaning no reminder
					listener.onDateSelected( 922337203685477L, RepetitionType.NONE );
				}
				dismiss();
				break;
				
			case R.id.dateAndTimeText:
				// The current wheel positions are folded in before the views are rebuilt, so
				// toggling keeps the chosen date and time.
				adjustCalendar( calendar );
				CheckedTextView checkBox = (CheckedTextView)sender.findViewById( R.id.dateAndTimeText );
				checkBox.toggle();
				showHour = checkBox.isChecked();
				updateViews( calendar, showHour, repetition );
				break;
				
			case R.id.dateTimeSelector_repetitionContainer:
				final RepetitionDialogFragment repetitionPicker = new RepetitionDialogFragment();
				repetitionPicker.repetition = repetition;
				repetitionPicker.updateCheckedStates();
				// The choice comes back through onRepetitionChanged, which refreshes the label.
				repetitionPicker.repetitionListener = this;
				repetitionPicker.show( getFragmentManager(), "RepetitionPicker" );
				break;
		}
	}

	@Override
	public void onItemClicked( WheelView wheel, int itemIndex )
	{
		wheel.setCurrentItem( itemIndex, true );
	}
	
	@Override
	public void onRepetitionChanged( RepetitionType newRepetition )
	{
		repetition = newRepetition;
		adjustCalendar( calendar );
		updateViews( calendar, showHour, repetition );
	}
	
	
	//============================================================================================
	// Public methods
	//============================================================================================

	/**
	 * Sets the current date and time.
	 *
	 * @param date the date and time represented as a long.
	 * @param repetition the task repetition to display.
	 */
	public void setDateTime( long date, RepetitionType repetition )
	{
		calendar.setTimeInMillis( date );
		// An end-of-day value opens in date-only mode.
		showHour = !AppUtils.isEndOfDay( date );
		this.repetition = repetition;
		if( !showHour )
		{
			final Calendar newTime = Calendar.getInstance();
			// A date-only value keeps its day but takes the current time plus five minutes. For
			// example, 10:58 becomes 11:03, so turning the hour on starts just ahead of now.
			newTime.add( Calendar.MINUTE, 5 );
			calendar.set( Calendar.HOUR_OF_DAY, newTime.get( Calendar.HOUR_OF_DAY ) );
			calendar.set( Calendar.MINUTE, newTime.get( Calendar.MINUTE ) );
			calendar.set( Calendar.SECOND, newTime.get( Calendar.SECOND ) );
			calendar.set( Calendar.MILLISECOND, newTime.get( Calendar.MILLISECOND ) );
		}
		updateViews( calendar, showHour, this.repetition );
	}
	
	public void setListener( DateSelectedListener listener )
	{
		this.listener = listener;
	}

	
	//============================================================================================
	// Private methods
	//============================================================================================

	/**
	 * Updates the state of the UI controls.
	 *
	 * @param cal the Calendar with the date and time set.
	 * @param showHour <tt>false</tt> to show only the date and hide the hour, minute and period,
	 * or <tt>true</tt> to show the date, hour, minute and period.
	 * @param repetition the task repetition to display.
	 */
	private void updateViews( Calendar cal, boolean showHour, RepetitionType repetition )
	{
		// Does nothing until the views exist. View creation calls this again with the stored
		// state.
		if( hourWheel != null )
		{
			boolean is24Hour = DateFormat.is24HourFormat( getActivity() );
			
			// Date
			dateAdapter = new DateWheelAdapter( this, getActivity(), !showHour, cal );
			dateWheel.setViewAdapter( dateAdapter );
			// daysOffset is the reference index that adjustCalendar subtracts.
			dateWheel.setCurrentItem( dateAdapter.daysOffset );
			
			// Time
			hourWheel.setVisibility( showHour ? View.VISIBLE : View.GONE );
			if( is24Hour ) {
				hourWheel.setCurrentItem( cal.get( Calendar.HOUR_OF_DAY ) );
			} else {
				// This maps HOUR 0..11 to indices for 01..12. HOUR 0 (twelve o'clock) gives index
				// 11, shown as 12, and HOUR 1 gives index 0, shown as 01.
				hourWheel.setCurrentItem( (cal.get( Calendar.HOUR ) + 11) % 12 );
			}
			minuteWheel.setVisibility( showHour ? View.VISIBLE : View.GONE );
			// Minutes round down to the step of five, so 37 gives index 7, shown as 35.
			minuteWheel.setCurrentItem( cal.get( Calendar.MINUTE ) / 5 );
			// AM/PM appears only in 12-hour mode with the hour shown.
			ampmWheel.setVisibility( is24Hour || !showHour ? View.GONE : View.VISIBLE );
			ampmWheel.setCurrentItem( cal.get( Calendar.AM_PM ) );
			
			// Show hour
			// Detach the click handler while updating the check state
			dateTimeCheckBox.setOnClickListener( null );
			dateTimeCheckBox.setChecked( showHour );
			dateTimeCheckBox.setOnClickListener( this );
			
			// Repetition
			repetitionText.setText( repetition.nameResId );
		}
	}

	/**
	 * Adjusts the specified Calendar using the current state of the UI controls.
	 *
	 * @param cal the Calendar to be adjusted.
	 */
	private void adjustCalendar( Calendar cal )
	{
		// Set date
		cal.add( Calendar.DAY_OF_YEAR, dateWheel.getCurrentItem() - dateAdapter.daysOffset );
		// If the shifted date sits at end of day, the time wheels are ignored. The date wheel
		// moves the day by its distance from daysOffset, so an offset of 3 with the wheel at 5
		// adds two days.
		if( !AppUtils.isEndOfDay( cal.getTimeInMillis() ) )
		{
			if( DateFormat.is24HourFormat( getActivity() ) )
			{
				// Set hour and minutes for 24-hour time
				cal.set( Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem() );
				// Seconds and milliseconds are left as they were.
				cal.set( Calendar.MINUTE, minuteWheel.getCurrentItem() * 5 );
			}
			else
			{
				// Set hour, ampm and minutes for 12-hour time
				cal.set( Calendar.HOUR, (hourWheel.getCurrentItem() + 1) % 12 );
				cal.set( Calendar.MINUTE, minuteWheel.getCurrentItem() * 5 );
				cal.set( Calendar.AM_PM, ampmWheel.getCurrentItem() );
			}
		}
	}
	
}

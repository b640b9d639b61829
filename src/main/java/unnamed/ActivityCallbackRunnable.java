package unnamed;

import com.gardato.rpgtodo.MainActivity;

/**
 * Runnable that notifies the given listener and then updates the main activity.
 *
 */

public final class ActivityCallbackRunnable implements Runnable
{
	//============================================================================================
	// Fields
	//============================================================================================

	private MainActivity activity;
	private final BackHandler listener;
	
	
	//============================================================================================
	// Constructors
	//============================================================================================
	
	public ActivityCallbackRunnable( MainActivity activity, BackHandler listener )
	{
		// The activity is held until this runnable is dropped.
		this.activity = activity;
		this.listener = listener;
	}

	
	//============================================================================================
	// Public Methods
	//============================================================================================
	
	@Override
	public void run()
	{
		// The listener is notified first. If onDismiss throws, the activity call below never runs.
		listener.onDismiss();
		// The result of getSupportFragmentManager() must not be null when this runs.
		activity.getSupportFragmentManager().popBackStack();
	}
	
}

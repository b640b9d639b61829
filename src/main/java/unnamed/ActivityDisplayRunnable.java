package unnamed;

import com.gardato.rpgtodo.MainActivity;

/**
 * Runnable that updates the main activity when run.
 *
 */

public final class ActivityDisplayRunnable implements Runnable
{
	//============================================================================================
	// Fields
	//============================================================================================

	private MainActivity activity;
	
	
	//============================================================================================
	// Constructors
	//============================================================================================
	
	public ActivityDisplayRunnable( MainActivity activity )
	{
		// The activity is held until this runnable is dropped.
		this.activity = activity;
	}

	
	//============================================================================================
	// Public Methods
	//============================================================================================
	
	@Override
	public void run()
	{
		// The result of getSupportFragmentManager() must not be null when this runs, or a NullPointerException is thrown.
		activity.getSupportFragmentManager().popBackStack();
	}
	
}

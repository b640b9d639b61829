/*
 * Reads a raw text resource off the main thread and shows it as HTML in the activity's WebView.
 * doInBackground returns the text, or null when the resource id is zero or negative or the read
 * yields nothing. onPostExecute runs on the UI thread, replaces a null result with the localized
 * error string, then loads the string into the view.
 */
package unnamed;

import android.os.AsyncTask;
import android.webkit.WebView;

import com.gardato.rpgtodo.HelpFileActivity;
import com.gardato.rpgtodo.R;

/**
 * Asynchronously loads the help file and displays it in the owner's WebView.
 *
 */

public final class HelpFileTask extends AsyncTask
{
	//============================================================================================
	// Fields
	//============================================================================================

	private HelpFileActivity activity;
	
	
	//============================================================================================
	// Constructors
	//============================================================================================

	/**
	 * Constructor.
	 */
	public HelpFileTask( HelpFileActivity activity )
	{
		super();
		this.activity = activity;
	}
	
	
	//============================================================================================
	// Task callbacks
	//============================================================================================

	@Override
	protected Object doInBackground( Object... params )
	{
		// Read resource as text
		final int resource = ((Integer[])params)[0];
		// Null is the error signal passed on to onPostExecute, which swaps in the error message.
		String text = null;
		if( resource > 0 ) {
			text = UiUtils.readRawText( activity, resource );
		}
		return text;
	}

	@Override
	protected void onPostExecute( Object result )
	{
		// Check for error
		String textOrError = (String)result;
		if( textOrError == null )
		{
			// Load error string
			textOrError = activity.getResources().getString( R.string.error_loadHelpFile );
		}
		
		// Set text to WebView
		final WebView webView = (WebView)activity.findViewById( R.id.webView );
		webView.setBackgroundColor( activity.getResources().getColor( R.color.mainBackgroundSolid ) );
		// The string is loaded directly with no base URL, declared as HTML in UTF-8, so an error
		// message is rendered the same way as the help text.
		webView.loadDataWithBaseURL( null, textOrError, "text/html", "utf-8", null );
	}

}

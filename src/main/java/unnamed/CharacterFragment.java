/*
 * Shows one stored character, loaded by id through a CursorLoader, as a header, portrait, level
 * and six progress bars. The id comes from setCharacterId or, after recreation, from the saved
 * bundle, and onCreate restarts loader 0, whose URI onCreateLoader builds from that id.
 * onCreateView binds the views, and onLoadFinished reads the first row of the result into a
 * Character and fills the views from it. The edit button hands the id up to the containing
 * activity, which onAttach requires to implement CharacterFragmentListener.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardato.rpgtodo.R;

/**
 * Fragment for displaying a created Character.
 *
 */

public final class CharacterFragment
	extends BaseBackFragment
	implements View.OnClickListener, LoaderManager.LoaderCallbacks
{
	//============================================================================================
	// Fields
	//============================================================================================

	// Listener
	private CharacterFragmentListener listener;
	
	// State
	private long characterId;
	/**
	 * Starts as an empty Character from onCreate and is replaced only when a load yields a row.
	 */
	private Character character;
	
	// Controls
	private TextView headerText;
	private TextView subheaderText;
	private ImageView portrait;
	private TextView levelText;
	private ProgressBar xpBar;
	private TextView xpText;
	private TextView xpLowText;
	private TextView xpHighText;
	private ProgressBar strengthBar;
	private TextView strengthValueText;
	private ProgressBar vitalityBar;
	private TextView vitalityValueText;
	private ProgressBar intelligenceBar;
	private TextView intelligenceValueText;
	private ProgressBar perseveranceBar;
	private TextView perseveranceValueText;
	private ProgressBar charismaBar;
	private TextView charismaValueText;
		
	
	//============================================================================================
	// Character Display
	//============================================================================================

	@Override
	public void onLoadFinished( Loader request, Object result )
	{
		// The loader's result is a Cursor for a single-row URI; when readFirstCharacter returns
		// null, the views and the stored character keep their previous state.
		Character displayedCharacter = AppUtils.readFirstCharacter( (Cursor)result );
		if( displayedCharacter != null )
		{
			character = displayedCharacter;
			final Character loadedCharacter = character;
			
			// Title
			if( !TextUtils.isEmpty( character.name ) )
			{
				// A non-empty name is shown in the normal text colour; an empty or null name falls
				// back to the default-name string in the hint colour.
				headerText.setText( loadedCharacter.name );
				headerText.setTextColor( getResources().getColor( R.color.textNormal ) );
			}
			else
			{
				headerText.setText( R.string.character_nameDefault );
				headerText.setTextColor( getResources().getColor( R.color.textHint ) );
			}
			
			// Subtitle and image
			subheaderText.setText( loadedCharacter.template.nameResId );
			portrait.setImageResource( loadedCharacter.template.iconResId );
			
			// Level
			final int level = AppUtils.countBlocks( loadedCharacter.total ) ;
			// The level shown is countBlocks of the total, and its digit count picks the font size
			// below.
			final String levelString = Integer.toString( level );
			levelText.setText( levelString );
			float density = getResources().getDisplayMetrics().scaledDensity;
			// One digit uses the X size, two digits XX, three digits XXX; a level of four or more
			// digits matches no case and keeps the size the view already had. For example level 12
			// gives "12", length 2, so the XX size is used. getDimension returns pixels while
			// setTextSize takes scaled pixels, so dividing by scaledDensity converts the resource
			// value.
			switch( levelString.length() )
			{
				case 3:
					levelText.setTextSize( getResources().getDimension( R.dimen.character_levelFontSizeXXX ) / density );
					break;
				case 2:
					levelText.setTextSize( getResources().getDimension( R.dimen.character_levelFontSizeXX ) / density );
					break;
				case 0:
				case 1:
					levelText.setTextSize( getResources().getDimension( R.dimen.character_levelFontSizeX ) / density );
					break;
			}
			
			// Progress bars
			final int xpFloor = AppUtils.blockSumRemainder( loadedCharacter.total );
			final int xpCeil = AppUtils.blockSum( loadedCharacter.total );
			// The bar covers only the current span: max is ceiling minus floor and progress is the
			// value minus floor, so a floor of 10, ceiling of 25 and total of 17 give max 15 and
			// progress 7. The legend texts below show that floor and ceiling, recomputed with the
			// same calls.
			xpBar.setMax( xpCeil - xpFloor );
			xpBar.setProgress( loadedCharacter.total - xpFloor );
			xpText.setText( Integer.toString( loadedCharacter.total ) );
			xpLowText.setText( Integer.toString( AppUtils.blockSumRemainder( loadedCharacter.total ) ) );
			xpHighText.setText( Integer.toString( AppUtils.blockSum( loadedCharacter.total ) ) );
			
			// The five attribute bars repeat the same span arithmetic, but the number beside each
			// shows countBlocks of the attribute, whereas xpText shows the raw total.
			final int strengthFloor = AppUtils.blockSumRemainder( loadedCharacter.strength );
			final int strengthCeil = AppUtils.blockSum( loadedCharacter.strength );
			strengthBar.setMax( strengthCeil - strengthFloor );
			strengthBar.setProgress( loadedCharacter.strength - strengthFloor );
			strengthValueText.setText( Integer.toString( AppUtils.countBlocks( loadedCharacter.strength ) ) );
			
			final int vitalityFloor = AppUtils.blockSumRemainder( loadedCharacter.vitality );
			final int vitalityCeil = AppUtils.blockSum( loadedCharacter.vitality );
			vitalityBar.setMax( vitalityCeil - vitalityFloor );
			vitalityBar.setProgress( loadedCharacter.vitality - vitalityFloor );
			vitalityValueText.setText( Integer.toString( AppUtils.countBlocks( loadedCharacter.vitality ) ) );
			
			final int intelligenceFloor = AppUtils.blockSumRemainder( loadedCharacter.intelligence );
			final int intelligenceCeil = AppUtils.blockSum( loadedCharacter.intelligence );
			intelligenceBar.setMax( intelligenceCeil - intelligenceFloor );
			intelligenceBar.setProgress( loadedCharacter.intelligence - intelligenceFloor );
			intelligenceValueText.setText( Integer.toString( AppUtils.countBlocks( loadedCharacter.intelligence ) ) );
			
			final int  perseveranceFloor = AppUtils.blockSumRemainder( loadedCharacter.perseverance );
			final int  perseveranceCeil = AppUtils.blockSum( loadedCharacter.perseverance );
			perseveranceBar.setMax( perseveranceCeil - perseveranceFloor );
			perseveranceBar.setProgress( loadedCharacter.perseverance - perseveranceFloor );
			perseveranceValueText.setText( Integer.toString( AppUtils.countBlocks( loadedCharacter.perseverance ) ) );
			
			final int charismaFloor = AppUtils.blockSumRemainder( loadedCharacter.charisma );
			final int charismaCeil = AppUtils.blockSum( loadedCharacter.charisma );
			charismaBar.setMax( charismaCeil - charismaFloor );
			charismaBar.setProgress( loadedCharacter.charisma - charismaFloor );
			charismaValueText.setText( Integer.toString( AppUtils.countBlocks( loadedCharacter.charisma ) ) );
		}
	}
	
	
	//============================================================================================
	// Lifecycle methods
	//============================================================================================

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		
		try {
			listener = (CharacterFragmentListener)activity;
		} catch( final ClassCastException ex ) {
			// Rethrown with a message naming the required interface, so a host activity without it
			// fails when the fragment attaches rather than on the first edit click.
			throw new ClassCastException( "Containing activity must implement CharacterFragmentListener" );
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Load saved state
		if( savedInstanceState != null ) {
			// Without a bundle the id keeps whatever setCharacterId stored before creation, or the
			// field default of 0 if it was never called.
			characterId = savedInstanceState.getLong( "CharacterId" );
		}
		// A fresh placeholder Character is set before loading; restartLoader then drops any
		// existing loader 0 and queries again with the current id, so the id has to be set by this
		// point.
		character = new Character();
		
		// Start character data load
		getLoaderManager().restartLoader( 0, null, this );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.character_fragment, container, false );
		
		// Header
		final ViewGroup topBar = (ViewGroup)view.findViewById( R.id.topBar );
		UiUtils.applyHeaderFont( getActivity(), view, R.id.topBar_title );
		final Animation animation = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_in_down );
		topBar.startAnimation( animation );
		
		// Edit button
		final Button editButton = (Button)view.findViewById( R.id.editButton );
		// This fragment handles the clicks itself, and onClick reacts only to the edit button's
		// id.
		editButton.setOnClickListener( this );
		
		// Controls
		headerText = (TextView)view.findViewById( R.id.headerText );
		subheaderText = (TextView)view.findViewById( R.id.subheaderText );
		levelText = (TextView)view.findViewById( R.id.levelText );
		portrait = (ImageView)view.findViewById( R.id.portrait );

		xpBar = (ProgressBar)view.findViewById( R.id.xpProgressBar );
		xpText = (TextView)view.findViewById( R.id.xpProgressText );
		xpLowText = (TextView)view.findViewById( R.id.xpLegendLowText );
		xpHighText = (TextView)view.findViewById( R.id.xpLegendHighText );
		
		strengthBar = (ProgressBar)view.findViewById( R.id.strengthProgressBar );
		strengthValueText = (TextView)view.findViewById( R.id.strengthValue );
		
		vitalityBar = (ProgressBar)view.findViewById( R.id.vitalityProgressBar );
		vitalityValueText = (TextView)view.findViewById( R.id.vitalityValue );
		
		intelligenceBar = (ProgressBar)view.findViewById( R.id.intelligenceProgressBar );
		intelligenceValueText = (TextView)view.findViewById( R.id.intelligenceValue );
		
		perseveranceBar = (ProgressBar)view.findViewById( R.id.perseveranceProgressBar );
		perseveranceValueText = (TextView)view.findViewById( R.id.perseveranceValue );
		
		charismaBar = (ProgressBar)view.findViewById( R.id.charismaProgressBar );
		charismaValueText = (TextView)view.findViewById( R.id.charismaValue );
		
		return view;
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );

		// Only the id is saved; the character's values are queried again from the provider when
		// onCreate runs after recreation.
		outState.putLong( "CharacterId", characterId );
	}

	
	//============================================================================================
	// Event methods
	//============================================================================================

	public void onClick( View sender )
	{
		switch( sender.getId() )
		{
			case R.id.editButton:
				// The listener receives the id, not the loaded Character.
				listener.onEditCharacter( characterId );
				break;
		}
	}
	
	
	//============================================================================================
	// CursorLoad methods
	//============================================================================================

	@Override
	public Loader onCreateLoader( int id, Bundle args )
	{
		// Appending the id to the content URI selects one row; selection, arguments and sort order
		// are all null, so the URI alone decides what the query returns.
		final Uri queryUri = ContentUris.withAppendedId( CharactersContract.CONTENT_URI, characterId );
		return new CursorLoader( getActivity(), queryUri, CharactersContract.PROJECTION, null, null, null );
	}

	@Override
	public void onLoaderReset( Loader loader )
	{
	}

	
	//============================================================================================
	// Public methods
	//============================================================================================

	public void setCharacterId( long characterId )
	{
		// Only stores the id; the loader reads it when onCreate starts the load, and a later call
		// changes what the edit button reports without reloading.
		this.characterId = characterId;
	}

}

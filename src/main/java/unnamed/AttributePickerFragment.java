/*
 * Dialog with five checkable rows that lets the user pick one Attribute and reports the choice to
 * a parent listener. The caller sets the listener and the current attribute before showing it, and
 * both survive recreation through the saved bundle, the listener as a fragment reference. Every
 * path that changes the attribute calls updateCheckedStates, so at most the matching row is
 * checked. A row click stores the choice, notifies the listener, redraws the checks and then
 * dismisses the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.gardato.rpgtodo.R;

/**
 * Dialog fragment for selecting an attribute.
 *
 */

public final class AttributePickerFragment
	extends BaseDialogFragment
	implements View.OnClickListener
{
	//============================================================================================
	// Fields
	//============================================================================================
	
	// Listener
	private AttributePickerListener parentListener;
	
	// State
	private Attribute attribute;
	
	// Controls
	private CheckedTextView strengthCheckBox;
	private CheckedTextView vitalityCheckBox;
	private CheckedTextView intelligenceCheckBox;
	private CheckedTextView perseveranceCheckBox;
	private CheckedTextView charismaCheckBox;
	
	
	//============================================================================================
	// Lifecycle methods
	//============================================================================================

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// No title style
		setStyle( STYLE_NO_TITLE, 0 );
		// Retaining the instance keeps the listener and attribute fields across configuration
		// changes, in addition to what the bundle restores below.
		setRetainInstance( true );
		
		// Load saved state
		if( savedInstanceState != null )
		{
			attribute = Attribute.fromValue( savedInstanceState.getInt( "Attribute" ) );
			// The listener was written with putFragment, so it is read back through the fragment
			// manager and must be a Fragment that implements AttributePickerListener.
			parentListener = (AttributePickerListener)getFragmentManager().getFragment( savedInstanceState, "ParentFragment" );
		}
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflate layout
		View view = inflater.inflate( R.layout.attribute_dialog, container, false );
		
		// Get controls
		strengthCheckBox = (CheckedTextView)view.findViewById( R.id.strengthText );
		strengthCheckBox.setOnClickListener( this );
		vitalityCheckBox = (CheckedTextView)view.findViewById( R.id.vitalityText );
		vitalityCheckBox.setOnClickListener( this );
		intelligenceCheckBox = (CheckedTextView)view.findViewById( R.id.intelligenceText );
		intelligenceCheckBox.setOnClickListener( this );
		perseveranceCheckBox = (CheckedTextView)view.findViewById( R.id.perseveranceText );
		perseveranceCheckBox.setOnClickListener( this );
		charismaCheckBox = (CheckedTextView)view.findViewById( R.id.charismaText );
		charismaCheckBox.setOnClickListener( this );
		// Applies an attribute given through setAttribute before the views existed, because at
		// that time updateCheckedStates found no controls and did nothing.
		updateCheckedStates();
		
		return view;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// Disable dismiss outside of dialog bounds
		getDialog().setCanceledOnTouchOutside( false );
	}
	
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		// A null attribute is written as 0; what 0 turns back into on restore is decided by
		// Attribute.fromValue in onCreate.
		super.onSaveInstanceState( outState );

		// Save state
		outState.putInt( "Attribute", attribute != null ? attribute.value : 0 );
		// The listener must be castable to Fragment, or saving throws a ClassCastException.
		getFragmentManager().putFragment( outState, "ParentFragment", (Fragment)parentListener );
	}
	
	
	//============================================================================================
	// Event methods
	//============================================================================================

	public void onClick( View sender )
	{
		// Update state
		switch( sender.getId() )
		{
			// Only the five rows register this fragment as their click listener, so one of these
			// cases matches; any other id would leave the attribute unchanged but still notify and
			// dismiss.
			case R.id.strengthText:
				attribute = Attribute.STRENGTH;
				break;
			case R.id.vitalityText:
				attribute = Attribute.VITALITY;
				break;
			case R.id.intelligenceText:
				attribute = Attribute.INTELLIGENCE;
				break;
			case R.id.perseveranceText:
				attribute = Attribute.PERSEVERANCE;
				break;
			case R.id.charismaText:
				attribute = Attribute.CHARISMA;
				break;
		}
		
		// Notify parent fragment
		if( parentListener != null ) {
			// The listener gets the new value before the checks are redrawn and before the dialog
			// closes.
			parentListener.onAttributeSelected( attribute );
		}
		updateCheckedStates();
		
		// Dismiss dialog
		dismiss();
	}

	
	//============================================================================================
	// Public methods
	//============================================================================================

	public void setParentListener( AttributePickerListener parentListener )
	{
		this.parentListener = parentListener;
	}
	
	public void setAttribute( Attribute attribute )
	{
		this.attribute = attribute;
		// Works before or after onCreateView: with views present the checks change at once,
		// otherwise onCreateView applies the stored value later.
		updateCheckedStates();
	}
	
	
	//============================================================================================
	// Private methods
	//============================================================================================

	private void updateCheckedStates()
	{
		// Only the strength row is tested because onCreateView binds all five controls together,
		// so one non-null control means all are bound.
		if( strengthCheckBox != null )
		{
			// Clearing every row first keeps the selection single; a null attribute leaves all
			// five unchecked.
			strengthCheckBox.setChecked( false );
			vitalityCheckBox.setChecked( false );
			intelligenceCheckBox.setChecked( false );
			perseveranceCheckBox.setChecked( false );
			charismaCheckBox.setChecked( false );
			
			if( attribute != null )
			{
				// Update selection state
				switch( attribute )
				{
					case STRENGTH:
						strengthCheckBox.setChecked( true );
						break;
					case VITALITY:
						vitalityCheckBox.setChecked( true );
						break;
					case INTELLIGENCE:
						intelligenceCheckBox.setChecked( true );
						break;
					case PERSEVERANCE:
						perseveranceCheckBox.setChecked( true );
						break;
					case CHARISMA:
						charismaCheckBox.setChecked( true );
						break;
				}
			}
		}
	}
	
}

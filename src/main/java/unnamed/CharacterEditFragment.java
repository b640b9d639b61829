/*
 * Edits one character's name and template, and tracks in a single flag whether anything changed.
 * On first creation the character is loaded through a cursor loader for characterId; after
 * recreation it is rebuilt from the saved bundle instead. Text edits, gallery selections and name
 * comparisons all set the modified flag, which onBackPressed reports. The Done button and
 * onDismiss write the character back through AppUtils.updateCharacter. setCharacterId must be
 * called before onActivityCreated, because the loader builds its URI from that id.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.gardato.rpgtodo.R;

public class CharacterEditFragment extends BaseBackFragment 
	implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks {
	
	private Character character;
	/**
	 * Set by text edits, a different template selection or a name mismatch when saving. Never
	 * cleared, except when the fragment is recreated fresh.
	 */
	private boolean modified;
	private long characterId;
	/**
	 * Package-visible so PortraitAdapter can read it; gallery positions are indexes into this
	 * array.
	 */
	CharacterTemplate[] templates;
	
	private TextView summaryText;
	private EditText nameText;
	private Gallery portraitGallery;
		
	private CharacterEditListener listener;
	
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (CharacterEditListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a clearer message so a host activity that does not implement the
			// listener fails right when it attaches.
			throw new ClassCastException("Containing activity must implement CharacterEditFragmentListener");
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled in here, before onCreateView creates the adapter whose getCount reads this array.
		templates = CharacterTemplate.getAll();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.character_edit_fragment, container, false);
		
		ViewGroup toolbar = (ViewGroup) view.findViewById(R.id.topBar);
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
		toolbar.startAnimation(anim);
		
		UiUtils.applyHeaderFont(getActivity(), view, R.id.topBar_title);
		
		Button button = (Button) view.findViewById(R.id.doneButton);
		button.setOnClickListener(this);
		
		nameText = (EditText) view.findViewById(R.id.nameText);
		// Turns off the view's own state restore so the name comes back only through the bundle,
		// set by populateFields while the watcher is detached.
		nameText.setSaveEnabled(false);
		nameText.addTextChangedListener(this);
		
		summaryText = (TextView) view.findViewById(R.id.summaryText);
		
		portraitGallery = (Gallery) view.findViewById(R.id.portraitGallery);
		portraitGallery.setUnselectedAlpha(0.15f);
		portraitGallery.setAdapter(new PortraitAdapter(this, getActivity()));
		portraitGallery.setOnItemSelectedListener(this);
		
		return view;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Restores from the keys written in onSaveInstanceState and skips the reload, so unsaved
		// edits and the modified flag survive recreation.
		if (savedInstanceState != null) {

			Character savedCharacter = new Character();
			savedCharacter.rowId = savedInstanceState.getLong("_id");
			savedCharacter.name = savedInstanceState.getString("Name");
			savedCharacter.template = CharacterTemplate.fromId(savedInstanceState
					.getInt("Template"));
			savedCharacter.strength = savedInstanceState.getInt("StrXp");
			savedCharacter.vitality = savedInstanceState.getInt("VitXp");
			savedCharacter.intelligence = savedInstanceState.getInt("IntXp");
			savedCharacter.perseverance = savedInstanceState.getInt("PerXp");
			savedCharacter.charisma = savedInstanceState.getInt("ChaXp");
			savedCharacter.refreshTotal();
			character = savedCharacter;
			characterId = character.rowId;
			
			modified = savedInstanceState.getBoolean("IsModified");
			populateFields(character);
		} else {
			character = new Character();
			modified = false;
			// Starts only on a fresh start; onLoadFinished later replaces the empty character.
			getLoaderManager().initLoader(0, null, this);
		}
		
		// need to request focus so edit text will lose focus
		getView().findViewById(R.id.focusEater).requestFocus();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the current text first so the bundle holds the edited name and the modified flag
		// reflects a name change.
		saveNameTo(character);
		outState.putLong("_id", character.rowId);
		outState.putString("Name", character.name);
		outState.putInt("Template", character.template.id);
		outState.putInt("StrXp", character.strength);
		outState.putInt("VitXp", character.vitality);
		outState.putInt("IntXp", character.intelligence);
		outState.putInt("PerXp", character.perseverance);
		outState.putInt("ChaXp", character.charisma);
		outState.putBoolean("IsModified", modified);
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		CharacterTemplate selected = templates[position];
		// Compares by reference; re-selecting the current template does not mark the character
		// modified.
		if (selected != character.template) {
			modified = true;
		}
		character.template = selected;
		summaryText.setText(character.template.nameResId);
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.doneButton:
			// Saves before notifying the listener, so the stored row is already updated when
			// onDone runs.
			onDismiss();
			listener.onDone();
			break;
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit sets the flag, even if the text ends up the same as before.
		modified = true;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		// Appends the id to the content URI, so id 7 queries CONTENT_URI/7.
		Uri uri = ContentUris.withAppendedId(CharactersContract.CONTENT_URI,
				characterId);
		return new CursorLoader(getActivity(), uri, CharactersContract.PROJECTION, null,
				null, null);
	}
	
	@Override
	public final void onLoadFinished(Loader loader, Object cursor) {
		Character newCharacter = AppUtils.readFirstCharacter((Cursor) cursor);
		// With no row, the blank character from onActivityCreated stays in place.
		if (newCharacter != null) {
			character = newCharacter;
			populateFields(character);
		}
	}
	
	@Override
	public final void onLoaderReset(Loader loader) {
	}
	
	public final void setCharacterId(long id) {
		characterId = id;
	}
	
	private void populateFields(Character source) {
		// Watchers are detached while fields are set from code so that loading or restoring does
		// not mark the character modified.
		nameText.removeTextChangedListener(this);
		nameText.setText(source.name);
		nameText.addTextChangedListener(this);
		summaryText.setText(source.template.nameResId);
		
		portraitGallery.setOnItemSelectedListener(null);
		// Converts the template id into its position in the templates array, which is also the
		// gallery position.
		portraitGallery.setSelection(CharacterTemplate.indexOfId(source.template.id));
		portraitGallery.setOnItemSelectedListener(this);
	}
	
	private void saveNameTo(Character target) {
		String name = nameText.getText().toString();
		if (!name.equals(target.name)) modified = true;
		target.name = name;
	}
	
	@Override
	public final boolean onBackPressed() {
		// Passes the modified flag to the caller.
		return modified;
	}
	
	@Override
	public final void onDismiss() {
		saveNameTo(character);
		// Writes the whole character, whether or not anything was modified.
		AppUtils.updateCharacter(getActivity().getContentResolver(), character);
	}
}

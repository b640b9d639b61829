/*
 * Maps stored character template ids to a name and an icon resource, and back again. fromId turns
 * an id into a constant, and indexOfId turns an id into a position in the list that getAll
 * returns.
 */
package unnamed;

import com.gardato.rpgtodo.R;

public enum CharacterTemplate {

	DEFAULT(0, R.string.character_default, R.drawable.character_default),
	BARBARIAN(1, R.string.character_barbarian, R.drawable.character_barbarian),
	/**
	 * Ids do not follow declaration order: ROGUE is 5 and SORCERESS is 4. Neither the ordinal nor
	 * the id can stand in for a list position.
	 */
	ROGUE(5, R.string.character_rogue, R.drawable.character_rogue),
	SORCERESS(4, R.string.character_sorceress, R.drawable.character_sorceress);

	private CharacterTemplate(int id, int nameResId, int iconResId) {
		this.id = id;
		this.nameResId = nameResId;
		this.iconResId = iconResId;
	}
	
	public final int id;
	public final int nameResId;
	public final int iconResId;
	
	/**
	 * Any id other than 1, 4 or 5 yields DEFAULT, so an unknown stored value never fails.
	 */
	public static CharacterTemplate fromId(int id) {
		return id == BARBARIAN.id ? BARBARIAN : id == SORCERESS.id ? SORCERESS 
				: id == ROGUE.id ? ROGUE : DEFAULT;
	}

	private static CharacterTemplate[] allTemplates = {DEFAULT, BARBARIAN, ROGUE, SORCERESS};
	
	public static CharacterTemplate[] getAll() {
		return allTemplates;
	}
	
	/**
	 * Returns the position in allTemplates, e.g. id 5 gives 2; an unmatched id also gives 0, the
	 * DEFAULT slot.
	 */
	public static int indexOfId(int templateId) {
		int result = 0;
		for (int i = 0; i < allTemplates.length; i++) {
			if (allTemplates[i].id == templateId) {
				result = i;
				break;
			}
		}
		return result;
	}
}

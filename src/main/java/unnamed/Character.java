/*
 * Mutable record of a character's five attribute scores, with accessors that read or change one
 * score chosen by an Attribute value.
 */
package unnamed;

public final class Character {
	
	public long rowId = -1;
	public String name;
	public int strength;
	public int vitality;
	public int intelligence;
	public int perseverance;
	public int charisma;
	/**
	 * Cached sum of the five scores; only refreshTotal updates it, so it goes stale after addStat
	 * until refreshTotal is called.
	 */
	public int total;
	public CharacterTemplate template = CharacterTemplate.DEFAULT;
	
	public int totalStats() {
		
		return strength + vitality + intelligence + perseverance + charisma;
	}

	public int getStat(Attribute type) {
		
		int stat = 0;
		
		// A null type throws NullPointerException here, and a constant with no case leaves stat at
		// 0.
		switch (type) {
		case STRENGTH:
			stat = strength;
			break;
		case VITALITY:
			stat = vitality;
			break;
		case INTELLIGENCE:
			stat = intelligence;
			break;
		case PERSEVERANCE:
			stat = perseverance;
			break;
		case CHARISMA:
			stat = charisma;
			break;
		}
		return stat;
	}
	
	public void addStat(Attribute type, int value) {

		switch (type) {
		case STRENGTH:
			strength += value;
			break;
		case VITALITY:
			vitality += value;
			break;
		case INTELLIGENCE:
			intelligence += value;
			break;
		case PERSEVERANCE:
			perseverance += value;
			break;
		case CHARISMA:
			charisma += value;
			break;
		}
	}
	
	public void refreshTotal() {
		
		total = strength + vitality + intelligence + perseverance + charisma;
	}
}

package unnamed;

import com.gardato.rpgtodo.R;

/** List of possible values for a task's attribute type. */
public enum Attribute {
	/**
	 * Values are spaced by ten. A new constant must also be added to fromValue, which lists each
	 * one explicitly.
	 */
	STRENGTH(10, R.string.attr_strength), 
    VITALITY(20, R.string.attr_vitality),
    INTELLIGENCE(30, R.string.attr_intelligence),
    PERSEVERANCE(40, R.string.attr_perseverance),
    CHARISMA(50, R.string.attr_charisma)
    ;
	
	public final int value;
	public final int labelRes;	// resource id containing value displayed in UI
	
	Attribute(int value, int labelRes) {
	    this.value = value;
	    this.labelRes = labelRes;
	}
	
	/** Returns the matching enum constant, or null if no match is found. */
	public static Attribute fromValue(int value) {
	    // Any value not listed, such as 0 or 15, yields null.
	    return 
	        value == STRENGTH.value ? STRENGTH :
	            value == VITALITY.value ? VITALITY :
	                value == INTELLIGENCE.value ? INTELLIGENCE :
	                    value == PERSEVERANCE.value ? PERSEVERANCE :
	                        value == CHARISMA.value ? CHARISMA :
	                            null;
	}
}

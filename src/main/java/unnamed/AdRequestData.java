/*
 * Holds a request key, its parameter map and the listener to notify, all in final fields.
 */
package unnamed;

import java.util.Map;

final class AdRequestData {
	AdRequestData(String key, Map properties, AdListener2 adlistener) {
		this.key = key;
		params = properties;
		listener = adlistener;
	}

	final String key;
	final Map params;
	final AdListener2 listener;
}

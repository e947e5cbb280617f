package jallezo.ui.core.search;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The fields of a search and their query texts (field name -> query text).
 */
public class Query extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public void putQueryOption(String key, String value) {
		put(key, value);
	}

	public String getQueryOption(String key) {
		return get(key);
	}

	/**
	 * Iterates in the order the fields were first put; putting a field again replaces its text but
	 * keeps its place.
	 */
	public Set getQueryKeySet() {
		return keySet();
	}
}

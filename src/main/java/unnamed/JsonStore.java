/*
 * Contract for putting a JSON object with a long value and getting one back.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonStore {
	void putJson(long now, JSONObject json);
	JSONObject getJson();
}

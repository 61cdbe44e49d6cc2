package app.base;

import org.json.JSONObject;

/**
 * Base of the text helpers, with the one JSON helper the models share.
 */
public class ContextBase {

    /**
     * The value as a String, or null when the key is missing or holds JSON null.
     */
    public static String readString(JSONObject jsonObject, String name) {
        if (jsonObject.isNull(name)) {
            return null;
        }
        return jsonObject.optString(name);
    }
}

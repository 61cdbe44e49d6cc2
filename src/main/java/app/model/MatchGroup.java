/*
 * Match group read from JSON; Match must be an int and Title a string, and any missing key throws
 * JSONException.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class MatchGroup
{
    public final int match;
    public final String title;
    
    public MatchGroup(final JSONObject jsonObject) throws JSONException {
        super();
        this.match = jsonObject.getInt("Match");
        // Required field; its value is not kept
        jsonObject.getString("GroupArt");
        final String string2 = jsonObject.getString("Title");
        this.title = string2;
    }
}

/*
 * Coach read from JSON: the Coach key is required, while CoachNr is read through
 * ContextBase.readString.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.ContextBase;

public final class Coach
{
    public final String name;
    public final String number;
    
    public Coach(final JSONObject jsonObject) throws JSONException {
        super();
        final String string = jsonObject.getString("Coach");
        this.name = string;
        this.number = ContextBase.readString(jsonObject, "CoachNr");
    }
}

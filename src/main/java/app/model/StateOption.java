/*
 * Selectable driver state read from JSON. ID, State, Title and Selectable are required, while
 * Parameter and Icon come through ContextBase.readString.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.ContextBase;

public final class StateOption
{
    public final String icon;
    public final String id;
    public final String parameter;
    public final Integer selectable;
    public final int state;
    public final String title;
    
    public StateOption(final JSONObject jsonObject) throws JSONException {
        super();
        final String string = jsonObject.getString("ID");
        this.id = string;
        this.state = jsonObject.getInt("State");
        final String string2 = jsonObject.getString("Title");
        this.title = string2;
        this.parameter = ContextBase.readString(jsonObject, "Parameter");
        this.icon = ContextBase.readString(jsonObject, "Icon");
        // Selectable is read as an int and boxed, so it is never null after construction even
        // though the field type allows null.
        this.selectable = jsonObject.getInt("Selectable");
    }
}

/*
 * Contact record built from JSON. ID must be present, and the name, phone, mobile and email come
 * through ContextBase.readString.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.ContextBase;

public final class Contact
{
    public final String email;
    public final String id;
    public final String mobile;
    public final String name;
    public final String phone;
    
    public Contact(final JSONObject jsonObject) throws JSONException {
        super();
        // A missing ID throws JSONException, so no contact is built without one.
        final String string = jsonObject.getString("ID");
        this.id = string;
        this.name = ContextBase.readString(jsonObject, "Name");
        this.phone = ContextBase.readString(jsonObject, "Phone");
        this.mobile = ContextBase.readString(jsonObject, "Mobile");
        this.email = ContextBase.readString(jsonObject, "EMail");
    }
}

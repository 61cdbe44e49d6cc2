/*
 * Attachment entry read from a JSON object's ID, Title and Filename keys; all three are required,
 * so a missing key throws JSONException.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Attachment
{
    /**
     * Not set from JSON, so it starts false.
     */
    public boolean selected;
    public final String fileName;
    public final int id;
    public final String title;
    
    public Attachment(final JSONObject jsonObject) throws JSONException {
        super();
        this.id = jsonObject.getInt("ID");
        final String string = jsonObject.getString("Title");
        this.title = string;
        final String string2 = jsonObject.getString("Filename");
        this.fileName = string2;
    }
}

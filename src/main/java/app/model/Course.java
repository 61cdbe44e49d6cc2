/*
 * Course built from the JSON Fields array; each element becomes a DataField, appended to its
 * ContentFields in array order.
 */
package app.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fields.ContentFields;

public final class Course
{
    public ContentFields fields;
    
    public Course(final JSONObject jsonObject) throws JSONException {
        super();
        this.fields = new ContentFields();
        final JSONArray jsonArray = jsonObject.getJSONArray("Fields");
        // The array length is read once. An element that is not an object throws JSONException and
        // aborts the whole course.
        for (int i = jsonArray.length(), j = 0; j < i; ++j) {
            final JSONObject jsonObject2 = jsonArray.getJSONObject(j);
            ((List)this.fields.entries).add(new DataField(jsonObject2));
        }
    }
}

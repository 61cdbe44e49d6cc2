package app.fields;

import java.util.ArrayList;
import java.util.List;

import app.model.DataField;

/**
 * The fields of a date or of a course, in the order the server sent them.
 */
public final class ContentFields
{
    public final List<DataField> entries;
    
    public ContentFields() {
        super();
        this.entries = new ArrayList<DataField>();
    }
    
    /**
     * The first field with this name, or null when there is none. Serves Kotlin's fields["Name"].
     */
    public final DataField get(final String name) {
        for (final DataField field : this.entries) {
            if (field.name.equals(name)) {
                return field;
            }
        }
        return null;
    }
}

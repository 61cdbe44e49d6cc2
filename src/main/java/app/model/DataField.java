/*
 * Named, typed value read from JSON, with accessors that reinterpret the raw value as a date, an
 * int or a string. Each accessor falls back to null, zero or empty when the value has another
 * type. The Type string becomes a numeric code, and Value is kept as org.json parsed it.
 */
package app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataField
{
    public final String name;
    public final int type;
    public Object value;
    
    public DataField(final JSONObject jsonObject) throws JSONException {
        super();
        final String string = jsonObject.getString("Name");
        this.name = string;
        final String string2 = jsonObject.getString("Type");
        int type;
        // Maps type names to codes: String 2, Integer 3, Double 4, Boolean 5, DateTime 6. Any
        // other name gets 1, and the match is case-sensitive, so "string" also gets 1.
        switch (string2) {
            case "String": {
                type = 2;
                break;
            }
            case "Integer": {
                type = 3;
                break;
            }
            case "Boolean": {
                type = 5;
                break;
            }
            case "DateTime": {
                type = 6;
                break;
            }
            case "Double": {
                type = 4;
                break;
            }
            default: {
                type = 1;
                break;
            }
        }
        this.type = type;
        // Required key. A JSON null is stored as the org.json null marker, not as a Java null, so
        // it reads as neither a string nor an int.
        final Object value = jsonObject.get("Value");
        this.value = value;
    }
    
    public final Date asDate() {
        final Object value = this.value;
        Date date = null;
        String s;
        if (value instanceof String) {
            s = (String)value;
        }
        else {
            s = null;
        }
        if (s != null) {
            try {
                SimpleDateFormat simpleDateFormat;
                // Length picks the pattern. A value of 19 or more characters, the length of
                // yyyy-MM-dd'T'HH:mm:ss, parses as date and time. A shorter one, such as an
                // 8-character HH:mm:ss, parses as that time on the epoch day in the default zone.
                if (s.length() >= 19) {
                    final Locale default1 = Locale.getDefault();
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", default1);
                }
                else {
                    final Locale default2 = Locale.getDefault();
                    simpleDateFormat = new SimpleDateFormat("HH:mm:ss", default2);
                }
                date = simpleDateFormat.parse(s);
            }
            catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return date;
    }
    
    public final int asInt() {
        final Object value = this.value;
        Integer n;
        // Only an Integer counts, so a Long, a Double or a numeric string gives 0.
        if (value instanceof Integer) {
            n = (Integer)value;
        }
        else {
            n = null;
        }
        return (n == null) ? 0 : ((int)n);
    }
    
    public final String asString() {
        final Object value = this.value;
        String s;
        if (value instanceof String) {
            s = (String)value;
        }
        else {
            s = null;
        }
        // A value that is not a string, including a number, gives an empty string rather than its
        // text.
        return (s == null) ? "" : s;
    }
}

/*
 * One state change by a driver, either created now with the current user and time, or read from
 * JSON with State, DriverCode and Timestamp.
 */
package app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.ContextBase;
import app.dialog.AppState;

public final class DriverState
{
    public String driverCode;
    public int state;
    public Date timestamp;
    
    public DriverState(final int state) {
        super();
        this.state = state;
        // AppState.userName is read at construction, so later changes to it do not affect this
        // entry.
        this.driverCode = AppState.userName;
        this.timestamp = new Date();
    }
    
    public DriverState(final JSONObject jsonObject) throws JSONException {
        super();
        this.state = jsonObject.getInt("State");
        this.driverCode = ContextBase.readString(jsonObject, "DriverCode");
        final String string = jsonObject.getString("Timestamp");
        Date parse = null;
        Label_0096: {
            SimpleDateFormat simpleDateFormat;
            // Timestamps of 19 or more characters parse as date and time, while shorter ones parse
            // as a time of day only.
            if (string.length() >= 19) {
                final Locale default1 = Locale.getDefault();
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", default1);
            }
            else {
                final Locale default2 = Locale.getDefault();
                simpleDateFormat = new SimpleDateFormat("HH:mm:ss", default2);
            }
            try {
                parse = simpleDateFormat.parse(string);
                break Label_0096;
            }
            catch (ParseException ex) {
                ex.printStackTrace();
                parse = null;
            }
        }
        this.timestamp = parse;
    }
}

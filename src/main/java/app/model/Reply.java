/*
 * Answer to a message, built in one of two ways. Composed locally from text, it is stamped now and
 * gets sender kind 1. Parsed from JSON, its kind is 1 when the sender system is CS-Mobile and 2
 * otherwise.
 */
package app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.ContextBase;
import app.dialog.AppState;

public final class Reply
{
    public final Date date;
    public final int senderKind;
    public final String text;
    
    public Reply(final String text) {
        super();
        // A local reply takes the current time, so sorting by date places it after parsed replies
        // with earlier timestamps.
        this.date = new Date();
        // Requires the current user name and sections to be set
        Objects.requireNonNull(AppState.userName);
        Objects.requireNonNull(AppState.sections);
        this.senderKind = 1;
        this.text = text;
    }
    
    public Reply(final JSONObject jsonObject) throws JSONException {
        super();
        final String string = jsonObject.getString("Timestamp");
        Date parse = null;
        Label_0076: {
            SimpleDateFormat simpleDateFormat;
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
                break Label_0076;
            }
            catch (ParseException ex) {
                ex.printStackTrace();
                parse = null;
            }
        }
        // Unlike DriverState, an unparseable timestamp is not tolerated here: it is printed and
        // then fails with NullPointerException.
        Objects.requireNonNull(parse);
        this.date = parse;
        // SenderMatch, Sender and IsRead must be present, but their values are discarded.
        jsonObject.getString("SenderMatch");
        jsonObject.getString("Sender");
        final String string4 = jsonObject.getString("SenderSystem");
        this.senderKind = (Objects.equals(string4, "CS-Mobile") ? 1 : 2);
        this.text = ContextBase.readString(jsonObject, "Text");
        jsonObject.getInt("IsRead");
    }
}

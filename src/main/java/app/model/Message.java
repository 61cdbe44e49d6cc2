/*
 * Message parsed from JSON together with its nested date records and replies. The constructor
 * requires Timestamp, SenderMatch, Sender, SenderSystem, IsRead, Type, Dates and Answers. It sorts
 * the replies oldest first, so getEffectiveDate can take the last one as the latest activity.
 * containsDate matches date records by DateID.
 */
package app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.ContextBase;
import app.messages.MessageKind;
import kotlin.collections.CollectionsKt;

public final class Message
{
    public final ArrayList<Reply> answers;
    public final ArrayList<DateRecord> dates;
    public final Date date;
    public final String id;
    /**
     * Left non-final, unlike the other fields, so the read flag can be updated after parsing.
     */
    public int isRead;
    public final MessageKind messageType;
    public final String sender;
    public final String subject;
    public final String text;
    
    public Message(final JSONObject jsonObject) throws JSONException {
        super();
        this.dates = new ArrayList();
        this.answers = new ArrayList();
        final String string = jsonObject.getString("MessageID");
        this.id = string;
        final String string2 = jsonObject.getString("Timestamp");
        Date parse = null;
        Label_0082: {
            SimpleDateFormat simpleDateFormat;
            // A timestamp of 19 or more characters parses as date and time; a shorter one parses
            // as a time of day on the epoch day.
            if (string2.length() >= 19) {
                final Locale default1 = Locale.getDefault();
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", default1);
            }
            else {
                final Locale default2 = Locale.getDefault();
                simpleDateFormat = new SimpleDateFormat("HH:mm:ss", default2);
            }
            try {
                parse = simpleDateFormat.parse(string2);
                break Label_0082;
            }
            catch (ParseException ex) {
                ex.printStackTrace();
                parse = null;
            }
        }
        // An unparseable timestamp is printed and then fails here with NullPointerException, so no
        // message exists without a date.
        Objects.requireNonNull(parse);
        this.date = parse;
        // SenderMatch must be present, but its value is dropped.
        jsonObject.getString("SenderMatch");
        final String string4 = jsonObject.getString("Sender");
        this.sender = string4;
        final String string5 = jsonObject.getString("SenderSystem");
        final boolean fromMobile = Objects.equals(string5, "CS-Mobile");
        this.subject = ContextBase.readString(jsonObject, "Subject");
        this.text = ContextBase.readString(jsonObject, "Text");
        this.isRead = jsonObject.getInt("IsRead");
        final String string6 = jsonObject.getString("Type");
        MessageKind state;
        // Only the exact type "SM" marks a state message; any other type, including lowercase
        // "sm", is a plain message.
        if (Objects.equals(string6, "SM")) {
            state = MessageKind.STATE;
        }
        else {
            state = MessageKind.MESSAGE;
        }
        this.messageType = state;
        final JSONArray jsonArray = jsonObject.getJSONArray("Dates");
        // Each date is parsed together with its courses, so one bad course field makes the whole
        // message fail.
        for (int length = jsonArray.length(), i = 0; i < length; ++i) {
            final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
            this.dates.add(new DateRecord(jsonObject2));
        }
        final JSONArray jsonArray2 = jsonObject.getJSONArray("Answers");
        for (int length2 = jsonArray2.length(), j = 0; j < length2; ++j) {
            final JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
            this.answers.add(new Reply(jsonObject3));
        }
        // Sorting by ascending date makes the last reply the newest; replies with equal dates keep
        // their JSON order because the sort is stable.
        if (this.answers.size() > 1) {
            CollectionsKt.sortWith(this.answers, new ReplyDateComparator());
        }
    }
    
    public final Date getEffectiveDate() {
        // Example: replies at 09:00 and 11:00 give 11:00, and with no replies the message's own
        // timestamp is used.
        final Reply reply = (Reply)CollectionsKt.lastOrNull(this.answers);
        Date date;
        if (reply == null || (date = reply.date) == null) {
            date = this.date;
        }
        return date;
    }
    
    public final boolean containsDate(final DateRecord dateRecord) {
        final Iterable iterable = this.dates;
        // Early exit for an empty list; the loop below would also return false.
        if (iterable instanceof Collection && ((Collection<Object>)iterable).isEmpty()) {
            return false;
        }
        final Iterator<DateRecord> iterator = this.dates.iterator();
        while (iterator.hasNext()) {
            // Objects.equals lets two records that both lack a DateID field match each other, and
            // any two records whose DateID is not an Integer match too.
            if (Objects.equals(iterator.next().getDateId(), dateRecord.getDateId())) {
                return true;
            }
        }
        return false;
    }
}

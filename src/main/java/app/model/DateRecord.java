/*
 * Date entry of a message, holding its fields and courses, with accessors that read the
 * CurrentState, DriverCode, DateID and DriverRead fields by name. Courses are sorted once, in the
 * constructor. applyState records a state change in the history and in the CurrentState field, and
 * getCurrentState maps that field back to one of AppState.stateOptions.
 */
package app.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.AppState;
import app.fields.ContentFields;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class DateRecord
{
    public ArrayList<Course> courses;
    public ContentFields fieldList;
    public List<Attachment> attachments;
    /**
     * Never assigned here, so it stays null unless it is set from outside; while it is null,
     * applyState skips the history.
     */
    public List<DriverState> stateHistory;
    
    public DateRecord(final JSONObject jsonObject) throws JSONException {
        super();
        fieldList = new ContentFields();
        courses = new ArrayList();
        final JSONArray jsonArray = jsonObject.getJSONArray("Fields");
        for (int i = jsonArray.length(), j = 0; j < i; ++j) {
            final JSONObject jsonObject2 = jsonArray.getJSONObject(j);
            ((List)this.fieldList.entries).add(new DataField(jsonObject2));
        }
        final JSONArray jsonArray2 = jsonObject.getJSONArray("Courses");
        for (int k = jsonArray2.length(), l = 0; l < k; ++l) {
            final JSONObject jsonObject3 = jsonArray2.getJSONObject(l);
            this.courses.add(new Course(jsonObject3));
        }
        // Courses are ordered by date, then type, then time
        CollectionsKt.sortWith((List)this.courses, ComparisonsKt.compareBy(new Function1[] { CourseDateKey.INSTANCE, CourseTypeKey.INSTANCE, CourseTimeKey.INSTANCE }));
    }
    
    public final void applyState(final StateOption stateOption) {
        if (stateOption == null) {
            return;
        }
        // The new state is stamped with the current user and the current time.
        final DriverState element = new DriverState(stateOption.state);
        if (this.stateHistory != null) {
            this.stateHistory.add(element);
        }
        final DataField b = this.fieldList.get("CurrentState");
        if (b != null) {
            // The field keeps the int state, which getCurrentState reads back through asInt.
            b.value = element.state;
        }
        final List<DriverState> stateHistory = this.stateHistory;
        // StateTimeComparator puts the newest state first, so the entry just added moves to the
        // front unless another entry has a later timestamp.
        if (stateHistory != null && stateHistory.size() > 1) {
            CollectionsKt.sortWith(stateHistory, new StateTimeComparator());
        }
    }
    
    public final StateOption getCurrentState() {
        final DataField b = this.fieldList.get("CurrentState");
        // Returns the first option whose state matches. If there is no CurrentState field or no
        // option matches, the result is null.
        final Iterator<StateOption> iterator = AppState.stateOptions.iterator();
        while (iterator.hasNext()) {
            final StateOption stateOption = iterator.next();
            if (b != null && stateOption.state == b.asInt()) {
                return stateOption;
            }
        }
        return null;
    }
    
    public final boolean isDriverMatch() {
        final DataField b = this.fieldList.get("DriverCode");
        // Compares the raw value, so a numeric DriverCode never equals a string user name, while
        // an absent field and a null user name count as a match.
        return Objects.equals((b == null) ? null : b.value, AppState.userName);
    }
    
    public final Integer getDateId() {
        final DataField b = this.fieldList.get("DateID");
        // Null only when the field is absent; a DateID that is not an Integer yields 0.
        return (b == null) ? null : Integer.valueOf(b.asInt());
    }
    
    public final boolean isDriverUnread() {
        final DataField b = this.fieldList.get("DriverRead");
        // An absent field counts as read, while a value that is not an integer reads as 0 and
        // therefore as unread.
        return b != null && b.asInt() < 1;
    }
}

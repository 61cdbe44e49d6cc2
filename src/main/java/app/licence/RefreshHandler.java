/*
 * Reloads the app's shared data into AppState. startRefresh flags loading, broadcasts
 * "willRefresh" and hands itself to a DismissRunnable on a new thread, while RefreshLambda feeds
 * replies to handleResponse. notifySuccess rebuilds each AppState list from the reply, sorting
 * dates, messages, groups and states, caches any new templates in shared preferences, then
 * broadcasts "didRefresh" and "unreadStateChanged". notifyError sends the user to login on error
 * 2100 and broadcasts "connectionError" when no error object came back.
 */
package app.licence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanvaria.csmobile826298.activities.LoginActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.dialog.AppState;
import app.model.Coach;
import app.model.Contact;
import app.model.MatchGroup;
import app.model.Message;
import app.model.StateOption;
import app.model.DateRecord;
import app.tableparser.TableLayoutParser;
import app.tasks.DismissRunnable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RefreshHandler extends ApiResponseHandler {
    public RefreshHandler(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final void startRefresh() {
        boolean wasLoading = AppState.loading;
        // Set before the broadcast so "willRefresh" receivers already see loading.
        AppState.loading = true;
        Intent intent = new Intent("willRefresh");
        context.sendBroadcast(intent);
        // startRefresh returns at once without waiting for the new thread.
        Thread thread = new Thread(new DismissRunnable(11,this));
        thread.start();
    }

    @Override
    public final void notifyError(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // A missing "Number" reads as 0.
                int number = jsonObject.optInt("Number");
                // Error 2100 ends the session and sends the user back to login.
                if (number == 2100) {
                    boolean wasLoading = AppState.loading;
                    AppState.clearPreferences(context);
                    Intent intent = new Intent(context, LoginActivity.class);
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed when the Context is not an
                    // Activity; 32768 is FLAG_ACTIVITY_CLEAR_TASK, which with it clears the
                    // existing task; 65536 is FLAG_ACTIVITY_NO_ANIMATION.
                    intent.addFlags(268435456);
                    intent.addFlags(32768);
                    intent.addFlags(65536);
                    context.startActivity(intent);
                }
                // The listener hears every non-null error, including 2100; AppState.loading stays
                // as it was on this path.
                super.notifyError(jsonObject);
            } else {
                // Reached from a JSON failure in handleResponse or a failure reply without
                // "Error"; only this error path clears loading.
                AppState.loading = false;
                Intent intent = new Intent("connectionError");
                context.sendBroadcast(intent);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void notifySuccess(JSONObject jsonObject) throws JSONException {
        // A null object or a missing user code discards the reply: AppState is untouched, nothing
        // is broadcast, loading stays set and the listener is not called.
        if (jsonObject == null) {
            return;
        }
        if (AppState.userCode == null) {
            return;
        }
        // Templates are optional. A present "Template" is parsed into AppState.templateDetail and,
        // with its required "TemplateHashCode", written to the "GERNERAL" preferences; apply saves
        // asynchronously.
        if (jsonObject.has("Template")) {
            String template = jsonObject.getString("Template");
            TableLayoutParser parser = new TableLayoutParser(context);
            parser.parse(template);
            AppState.templateDetail = parser;
            AppState.templateDetailHashCode = jsonObject.getInt("TemplateHashCode");
            SharedPreferences prefs = context.getSharedPreferences("GERNERAL", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Template", template);
            editor.putInt("TemplateHashCode", AppState.templateDetailHashCode);
            editor.apply();

        }
        // The same for "TemplateDetail", which goes to templateDetailList and groupHashCode.
        if (jsonObject.has("TemplateDetail")) {
            String str = jsonObject.getString("TemplateDetail");
            TableLayoutParser parser = new TableLayoutParser(context);
            parser.parse(str);
            AppState.templateDetailList = parser;
            AppState.groupHashCode = jsonObject.getInt("TemplateDetailHashCode");
            SharedPreferences prefs = context.getSharedPreferences("GERNERAL", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString( "TemplateDetail",str);
            editor.putInt( "TemplateDetailHashCode",
                    AppState.groupHashCode);
            editor.apply();
        }

        // Each section is built in a local list and assigned only when complete, so a
        // JSONException part way keeps that section's old AppState value while earlier sections
        // are already replaced; handleResponse then reports notifyError(null).
        List dates = new ArrayList();

        JSONArray jDates = jsonObject.getJSONArray("Dates");
        for (int i = 0, ln = jDates.length(); i < ln; i++) {
            JSONObject jDate = jDates.getJSONObject(i);
            Intrinsics.checkNotNullExpressionValue(jDate, "jDate");
            dates.add(new DateRecord(jDate));
        }
        // DateComparator orders by AppState.sorting and then "DateFrom"; a record without that
        // date throws NullPointerException, which handleResponse does not catch.
        CollectionsKt.sortWith(dates, (Comparator) new DateComparator());

        AppState.dates = dates;
        // DatesMaxRows and DatesLimitedRows are required, like the arrays and flags read below; a
        // missing one throws JSONException.
        AppState.datesMaxRows = jsonObject.getInt("DatesMaxRows");
        AppState.datesLimited = jsonObject.getBoolean("DatesLimitedRows");

        List messages = new ArrayList();
        JSONArray jMessages = jsonObject.getJSONArray("Messages");
        for (int i = 0, ln = jMessages.length(); i < ln; i++) {
            JSONObject jMessage = jMessages.getJSONObject(i);
            Intrinsics.checkNotNullExpressionValue(jMessage, "jMessage");
            messages.add(new Message(jMessage));
        }
        if (messages.size() > 1) {
            // MessageComparator compares in reverse, so the latest effective date comes first.
            CollectionsKt.sortWith(messages, new MessageComparator<String>());
        }
        AppState.messages = messages;

        List coaches = new ArrayList();
        JSONArray jCoaches = jsonObject.getJSONArray("Coaches");
        for (int i = 0, ln = jCoaches.length(); i < ln; i++) {
            JSONObject jCoach = jCoaches.getJSONObject(i);
            Intrinsics.checkNotNullExpressionValue(jCoach, "jCoach");
            coaches.add(new Coach(jCoach));
        }
        // Coaches keep the server order, as do drivers below.
        AppState.coaches = coaches;

        List matchGroups = new ArrayList();
        JSONArray jGroups = jsonObject.getJSONArray("Groups");
        for (int i = 0, ln = jGroups.length(); i < ln; i++) {
            JSONObject jGroup = jGroups.getJSONObject(i);
            Intrinsics.checkNotNullExpressionValue(jGroup, "jGroup");
            matchGroups.add(new MatchGroup(jGroup));
        }
        if (matchGroups.size() > 1) {
            // Groups ascend by match, and states below by id, both with nulls first.
            CollectionsKt.sortWith(matchGroups, new GroupComparator<String>());
        }
        AppState.matchGroups = matchGroups;

        List stateOptions = new ArrayList();
        JSONArray jStates = jsonObject.getJSONArray("States");
        for (int i = 0, ln = jStates.length(); i < ln; i++) {
            JSONObject jState = jStates.getJSONObject(i);
            Intrinsics.checkNotNullExpressionValue(jState, "jState");
            stateOptions.add(new StateOption(jState));
        }
        if (stateOptions.size() > 1) {
            CollectionsKt.sortWith(stateOptions, new StateComparator<String>());
        }
        AppState.stateOptions = stateOptions;

        ArrayList<Contact> drivers = new ArrayList<>();
        JSONArray jDrivers = jsonObject.getJSONArray("Drivers");
        for (int i = 0, ln = jDrivers.length(); i < ln; i++) {
            JSONObject jDriver = jDrivers.getJSONObject(i);
            Intrinsics.checkNotNullExpressionValue(jDriver, "jDriver");
            drivers.add(new Contact(jDriver));
        }
        AppState.contacts = drivers;

        AppState.documentsEnabled = jsonObject.getBoolean("Documents");
        AppState.useFieldColors = jsonObject.getBoolean("DispoColor");

        // Loading is cleared and both broadcasts sent only after every AppState field is set, so
        // receivers read the new data; the listener is called last.
        AppState.loading = false;
        Intent intent = new Intent("didRefresh");
        context.sendBroadcast(intent);
        Intent intentA = new Intent("unreadStateChanged");
        context.sendBroadcast(intentA);
        super.notifySuccess(jsonObject);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

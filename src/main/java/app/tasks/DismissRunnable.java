package app.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanvaria.csmobile826298.activities.LoginActivity;
import com.lanvaria.csmobile826298.activities.MainActivity;
import com.lanvaria.csmobile826298.activities.SplashActivity;
import com.lanvaria.csmobile826298.fragments.DatesFragment;

import app.dialog.AppState;
import app.dialog.SortOrder;
import app.licence.LogoutHandler;
import app.licence.LogoutLambda;
import app.licence.MessageLambda;
import app.licence.MessageSender;
import app.licence.RefreshHandler;
import app.licence.RefreshLambda;
import app.licence.RequestBuilder;
import app.tableparser.TableLayoutParser;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on the captured target.
 */
public final class DismissRunnable implements Runnable {
    public final Object target;

    public final int kind;

    /**
     * The target must have the type that the kind's case casts to, or a ClassCastException is
     * thrown. A kind with no case does nothing.
     */
    @Override
    @SuppressLint({"NotifyDataSetChanged"})
    public final void run() {
        try {
            switch (this.kind) {
                case 5: {
                    SplashActivity splash = (SplashActivity)this.target;
                    // The splash stays up until delayMillis have passed since startTime.
                    long wait = splash.startTime + splash.delayMillis - System.currentTimeMillis();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                    // Loads what a past sign-in, filter and push token stored, into the same
                    // AppState fields they were written from.
                    SharedPreferences prefs = splash.getSharedPreferences("GERNERAL", Context.MODE_PRIVATE);
                    AppState.userCode = prefs.getString("LicenceKey", null);
                    AppState.userName = prefs.getString("UserCode", null);
                    AppState.sections = prefs.getString("UserName", null);
                    String sections = prefs.getString("Sections", null);
                    // Exactly "<DriverOwn>" gives 2, any other stored text 1, nothing stored 0.
                    AppState.previewDays = sections == null ? 0 : (Intrinsics.areEqual(sections, "<DriverOwn>") ? 2 : 1);
                    String sorting = prefs.getString("Sorting", null);
                    AppState.sorting = sorting == null ? null : (Intrinsics.areEqual(sorting, "FzDate") ? SortOrder.FZDATE
                            : (Intrinsics.areEqual(sorting, "FaDate") ? SortOrder.FADATE : SortOrder.DATE));
                    AppState.groupId = prefs.contains("PreviewDays") ? Integer.valueOf(prefs.getInt("PreviewDays", 0)) : null;
                    // -1 is how the filter stores "no group".
                    int groupMatch = prefs.getInt("GroupMatch", -1);
                    AppState.groupMatch = groupMatch != -1 ? Integer.valueOf(groupMatch) : null;
                    if (prefs.contains("From")) {
                        AppState.lastSync = new Date(prefs.getLong("From", 0L));
                    }
                    if (prefs.contains("To")) {
                        AppState.lastUpdate = new Date(prefs.getLong("To", 0L));
                    }
                    if (prefs.contains("LastVisibleDate")) {
                        AppState.lastFetch = new Date(prefs.getLong("LastVisibleDate", 0L));
                    }
                    AppState.licenceKey = prefs.getString("Token", null);
                    String template = prefs.getString("Template", null);
                    if (template != null) {
                        TableLayoutParser parser = new TableLayoutParser(splash);
                        parser.parse(template);
                        AppState.templateDetail = parser;
                        AppState.templateDetailHashCode = prefs.getInt("TemplateHashCode", 0);
                    }
                    String templateDetail = prefs.getString("TemplateDetail", null);
                    if (templateDetail != null) {
                        TableLayoutParser parser = new TableLayoutParser(splash);
                        parser.parse(templateDetail);
                        AppState.templateDetailList = parser;
                        AppState.groupHashCode = prefs.getInt("TemplateDetailHashCode", 0);
                    }
                    AppState.ready = true;

                    // Without a stored key the user signs in first.
                    Intent intent = new Intent(splash, AppState.userCode == null ? LoginActivity.class : MainActivity.class);
                    splash.startActivity(intent);
                    splash.finish();
                    return;
                }
                case 6: {
                    MessageSender sender = (MessageSender)this.target;
                    // Builds {"request":{"Data":{"MessageID":id,"Text":text}}}.
                    JSONObject data = new JSONObject();
                    data.put("MessageID", sender.messageId);
                    data.put("Text", sender.messageText);
                    RequestBuilder builder = new RequestBuilder("SendMessage", 1);
                    builder.userCode = AppState.userCode;
                    builder.send(data, new MessageLambda(sender));
                    return;
                }
                case 8: {
                    LogoutHandler handler = (LogoutHandler)this.target;
                    // The log out clears AppState while this runs, so the key is the one the
                    // handler kept and the token is the stored one.
                    String token = handler.context.getSharedPreferences("GERNERAL", Context.MODE_PRIVATE).getString("Token", null);
                    // Builds {"request":{"Data":{"Token":token}}}.
                    JSONObject data = new JSONObject();
                    data.put("Token", token != null ? token : JSONObject.NULL);
                    RequestBuilder builder = new RequestBuilder("Logout", 1);
                    builder.userCode = handler.userCode;
                    builder.send(data, new LogoutLambda(handler));
                    return;
                }
                case 9: {
                    DatesFragment fragment = (DatesFragment)this.target;
                    // Posted to the UI thread: the list is filtered again and redrawn.
                    fragment.getAdapter().submitDates(fragment.filterDates());
                    fragment.getAdapter().notifyDataSetChanged();
                    return;
                }
                case 11: {
                    RefreshHandler handler = (RefreshHandler)this.target;
                    // Dates go as local date and time, the form the replies use.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
                    // Builds {"request":{"Data":{...}}} from the filter, the dates screen's own/all
                    // choice and the hashes of the templates already held.
                    JSONObject data = new JSONObject();
                    data.put("From", format.format(AppState.lastSync));
                    data.put("To", format.format(AppState.lastUpdate));
                    data.put("Sorting", AppState.sorting != null ? AppState.sorting.getPrefValue() : JSONObject.NULL);
                    data.put("GroupMatch", AppState.groupMatch != null ? AppState.groupMatch : JSONObject.NULL);
                    data.put("OwnDates", AppState.ownDates);
                    data.put("UserCode", AppState.userName != null ? AppState.userName : JSONObject.NULL);
                    data.put("TemplateHashCode", AppState.templateDetailHashCode != null ? AppState.templateDetailHashCode : JSONObject.NULL);
                    data.put("TemplateDetailHashCode", AppState.groupHashCode != null ? AppState.groupHashCode : JSONObject.NULL);
                    RequestBuilder builder = new RequestBuilder("GetData", 1);
                    // The user code is read when the task runs, not when it is created.
                    builder.userCode = AppState.userCode;
                    // Without a reply the refresh ends as a connection error.
                    if (!builder.send(data, new RefreshLambda(handler))) {
                        handler.notifyError(null);
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Throwables leave unwrapped, so a JSONException from building a request reaches the
            // caller as itself and not inside a RuntimeException.
            throw rethrow(thrown);
        }
    }

    public DismissRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

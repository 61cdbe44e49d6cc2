/*
 * Signs the device in with a licence key and, on success, copies the server's account settings
 * into the shared AppState fields and saves them to SharedPreferences. execute posts the key and
 * push token to Login with LicenceStreamImporter as the callback, and LicenceStreamImporter
 * forwards the reply to the inherited handleResponse; notifySuccess then runs with the parsed
 * JSON. AppState is written first and the preferences are filled from it, so both hold the same
 * values before the superclass is notified.
 */
package app.licence;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.DateUtils;

import app.base.ContextBase;
import app.dialog.AppState;
import app.dialog.SortOrder;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class LicenceImporter extends ApiResponseHandler {
    /**
     * The key as entered; only execute reads it, and the value that gets saved comes from the
     * server's reply instead.
     */
    public final String licenceKey;

    public LicenceImporter(Context context, String licenceKey) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(licenceKey, "licenceKey");

        this.licenceKey = licenceKey;
    }

    @Override // app.licence.ApiResponseHandler
    public final void notifySuccess(JSONObject receivedJSON) throws JSONException {
        // A null reply ends here without reaching super.notifySuccess.
        if (receivedJSON == null) {
            return;
        }
        boolean loading = AppState.loading;
        // Any missing key makes getString throw JSONException, which leaves AppState partly
        // updated and nothing saved.
        AppState.userCode = receivedJSON.getString("LicenceKey");
        AppState.userName = receivedJSON.getString("UserCode");
        AppState.sections = ContextBase.readString(receivedJSON, "UserName");
        String sections = receivedJSON.getString("Sections");
        Intrinsics.checkNotNullExpressionValue(sections, "jData.getString(\"Sections\")");
        // Only the exact text "<DriverOwn>" yields 2; any other value, including an empty one,
        // yields 1.
        AppState.previewDays = (Intrinsics.areEqual(sections, "<DriverOwn>") ? 2 : 1);
        String sorting = receivedJSON.getString("Sorting");
        Intrinsics.checkNotNullExpressionValue(sorting, "jData.getString(\"Sorting\")");
        // Unknown values such as "Date" or "" fall back to SortOrder.DATE.
        AppState.sorting = (Intrinsics.areEqual(sorting, "FzDate") ? SortOrder.FZDATE
                : (Intrinsics.areEqual(sorting, "FaDate") ? SortOrder.FADATE : SortOrder.DATE));

        AppState.groupId = (Integer) Integer.valueOf(receivedJSON.getInt("PreviewDays"));


        SharedPreferences.Editor configEditor = this.context.getSharedPreferences("GERNERAL", 0).edit();
        configEditor.putString("LicenceKey", AppState.userCode);
        configEditor.putString("UserCode", AppState.userName);
        configEditor.putString("UserName", AppState.sections);

        configEditor.putString("Sections", AppState.previewDays != 0 ? DateUtils.sectionsText(AppState.previewDays) : null);
        configEditor.putString("Sorting", AppState.sorting != null ? AppState.sorting.getPrefValue() : null);
        configEditor.putInt("PreviewDays", AppState.groupId != null ? AppState.groupId.intValue() : 0);
        // apply writes in the background, but the AppState values are already usable.
        configEditor.apply();

        super.notifySuccess(receivedJSON);
    }

    /**
     * Sends the entered key and the push token to Login. The server's reply goes to
     * handleResponse; the key is stored only by notifySuccess.
     */
    public final void execute() throws JSONException {
        // Builds {"request":{"Data":{"LicenceKey":key,"Token":token}}}. No LicenceKey header is
        // sent, because no key is stored yet.
        JSONObject data = new JSONObject();
        data.put("LicenceKey", this.licenceKey);
        data.put("Token", AppState.licenceKey != null ? AppState.licenceKey : JSONObject.NULL);
        RequestBuilder builder = new RequestBuilder("Login", 1);
        // Without a reply the sign-in ends with the error of an unreadable reply.
        if (!builder.send(data, new LicenceStreamImporter(this))) {
            notifyError(null);
        }
    }
}

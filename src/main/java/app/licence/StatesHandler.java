/*
 * Loads the state history of one date. run sends a "GetStates" request whose reply StatesLambda
 * passes to handleResponse; notifySuccess then rebuilds holder.stateHistory from the "States"
 * array, sorts it with StateTimeComparator and copies the list onto the record with the same date
 * ID in AppState.dates before the listener is told.
 */
package app.licence;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AppState;
import app.model.DateRecord;
import app.model.DriverState;
import app.model.StateTimeComparator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatesHandler extends ApiResponseHandler implements Runnable {
    public final DateRecord holder;

    @Override
    public final void notifySuccess(JSONObject jsonObject) throws JSONException {
        // A Success reply without "Data" changes nothing and skips the listener.
        if (jsonObject == null) {
            return;
        }
        // The old history is dropped first; a JSONException in the loop leaves a partial list on
        // the holder only, since the copy below is never reached.
        holder.stateHistory = new ArrayList();
        JSONArray stateArray = jsonObject.getJSONArray("States");
        int count = stateArray.length();
        for (int index = 0; index < count; index++) {
            JSONObject jState = stateArray.getJSONObject(index);
            Intrinsics.checkNotNullExpressionValue(jState, "jState");
            DriverState driverState = new DriverState(jState);
            List<DriverState> history = holder.stateHistory;
            if (history != null) {
                history.add(driverState);
            }
        }
        List<DriverState> history = holder.stateHistory;
        if (history != null && history.size() > 1) {
            CollectionsKt.sortWith(history, new StateTimeComparator());
        }
        // Copy the loaded history onto the matching record of the shared list.
        Object obj = null;
        // The holder need not be the instance stored in AppState.dates, so the entry is found by
        // date ID; the first match wins, and afterwards both records share one list object.
        for (Object item : AppState.dates) {
            if (Intrinsics.areEqual(((DateRecord) item).getDateId(), holder.getDateId())) {
                obj = item;
                break;
            }
        }
        DateRecord currentRecord = (DateRecord)obj;
        // With no matching ID only the holder is updated.
        if (currentRecord != null) {
            currentRecord.stateHistory = holder.stateHistory;
        }
        super.notifySuccess(jsonObject);
    }

    public StatesHandler(Context context, DateRecord holder) {
        super(context);
        this.holder = holder;
    }

    /**
     * Loads the state history of the holder's date. Started as a Runnable on its own thread.
     */
    @Override
    public final void run() {
        try {
            // Builds {"request":{"Data":{"DateID":id}}}.
            JSONObject data = new JSONObject();
            data.put("DateID", this.holder.getDateId());
            RequestBuilder builder = new RequestBuilder("GetStates", 1);
            builder.userCode = AppState.userCode;
            builder.send(data, new StatesLambda(this));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

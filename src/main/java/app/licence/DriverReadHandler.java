package app.licence;

import android.content.Context;

import app.dialog.AppState;
import app.model.DateRecord;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler that keeps the DateRecord it was created for.
 */
public final class DriverReadHandler extends ApiResponseHandler {
    public final DateRecord date;

    public DriverReadHandler(Context context, DateRecord date) {
        super(context);

        this.date = date;
    }

    /**
     * Tells the server that the driver has read the date. The caller marks the date read locally.
     */
    public final void ensureDriverRead() throws JSONException {
        // Builds {"request":{"Data":{"DateID":id}}}.
        JSONObject data = new JSONObject();
        data.put("DateID", this.date.getDateId());
        RequestBuilder builder = new RequestBuilder("SetDriverRead", 1);
        builder.userCode = AppState.userCode;
        builder.send(data, new DriverReadLambda(this));
    }
}

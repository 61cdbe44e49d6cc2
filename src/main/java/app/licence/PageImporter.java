package app.licence;

import android.content.Context;

import app.dialog.AppState;
import app.model.DateRecord;
import app.model.StateOption;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler that keeps the DateRecord and StateOption it was created for.
 */
public final class PageImporter extends ApiResponseHandler {
    public final DateRecord source;
    public final StateOption settings;

    public PageImporter(Context context, DateRecord source, StateOption settings) {
        super(context);

        this.source = source;
        this.settings = settings;
    }

    /**
     * Sends the state chosen for the date.
     */
    public final void execute() throws JSONException {
        // Builds {"request":{"Data":{"DateID":id,"StateID":id,"State":state}}}.
        JSONObject data = new JSONObject();
        data.put("DateID", this.source.getDateId());
        data.put("StateID", this.settings.id);
        data.put("State", this.settings.state);
        RequestBuilder builder = new RequestBuilder("SetState", 1);
        builder.userCode = AppState.userCode;
        builder.send(data, new PageStreamImporter(this));
    }
}

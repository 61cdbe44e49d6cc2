/*
 * execute puts the date's id and the chosen option's id and state into a SetState request, and
 * SetStateLambda hands the reply stream to handleResponse inherited from ApiResponseHandler.
 */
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
public final class SetStateHandler extends ApiResponseHandler {
    public final DateRecord date;
    public final StateOption stateOption;

    public SetStateHandler(Context context, DateRecord date, StateOption stateOption) {
        super(context);

        this.date = date;
        this.stateOption = stateOption;
    }

    /**
     * Sends the state chosen for the date.
     */
    public final void execute() throws JSONException {
        // Builds {"request":{"Data":{"DateID":id,"StateID":id,"State":state}}}.
        JSONObject data = new JSONObject();
        // Neither date nor stateOption is null-checked, so a null one throws NullPointerException
        // here.
        data.put("DateID", this.date.getDateId());
        data.put("StateID", this.stateOption.id);
        data.put("State", this.stateOption.state);
        RequestBuilder builder = new RequestBuilder("SetState", 1);
        // The user code is read at send time, not kept from construction.
        builder.userCode = AppState.userCode;
        builder.send(data, new SetStateLambda(this));
    }
}
